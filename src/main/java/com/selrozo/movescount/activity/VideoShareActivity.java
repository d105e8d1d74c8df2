package com.selrozo.movescount.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shares a recorded move movie. The movie is copied from the app's private file to the public
 * movies folder and handed to the media scanner, whose content URI lets the gallery, other apps and
 * the upload read it, and then a chooser offers the apps that take a video. For a move known to the backend the chooser also offers the YouTube upload,
 * whose link is then added to the move. The screen itself shows nothing and closes once the
 * chooser is up.
 */
public class VideoShareActivity extends BaseActivity {

    private static final String EXTRA_INT_FILE_NAME = "com.selrozo.movescount.activity.VideoShareActivity.fileintname";
    private static final String EXTRA_EXT_FILE_NAME = "com.selrozo.movescount.activity.VideoShareActivity.fileextname";
    private static final String EXTRA_MOVE_ID = "com.selrozo.movescount.activity.VideoShareActivity.moveid";

    @Override
    protected final void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        final String intFileName = intent.getStringExtra(EXTRA_INT_FILE_NAME);
        final String extFileName = intent.getStringExtra(EXTRA_EXT_FILE_NAME);
        // 0 stands for a move that has no backend id yet; such a move cannot get a YouTube link.
        final int moveId = intent.getIntExtra(EXTRA_MOVE_ID, 0);

        if (intFileName == null || extFileName == null) {
            finish();
            return;
        }

        // The copy can take a while for a long movie, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File extFile = new File(extFileName);
                final boolean copied = copyFile(new File(intFileName), extFile);
                if (!copied) {
                    shareScanned(null, moveId);
                    return;
                }
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{extFile.getPath()},
                        new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                shareScanned(uri, moveId);
                            }
                        });
            }
        }).start();
    }

    /** Offers the scanned movie, or tells that sharing failed when there is none; then the screen closes. */
    private void shareScanned(final Uri videoUri, final int moveId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (videoUri != null) {
                    share(videoUri, moveId);
                } else {
                    Toast.makeText(VideoShareActivity.this, R.string.dialog_sharing_failed, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }

    private void share(Uri videoUri, int moveId) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("video/mp4");
        send.putExtra(Intent.EXTRA_STREAM, videoUri);
        Intent chooser = Intent.createChooser(send, getString(R.string.action_share));

        if (moveId != 0) {
            Intent youTube = new Intent(this, YouTubeShareActivity.class);
            youTube.setData(videoUri);
            youTube.putExtra("com.selrozo.movescount.activity.YouTubeShareActivity.moveid", moveId);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{youTube});
        }

        startActivity(chooser);
    }

    /**
     * Replaces any earlier copy. Returns false when the source is missing or a write fails.
     */
    private static boolean copyFile(File source, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }
}
