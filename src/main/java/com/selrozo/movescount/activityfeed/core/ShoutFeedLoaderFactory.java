/*
 * Supplies ShoutFeedLoader instances for Dagger. Each get() takes one value from every provider,
 * passes them to the ShoutFeedLoader constructor, and then runs the members injector on the new
 * instance before returning it. feedContext and listView are not among the constructor arguments,
 * so they stay null until injection or later code sets them. Whether loaders share a data source,
 * messenger or adapter depends on how those providers are scoped.
 */
package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.messages.Messenger;
import com.selrozo.movescount.rest.MovescountService;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ShoutFeedLoaderFactory implements Factory<ShoutFeedLoader> {
    private final MembersInjector<ShoutFeedLoader> membersInjector;
    private final Provider<FeedDataSource> dataSourceProvider;
    private final Provider<MovescountService> serviceProvider;
    private final Provider<Messenger> messengerProvider;
    private final Provider<FeedEventFactory> feedEventFactoryProvider;
    private final Provider<EventAuthor> authorProvider;
    private final Provider<FeedAdapter> adapterProvider;

    /**
     * Private, so instances are made through create(). The asserts check for nulls only when
     * assertions are enabled with -ea; otherwise nulls are stored as given.
     */
    private ShoutFeedLoaderFactory(MembersInjector<ShoutFeedLoader> membersInjector,
            Provider<FeedDataSource> dataSourceProvider, Provider<MovescountService> serviceProvider,
            Provider<Messenger> messengerProvider, Provider<FeedEventFactory> feedEventFactoryProvider,
            Provider<EventAuthor> authorProvider, Provider<FeedAdapter> adapterProvider) {
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert dataSourceProvider != null;
        this.dataSourceProvider = dataSourceProvider;
        assert serviceProvider != null;
        this.serviceProvider = serviceProvider;
        assert messengerProvider != null;
        this.messengerProvider = messengerProvider;
        assert feedEventFactoryProvider != null;
        this.feedEventFactoryProvider = feedEventFactoryProvider;
        assert authorProvider != null;
        this.authorProvider = authorProvider;
        assert adapterProvider != null;
        this.adapterProvider = adapterProvider;
    }

    @Override
    public final ShoutFeedLoader get() {
        // Provider order must follow the ShoutFeedLoader constructor: data source, service,
        // messenger, event factory, author, adapter. Each call asks every provider again.
        ShoutFeedLoader instance = new ShoutFeedLoader(
                this.dataSourceProvider.get(),
                this.serviceProvider.get(),
                this.messengerProvider.get(),
                this.feedEventFactoryProvider.get(),
                this.authorProvider.get(),
                this.adapterProvider.get());
        // Injection runs after construction, so the constructor cannot see injected members.
        return MembersInjectors.injectMembers(this.membersInjector, instance);
    }

    /**
     * The only public way to obtain this factory; it is returned as the Factory interface.
     */
    public static Factory<ShoutFeedLoader> create(MembersInjector<ShoutFeedLoader> membersInjector,
            Provider<FeedDataSource> dataSourceProvider, Provider<MovescountService> serviceProvider,
            Provider<Messenger> messengerProvider, Provider<FeedEventFactory> feedEventFactoryProvider,
            Provider<EventAuthor> authorProvider, Provider<FeedAdapter> adapterProvider) {
        return new ShoutFeedLoaderFactory(membersInjector, dataSourceProvider, serviceProvider,
                messengerProvider, feedEventFactoryProvider, authorProvider, adapterProvider);
    }
}
