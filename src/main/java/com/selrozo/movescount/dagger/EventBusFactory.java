/*
 * Supplies the process-wide EventBus.getDefault() instance, so injected posters and subscribers
 * share one bus with code that calls getDefault() directly.
 */
package com.selrozo.movescount.dagger;

import org.greenrobot.eventbus.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventBusFactory implements Factory<EventBus> {
    private final ConnectivityModule module;

    @Override
    public final EventBus get() {
        return Preconditions.checkNotNull(EventBus.getDefault(), "Cannot return null from a non-@Nullable @Provides method");
    }

    private EventBusFactory(ConnectivityModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<EventBus> create(ConnectivityModule module) {
        return new EventBusFactory(module);
    }
}
