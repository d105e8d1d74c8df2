/*
 * Fills the three dependency fields of a CustomCameraActivity (formatter, metricProvider and
 * activityHelper) from providers given to create. Unlike the other activity injectors here, it
 * sets none of the storage, service, device or wake lock fields.
 */
package com.selrozo.movescount.activity;

import com.selrozo.movescount.format.MetricFormatter;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.SelrozoFormatter;

import javax.inject.Provider;

public final class CustomCameraInjector implements dagger.MembersInjector  {
    private final Provider<SelrozoFormatter> formatterProvider;
    private final Provider<MetricFormatter> metricFormatterProvider;
    private final Provider<ActivityHelper> activityHelperProvider;

    /**
     * A non-CustomCameraActivity argument fails at the cast. Null passes the cast and throws the
     * explicit NullPointerException before any field is touched.
     */
    @Override
    public final void injectMembers(Object object)
    {
        CustomCameraActivity customcameraactivity = (CustomCameraActivity)object;
        if (customcameraactivity == null)
        {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else
        {
            customcameraactivity.formatter = formatterProvider.get();
            // metricProvider receives the MetricFormatter held in metricFormatterProvider; the names do not
            // follow the types.
            customcameraactivity.metricProvider = metricFormatterProvider.get();
            customcameraactivity.activityHelper = activityHelperProvider.get();
            return;
        }
    }

    /**
     * Arguments are taken in the order formatter, metric formatter, activity helper; the asserts
     * only run with assertions enabled.
     */
    private CustomCameraInjector(Provider<SelrozoFormatter> provider, Provider<MetricFormatter> provider1, Provider<ActivityHelper> provider2)
    {
        assert provider != null;
        formatterProvider = provider;
        assert provider1 != null;
        metricFormatterProvider = provider1;
        assert provider2 != null;
        activityHelperProvider = provider2;
    }

    public static dagger.MembersInjector<CustomCameraActivity> create(Provider<SelrozoFormatter> provider, Provider<MetricFormatter> provider1, Provider<ActivityHelper> provider2)
    {
        return new CustomCameraInjector(provider, provider1, provider2);
    }
}
