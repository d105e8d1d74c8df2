/*
 * Bridges a Retrofit download callback to a jdeferred promise. The chosen body is written to the
 * target file on the AsyncTask thread pool, and the task's outcome then settles the caller's
 * deferred. A successful HTTP status resolves with the file. Any other status rejects with a
 * NetworkError that carries the code and the file. A write failure or transport failure rejects
 * with code 0 and the throwable's message.
 */
package com.selrozo.movescount.manager;

import android.os.AsyncTask;

import java.io.File;

import okhttp3.ResponseBody;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.impl.DeferredObject;

/**
 * Saves the response body to a file and settles the caller's deferred. On a non-successful result,
 * result.errorBody() is written to the file instead of result.body().
 */
public final class FileDownloadCallback implements retrofit2.Callback<ResponseBody> {

    final File file;
    final DeferredObject deferred;
    final RequestHelper requestHelper;

    public FileDownloadCallback(final RequestHelper requestHelper, final File file, final DeferredObject deferred) {
        this.requestHelper = requestHelper;
        this.file = file;
        this.deferred = deferred;
    }

    @Override
    public void onResponse(final retrofit2.Call<ResponseBody> call, final retrofit2.Response<ResponseBody> result) {
        final ResponseBody data = result.raw().isSuccessful() ? result.body() : result.errorBody();
        final RequestHelper.FileDownloadTask task = new RequestHelper.FileDownloadTask(data, file);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task.deferred.promise()
                .done(new DoneCallback<File>() {
                    @Override
                    public void onDone(final File file) {
                        // The status is checked again here because the write succeeds for either
                        // body; only the status decides between resolve and reject.
                        if (result.raw().isSuccessful()) {
                            deferred.resolve(file);
                        } else {
                            // The file now holds result.errorBody(), so the caller can read the error
                            // payload from it.
                            deferred.reject(new NetworkError(result.raw().code(), "", null, file));
                        }
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(final Throwable throwable) {
                        // Code 0 is used here and in onFailure, so a rejection with code 0 came
                        // from a write or transport error rather than an HTTP status.
                        deferred.reject(new NetworkError(0, throwable.getMessage(), throwable));
                    }
                });
    }

    @Override
    public void onFailure(final retrofit2.Call<ResponseBody> call, final Throwable throwable) {
        deferred.reject(new NetworkError(0, throwable.getMessage(), throwable));
    }
}
