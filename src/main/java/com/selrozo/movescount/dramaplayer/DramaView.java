/*
 * Shows a generated movie for one move: a background generator produces a timeline and a data
 * directory, and a GL renderer view built from them is placed beneath overlay buttons, a progress
 * bar, a track bar and a scrub handle. Playback position is a scaled time from 0 to 1 that the
 * renderer, the handle position and the fling scrub velocity all share. Taps toggle the playback
 * controls while playing, and drags or flings scrub while stopped. Recording rewinds to 0 and
 * writes an internal MP4; when the renderer reports the end, the file is marked valid and handed
 * to a share activity. The host calls pause, which drops the renderer, then resume, which may
 * build it again, and destroy when done.
 */
package com.selrozo.movescount.dramaplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.analytics.EventBuilder;
import com.selrozo.movescount.activity.DramaActivity;
import com.selrozo.movescount.activity.DramaSelectTimelineActivity;
import com.selrozo.movescount.activity.VideoShareActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.manager.RequestHelper;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.rest.DramaService;
import com.selrozo.movescount.rest.MovescountService;
import com.selrozo.movescount.storage.MoveRepository;
import com.selrozo.movescount.storage.SettingsStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.storage.util.StorageId;
import com.selrozo.movescount.util.DeviceInfo;

import java.io.File;
import java.util.HashMap;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;

/**
 * The only constructor takes extra dependencies, so this view cannot be inflated from XML; the
 * lint warning about missing standard constructors is suppressed for that reason.
 */
@SuppressLint("ViewConstructor")
public class DramaView extends ViewGroup {

    private static final String TAG = "DramaView";

    /**
     * The Edit, Close and error paths cast this to Activity, and Edit casts it to DramaActivity,
     * so the context passed in must be that activity.
     */
    private final Context mContext;
    private final DeviceInfo mDeviceInfo;
    /**
     * Null until the generator completes and tryRenderer runs, null again after pause or destroy;
     * every use checks for null first.
     */
    private DramaRendererView mRenderer;
    private DramaGenerator mGenerator = null;

    private final TextView mStatus;

    /**
     * Read only by uiReadyVisibility when the ready controls are shown.
     */
    private final boolean mEnableShare;

    /**
     * The renderer records into the internal path; the external path in the public Movies folder
     * is only passed on to the share activity.
     */
    private final String mRecordingIntFileName;
    private final String mRecordingExtFileName;
    /**
     * Null when the repository has no header for the move.
     */
    private final Integer mRecordingMoveID;
    /**
     * Set true only when a recording reaches the end; cancelRecording clears it, and Share reuses
     * the existing file only while it is true.
     */
    private boolean mRecordingFileValid;

    private final DramaButton mClose;
    private final DramaButton mPlayerHint;
    private final DramaButton mEdit;
    private final DramaButton mShare;
    private final DramaButton mRecord;
    private final DramaButton mPlay;
    private final DramaBar mBar;
    private final DramaButton mHandle;
    private final GestureDetector mDetector;

    private boolean mRecording;
    private boolean mPlaying;
    private boolean mPlayedOnce = false;

    /**
     * Fraction of scaled time added per paused frame in onPausedDraw after a fling; zero means no
     * momentum.
     */
    private float mScrubVelocity = 0;
    /**
     * Tracks only the play button, bar and handle, not the top controls.
     */
    private boolean mShowControls = true;
    /**
     * Scaled time saved by pause and applied to the new renderer once its surface is ready.
     */
    private float mStoredTime = 0;

    /**
     * Both are set together by the generator's onComplete; tryRenderer needs both before it can
     * build a renderer.
     */
    private String mTimeline;
    private String mDataDir;

    private ProgressBar mBusy = null;
    /**
     * True until the first scrub fades the hint out; after that uiReadyVisibility no longer shows
     * it.
     */
    private boolean mPlayerHintDisplay = true;
    /**
     * Blocks tryRenderer from creating a renderer between pause and resume, such as when
     * generation completes in the background.
     */
    private boolean mPaused = false;

