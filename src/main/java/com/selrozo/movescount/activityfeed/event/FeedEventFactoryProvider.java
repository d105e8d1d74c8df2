/*
 * Enum singleton that supplies FeedEventFactory through the dagger Factory interface. Each get()
 * call builds a new factory.
 */
package com.selrozo.movescount.activityfeed.event;

import dagger.internal.Factory;

public enum FeedEventFactoryProvider implements Factory<FeedEventFactory> {

    INSTANCE;

    @Override
    public final FeedEventFactory get() {
        return new FeedEventFactory();
    }

    public static Factory<FeedEventFactory> getProvider() {
        return INSTANCE;
    }
}
