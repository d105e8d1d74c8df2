package com.selrozo.movescount.activityfeed.core;

import com.selrozo.movescount.activityfeed.model.FeedModel;

/**
 * Persists a single feed model; loadModel falls back to its argument instead of returning null.
 */
public interface FeedCache {
  /**
   * Loads the stored feed model from storage.
   *
   * @param model the model returned when no stored model can be read
   */
  FeedModel loadModel(FeedModel model);

  /**
   * Saves feed model to storage.
   *
   * @param model the model to save
   */
  void saveModel(FeedModel model);
}
