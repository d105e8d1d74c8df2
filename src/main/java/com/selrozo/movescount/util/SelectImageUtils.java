/*
 * Both selectImage overloads wrap their fragment in a ResultStarter, so one private path serves
 * framework and support fragments alike. showChooser shows a two-item dialog: position 0 goes to
 * takePhoto, and any other position starts a gallery pick. takePhoto either starts the app's own
 * camera, or creates an empty temp JPEG, reports its path to the listener, and asks the system
 * camera to write to it. getPath turns a URI that comes back into a file path.
 */
package com.selrozo.movescount.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrozo.movescount.activity.CustomCameraActivity;
import com.selrozo.movescount.android.R;

import java.io.File;
import java.io.IOException;

/**
 * Lets the user pick an image from the camera or the gallery. The result reaches the fragment's
 * onActivityResult: request code 2 for a system camera photo (written to the path given to the
 * listener), 7 for the app camera ("photoPaths" extra) and 3 for a gallery image (its content URI).
 */
public class SelectImageUtils {

    /**
     * These request codes must match what the calling fragment's onActivityResult checks for.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_GALLERY = 3;
    private static final int REQUEST_CUSTOM_CAMERA = 7;

    /**
     * The path is handed over before the capture starts, because the caller needs it to find the
     * photo when the request-code-2 result comes back.
     */
    public interface TemporaryCameraImageListener {
        void onSaveTemporaryCameraImagePath(String imagePath);
    }

    /**
     * Lets the chooser launch intents through either fragment type, so each result returns to the
     * fragment that asked.
     */
    private interface ResultStarter {
        void startActivityForResult(Intent intent, int requestCode);
    }

    public static void selectImage(Activity activity, final android.app.Fragment fragment, boolean customCamera,
                                   TemporaryCameraImageListener listener) {
        showChooser(activity, customCamera, listener, new ResultStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        });
    }

    public static void selectImage(Activity activity, final android.support.v4.app.Fragment fragment, boolean customCamera,
                                   TemporaryCameraImageListener listener) {
        showChooser(activity, customCamera, listener, new ResultStarter() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        });
    }

    private static void showChooser(final Activity activity, final boolean customCamera,
                                    final TemporaryCameraImageListener listener, final ResultStarter starter) {
        final CharSequence[] items = {
                activity.getString(R.string.select_image_camera),
                activity.getString(R.string.select_image_gallery)
        };
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into items: 0 is the camera entry and 1 is the gallery
                // entry.
                if (which == 0) {
                    takePhoto(activity, customCamera, listener, starter);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    starter.startActivityForResult(intent, REQUEST_GALLERY);
                }
            }
        }).show();
    }

    private static void takePhoto(Activity activity, boolean customCamera, TemporaryCameraImageListener listener,
                                  ResultStarter starter) {
        // The app camera returns its own "photoPaths" extra, so no temp file or listener call is
        // needed on this path.
        if (customCamera) {
            starter.startActivityForResult(new Intent(activity, CustomCameraActivity.class), REQUEST_CUSTOM_CAMERA);
            return;
        }
        File image;
        try {
            // createTempFile gives a new, uniquely named empty file; if getExternalCacheDir
            // returns null, Java falls back to its default temp directory.
            image = File.createTempFile("camera", ".jpg", activity.getExternalCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            // If the file cannot be created, no camera is started and the user gets no result.
            return;
        }
        // The listener is optional; without one the caller never learns where the photo goes.
        if (listener != null) {
            listener.onSaveTemporaryCameraImagePath(image.getAbsolutePath());
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
        starter.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * The file path of a media store image, or null when the URI has none.
     */
    public static String getPath(Uri uri, Activity activity) {
        // A file URI already holds the path, so no query is made; any other URI is looked up
        // through the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        // The query returns null when the resolver cannot serve the URI, and the method answers
        // null too.
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Only the first row is read; an empty cursor gives null.
            return cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            // Closing in finally releases the cursor even when getColumnIndexOrThrow throws
            // because the DATA column is missing.
            cursor.close();
        }
    }
}
