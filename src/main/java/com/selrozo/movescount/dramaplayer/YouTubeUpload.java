/*
 * Uploads a video stream to YouTube as a public video and reports its progress and outcome in one
 * status-bar notification, with helpers for what follows an upload. upload builds the video
 * metadata, taking the title and description from a JSON move header via parseMoveHeader. It then
 * sends the media in resumable chunks while a progress listener rewrites the same notification,
 * and it sends every caught failure through notifyFailedUpload. The video id that upload returns
 * is the input for the processing and duplicate checks, the thumbnail fetch and
 * showVideoReadyNotification. The methods keep no state; they share only the two notification ids,
 * so later notifications replace or cancel earlier ones.
 */
package com.selrozo.movescount.dramaplayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.GeoPoint;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoProcessingDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueParser;
import com.selrozo.movescount.rest.BackendUrl;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.jsonparser.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Every member is static, so callers pass in the YouTube client, the context and all other inputs
 * on each call.
 */
public class YouTubeUpload {


    /**
     * Compared with the rejection reason that isVideoDuplicate reads from the video status.
     */
    private static final String YT_DUPLICATE = "duplicate";
    /**
     * The processing status that makes isVideoProcessed return true.
     */
    private static final String YT_SUCCEEDED = "succeeded";
    /**
     * The upload status that isVideoDuplicate requires before it checks the rejection reason.
     */
    private static final String YT_REJECTED = "rejected";
    /**
     * Filled with a video id in showVideoReadyNotification to build the watch page address the
     * notification opens.
     */
    private static final String YT_WATCH_LINK = "http://www.youtube.com/watch?v=%s";
    /**
     * Every notification about the running upload, including failures, reuses this id, so each
     * update replaces the one before.
     */
    private static final int UPLOAD_NOTIFICATION_ID = 1001;
    /**
     * A separate id keeps the "ready to watch" notification apart from the upload notification,
     * which showVideoReadyNotification cancels.
     */
    private static final int PLAYBACK_NOTIFICATION_ID = 1002;

    private static final String TAG = "YouTubeUpload";
    private static final String VIDEO_FILE_FORMAT = "video/*";

    /**
     * Filled by parseMoveHeader; upload copies only title and description into the video snippet.
     */
    public static class YouTubeInfo {

        public String title;
        public String description;
        public com.google.api.client.util.DateTime time;
        public GeoPoint location;
    }

