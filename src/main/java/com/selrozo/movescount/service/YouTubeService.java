/*
 * Uploads one video per intent to YouTube on the IntentService worker thread and reports its link
 * over a local broadcast. onHandleIntent reads the content URI, access token, move id and move
 * header, builds a YouTube client, and retries uploadVideo() until it returns an id or the
 * attempts run out. After an upload succeeds it broadcasts the link and polls until the video is
 * processed. It stops there for a duplicate; otherwise it waits for a thumbnail to show a
 * notification. Finally it rebroadcasts the link until a receiver takes it.
 */
package com.selrozo.movescount.service;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.dagger.InjectableIntentService;
import com.selrozo.movescount.dramaplayer.YouTubeUpload;
import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.IOUtils;

import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class YouTubeService extends InjectableIntentService {

    private final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();
    ActivityHelper activityHelper;
    /**
     * Holds 60,000 ms. It is the sleep between retries and polls, and multiplied by
     * MAX_MINUTE_VIDEO_PROCESSED_WAIT it gives the 1,200,000 ms wait limit.
     */
    private static final long THREE_MINUTES = 60 * 1000L;
    private final static int MAX_UPOLOAD_REATTEMPT = 10;
    private final static int MAX_MINUTE_VIDEO_PROCESSED_WAIT = 20;
    /**
     * Static, so its value survives between intents in the same process; each successful upload
     * overwrites it with the result of its first broadcast.
     */
    private static boolean linkSent = false;

    public YouTubeService() {
        super("YouTubeService");
    }

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        String token = intent.getStringExtra("com.selrozo.movescount.activity.YouTubeService.token");
        String moveid = intent.getStringExtra("com.selrozo.movescount.activity.YouTubeService.moveid");
        String moveHeader = intent.getStringExtra("com.selrozo.movescount.activity.YouTubeService.header");
        // The credential carries only the access token, so nothing here refreshes it once it
        // expires.
        GoogleCredential credential = new GoogleCredential().setAccessToken(token);
        String applicationName = getResources().getString(R.string.app_name);
        String videoId = null;
        YouTube youtube = new YouTube.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName(applicationName).setRootUrl(BackendUrl.of(YouTube.DEFAULT_ROOT_URL)).build();
        try {
            int failurecount = 0;
            // failurecount runs from 0 to 10, allowing up to 11 upload attempts; after the 11th
            // failure it reaches 11 and the loop ends with videoId null.
            while (failurecount <= MAX_UPOLOAD_REATTEMPT) {
                String.format("Uploading [%s] to YouTube", uri.toString());
                videoId = uploadVideo(uri, moveHeader, youtube);
                if (videoId != null) {
                    String.format("Uploaded video with ID: %s", videoId);
                    linkSent = broadcastLink(moveid, videoId);
                    long start = System.currentTimeMillis();
                    // timeout in seconds
                    long processedTimer = MAX_MINUTE_VIDEO_PROCESSED_WAIT * THREE_MINUTES / 1000L;
                    // wait until YouTube has processed the video
                    while (!YouTubeUpload.isVideoProcessed(videoId, youtube)) {
                        // This wait and the thumbnail wait below share one start time and
                        // therefore one 1,200,000 ms budget. If processing times out, the
                        // thumbnail loop tries once and then gives up.
                        if (isTimedOut(start)) {
                            String.format("isVideoProcessed canceled [%d] seconds", processedTimer);
                            break;
                        }
                        Thread.sleep(THREE_MINUTES);
                    }
                    // check if there is a similar video in youtube already, if yes, terminate loop
                    if (YouTubeUpload.isVideoDuplicate(videoId, youtube)) {
                        String.format("Video [%s] is a duplicate not posting watch notification.", videoId);
                        // A duplicate skips the notification, but videoId stays set, so the
                        // rebroadcast loop after the retries still runs.
                        break;
                    }

                    // wait for the thumbnail to come, and pop up the notification
                    while (true) {
                        // A null result is polled again every 60,000 ms until a thumbnail arrives
                        // or the shared budget runs out.
                        Bitmap thumbnail = YouTubeUpload.getThumbnail(videoId);
                        if (thumbnail != null) {
                            YouTubeUpload.showVideoReadyNotification(
                                    videoId, getApplicationContext(),
                                    thumbnail);
                            break;
                        }
                        if (isTimedOut(start)) {
                            String.format("getThumbnail canceled after [%d] seconds", processedTimer);
                            break;
                        }
                        Thread.sleep(THREE_MINUTES);
                    }
                    // Every outcome after a successful upload ends the retry loop; only a null id
                    // from uploadVideo leads to another attempt.
                    break;
                } else {
                    String.format("Failed to upload %s", uri.toString());
                    failurecount++;
                    // The pause happens only between attempts, never after the final one.
                    if (failurecount <= MAX_UPOLOAD_REATTEMPT) {
                        String.format("Will retry to upload the video ([%d] out of [%d] reattempts)", failurecount, MAX_UPOLOAD_REATTEMPT);
                        // wait before next try
                        Thread.sleep(THREE_MINUTES);
                    } else {
                        String.format("MovesCount Youtube Upload (%s) failed after %d attempts", uri.toString(), failurecount);
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt at any sleep clears videoId, which skips the rebroadcast loop even when
            // the upload itself succeeded.
            videoId = null;
        }

        // sendBroadcast returns false when no receiver is registered, so this retries every 60,000
        // ms until one is, at most MAX_UPOLOAD_REATTEMPT + 1 times. An interrupt ends it.
        if (videoId != null) {
            // keep broadcasting the link until it has been delivered or attempts run out
            for (int attempt = 0; attempt <= MAX_UPOLOAD_REATTEMPT; attempt++) {
                if (linkSent) {
                    break;
                } else {
                    linkSent = broadcastLink(moveid, videoId);
                    try {
                        Thread.sleep(THREE_MINUTES);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
    }

    private static boolean isTimedOut(long startMillis){
        // True once 1,200,000 ms (20 × 60,000) have passed since startMillis; a start at 0 gives
        // false at 1,199,999 and true from 1,200,000.
        return System.currentTimeMillis() - startMillis >= (THREE_MINUTES * MAX_MINUTE_VIDEO_PROCESSED_WAIT);
    }

    private String uploadVideo(Uri uri, String moveHeader, YouTube youtube) {
        InputStream uploadStream = null;
        Cursor returnCursor = null;
        try {
            // The descriptor is opened only to read the size and is closed at once; the upload
            // reads through a separate input stream.
            ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r");
            long fileSize = descriptor.getStatSize();
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            String.format("upload file size=%d", fileSize);
            uploadStream = getContentResolver().openInputStream(uri);
            String[] proj = {MediaStore.Images.Media.DATA};
            // Queries the DATA column to get a file path for the URI; a null cursor returns null
            // without uploading.
            returnCursor = getContentResolver().query(uri, proj, null, null, null);
            if (returnCursor != null) {
                int columnIndex = returnCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                returnCursor.moveToFirst();
                String filePath = returnCursor.getString(columnIndex);
                String.format("upload path %s", filePath);
                // uploadStream is closed in finally right after this returns, so
                // YouTubeUpload.upload has to finish reading it first.
                return YouTubeUpload.upload(youtube, activityHelper, uploadStream, fileSize, uri, filePath, getApplicationContext(), moveHeader);
            } else {
                String.format("Failed upload uri %s", uri.toString());
                return null;
            }
        } catch (FileNotFoundException e) {
            getApplicationContext().toString();
            e.getMessage();
            return null;
        } finally {
            IOUtils.closeQuietly(uploadStream);
            IOUtils.closeQuietly(returnCursor);
        }
    }

        /**
         * Sends a local broadcast with action youtube_link_to_activity carrying the move id and
         * link; it returns true only if at least one registered receiver matched.
         */
        private boolean broadcastLink(String moveid, String link) {
       Intent intent = new Intent("youtube_link_to_activity");
       intent.putExtra("com.selrozo.movescount.intent.action.MESSAGE_MOVEID", moveid);
       intent.putExtra("com.selrozo.movescount.intent.action.MESSAGE_LINK", link);
       return LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
   }
}
