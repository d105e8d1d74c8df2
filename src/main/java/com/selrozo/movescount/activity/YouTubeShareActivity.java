/*
 * Lets the user send a video attached to a move to the YouTube upload service. onCreate reads the
 * video URI and move id from the launching intent, closes at once if either is missing, and
 * serializes the stored move header to JSON. onUploadClicked then asks the backend for an upload
 * token and passes URI, token, move id and header JSON to YouTubeService as intent extras before
 * closing. The activity closes after any upload attempt, whether the token request succeeds or
 * fails.
 */
package com.selrozo.movescount.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.manager.NetworkError;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.model.move.util.JsonDateTimeValueSerializer;
import com.selrozo.movescount.service.YouTubeService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.util.jsonparser.JsonSerializer;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class YouTubeShareActivity extends BaseActivity {

    RequestHelper requestHelper;

    MoveRepository moveStore;

    /**
     * Set in onCreate and read later in the upload success callback; the header JSON is empty when
     * no stored header matches the move id.
     */
    private Uri videoUri;
    private Integer moveId;
    private String moveHeaderJson;

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise
        setContentView(R.layout.activity_youtubevideoshare);

        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        // The action bar is hidden, so this screen shows no toolbar.
        actionBar.hide();

        // Get view extras (video URI)
        Intent extras = getIntent();
        videoUri = extras.getData();
        // A missing extra yields the default 0, which the check below treats as absent.
        moveId = extras.getIntExtra("com.selrozo.movescount.activity.YouTubeShareActivity.moveid",0);

        // For example, an intent with a video URI but no move id gives moveId 0, so the activity
        // finishes without loading anything.
        if (videoUri == null || moveId == 0) {
            finish();
            return;
        }
        else {
            Timber.v("Video URI = %s", videoUri);
            Timber.v("Video MoveID = %s", moveId);
        }

        moveHeaderJson = "";
        // The move id from the intent is looked up as a remote id in the local move store.
        MoveHeader mh = moveStore.getHeaderByRemoteId(moveId);
        if (mh != null) {
            // DateTime fields are written with a date, a literal T, the time and three-digit
            // milliseconds; every other field uses the serializer's default handling.
            moveHeaderJson = JsonSerializer.builder()
                    .registerValueSerializer(DateTime.class,
                            new JsonDateTimeValueSerializer("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                    .build().toString(mh);
        }
        Timber.v("Video MoveHeader=%s", moveHeaderJson);
    }

    public void onLinkClicked(View v) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        // Opens the YouTube terms page through the browser chooser for ACTION_VIEW with a
        // browsable category.
        i.setData(Uri.parse("http://m.youtube.com/terms"));
        startActivity(i);
    }

    public void onCancelClicked(View v) {
        finish();
    }

    public void onUploadClicked(View view) {
        // The request is asynchronous: done runs with the retrofit response and fail with a
        // NetworkError, and each path calls finish.
        requestHelper.request(movescountService.getYouTubeToken())
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object o) {
                        retrofit2.Response result = (retrofit2.Response) o;
                        String token;
                        try {
                            JSONObject jsonObject = (JSONObject)result.body();
                            token = jsonObject.getString("Token");
                        } catch (JSONException e) {
                            Timber.e("YouTube token not found from response: %s", result.body());
                            token = "";
                        }

                        Intent youtubeService = new Intent(getApplicationContext(), YouTubeService.class);
                        youtubeService.setData(videoUri);
                        youtubeService.putExtra("com.selrozo.movescount.activity.YouTubeService.token", token);
                        // The move id goes into the extras as a string, not as an int.
                        youtubeService.putExtra("com.selrozo.movescount.activity.YouTubeService.moveid", moveId.toString());
                        youtubeService.putExtra("com.selrozo.movescount.activity.YouTubeService.header", moveHeaderJson);

                        // The upload runs in the service, so it goes on after this activity
                        // finishes on the next line.
                        startService(youtubeService);
                        finish();
                    }
                }).fail(new FailCallback() {
                    @Override
                    public void onFail(Object o) {
                        // On failure only the response message is logged and the screen closes; no
                        // upload service is started.
                        NetworkError error = (NetworkError) o;
                        Timber.e("Failed to get YouTube token: %s", error.responseMessage);
                        finish();
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
