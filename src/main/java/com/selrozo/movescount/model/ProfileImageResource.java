/*
 * Chooses a profile picture source, loads it into an ImageView with Picasso, and crops it to a
 * circle, optionally with a white border. loadIcon chooses the source on every load, preferring a
 * PNG in the app's files directory, then the profile's image URIs, then a gender icon.
 * setProfileImage writes that PNG and a base64 copy into the profile, so later loads pick up the
 * new image. The private ImageCache owns the single file path that hasImage, saveImage and clear
 * share.
 */
package com.selrozo.movescount.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.controller.CredentialStore;
import com.selrozo.movescount.storage.profile.UserProfile;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.util.IOUtils;
import com.selrozo.movescount.util.If;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Handles loading, saving and resizing the user profile image
 * and applying it to ImageView target.
 */
public class ProfileImageResource {

    /**
     * Any width of 0 or less skips the border; the width is in pixels.
     */
    public static final int NO_BORDER = 0;

    public static final int DEFAULT_BORDER = 8;

    private static final String TAG = ProfileImageResource.class.getSimpleName();

    private final CredentialStore credentialStore;
    private final UserProfile userProfile;
    private ImageCache imageCache;

    public ProfileImageResource(Context context, UserProfile userProfile, CredentialStore credentialStore) {
        this.userProfile = userProfile;
        this.credentialStore = credentialStore;
        imageCache = new ImageCache(context, "/profile_image.png");
    }

    /**
     * @see ProfileImageResource#loadProfileImageInto(Context, android.widget.ImageView, int)
     */
    public void loadProfileImageInto(Context context, ImageView imageView) {
        loadProfileImageInto(context, imageView, NO_BORDER);
    }

    /**
     * Load, round and apply the user profile image to ImageView.
     * @param context  context
     * @param target   target to receive image
     * @param borderWidth  border width (pixels) or NO_BORDER
     */
    public void loadProfileImageInto(final Context context, final ImageView target,
            final int borderWidth) {

        // Cancelling first stops an earlier, slower request from overwriting this target after the
        // new one finishes.
        final Picasso picasso = Picasso.with(context);
        // Cancel any pending request for the target
        picasso.cancelRequest(target);

        RequestCreator request = loadIcon(picasso);
        // Skip fade in animation
        request.noFade();
        // Load from cache only, without using the network
        request.networkPolicy(NetworkPolicy.OFFLINE);
        // The first try stays offline; if the source is not already held locally, onError retries
        // the same source with the network allowed and an empty-user placeholder.
        request.into(target, new Callback() {
            @Override
            public void onSuccess() {
                roundImageTarget(context, target, borderWidth);
            }

            @Override
            public void onError() {
                // loadIcon runs again, so a change in login state or profile between the two tries
                // changes the source. If this try also fails, Picasso shows usericon_empty and
                // calls onError, so the placeholder is not rounded.
                RequestCreator request = loadIcon(picasso);
                request.noFade();
                request.error(R.drawable.usericon_empty);
                request.into(target, new Callback() {
                    @Override
                    public void onSuccess() {
                        roundImageTarget(context, target, borderWidth);
                    }

                    @Override
                    public void onError() {
                        // Do nothing
                    }
                });
            }
        });
    }

