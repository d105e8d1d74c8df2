/*
 * Dagger factory that builds a fresh MetricFormatter on every get(), taking the SelrozoFormatter
 * from the provider at that moment. The constructor is private, so instances come only from
 * create.
 */
package com.selrozo.movescount.format;

import com.selrozo.movescount.util.SelrozoFormatter;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class MetricFormatterFactory implements Factory<MetricFormatter> {
    private final Provider<SelrozoFormatter> formatterProvider;

    private MetricFormatterFactory(Provider<SelrozoFormatter> formatterProvider) {
        assert formatterProvider != null;
        this.formatterProvider = formatterProvider;
    }

    @Override
    public final MetricFormatter get() {
        // The provider is asked again on each call, so whether formatters are shared depends on
        // how it is scoped.
        return new MetricFormatter(formatterProvider.get());
    }

    public static Factory<MetricFormatter> create(Provider<SelrozoFormatter> formatterProvider) {
        return new MetricFormatterFactory(formatterProvider);
    }
}
