/*
 * Supplies MemberFeedLoader instances for Dagger. Each get() takes one value from every provider,
 * passes them to the MemberFeedLoader constructor, and then lets the members injector fill
 * injectable members of the new instance before returning it. Whether repeated get() calls share
 * the data source, cache or adapter depends only on how those providers are scoped.
 */
package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.rest.MovescountService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MemberFeedLoaderFactory implements Factory<MemberFeedLoader> {
    private final MembersInjector<MemberFeedLoader> membersInjector;
    private final Provider<FeedDataSource> dataSourceProvider;
    private final Provider<MovescountService> serviceProvider;
    private final Provider<FeedCache> cacheProvider;
    private final Provider<FeedEventFactory> feedEventFactoryProvider;
    private final Provider<EventAuthor> authorProvider;
    private final Provider<FeedAdapter> adapterProvider;

    /**
     * Private, so instances are made through create(). The asserts reject null arguments only when
     * assertions are enabled with -ea; otherwise nulls are stored as given.
     */
    private MemberFeedLoaderFactory(MembersInjector<MemberFeedLoader> membersInjector,
            Provider<FeedDataSource> dataSourceProvider, Provider<MovescountService> serviceProvider,
            Provider<FeedCache> cacheProvider, Provider<FeedEventFactory> feedEventFactoryProvider,
            Provider<EventAuthor> authorProvider, Provider<FeedAdapter> adapterProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert dataSourceProvider != null;
        this.dataSourceProvider = dataSourceProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
        assert feedEventFactoryProvider != null;
        this.feedEventFactoryProvider = feedEventFactoryProvider;
        assert authorProvider != null;
        this.authorProvider = authorProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
    }

    @Override
    public final MemberFeedLoader get() {
        // Provider order must follow the MemberFeedLoader constructor: data source, service,
        // cache, event factory, author, adapter. Each call asks every provider again.
        MemberFeedLoader instance = new MemberFeedLoader(
                this.dataSourceProvider.get(),
                this.serviceProvider.get(),
                this.cacheProvider.get(),
                this.feedEventFactoryProvider.get(),
                this.authorProvider.get(),
                this.adapterProvider.get());
        // Injection runs after construction, so constructor code cannot see injected members.
        return MembersInjectors.injectMembers(this.membersInjector, instance);
    }

    /**
     * The only public way to obtain this factory; it is returned as the Factory interface.
     */
    public static Factory<MemberFeedLoader> create(MembersInjector<MemberFeedLoader> membersInjector,
            Provider<FeedDataSource> dataSourceProvider, Provider<MovescountService> serviceProvider,
            Provider<FeedCache> cacheProvider, Provider<FeedEventFactory> feedEventFactoryProvider,
            Provider<EventAuthor> authorProvider, Provider<FeedAdapter> adapterProvider) {
        return new MemberFeedLoaderFactory(membersInjector, dataSourceProvider, serviceProvider,
                cacheProvider, feedEventFactoryProvider, authorProvider, adapterProvider);
    }
}
