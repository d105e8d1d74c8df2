/*
 * Shows one or more images full screen in a swipeable pager and can share the image on screen.
 * onCreate reads the image URLs, the starting position and a share switch from the intent, then
 * builds one ImagePreviewFragment per URL. Sharing loads the current image with Picasso, writes it
 * as a JPEG under the public Pictures directory and sends it through the system chooser with
 * request code 10. The system bars are hidden on create and on resume. They are hidden again
 * shortly after the share flow, through a timer that posts back to the main thread.
 */
package com.selrozo.movescount.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.fragment.ImagePreviewFragment;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.view.SelrozoButton;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewActivity extends android.support.v7.app.AppCompatActivity {

    private String[] imageUrls;
    private ViewPager pager;
    /**
     * Keeps the current Picasso target reachable while the load runs, because Picasso holds
     * targets only through weak references.
     */
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen activity
        setContentView(R.layout.activity_preview);
        hideSystemUi();


        // Get image(s) from intent
        Intent i = getIntent();
        // Without the imageUrls extra nothing below is set up and the pager stays empty. The
        // position defaults to 0 and sharing to off.
        imageUrls = i.getStringArrayExtra("imageUrls");
        int position = i.getIntExtra("position", 0);
        boolean enableSharing = i.getBooleanExtra("enableShare", false);

        // Pager
        if (imageUrls != null) {
            PagerAdapter2 pagerAdapter = new PagerAdapter2(getFragmentManager(), imageUrls);

            pager = (ViewPager) findViewById(R.id.pager_preview);
            pager.setAdapter(pagerAdapter);
            // The off-screen page limit equals the number of images, so every fragment stays alive
            // once created and swiping back does not rebuild a page.
            pager.setOffscreenPageLimit(imageUrls.length);
            pager.setCurrentItem(position);

            CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
            titleIndicator.setViewPager(pager);

            SelrozoButton shareButton = (SelrozoButton) findViewById(R.id.button_share_text);


            if (enableSharing) {
                shareButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The URL is chosen at click time from the page now shown, so it follows
                        // the user's swipes.
                        String imageUrl = imageUrls[pager.getCurrentItem()];
                        com.squareup.picasso.RequestCreator requestCreator = com.squareup.picasso.Picasso.with(PreviewActivity.this).load(imageUrl);
                        Target target = new Target() {
                            @Override
                            public void onBitmapLoaded(final Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
                                // Write image to public storage
                                File pictureDirectoryRoot = Environment
                                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                // Images go to a movescount folder under the shared Pictures
                                // directory, created on first use.
                                File pictureDirectory = new File(pictureDirectoryRoot, "movescount");
                                if (!pictureDirectory.exists()) {
                                    pictureDirectory.mkdirs();
                                }
                                // The name uses the current time in milliseconds. For example, a
                                // time of 12345 ms gives movescount_12345.jpg.
                                File file = new File(pictureDirectory,
                                        "movescount_" + System.currentTimeMillis() + ".jpg");

                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                // Quality 100 is the highest JPEG setting. The whole image is
                                // encoded into memory before it is written.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream(file);
                                    fileOutputStream.write(bytes.toByteArray());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A write failure goes through onBitmapFailed, so it shows the
                                    // same toast as a failed load, and nothing is shared.
                                    onBitmapFailed(null);
                                    return;
                                } finally {
                                    // Closes the stream on both the success and the failure path
                                    // before the share intent is built.
                                    IOUtils.closeQuietly(fileOutputStream);
                                }

                                // Share image via the system chooser
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/jpeg");
                                // Grants the receiving app read access to the shared URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                // Request code 10 is matched in onActivityResult to hide the
                                // system bars again after the chooser closes.
                                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string
                                        .preview_activity_title_share_image_text)), 10);
                                // Opening the chooser can bring the system bars back, so they are
                                // hidden again after 250 ms.
                                scheduleSystemUiHide(250);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                Toast
                                        .makeText(getApplicationContext(), getResources().getText(R.string
                                                .error_share_image), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };

                        // Load the image into the share target. On a memory hit the target runs at once on
                        // this thread, and the click handler returns without queuing a request.
                        shareTarget = target;
                        requestCreator.into(target);
                    }
                });
            } else {
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getDelegate().getSupportActionBar().hide();
    }

    /**
     * Hides the system UI again after the given delay.
     *
     * @param delay Time (in milliseconds) after which to hide
     */
    private void scheduleSystemUiHide(int delay) {
        // The task runs on the Timer's own background thread. It therefore posts the view changes
        // to the main looper, the only thread where views may be touched.
        TimerTask hideTask = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideSystemUi();
                    }
                });
            }
        };
        // Each call starts a new Timer that runs once after the delay.
        new Timer().schedule(hideTask, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the bars again each time the screen returns to the front, for example from the
        // share chooser.
        hideSystemUi();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // returned from the share chooser
                scheduleSystemUiHide(150);
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Supplies one ImagePreviewFragment per URL. The page count is the length of the array given
     * to the constructor.
     */
    private final class PagerAdapter2 extends android.support.v13.app.FragmentPagerAdapter {

        private final String[] imageUrls;

        public PagerAdapter2(FragmentManager fm, String[] imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrls[position];
            return ImagePreviewFragment.newInstance(url);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }
    }
}