    /**
     * Upload a file as a new video.  Extract title and description from the move header and attach them to
     * YouTube video object.
     */
    public static String upload(YouTube youtube, ActivityHelper helper, InputStream fis, long filSize, Uri mFileURI, final String filePath,
            final Context context, String moveHeader) {
        
        InputStream uploFis = fis;

        final String filePathPls = filePath;
        final NotificationManager notifyManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // ThumbnailUtils returns null when no frame can be taken from the file, and the null
        // bitmap is still handed to the big-picture style below.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(filePathPls, MediaStore.Video.Thumbnails.MINI_KIND);
        if (thumb != null) {
            String timeMsg = String.format("upload() thumbnail size = %d x %d", thumb.getWidth(), thumb.getHeight());
        }

        // An empty intent gives the progress notification a content intent that opens no
        // particular screen when tapped.
        Intent dummyIntent = new Intent();
        PendingIntent contentIntent = 
            PendingIntent.getActivity(context, 0, dummyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentTitle(context.getString(R.string.yt_upload_starting_title))
            .setContentText("")
            .setSmallIcon(R.drawable.movescount_share)
            .setContentIntent(contentIntent)
            .setStyle(new NotificationCompat.BigPictureStyle()
            .bigPicture(thumb));
        // Posted before any network work, so the starting state is shown even if the insert fails
        // right away.
        notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());

        // Stays null unless execute returns, so every caught failure leads to a null return.
        String videoId = null;

        try {
            Video videoObjectDefiningMetadata = new Video();

            // Set the video to be publicly visible.
            final VideoStatus status = new VideoStatus();
            status.setPrivacyStatus("public");
            videoObjectDefiningMetadata.setStatus(status);

            // Most of the video's metadata is set on the VideoSnippet object.
            final VideoSnippet snippet = new VideoSnippet();

            // moveHeader must not be null, since equals is called on it; an empty header leaves
            // the title and description unset.
            if (!(moveHeader.equals(""))) {
                // extract info from actual move
                YouTubeInfo ytInfo = parseMoveHeader(moveHeader, helper);
                snippet.setTitle(ytInfo.title);
                snippet.setDescription(ytInfo.description);
            }

            // Set the video category.
            snippet.setCategoryId("17");

            // Set the keyword tags that you want to associate with the video.
            final List<String> tags = Collections.singletonList("Acme Movie"); // identify all YouTube videos by this keyword
            snippet.setTags(tags);

            // Add the completed snippet object to the video resource.
            videoObjectDefiningMetadata.setSnippet(snippet);
            

            // The stream is wrapped in a buffer, and the declared type covers any video format.
            InputStreamContent mediaContent =
                    new InputStreamContent(VIDEO_FILE_FORMAT, new BufferedInputStream(uploFis));

            // The declared length gives the uploader a total, which getProgress needs in order to
            // report a fraction in chunked mode.
            mediaContent.setLength(filSize);

            // Insert the video. The command sends three arguments. The first
            // specifies which information the API request is setting and which
            // information the API response should return. The second argument
            // is the video resource that contains metadata about the new video.
            // The third argument is the actual video content.
            YouTube.Videos.Insert videoInsert =
                    youtube.videos().insert("snippet,statistics,status",
                            videoObjectDefiningMetadata, mediaContent);

            // Set the upload type and add an event listener.
            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();

            // Disable direct upload so the media is sent in resumable chunks.
            uploader.setDirectUploadEnabled(false);
            // The listener is called on the thread that runs execute, once for each state change
            // and chunk.
            uploader.setProgressListener(new MediaHttpUploaderProgressListener() {

                @Override
                public final void progressChanged(MediaHttpUploader uploader) throws IOException {
                    // Each case posts under UPLOAD_NOTIFICATION_ID, so the notification moves
                    // through start, connected, progress and done.
                    switch (uploader.getUploadState()) {

                        // before uploader connects to YouTube
                        case INITIATION_STARTED:
                            // The bar's maximum is the file size in bytes and its position is the
                            // bytes sent so far, which is still zero while the upload starts.
                            builder.setContentText(context.getString(R.string.yt_upload_starting_text_init_started))
                                    .setProgress((int) filSize, (int) uploader.getNumBytesUploaded(), false);
                            
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                            break;

                        case INITIATION_COMPLETE:
                            builder.setContentText(context.getString(R.string.yt_upload_starting_text_init_completed))
                                    .setProgress((int) filSize, (int) uploader.getNumBytesUploaded(), false);
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                            break;

                        // upload bytes to youtube
                        case MEDIA_IN_PROGRESS:
                            // getProgress is a fraction from 0 to 1, and the cast truncates it;
                            // for example, 0.426 × 100 = 42.6 becomes "42%".
                            String progress = (int) (uploader.getProgress() * 100.00) + "%";
                            builder.setContentTitle(context.getString(R.string.yt_upload_in_progress_title))
                            .setContentText(String.format(context.getString(R.string.yt_upload_in_progress_text), progress))
                            .setProgress((int) filSize, (int) uploader.getNumBytesUploaded(), false);
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                            break;

                        case MEDIA_COMPLETE:
                            // setProgress(0, 0, false) removes the bar. With no break, this case
                            // runs on into NOT_STARTED and stops at its break.
                            builder.setContentTitle(context.getString(R.string.yt_upload_completed_title))
                            .setContentText(context.getString(R.string.yt_upload_completed_text))
                            .setProgress(0, 0, false);
                            notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
                        case NOT_STARTED:
                            break;
                    }
                }
            });

            // Call the API and upload the video.
            Video returnedVideo = videoInsert.execute();
            // The id YouTube assigned to the new video; it is the only non-null result upload can
            // return.
            videoId = returnedVideo.getId();
            String timeMsg = String.format("videoId = [%s]", videoId);

        } catch (GooglePlayServicesAvailabilityIOException avai) {
            // Posted when Google Play Services is not available for the account access needed by
            // the upload.
            final String msg = context.getString(R.string.yt_upload_failed_text_access_play);
            notifyFailedUpload(context, msg, notifyManager, builder);

        } catch (UserRecoverableAuthIOException e) {
            // A failure notification is posted whose tap opens the access request, and the
            // method returns null.
            String timeMsg = String.format("UserRecoverableAuthIOException: %s", e.getMessage());
            Intent recoverIntent = e.getIntent();
            // The activity is started from a notification rather than from an activity, so it is
            // given its own task.
            recoverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(
                PendingIntent.getActivity(context, 0, recoverIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            notifyFailedUpload(context, context.getString(R.string.yt_upload_failed_text_try_again), notifyManager, builder);

        } catch (IOException e) {
            // This catch comes last because both exceptions above are subtypes of IOException.
            String timeMsg = context.getString(R.string.yt_upload_failed_text_try_again);
            notifyFailedUpload(context, timeMsg, notifyManager, builder);
        }
        return videoId;
    }

    /**
     * Update notification UI in case of error
     * @param context         Android application context
     * @param errorMessage    Text to use in notification
     * @param notifyManager   Notification manager
     * @param builder         Notification builder
     */
    private static void notifyFailedUpload(final Context context, final String errorMessage, final NotificationManager notifyManager,
            final NotificationCompat.Builder builder) {
        // Reuses the upload builder, so the icon, thumbnail and content intent set earlier stay on
        // the failure notification under the same id.
        builder.setContentTitle(context.getString(R.string.yt_upload_failed_title)).setContentText(errorMessage);
        notifyManager.notify(UPLOAD_NOTIFICATION_ID, builder.build());
        String name = YouTubeUpload.class.getSimpleName();
    }
    
    
    /**
     * Removes the upload notification and posts a new one that opens the video's watch page when
     * tapped, with a large thumbnail only if one is given.
     */
    public static void showVideoReadyNotification(String videoID, final Context context, Bitmap thumb) {
        String timeMsg = String.format("showVideoReadyNotification [%s]", videoID);
        
        final NotificationManager notifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        // Cancelled first, so the finished upload does not stay in the tray next to the ready
        // notification.
        notifyManager.cancel(UPLOAD_NOTIFICATION_ID);
                
        String intentURI = String.format(YT_WATCH_LINK, videoID);

        Intent playYouTubeVideo = 
                new Intent(Intent.ACTION_VIEW, Uri.parse(intentURI));
        // Tapping the notification sends a view intent for the watch address, which a browser or
        // the YouTube app can handle.
        PendingIntent playIntent =
                PendingIntent.getActivity(context, 0, playYouTubeVideo, PendingIntent.FLAG_CANCEL_CURRENT);
        
        builder.setContentTitle(context.getString(R.string.yt_watch_title))
        .setContentText("")
        .setContentIntent(playIntent)
        .setSmallIcon(R.drawable.movescount_share);

        // With no bitmap, the notification keeps the default style.
        if (thumb != null) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(thumb);
            builder.setStyle(style);
        }
        notifyManager.notify(PLAYBACK_NOTIFICATION_ID, builder.build());
        timeMsg = String.format("showVideoReadyNotification notification for video ID [%s] posted", videoID);
    }
    
    /**
     * Downloads the medium thumbnail image for a video id. It returns null when the address cannot
     * be built, the connection or read fails, or the data does not decode as an image.
     */
    public static Bitmap getThumbnail(String videoID) {
        Bitmap thumb = null;
        URL thumbURL = null;
        try {
            thumbURL = new URL(BackendUrl.of(String.format("https://i1.ytimg.com/vi/%s/mqdefault.jpg", videoID)));
            // A blocking network read, so on Android it must run off the main thread.
            InputStream thumbStream = thumbURL.openConnection().getInputStream();
            try {
                thumb = BitmapFactory.decodeStream(thumbStream);
            } finally {
                // Closed in finally, so the stream is released even if decoding throws.
                thumbStream.close();
            }
            if (thumb != null) {
                String timeMsg = String.format("getThumbnail width: %d height: %d", thumb.getWidth(), thumb.getHeight());
            }
        } catch (MalformedURLException e) {
            String timeMsg = "getThumbnail not ready" + " [MalformedURLException " + e.getMessage() + "]";
        } catch (IOException e) {
            String timeMsg = "getThumbnail not ready" + " [IOException " + e.getMessage() + "]";
        }
        
        return thumb;
        
    }
    
    /**
     * Requests only the processingDetails part of the video. The result is true only when the
     * status is "succeeded", so a video still processing, an unknown id and a failed request all
     * return false.
     */
    public static boolean isVideoProcessed(String videoID, YouTube youtube) {
        boolean ready = false;
        
        try {
            YouTube.Videos.List videos = youtube.videos().list("processingDetails");
            videos.setId(videoID);
            VideoListResponse vidListResp = videos.execute();
            List<Video> videoList = vidListResp.getItems();
            // The list is empty when no video has the id, so only an exact single match is
            // checked.
            if (videoList.size() != 1) {
                String timeMsg = String.format("Can't find video with ID [%s]", videoID);
            } else {
                Video vid = videoList.get(0);
                VideoProcessingDetails details = vid.getProcessingDetails();
                String processingStatus = details.getProcessingStatus();
                String timeMsg = String.format("Processing status [%s] status = [%s] ", videoID, processingStatus);

                if (processingStatus.equals(YT_SUCCEEDED)) {
                    ready = true;
                }
            }
        } catch (IOException e) { }
        
        return ready;
    }

    /**
     * Requests only the status part. The result is true only when the upload was rejected and the
     * reason is "duplicate"; any other status, a missing video or an IOException gives false.
     */
    public static boolean isVideoDuplicate(String videoID, YouTube youtube) {
        boolean duplicate = false;
        try {
            YouTube.Videos.List videos = youtube.videos().list("status");
            videos.setId(videoID);
            VideoListResponse vidListResp = videos.execute();
            List<Video> videoList = vidListResp.getItems();
            if (videoList.size() == 1) {
                Video vid = videoList.get(0);
                // Both conditions must hold; a video rejected for another reason does not count as
                // a duplicate.
                if (vid.getStatus().getUploadStatus().equals(YT_REJECTED) &&
                        vid.getStatus().getRejectionReason().equals(YT_DUPLICATE)) {
                    duplicate = true;
                }
            } else {
                String timeMsg = String.format("Can't find video with ID [%s]", videoID);
            }
        } catch (IOException e) { }
        
        return duplicate;
    }
    
    /**
     * Gives the English ordinal suffix for a day of the month: 1 gives "st", 22 gives "nd", 3
     * gives "rd", and 11 to 13 give "th" despite their last digit.
     */
    private static String getDayOfMonthSuffix(int n) {
        String suffix;
        // Checked before the last digit, since 11, 12 and 13 would otherwise get "st", "nd" and
        // "rd".
        if (n >= 11 && n <= 13) {
            suffix = "th";
        } else {
            switch (n % 10) {
            case 1:
                suffix = "st";
                break;
            case 2:
                suffix = "nd";
                break;
            case 3:
                suffix = "rd";
                break;
            default:
                suffix = "th";
            }
        }
        return suffix;
    }

    /**
     * Turns the JSON move header into the video's title, description, start time and location,
     * reading the start time, coordinates, activity, member and move id fields.
     */
    private static YouTubeInfo parseMoveHeader(String moveHeader, ActivityHelper helper) {
        
        YouTubeInfo ytInfo = new YouTubeInfo();
        // Dates must match the millisecond pattern exactly because lenient parsing is off, while
        // missing fields do not raise errors.
        JsonParser jsonParser =
                JsonParser.builder().registerValueParser(DateTime.class, new JsonDateTimeValueParser("yyyy-MM-dd'T'HH:mm:ss.SSS")).setThrowMissingFields(false)
                        .setLenient(false).build();
        
        MoveHeader moveHeaderObject = jsonParser.read(moveHeader, MoveHeader.class);

        // Location
        double lat = moveHeaderObject.StartLatitude;
        // The move's start coordinates become the GeoPoint stored in YouTubeInfo.
        double lon = moveHeaderObject.StartLongitude;
        GeoPoint videoLoc = new GeoPoint();
        videoLoc.setLatitude(lat);
        videoLoc.setLongitude(lon);
        ytInfo.location = videoLoc;
        String timeMsg = "YT_INFO location=" + videoLoc.toString();

        // Recording date (start)
        DateTime startTime = moveHeaderObject.LocalStartTime;
        // The Joda start time is converted through java.util.Date into the DateTime type the
        // YouTube client uses.
        ytInfo.time = new com.google.api.client.util.DateTime(startTime.toDate());
        timeMsg = "YT_INFO time=" + ytInfo.time.toString();

        // Start date and time for the title, e.g. "March 3rd 2015 14:5"
        int month = moveHeaderObject.LocalStartTime.getMonthOfYear();

        // Month names come from the default locale. Joda months run from 1 to 12 and the array
        // starts at 0, so March (3) reads index 2.
        DateFormatSymbols dfs = new DateFormatSymbols();
        String descripTime = String.format("%s %s%s %s %s:%s", dfs.getMonths()[month - 1],
                moveHeaderObject.LocalStartTime.getDayOfMonth(),
                getDayOfMonthSuffix(moveHeaderObject.LocalStartTime.getDayOfMonth()),
                moveHeaderObject.LocalStartTime.getYear(),
                moveHeaderObject.LocalStartTime.getHourOfDay(),
                moveHeaderObject.LocalStartTime.getMinuteOfHour());
        // The numeric activity id is looked up as a display name through the helper.
        String actName = helper.getActivityNameById(moveHeaderObject.ActivityID.toString());
        String userName = moveHeaderObject.MemberURI;
        // The user name is the text after the first slash: "members/abc" gives "abc", and with no
        // slash indexOf returns -1, so the whole string is kept.
        int slashPos = userName.indexOf("/");
        userName = userName.substring(slashPos + 1);
        String moveId = moveHeaderObject.MoveID.toString();

        String marketingInfo =
                "This Acme Movie was created using Acme Trackhub App\n" + "See the whole move at Trackhub. ";
        // The move id is appended directly to the move page path, followed by referral query
        // parameters.
        String moveLink = "http://www.trackhub.example/moves/move" + moveId + "?utm_source=mc_android&utm_medium=referral";

        // The description is the fixed promotional text followed by the link to the move.
        ytInfo.description = marketingInfo + moveLink;

        // title of move
        ytInfo.title = "Acme Movie - " + userName + " - " + actName + " - " + descripTime;
        timeMsg = "YT_INFO title=" + ytInfo.title;
        
        // The title joins the user name, activity name and formatted start time, each part
        // separated by " - ".
        return ytInfo;
    }
}
