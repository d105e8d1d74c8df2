/*
 * Downloads one URL on a background thread, either into a file that can resume where an earlier
 * attempt stopped or into memory, where the body is parsed as JSON. A map kept in the
 * KeyValueStore under kDownloadManagerCachedFiles ties each URL to its partial file, and
 * DownloadStorage creates new files and exposes that store. run sends a Range header based on the
 * file's current length and streams the bytes, reporting percentages to the ProgressListener. It
 * ends by calling the ResultCallback with success and either the file path or the parsed body, or
 * with failure and the exception.
 */
package com.helpshift.download;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.helpshift.download.storage.DownloadStorage;
import com.helpshift.download.util.KeyValueStore;
import com.helpshift.download.util.ProgressListener;
import com.helpshift.download.util.ResultCallback;

/**
 * All inputs come through the constructor, and run() reports outcomes through resultCallback; the
 * checked exceptions it catches become failure results.
 */
public class DownloadTask implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    private static final int BUFFER_SIZE = 1024;

    private KeyValueStore store;
    private Context context;
    private String urlString;
    private URL url;
    private DownloadRequest request;

    private ResultCallback resultCallback;
    private ProgressListener progressListener;

    public DownloadTask(Context context, KeyValueStore store, String urlString,
                        DownloadRequest request,
                        ResultCallback resultCallback,
                        ProgressListener progressListener) {
        try {
            this.context = context;
            this.store = store;
            this.urlString = urlString;
            this.request = request;
            // If the URL is malformed, url stays null, so run() later reports a failure.
            this.resultCallback = resultCallback;
            this.progressListener = progressListener;
            this.url = new URL(urlString);
        } catch (MalformedURLException e) {

        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (url == null) {
            resultCallback.onResult(false, urlString, new MalformedURLException(urlString));
            return;
        }
        // Lowers the priority of whichever thread runs the task, so the download yields to
        // foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            // Thread.interrupted() also clears the flag; an interrupt before the connection opens
            // becomes a failure result through the InterruptedException handler below.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            DownloadStorage storage = new DownloadStorage(context, store, request.directoryName, request.hideFromMedia);

            // reuse the partially downloaded file of this url if it is still on disk
            HashMap<String, String> cachedFiles = (HashMap<String, String>) storage.store.get("kDownloadManagerCachedFiles");
            if (cachedFiles == null) {
                cachedFiles = new HashMap<>();
            }
            String cachedPath = cachedFiles.get(urlString);
            File file;
            // The assignment inside the condition sets file only when a path is cached; if the
            // path is empty or that file is gone, a fresh file is created and its path is saved
            // under this url.
            if (TextUtils.isEmpty(cachedPath) || !(file = new File(cachedPath)).exists()) {
                file = storage.createDownloadFile(urlString);
                cachedFiles.put(urlString, file.getAbsolutePath());
                storage.store.set("kDownloadManagerCachedFiles", cachedFiles);
            }

            long fileSize = file.length();
            // A fresh file has length 0, so this asks for bytes=0-, the whole body; a file with
            // 300 saved bytes asks for bytes=300-.
            String rangeHeader = "bytes=" + fileSize + "-";
            urlConnection.setRequestProperty("Range", rangeHeader);

            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = urlConnection.getInputStream();
                // In memory mode the body is read as text and handed to the callback instead of
                // being written to the file.
                if (!request.writeToFile) {
                    Map<String, List<String>> fields = urlConnection.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                        // The header key is matched ignoring case, and only its first value is checked
                        // for gzip.
                        if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Content-Encoding")) {
                            if (entry.getValue().get(0).equalsIgnoreCase("gzip")) {
                                in = new GZIPInputStream(in);
                            }
                        }
                    }
                    InputStreamReader isw = new InputStreamReader(in);
                    StringBuilder sb = new StringBuilder();
                    BufferedReader input = new BufferedReader(isw);
                    try {
                        String line = null;
                        // readLine drops line breaks, so the joined text has none. A read error
                        // is reported as a failure.
                        while ((line = input.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (IOException e) {
                        throw e;
                    }
                    try {
                        // The body is tried as an object, then as an array, then passed as the raw
                        // StringBuilder, and all three count as success; for example, [1,2] fails
                        // as an object and arrives as a JSONArray.
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        resultCallback.onResult(true, urlString, jsonObject);
                    } catch (JSONException je) {
                        try {
                            JSONArray jsonArray = new JSONArray(sb.toString());
                            resultCallback.onResult(true, urlString, jsonArray);
                        } catch (JSONException jae) {
                            resultCallback.onResult(true, urlString, sb);
                        }
                    }
                } else {
                    // For a partial response this is the length of the remaining part, not the
                    // whole resource, and it is -1 when the server gives no length.
                    long contentLength = urlConnection.getContentLength();

                    // Append mode puts the new bytes after the ones already saved, but only when
                    // the server sent a partial response; otherwise the file is rewritten.
                    boolean append = urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    // When the server ignores the range and sends the whole body, the file is
                    // truncated and the saved bytes no longer count toward progress.
                    if (!append) {
                        fileSize = 0;
                    }
                    out = new FileOutputStream(file, append);

                    byte[] buf = new byte[BUFFER_SIZE];
                    while (true) {
                        int numread = in.read(buf, 0, buf.length);
                        if (numread == -1) break;
                        if (numread < 0) {
                            throw new EOFException();
                        }
                        out.write(buf, 0, numread);
                        // Progress is the file's length over saved plus expected bytes: with 200
                        // bytes saved and a partial response of 800, after 400 more bytes the file
                        // holds 600, and 600 / 1000 gives 60 percent.
                        float completedSize = (float) file.length() / (float) (contentLength + fileSize);
                        long percentage = (long) (completedSize * 100);
                        if (this.progressListener != null) {
                            progressListener.onProgress(urlString, (int) percentage);
                        }
                    }
                    // Once the stream ends, the url's entry is dropped from the cached map, so a
                    // later download of it starts a new file.
                    HashMap<String, String> remainingFiles = (HashMap<String, String>) storage.store.get("kDownloadManagerCachedFiles");
                    remainingFiles.remove(urlString);
                    storage.store.set("kDownloadManagerCachedFiles", remainingFiles);
                    resultCallback.onResult(true, urlString, file.getAbsolutePath());
                    // Clears any interrupt flag set while the download ran.
                    Thread.interrupted();
                }
            } catch (IOException e) {
                resultCallback.onResult(false, urlString, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // The result has already been reported, so a failure to close is ignored.
                    }
                }
                urlConnection.disconnect();
                if (out != null) {
                    // An IOException from closing the output reaches the outer handler and is
                    // reported as a failure.
                    out.close();
                }
            }
        } catch (InterruptedException e) {
            resultCallback.onResult(false, urlString, e);
        } catch (IOException e) {
            resultCallback.onResult(false, urlString, e);
        }
    }
}