    /**
     * Parent-given edges saved by onLayout; layoutHandle skips work while mLeft equals mRight,
     * meaning no layout has happened yet.
     */
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    private static final int mFadeAnimationDuration = 200; // ms

    /**
     * Argument order is min, value, max; for example clamp(0, 1.2f, 1) gives 1 and clamp(0, -0.1f,
     * 1) gives 0.
     */
    private static float clamp(float min, float value, float max) {
        return java.lang.Math.max(min, java.lang.Math.min(max, value));
    }

    /**
     * The Record badge stays hidden in both states, since only setRecording shows it; the hint
     * returns only if it has never been scrubbed away.
     */
    private void uiReadyVisibility(boolean state) {
        if (state) {
            mPlay.setVisibility(View.VISIBLE);
            mShare.setVisibility(mEnableShare ? View.VISIBLE : View.GONE);
            mEdit.setVisibility(View.VISIBLE);
            mRecord.setVisibility(View.GONE);
            mHandle.setVisibility(View.VISIBLE);
            mBar.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
            if (mPlayerHintDisplay) {
                mPlayerHint.setVisibility(View.VISIBLE);
            }
        } else {
            mPlay.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            mRecord.setVisibility(View.GONE);
            mHandle.setVisibility(View.GONE);
            mBar.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            mPlayerHint.setVisibility(View.GONE);
        }
    }

    /**
     * Cancelling first deletes a partial recording, because the renderer that writes it is about
     * to be destroyed.
     */
    public void pause() {

        if (mRecording) {
            cancelRecording();
        }

        mPaused = true;
        if (mRenderer != null) {
            // before changing StoredTime set if for previous size
            mStoredTime = mRenderer.scaledTime();
            String.format("mStoredTime=%.3f", mStoredTime);
            // The renderer is both destroyed and detached, so resume has to build a fresh one
            // through tryRenderer.
            mRenderer.destroy();
            removeView(mRenderer);
            mRenderer = null;
        }

        uiReadyVisibility(false);
    }

    /**
     * A move_seconds of 0 keeps the current length and just tries to rebuild the renderer; a
     * non-zero value goes to the generator, and a true result means the timeline changes, so the
     * saved time is reset and playback stopped.
     */
    public void resume(int move_seconds) {
        String.format("resume(%d)", move_seconds);

        // The spinner is re-added because onSurfaceDone and onError remove it.
        if (mBusy != null) {
            if (mBusy.getParent() == null) {
                addView(mBusy);
            }
        }

        boolean drop_renderer = false;
        mPaused = false;
        if (mGenerator != null && move_seconds != 0) {
            if (mGenerator.setNewLength(move_seconds)) {
                /* timeline changes - reset stored time */
                mStoredTime = 0;
                drop_renderer = true;
            }
        } else {
            tryRenderer();
        }

        // setPlaying(false) also zeroes scrub velocity, shows both control sets and updates the
        // render mode.
        if (drop_renderer) {
            setPlaying(false);
        }
    }

