package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.model.FeedBufferResponse;
import com.selrozo.movescount.manager.NetworkError;

import org.jdeferred.Promise;

/**
 * Abstract the source of data from Feed model or view.
 */
public interface FeedDataSource {
  /**
   * Only Available lets FeedLoader skip authorization; both other states lead to an authorize
   * call.
   */
  enum FeedStatus {Available, NotAuthorized, NoConnection}

  FeedStatus getStatus();

  Promise<Void, NetworkError, Void> authorize(String username);

  Promise<FeedBufferResponse, NetworkError, Void> fetchFeedBuffer(final String feedUrl);
}
