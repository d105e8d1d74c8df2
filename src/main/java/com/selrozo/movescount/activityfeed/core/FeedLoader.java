/*
 * Loads pages of a feed into the adapter's model by chaining jdeferred promises: authorization
 * first, then a pipe that fetches a buffer, then done callbacks. These callbacks copy the update
 * URL and the next and previous instructions into the model and turn the fetched objects into
 * events. The callbacks are attached to the same piped promise in order, so a full reload clears
 * the model only after the fetch has resolved and then refills it. pendingLoad acts as the one
 * shared lock: load, loadUpdate and subclass paging all reuse the running chain or skip while it
 * is set, and both the success and failure paths clear it.
 */
package com.selrozo.movescount.activityfeed.core;

import android.text.TextUtils;

import com.selrozo.movescount.activityfeed.event.FeedEvent;
import com.selrozo.movescount.activityfeed.event.FeedEventFactory;
import com.selrozo.movescount.activityfeed.model.EventAuthor;
import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;
import com.selrozo.movescount.activityfeed.model.FeedObject;
import com.selrozo.movescount.activityfeed.model.Instruction;
import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.DoneCallback;
import org.jdeferred.DonePipe;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public abstract class FeedLoader {
    /// data
    public final FeedAdapter adapter;

    /// services
    final FeedDataSource repository;
    final FeedEventFactory eventFactory;
    final EventAuthor author;

    /// state
    public String feedUrl;
    /**
     * Non-null while a chain is in flight; load, loadUpdate and the scroll listener reuse it or
     * skip instead of starting a second one. It is reset by addObjectsCallback, at the end of a
     * successful chain, and by resetPendingCallback when the chain fails.
     */
    Promise<FeedBufferResponse, NetworkError, Void> pendingLoad;

    /// pipes and callbacks
    private DonePipe<Void, FeedBufferResponse, NetworkError, Void> reloadPipe = new DonePipe<Void, FeedBufferResponse, NetworkError, Void>() {
        @Override
        public Promise<FeedBufferResponse, NetworkError, Void> pipeDone(Void aVoid) {
            // Fetches from feedUrl, which this class never assigns; a subclass must set it before
            // load() runs.
            return repository.fetchFeedBuffer(feedUrl);
        }
    };

    private DonePipe<Void, FeedBufferResponse, NetworkError, Void> updatePipe = new DonePipe<Void, FeedBufferResponse, NetworkError, Void>() {
        @Override
        public Promise<FeedBufferResponse, NetworkError, Void> pipeDone(Void aVoid) {
            // Uses the update URL stored from the last response, and falls back to feedUrl while
            // that value is null or empty.
            final String updateUrl = TextUtils.isEmpty(adapter.getModel().getUpdateUrl()) ? feedUrl : adapter.getModel().getUpdateUrl();
            return repository.fetchFeedBuffer(updateUrl);
        }
    };

    DonePipe<Void, FeedBufferResponse, NetworkError, Void> nextPipe = new DonePipe<Void, FeedBufferResponse, NetworkError, Void>() {
        @Override
        public Promise<FeedBufferResponse, NetworkError, Void> pipeDone(Void aVoid) {
            // reject if no next is available
            final Instruction next = adapter.getModel().getNext();
            // A missing instruction or a count of 0 means there is no further page. The returned
            // promise is already rejected, so the chain fails and resetPendingCallback clears
            // pendingLoad.
            if (next == null || next.getCount() == 0) {
                return new DeferredObject<FeedBufferResponse, NetworkError, Void>()
                        .reject(new NetworkError(-1, "No next instruction", null));
            } else {
                return repository.fetchFeedBuffer(next.getUrl());
            }
        }
    };

    private DoneCallback<FeedBufferResponse> clearCallback = new DoneCallback<FeedBufferResponse>() {
        @Override
        public void onDone(FeedBufferResponse result) {
            adapter.getModel().clear();
        }
    };

    private DoneCallback<FeedBufferResponse> updateUrlCallback = new DoneCallback<FeedBufferResponse>() {
        @Override
        public void onDone(FeedBufferResponse result) {
            adapter.getModel().setUpdateUrl(result.getUpdateUrl());
        }
    };

    /**
     * Package-private, like nextPipe, addObjectsCallback and resetPendingCallback, so
     * ShoutFeedLoader's paging listener can build its own chain from them.
     */
    DoneCallback<FeedBufferResponse> nextCallback = new DoneCallback<FeedBufferResponse>() {
        @Override
        public void onDone(FeedBufferResponse result) {
            adapter.getModel().setNext(result.getNextInstruction());
        }
    };
    private DoneCallback<FeedBufferResponse> previousCallback = new DoneCallback<FeedBufferResponse>() {
        @Override
        public void onDone(FeedBufferResponse result) {
            adapter.getModel().setPrevious(result.getPreviousInstruction());
        }
    };

    DoneCallback<FeedBufferResponse> addObjectsCallback = new DoneCallback<FeedBufferResponse>() {
        @Override
        public void onDone(FeedBufferResponse result) {
            boolean modelChanged = false;
            for (final FeedObject object : result.getObjects()) {
                final FeedEvent event = FeedEventFactory.create(object);
                if (event != null) {
                    // Each object becomes an event through the static FeedEventFactory.create, and
                    // objects mapped to null are skipped. The adapter is notified once, and only
                    // when at least one add reported a change.
                    final boolean added = adapter.getModel().add(event);
                    modelChanged = modelChanged || added;
                }
            }
            if (modelChanged) {
                adapter.notifyDataSetChanged();
            }
            // Cleared only after the model and adapter are updated; from here the next load,
            // loadUpdate or page fetch may start.
            pendingLoad = null;
        }
    };

    FailCallback<NetworkError> resetPendingCallback = new FailCallback<NetworkError>() {
        @Override
        public void onFail(NetworkError result) {
            pendingLoad = null;
        }
    };

    public FeedLoader(final FeedDataSource repository, final FeedEventFactory factory,
            final EventAuthor author, final FeedAdapter adapter) {
        this.repository = repository;
        this.eventFactory = factory;
        this.author = author;
        this.adapter = adapter;
    }

    /**
     * Resolves at once only when the repository reports Available. Any other status, NoConnection
     * included, asks the repository to authorize with the author's id.
     */
    public final Promise<Void, NetworkError, Void> ensureAuthorized() {
        return repository.getStatus() == FeedDataSource.FeedStatus.Available
                ? new DeferredObject<Void, NetworkError, Void>().resolve(null) : repository.authorize(author.getId());
    }

    public Promise<FeedBufferResponse, NetworkError, Void> load() {
        if (pendingLoad == null) {
            // When a chain is already pending, callers receive that same promise, which may belong
            // to a loadUpdate or paging chain rather than a full reload.
            pendingLoad = ensureAuthorized()
                    .then(reloadPipe)
                    .then(clearCallback)
                    .then(updateUrlCallback)
                    .then(nextCallback)
                    .then(previousCallback)
                    .then(addObjectsCallback);
            // Attached to pendingLoad itself, so a failure anywhere in this chain releases the
            // lock.
            pendingLoad.fail(resetPendingCallback);
        }
        return pendingLoad;
    }

    public final Promise<FeedBufferResponse, NetworkError, Void> loadUpdate() {
        if (pendingLoad == null) {
            // Unlike load, this chain does not clear the model: fetched events are added to the
            // existing ones.
            pendingLoad = ensureAuthorized()
                    .then(updatePipe)
                    .then(updateUrlCallback)
                    .then(nextCallback)
                    .then(previousCallback)
                    .then(addObjectsCallback);
            pendingLoad.fail(resetPendingCallback);
        }
        return pendingLoad;
    }
}