    /**
     * Builds the overlays and listeners first and creates the generator last, so its callbacks
     * find every view and listener already in place.
     */
    public DramaView(
            final StorageId moveId,
            boolean enableShare,
            Context context,
            DeviceInfo deviceInfo,
            SettingsStore settingsStore,
            UserProfile userProfile,
            MoveRepository moveRepository,
            RequestHelper requestHelper,
            DramaService dramaService,
            MovescountService movescountService)
    {
        super(context);

        mContext = context;
        mDeviceInfo = deviceInfo;

        // The internal file has a fixed name, so every new recording overwrites the previous one;
        // the external name includes the move id.
        File intFile = new File(context.getFilesDir(),"movie.mp4");
        File extDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/SelrozoMovie");
        File extFile = new File(extDir, String.format("SelrozoMovie%s.mp4", moveId));

        mEnableShare = enableShare;
        mRecordingIntFileName = intFile.toString();
        mRecordingExtFileName = extFile.toString();

        MoveHeader header = moveRepository.getHeader(moveId);
        mRecordingMoveID = header != null ? header.MoveID : null;
        mRecordingFileValid = false; //Make sure we always generate new movie

        // Children draw in add order; the renderer is later inserted at index 0 so it sits behind
        // all of these.
        mBusy = new ProgressBar(context);
        addView(mBusy);

        mStatus = new TextView(context);
        // Size is in points, not scaled pixels.
        mStatus.setTextSize(TypedValue.COMPLEX_UNIT_PT, 24);
        mStatus.setTextColor(0xffffffff);
        addView(mStatus);

        mPlayerHint = new DramaButton(DramaButton.Symbol.PlayerHint, context);
        mPlayerHint.setTag("Hint");

        mEdit = new DramaButton(DramaButton.Symbol.None, getResources().getString(R.string.action_edit), context);
        mEdit.setTag("Edit");

        mClose = new DramaButton(DramaButton.Symbol.Close, context);
        mClose.setTag("Close");

        mPlay = new DramaButton(DramaButton.Symbol.Play, context);
        mPlay.setTag("Play");

        mShare = new DramaButton(DramaButton.Symbol.None, getResources().getString(R.string.action_share), context);
        mShare.setTag("Share");

        mRecord = new DramaButton(DramaButton.Symbol.Recording, getResources().getString(R.string.action_share_record), context);
        mRecord.setTag("Recording");

        mHandle = new DramaButton(DramaButton.Symbol.Handle, context);
        mHandle.setTag("Handle");

        mBar = new DramaBar(context);

        // onDown returns true so the detector keeps receiving the rest of each gesture; otherwise
        // scroll, fling and tap would never arrive.
        mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent me) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent me) {
                // Taps are consumed whenever a renderer exists, but they toggle controls only
                // during normal playback.
                if (mRenderer != null) {
                    if (!mRecording && mPlaying) {
                        setShowPlaybackControls(!mShowControls);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mRenderer != null && !mPlaying && !mRecording) {
                    // scrub
                    if (mPlayerHintDisplay) {
                        // Only the first scrub fades the hint; clearing the flag keeps
                        // uiReadyVisibility from showing it again.
                        mPlayerHint.animate().alpha(0.0f).setDuration(mFadeAnimationDuration);
                        mPlayerHintDisplay = false;
                    }

                    // A drag across the full width moves time by one fifth; with width 1000 and
                    // distanceX 100 (finger moved left) time drops by 100/5000 = 0.02. distanceX
                    // is previous minus current x, so dragging right moves time forward.
                    float playTime = clamp(0, mRenderer.scaledTime() - distanceX / (getWidth() * 5), 1.0f);
                    // calculate playTime manually (space x is 5 times more than screen space)
                    if (playTime < 0.0f) playTime = 0.0f;
                    if (playTime > 1.0f) playTime = 1.0f;

                    // Zeroing the velocity cancels any fling momentum so the finger position wins.
                    mScrubVelocity = 0;
                    mRenderer.setScaledTime(playTime);
                    layoutHandle(playTime);
                    // While stopped the renderer is in on-demand mode, so the new frame must be
                    // requested explicitly.
                    mRenderer.requestRender();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Converts pixels per second to scaled time per frame assuming 60 frames per
                // second; width 1000 and velocity 3000 gives 3000/300000 = 0.01 per frame. sync
                // then switches to continuous rendering so onPausedDraw applies it.
                if (mRenderer != null && !mPlaying && !mRecording) {
                    // scrub
                    mScrubVelocity = velocityX / (getWidth() * 60 * 5); // x5 as space x is 5 times more than screen space
                    sync();
                    return true;
                } else {
                    return false;
                }
            }
        });

        addView(mBar);
        addView(mHandle);
        addView(mClose);
        addView(mPlay);
        addView(mShare);
        addView(mRecord);
        addView(mEdit);
        addView(mPlayerHint);

        // Until the renderer surface is ready only Close is usable.
        uiReadyVisibility(false);
        mClose.setVisibility(View.VISIBLE);

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlaying(!mPlaying);
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The space check comes first; an existing file is reused only if the last
                // recording finished for this timeline, otherwise a new recording starts.
                if (checkFreeSpace()) {
                    if (getRecordedFile().exists() && mRecordingFileValid) {
                        // We have movie already generated for this timeline
                        shareVideo();
                    } else {
                        setRecording(true);
                    }
                }
            }
        });

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults to 60 seconds when nothing was chosen yet, and the value is stored back
                // on the activity before launching the picker with request code 1.
                DramaActivity mainActivity = (DramaActivity) mContext;
                if (mainActivity.selectedSeconds == 0) {
                    mainActivity.selectedSeconds = 60;
                }
                Intent intent = new Intent(mainActivity, DramaSelectTimelineActivity.class);
                intent.putExtra("drama_select_timeline_message", mainActivity.selectedSeconds);
                // request code for the timeline selection
                mainActivity.startActivityForResult(intent, 1);
            }
        });

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, Close only cancels the recording; otherwise it deletes the
                // temporary movie and ends the activity.
                if (mRecording) {
                    cancelRecording();
                } else {
                    deleteRecordedFile();
                    ((Activity) mContext).finish();
                }
            }
        });

        // The timer runs from here until onComplete or onError stops it.
        final EventBuilder event = Analytics.newEvent("Movie Generation Time").startTimer();

        mGenerator = new DramaGenerator
                (moveId, context, settingsStore, userProfile, moveRepository,
                        requestHelper, dramaService, movescountService, deviceInfo,
                        new DramaGenerator.Result() {
                            @Override
                            public void onComplete(String timeline, String data_dir) {
                                event.stopTimer();

                                final HashMap<String, String> map = new HashMap<String, String>() {{
                                    put("Status", "Success");
                                }};
                                // Success is logged under the same event name as failures, told
                                // apart by the Status value.
                                Analytics.logEventWithParams("Movie Error", map);
                                setStatus(null);
                                // If the view is paused at this point, tryRenderer does nothing
                                // and resume builds the renderer later.
                                mTimeline = timeline;
                                mDataDir = data_dir;
                                tryRenderer();
                            }

                            @Override
                            public void onStatus(String status) {
                                setStatus(status);
                            }

                            @Override
                            public void onError(String status) {
                                // Keeps the text up to and including the first ']', so "[0x12]
                                // timeout" gives "[0x12]"; with no ']' the code stays "[0x]".
                                String errCode = "[0x]";
                                int last_pos = status.indexOf("]");
                                if (last_pos >= 0) {errCode = status.substring(0, last_pos + 1);}

                                event.stopTimer();

                                final HashMap<String, String> map = new HashMap<String, String>() {{
                                    put("Status", status);
                                }};
                                Analytics.logEventWithParams("Movie Error", map);
                                setStatus(status);

                                // The spinner is removed and the dialog's OK button finishes the
                                // activity, so a failed generation leaves the player.
                                removeView(mBusy);

                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(R.string.dialog_movie_failed);
                                builder.setMessage(mContext.getText(R.string.error_movie_create) + " " + errCode);
                                builder.setPositiveButton(R.string.alert_button_ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ((Activity) mContext).finish();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });
    }

    public boolean playing() {
        return mPlaying;
    }

    /**
     * Velocity is zeroed so a fling does not continue after a play or stop. Playing hides the top
     * controls, while stopping shows both control sets; the first play is logged once per view,
     * and sync runs last to pick the render mode.
     */
    public void setPlaying(boolean playing) {
        mPlaying = playing;
        mScrubVelocity = 0;

        if (mRenderer != null) {
            mRenderer.setPlaying(mPlaying);
        }

        mPlay.setSymbol(mPlaying ? DramaButton.Symbol.Pause : DramaButton.Symbol.Play);

        if (mPlaying) {
            setShowControls(false);
            if (!mPlayedOnce) {
                Analytics.logEvent("Movie Played");
                mPlayedOnce = true;
            }
        } else {
            setShowControls(true);
            setShowPlaybackControls(true);
        }

        sync();
    }

    private File getRecordedFile() {
        return new File(mRecordingIntFileName);
    }

    private void deleteRecordedFile() {
        File intFile = getRecordedFile();
        String.format("Deleting internal file %s", intFile.toString());
        if (intFile.exists()) intFile.delete();
    }

    /**
     * Both the app files directory and the public Movies directory need 400 MB usable. Sizes are
     * truncated to whole MB, so 419430399 bytes reads as 399 MB and fails.
     */
    private boolean checkFreeSpace() {

        boolean res = true;
        // we should have at least 400M
        final int required = 400;
        String.format("Movies storage required %d MB", required);

        File intDir = mContext.getFilesDir();
        long intFreeMB = intDir.getUsableSpace()/1024/1024;
        long intTotalMB = intDir.getTotalSpace()/1024/1024;
        String.format("App storage free %d MB / %d MB", intFreeMB, intTotalMB);

        File extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!extDir.exists()) {
            String.format("Creating missing extDir = %s", extDir.toString());
            // File.getUsableSpace reports 0 for a path that does not exist, so the folder is
            // created before it is measured.
            extDir.mkdirs();
        }

        long extFreeMB = extDir.getUsableSpace()/1024/1024;
        long extTotalMB = extDir.getTotalSpace()/1024/1024;
        String.format("Movies storage free %d MB / %d MB", extFreeMB, extTotalMB);

        // The message names each short location, such as "Failed INT EXT" when both lack space.
        if (intFreeMB < required || extFreeMB < required) {
            String msg = "Failed";
            if (intFreeMB < required) { msg += " INT"; }
            if (extFreeMB < required) { msg += " EXT"; }

            final String final_msg = msg;
            final HashMap<String, String> map = new HashMap<String, String>() {{
                put("Message", final_msg);
            }};

            Analytics.logGpuEventWithParams("Movie Storage", map);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.dialog_sharing_failed);
            builder.setMessage(R.string.error_sharing_space);
            builder.setPositiveButton(R.string.alert_button_ok_text, null);
            AlertDialog dialog = builder.create();
            dialog.show();
            res = false;
        } else {
            final HashMap<String, String> map = new HashMap<String, String>() {{
                put("Message", "Succeed");
            }};

            Analytics.logGpuEventWithParams("Movie Storage", map);
        }

        return res;
    }

    /**
     * Passes the internal path, the external path and the move id, which may be null, to the share
     * activity; if the internal file is missing, nothing is shown.
     */
    private void shareVideo() {

        File intFile = getRecordedFile();
        if (!intFile.exists()) {
            String.format("%s not found!", intFile.toString());
        } else {
            final String intFileName = intFile.toString();
            final String extFileName = mRecordingExtFileName;
            String.format("ShareVideo intFile = %s", intFileName);
            String.format("ShareVideo extFile = %s", extFileName);
            final Context mainContext = mContext;
            final Integer mainMoveID = mRecordingMoveID;
            final Intent intent = new Intent(mainContext, VideoShareActivity.class);
            intent.putExtra("com.selrozo.movescount.activity.VideoShareActivity.fileintname", intFileName);
            intent.putExtra("com.selrozo.movescount.activity.VideoShareActivity.fileextname", extFileName);
            intent.putExtra("com.selrozo.movescount.activity.VideoShareActivity.moveid", mainMoveID);
            mainContext.startActivity(intent);
        }
    }

    /**
     * Stopping comes before deletion so the renderer is told to stop writing before the file is
     * removed, and clearing the flag keeps Share from reusing an old movie.
     */
    private void cancelRecording() {

        setRecording(false);
        deleteRecordedFile();
        mRecordingFileValid = false;
    }

    /**
     * Stops playback and rewinds to 0 on both start and stop. If the renderer refuses to record,
     * the flag is turned back off and a dialog shown. Without a renderer only the flag and the
     * buttons change.
     */
    public void setRecording(boolean recording) {
        setPlaying(false);
        mRecording = recording;

        if (mRenderer != null) {
            mRenderer.setScaledTime(0);
            layoutHandle(0);
            if (!mRenderer.setRecording(mRecording, mRecordingIntFileName)) {
                // The movie file could not be created, so nothing is recorded.
                mRecording = false;
                new AlertDialog.Builder(mContext).setTitle(R.string.dialog_sharing_failed)
                        .setPositiveButton(R.string.alert_button_ok_text, null).show();
            }
            sync();
        }

        // Close is left untouched, so it stays available to cancel the recording.
        if (mRecording) {
            mPlay.setVisibility(View.GONE);
            mShare.setVisibility(View.GONE);
            mEdit.setVisibility(View.GONE);
            mRecord.setVisibility(View.VISIBLE);
            mPlayerHint.setVisibility(View.GONE);
        } else {
            mPlay.setVisibility(View.VISIBLE);
            mShare.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.VISIBLE);
            mRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Continuous rendering runs while anything moves (momentum, playback or recording); otherwise
     * frames are drawn only on request.
     */
    private void sync() {
        if (mRenderer != null) {
            if (mScrubVelocity != 0 || mPlaying || mRecording) {
                mRenderer.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            } else {
                mRenderer.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            }
        }
    }

    /**
     * Only fades the Close, Share, Edit and Record controls; the hint fades out but never back in,
     * and mShowControls is not changed.
     */
    public void setShowControls(boolean show) {
        if (show) {
            mClose.animate().alpha(1).setDuration(mFadeAnimationDuration);
            mShare.animate().alpha(1).setDuration(mFadeAnimationDuration);
            mEdit.animate().alpha(1).setDuration(mFadeAnimationDuration);
            mRecord.animate().alpha(1).setDuration(mFadeAnimationDuration);
        } else {
            mClose.animate().alpha(0).setDuration(mFadeAnimationDuration);
            mShare.animate().alpha(0).setDuration(mFadeAnimationDuration);
            mEdit.animate().alpha(0).setDuration(mFadeAnimationDuration);
            mRecord.animate().alpha(0).setDuration(mFadeAnimationDuration);
            mPlayerHint.animate().alpha(0).setDuration(mFadeAnimationDuration);
        }
    }

    /**
     * The guard on mShowControls keeps repeated calls with the same value from restarting the fade
     * animations.
     */
    public void setShowPlaybackControls(boolean show) {
        if (mShowControls != show) {
            mShowControls = show;
            if (show) {
                mPlay.animate().alpha(1).setDuration(mFadeAnimationDuration);
                mBar.animate().alpha(1).setDuration(mFadeAnimationDuration);
                mHandle.animate().alpha(1).setDuration(mFadeAnimationDuration);
            } else {
                mPlay.animate().alpha(0).setDuration(mFadeAnimationDuration);
                mBar.animate().alpha(0).setDuration(mFadeAnimationDuration);
                mHandle.animate().alpha(0).setDuration(mFadeAnimationDuration);
            }
        }
    }

    /**
     * Deletes the temporary movie, destroys the renderer without detaching it and cancels the
     * generator; the view is not meant to be resumed afterwards.
     */
    public void destroy() {
        deleteRecordedFile();

        if (mRenderer != null) {
            mRenderer.destroy();
            mRenderer = null;
        }

        if (mGenerator != null) {
            mGenerator.cancel();
            mGenerator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    /**
     * Builds a renderer only when none exists, both generator outputs are present and the view is
     * not paused; resume and onComplete call it, and it does nothing otherwise.
     */
    private void tryRenderer() {
        if (mRenderer == null) {
            if (mTimeline != null && mDataDir != null) {
                if (!mPaused) {
                    mRenderer = new DramaRendererView(mContext, mDeviceInfo, mTimeline, mDataDir);
                    mRenderer.setPlaying(mPlaying);
                    mRenderer.setProgressCallback(new DramaRendererView.ProgressCallback() {
                        @Override
                        public void onScaledTimeChanged(float scaledTime) {
                            // Reaching the end stops playback, or finishes the recording, marks
                            // the file valid and opens sharing; either way time rewinds to 0 and
                            // the handle returns to the start.
                            if (mPlaying || mRecording) {
                                if (scaledTime >= 1) {
                                    if (mPlaying) {
                                        setPlaying(false);
                                    } else {
                                        setRecording(false);
                                        mRecordingFileValid = true;
                                        shareVideo();
                                    }

                                    mRenderer.setScaledTime(0.f);
                                    layoutHandle(0.f);
                                } else {
                                    layoutHandle(scaledTime);
                                }
                            } else {
                                layoutHandle(scaledTime);
                            }
                        }

                        @Override
                        public void onPausedDraw(float scaledTime) {
                            if (mScrubVelocity != 0) {
                                float nextTime = clamp(0, mScrubVelocity + mRenderer.scaledTime(), 1.0f);

                                if (mRenderer != null) {
                                    mRenderer.setScaledTime(nextTime);
                                }
                                mScrubVelocity *= 0.9;
                                if (Math.abs(mScrubVelocity) < 0.00001) {
                                    mScrubVelocity = 0;
                                }
                                sync();
                            }
                        }
                    });

                    mRenderer.setReadyCallback(new DramaRendererView.ReadyCallback() {
                        @Override
                        public void onSurfaceDone() {
                            String.format("onSurfaceDone mStoredTime=%.3f", mStoredTime);

                            // Once the surface exists the spinner goes, the saved time is restored
                            // and the ready controls appear.
                            if (mBusy != null && mBusy.getParent() != null) removeView(mBusy);
                            if (mRenderer != null) mRenderer.setScaledTime(mStoredTime);
                            uiReadyVisibility(true);
                        }
                    });

                    // Index 0 places the renderer behind every overlay child.
                    addView(mRenderer, 0);
                }
            }
        }
    }

    /**
     * Generator status text is accepted here but not used, and mStatus keeps its initial text.
     */
    private void setStatus(final String status) {
        /* nothing to do here now */
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The status text, spinner and renderer are bounded by this view's size, while the buttons
        // and bar are measured UNSPECIFIED and take their natural size.
        mStatus.measure(makeMeasureSpec(getMeasuredWidth(), AT_MOST), makeMeasureSpec(getMeasuredHeight(), AT_MOST));
        mBusy.measure(makeMeasureSpec(getMeasuredWidth(), AT_MOST), makeMeasureSpec(getMeasuredHeight(), AT_MOST));
        mClose.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mPlay.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mShare.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mEdit.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mPlayerHint.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mRecord.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mHandle.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        mBar.measure(makeMeasureSpec(getMeasuredWidth(), UNSPECIFIED), makeMeasureSpec(getMeasuredHeight(), UNSPECIFIED));
        if (mRenderer != null) {
            mRenderer.measure(makeMeasureSpec(getMeasuredWidth(), AT_MOST), makeMeasureSpec(getMeasuredHeight(), AT_MOST));
        }
    }

    /**
     * Centres the handle on the bar point for scaledTime. With width 1080, 10 dp padding of 20 px,
     * play width 100 and handle width 40, t = 0.5 gives (1080-40-100)*0.5 + 50 + 20 - 20 = 520, so
     * the handle centre sits at 540.
     */
    private void layoutHandle(float scaledTime) {
        if (mLeft != mRight) {
            // Event if renderer is still drawing you can layout handle
            final float density = getResources().getDisplayMetrics().density;
            final int padding = (int) (10 * density);

            int buttonW = mHandle.getMeasuredWidth();
            int buttonH = mHandle.getMeasuredHeight();
            int buttonL = (int) ((mRight - mLeft - padding * 2 - mPlay.getMeasuredWidth()) * scaledTime) + (mPlay.getMeasuredWidth() / 2 + padding - buttonW / 2);
            // Aligns the handle's vertical centre with the play button's centre, like the bar.
            int buttonT = mBottom - padding - mPlay.getMeasuredHeight() / 2 - buttonH / 2;
            mHandle.layout(buttonL, buttonT, buttonL + buttonW, buttonT + buttonH);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Saved so layoutHandle can move the handle during playback without a full layout pass.
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;

        int midX = (mRight - mLeft - mStatus.getMeasuredWidth()) / 2 + mLeft;
        // The status text is centred horizontally, 10 pixels from the top.
        mStatus.layout(midX, 10, midX + mStatus.getMeasuredWidth(), 10 + mStatus.getMeasuredHeight());

        final float density = getResources().getDisplayMetrics().density;

        // Padding is 10 dp converted to pixels for this screen.
        final int padding = (int) (10 * density);
        mClose.layout(left + padding, top + padding, left + padding + mClose.getMeasuredWidth(), top + padding + mClose.getMeasuredHeight());
        mPlay.layout(left + padding, bottom - padding - mPlay.getMeasuredHeight(), left + padding + mPlay.getMeasuredWidth(), bottom - padding);

        mShare.layout(right - padding - mShare.getMeasuredWidth(), top + padding, right - padding, top + padding + mShare.getMeasuredHeight());
        // Edit sits directly below Share, separated by one more padding.
        mEdit.layout(right - padding - mEdit.getMeasuredWidth(), padding * 2 + top + mShare.getMeasuredHeight(), right - padding, padding * 2 + top + mShare.getMeasuredHeight() + mEdit.getMeasuredHeight());

        mPlayerHint.layout((left + right)/2 - mPlayerHint.getMeasuredWidth()/2, bottom - padding - mPlayerHint.getMeasuredHeight(), (left + right)/2 + mPlayerHint.getMeasuredWidth()/2 , bottom - padding);

        // Record shares Share's slot; the two are never visible at the same time.
        mRecord.layout(right - padding - mRecord.getMeasuredWidth(), top + padding, right - padding, top + padding + mRecord.getMeasuredHeight());

        // The bar starts at the play button's centre and ends the same distance from the right
        // edge, so its length is the width minus two paddings minus one play-button width.
        int barL = left + padding + mPlay.getMeasuredWidth() / 2;
        int barW = (right - left - padding * 2 - mPlay.getMeasuredWidth());
        int barH = (int) (3 * density);
        int barT = bottom - padding - mPlay.getMeasuredHeight() / 2 - barH / 2;
        mBar.layout(barL, barT, barL + barW, barT + barH);

        // Keeps the handle at the current time after size changes, or at the start before a
        // renderer exists.
        layoutHandle(mRenderer == null ? 0 : mRenderer.scaledTime());

        // The spinner is centred in this view.
        int busyX = (right - left - mBusy.getMeasuredWidth()) / 2 + left;
        int busyY = (bottom - top - mBusy.getMeasuredHeight()) / 2 + top;
        mBusy.layout(busyX, busyY, busyX + mBusy.getMeasuredWidth(), busyY + mBusy.getMeasuredHeight());

        if (mRenderer != null) {
            // The renderer fills the whole view behind the overlays.
            mRenderer.layout(left, top, right, bottom);
        }
    }
}