    /**
     * Round the downloaded bitmap and/or apply border to it.
     */
    private void roundImageTarget(Context context, ImageView target, int borderWidth) {
        // Reads the bitmap back from the target, so this must run after Picasso has set a
        // BitmapDrawable there, as it does before onSuccess; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) target.getDrawable()).getBitmap();
        // Canvas can only draw into a mutable bitmap, so an immutable one is copied before a
        // border is drawn; without a border the original bitmap is used.
        if (!bitmap.isMutable() && borderWidth > 0) {
            bitmap = bitmap.copy(bitmap.getConfig(), true);
        }

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Half the longer side, e.g. a 200 by 100 pixel bitmap gives 100.
        float radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f;

        // Draw border
        if (borderWidth > 0) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bitmap, 0, 0, null);

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);

            // The stroke is centred on the rectangle's edge, so part of it falls outside the
            // bitmap. With DEFAULT_BORDER 8, integer division gives 2 and the 8-pixel stroke spans
            // from -2 to 6, leaving about 6 pixels of white visible at each edge.
            final int trimFromBorder = borderWidth / 3;
            canvas.drawRoundRect(
                    new RectF(trimFromBorder, trimFromBorder, width - trimFromBorder, height - trimFromBorder),
                    radius, radius, paint);
        }

        // Apply round corners
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        drawable.setCornerRadius(radius);
        // Apply to target
        target.setImageDrawable(drawable);
    }

    private RequestCreator loadIcon(Picasso picasso) {
        RequestCreator request;
        // When logged out, the cached file and the profile URIs are skipped and only the gender
        // icon is shown.
        if (credentialStore.loggedIn) {
            if (imageCache.hasImage()) {
                // The cache file path never changes, so Picasso's memory cache is bypassed;
                // otherwise a bitmap held from before setProfileImage overwrote the file could be
                // shown instead.
                request = picasso.load(imageCache.getCacheFile())
                        .memoryPolicy(MemoryPolicy.NO_CACHE);
            } else if (!If.isEmpty(userProfile.getImageUriLarge())) {
                request = picasso.load(userProfile.getImageUriLarge());
            } else if (!If.isEmpty(userProfile.getImageUriMedium())) {
                request = picasso.load(userProfile.getImageUriMedium());
            } else if (!If.isEmpty(userProfile.getImageUri())) {
                request = picasso.load(userProfile.getImageUri());
            } else if (userProfile.getGender().isMale()) {
                request = picasso.load(R.drawable.usericon_he);
            } else {
                request = picasso.load(R.drawable.usericon_she);
            }
        } else if (userProfile.getGender().isMale()) {
            request = picasso.load(R.drawable.usericon_he);
        } else {
            request = picasso.load(R.drawable.usericon_she);
        }
        return request;
    }

    /**
     * Save the image as user profile image and store it in the user profile.
     */
    public void setProfileImage(Bitmap image) {
        // If the file write fails, the partial file is removed so loading falls back to the other
        // sources, and the profile is still updated below.
        imageCache.saveImage(image);
        UserProfile.ProfileEditor profileEditor = userProfile.edit();
        // The base64 copy is made from the same bitmap with the arguments 512 and 524288 and
        // stored under the key IMAGEBINARY.
        String base64Image = BitmapUtils.getImageAsCompressedBase64(image,
                512, 512 * 1024);
        profileEditor.editor.putString("IMAGEBINARY", base64Image);
        profileEditor.edited = true;
        profileEditor.apply();
    }

    public void clearCachedImage() {
        // Deleting the file makes the next load fall through to the profile URIs or the gender
        // icon.
        imageCache.clear();
    }


    /**
     * Helper class for saving and loading PNG image files.
     */
    private class ImageCache {

        private final Context context;
        private final String cacheFileName;

        ImageCache(Context context, String cacheFileName) {
            this.context = context;
            this.cacheFileName = cacheFileName;
        }

        public boolean hasImage() {
            return getCacheFile().exists();
        }

        public void saveImage(Bitmap image) {
            FileOutputStream out = null;
            boolean saved = false;

            try {
                // Opening the stream creates or truncates the file, so from here on an existing
                // image is lost even if compression then fails.
                out = new FileOutputStream(getCacheFilePath());
                saved = image.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(out);
                // A null stream means opening failed and nothing was written, so no file is
                // deleted; otherwise a failed compress or an exception removes the partly written
                // file.
                if (out != null && !saved) {
                    clear();
                }
            }
        }

        public void clear() {
            File file = getCacheFile();
            file.delete();
        }

        public File getCacheFile() {
            return new File(getCacheFilePath());
        }

        private String getCacheFilePath() {
            // getAbsolutePath returns no trailing separator, so the file name passed in must start
            // with a slash.
            return context.getFilesDir().getAbsolutePath() + cacheFileName;
        }
    }
}
