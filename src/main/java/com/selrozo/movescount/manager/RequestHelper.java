package com.selrozo.movescount.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Uses the context given at construction; isNetworkAvailable is static and takes its own context.
 */
public class RequestHelper {

    private static final String TAG = RequestHelper.class.getSimpleName();

    /** Given that these properties are final, this must be instantiated through constructor. */
    public final Context context;

    /**
     * Constructs a new request helper.
     *
     * @param context context
     */
    public RequestHelper(final Context context) {
        this.context = context;
    }

    /**
     * Check if the device is online or offline.
     *
     * @param context context used for getting reference to {@link ConnectivityManager}
     * @return <code>true</code> if the network is available for sending packets.
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean isOnline = false;

        if (context != null) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            isOnline = (networkInfo != null) && networkInfo.isConnectedOrConnecting();
        }

        return isOnline;
    }

    /**
     * Perform a network request and get the result via promise.
     *
     * @param call network request
     * @return promise object representing network request progress and the result
     */
    public final <T> Promise<retrofit2.Response<T>, NetworkError, Void> request(final retrofit2.Call<T> call) {
        final DeferredObject<retrofit2.Response<T>, NetworkError, Void> deferred = new DeferredObject<>();

        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(final retrofit2.Call<T> call, final retrofit2.Response<T> result) {
                if (result.raw().isSuccessful()) {
                    deferred.resolve(result);
                } else {
                    String errorString = null;
                    try {
                        // Reading result.errorBody() can fail or give empty text. In either case
                        // result.raw().message() is used instead, so the rejection text is always set
                        // from one of the two.
                        errorString = result.errorBody().string();
                    } catch (IOException ignored) {
                    }

                    if (TextUtils.isEmpty(errorString)) {
                        errorString = result.raw().message();
                    }

                    deferred.reject(new NetworkError(result.raw().code(), errorString, null));
                }
            }

            @Override
            public void onFailure(final retrofit2.Call<T> call, final Throwable throwable) {
                deferred.reject(new NetworkError(0, throwable.getMessage(), throwable));
            }
        });

        return deferred.promise();
    }

    /**
     * Writes the body to the file off the main thread, then settles deferred from onPostExecute.
     * The error is returned instead of thrown so that onPostExecute can reject with it.
     */
    static final class FileDownloadTask extends AsyncTask<Void, Void, Throwable> {

        private final ResponseBody body;
        private final File file;
        final DeferredObject<File, Throwable, Void> deferred;

        public FileDownloadTask(final ResponseBody body, final File file) {
            super();
            this.body = body;
            this.file = file;
            this.deferred = new DeferredObject<>();
        }

        private Throwable writeToFile() {
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4096-byte chunks. A read of -1 means end of stream.
                final byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                // FileOutputStream truncates an existing file, so a previous download at this path
                // is replaced.
                outputStream = new FileOutputStream(file);

                while (true) {
                    final int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

                // Flushes before returning null so the resolved file already holds every byte
                // written.
                outputStream.flush();

                return null;
            } catch (final IOException e) {
                return e;
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (final IOException ignored) {
                }
                body.close();
            }
        }

        @Override
        protected Throwable doInBackground(final Void... params) {

            return writeToFile();
        }

        @Override
        protected void onPostExecute(final Throwable throwable) {

            if (throwable == null) {
                deferred.resolve(file);
            } else {
                deferred.reject(throwable);
            }
        }
    }
}
