package com.selrozo.movescount.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.ScriptDarken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * Created lazily from the Activity passed to the first blur or darken call, then reused by
     * both; later Activity arguments are ignored.
     */
    private static RenderScript mRS = null;

    /**
     * The mask is stretched to the source size. With DST_OUT, source pixels stay where the mask is
     * transparent and are removed where it is opaque.
     */
    public static Bitmap createMaskedBitmap(Bitmap src, Bitmap mask) {
        return createMaskedBitmap(src, mask, false, PorterDuff.Mode.DST_OUT);
    }

    /**
     * The result takes the scaled mask's size, not the source's. Example: a 200x100 mask (ratio 2)
     * over a 400x300 source with keepAspectRatio becomes 400x200, so the source is cropped to its
     * top 200 rows.
     */
    public static Bitmap createMaskedBitmap(Bitmap src, Bitmap mask, boolean keepAspectRatio, PorterDuff.Mode mode) {
        if (keepAspectRatio) {
            float aspectRatio = mask.getWidth() / (float) mask.getHeight();
            mask = Bitmap.createScaledBitmap(mask, src.getWidth(), (int)(src.getWidth() / aspectRatio), true);
        } else {
            // Scale mask to the source size
            mask = Bitmap.createScaledBitmap(mask, src.getWidth(), src.getHeight(), true);
        }
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setXfermode(new PorterDuffXfermode(mode));
        canvas.drawBitmap(src, 0, 0, null);
        // result has the mask's dimensions, so this vertical offset is 0.
        canvas.drawBitmap(mask, 0.0f, result.getHeight() - mask.getHeight(), paint);
        paint.setXfermode(null);

        return result;
    }

    /**
     * Blurs src into a new ARGB_8888 bitmap; blurRadius must be in the range ScriptIntrinsicBlur
     * accepts (above 0, up to 25).
     */
    public static Bitmap createBlurredBitmap(Bitmap src, float blurRadius, Activity activity) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        // Draw source image
        canvas.drawBitmap(src, 0, 0, null);

        if (mRS == null) {
            mRS = RenderScript.create(activity);
        }

        Allocation input = Allocation.createFromBitmap(mRS, src, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // output shares input's type (size and element), so copyTo fits result, which has src's
        // dimensions.
        Allocation output = Allocation.createTyped(mRS, input.getType());

        // U8_4 elements are four 8-bit channels, matching ARGB_8888 pixels.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(mRS, Element.U8_4(mRS));
        script.setRadius(blurRadius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(result);

        return result;
    }

    /**
     * Crops the largest centered square, then scales it down to maxSize only if it is larger.
     * Example: 400x300 with maxSize 200 crops 300x300 at x=50, then scales to 200x200.
     */
    public static Bitmap createSquareBitmap(Bitmap src, int maxSize) {
        int x = 0;
        int y = 0;
        int w = src.getWidth();
        int h = src.getHeight();

        String.format("createSquareBitmap bitmap = %d x %d, imageWidth = %d", w, h, maxSize);

        int size;

        if (w > h) {
            size = h;
            // Integer division puts an odd leftover pixel on the right; 401x300 gives x=50.
            x = (w - size) / 2;
        } else {
            size = w;
            y = (h - size) / 2;
        }

        Bitmap result = Bitmap.createBitmap(src, x, y, size, size);

        if (size > maxSize) {
            size = maxSize;
        }

        return Bitmap.createScaledBitmap(result, size, size, true);
    }

    /**
     * Scales the width down to maxImageWidth, then encodes JPEG at quality 90, 80 and so on down
     * to 10 until the bytes fit maxImageSize. If quality 10 is still too big, null is returned.
     * The limit applies before Base64, whose output is about 4/3 larger.
     */
    public static String getImageAsCompressedBase64(Bitmap pic, int maxImageWidth, int maxImageSize) {
        String b64Image = null;

        String.format("getImageAsCompressedBase64 bitmap = %d x %d, maxWidth = %d, maxSize = %d",
                pic.getWidth(), pic.getHeight(), maxImageWidth, maxImageSize);

        // Max image width
        if (pic.getWidth() > maxImageWidth) {
            String.format("Too wide image: %dx%d", pic.getWidth(), pic.getHeight());

            // Both axes use one ratio, so 4000x3000 with a 1000 width limit gives 0.25 and
            // 1000x750.
            float ratio = (float) maxImageWidth / (float) pic.getWidth();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(ratio, ratio);
            pic = Bitmap.createBitmap(pic, 0, 0, pic.getWidth(), pic.getHeight(), scaleMatrix, false);

            String.format("Resized to: %dx%d", pic.getWidth(), pic.getHeight());
        }

        // Max image size (in bytes before base64 encoding)
        int quality = 90;
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        pic.compress(Bitmap.CompressFormat.JPEG, quality, bs);
        while (bs.size() > maxImageSize) {
            quality -= 10;
            if (quality <=0) {
                return null;
            }
            String.format("Image size (%d) was larger than %d, compressing at %d", bs.size(), maxImageSize, quality);
            bs = new ByteArrayOutputStream();
            pic.compress(Bitmap.CompressFormat.JPEG, quality, bs);
        }

        b64Image = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);

        return b64Image;
    }

    /**
     * Returns null when decoding fails or no JPEG quality fits maxImageSize.
     */
    public static String readImageAsCompressedBase64(final String imagePath, int maxWidth, int maxImageSize) {
        String b64Image = null;

        String.format("readImageAsCompressedBase64 path = %s, maxWidth = %d, maxSize = %d", imagePath, maxWidth, maxImageSize);

        final Bitmap pic = BitmapUtils.decodeWithExif(imagePath);

        if (pic == null) {
            return null;
        }

        b64Image = getImageAsCompressedBase64(pic, maxWidth, maxImageSize);

        return b64Image;
    }

    /**
     * Creating the bitmap through a matrix yields the rotated bounding box, so 90 or 270 degrees
     * swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap src, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return result;
    }

    public static Bitmap flipVertical(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        Bitmap result = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return result;
    }

    /**
     * Doubles the factor while the halved size still exceeds the bounds. Example: 5000x3000 with
     * 2048 goes to 2500x1500, then 1250x750, giving 4. A zero size from a failed bounds decode
     * gives 1.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        while (width > reqWidth || height > reqHeight) {
            inSampleSize <<= 1;
            width >>= 1;
            height >>= 1;
        }

        return inSampleSize;
    }

    /**
     * Decode and returns bitmap from a image file and rotates it according to the exif information
     *
     * @param imgFilePath Image file
     * @return Bitmap that conforms to the image exif data
     */
    public static Bitmap decodeWithExif(final String imgFilePath) {

        Bitmap picNoExif = null;
        BitmapFactory.Options options;
        InputStream is;
        ByteArrayOutputStream jis = null;

        if (imgFilePath == null || imgFilePath.isEmpty()) {
            return picNoExif;
        }

        try {
            options = new BitmapFactory.Options();

            // The first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            // Content URIs are buffered fully in memory, so the same bytes can be read for the
            // bounds pass, the pixel pass and, on API N and later, EXIF.
            if (imgFilePath.startsWith("content://")) {
                jis = new ByteArrayOutputStream();

                try {
                    is = SelrozoApplication.getAppContext().getContentResolver().openInputStream(Uri.parse(imgFilePath));

                    if (is == null) {
                        return null;
                    }

                    byte[] buffer = new byte[8192];
                    int bytesRead = 0;
                    int totalBytesRead = 0;

                    // Read all content to memory
                    while ((bytesRead = is.read(buffer)) != -1) {
                        jis.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                    }

                    String.format("decodeWithExifContent read %d bytes to memory", totalBytesRead);

                    // Read into options
                    InputStream in2 = new ByteArrayInputStream(jis.toByteArray());
                    BitmapFactory.decodeStream(in2, null, options);
                    is.close();
                } catch (FileNotFoundException fnfe) {
                    return null;
                }

                // Keeps both decoded dimensions within 2048 after sampling.
                options.inSampleSize = calculateInSampleSize(options, 2048, 2048);
                options.inJustDecodeBounds = false;
                String.format("decodeWithExifContent decode input pixels %d x %d, downsample by %d",
                        options.outWidth, options.outHeight, options.inSampleSize);

                is = new ByteArrayInputStream(jis.toByteArray());
                picNoExif = BitmapFactory.decodeStream(is, null, options);
                is.close();

                String.format("decodeWithExifContent decode output pixels %d x %d",
                        options.outWidth, options.outHeight);
            } else {
                // File paths are decoded twice straight from the file, first for bounds and then
                // for pixels.
                BitmapFactory.decodeFile(imgFilePath, options);
                options.inSampleSize = calculateInSampleSize(options, 2048, 2048);
                options.inJustDecodeBounds = false;
                String.format("decodeWithExif decode input pixels %d x %d, downsample by %d",
                        options.outWidth, options.outHeight, options.inSampleSize);

                picNoExif = BitmapFactory.decodeFile(imgFilePath, options);
                String.format("decodeWithExif decode output pixels %d x %d",
                        options.outWidth, options.outHeight);
            }

            if (picNoExif == null) {
                return null;
            }

            // ExifInterface's InputStream constructor requires API N; otherwise the path
            // constructor is used. An IOException here is caught below, and the bitmap is returned
            // without orientation changes.
            ExifInterface exifInterface = (jis != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    ? new ExifInterface(new ByteArrayInputStream(jis.toByteArray()))
                    : new ExifInterface(imgFilePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Transpose is a 90-degree rotation plus a horizontal mirror, and transverse uses 270;
            // normal or missing orientations fall through unchanged.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    return flipHorizontal(picNoExif);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateImage(picNoExif, 180);
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    return flipVertical(picNoExif);
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    return flipHorizontal(rotateImage(picNoExif, 90));
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(picNoExif, 90);
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    return flipHorizontal(rotateImage(picNoExif, 270));
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(picNoExif, 270);
                default:
                    break;
            }
        } catch (IOException exception) {
            String.format("Error: %s", exception.getMessage());
        }

        return picNoExif;
    }

    /**
     * Loads into the view with fit and centerCrop. fit waits until the view is measured, and the
     * view's tag must be non-null or toString throws NullPointerException.
     */
    public static void loadImageToImageView(String param, final ImageView imageView) {
        final Context context = imageView.getContext();
        final String tag = imageView.getTag().toString();
        String.format("loadImageToImageView tag = %s, name = %s", tag, param);

        Callback lc = new Callback() {

            @Override
            public void onSuccess() {
                int viewWidth = imageView.getWidth();
                int viewHeight =  imageView.getHeight();
                Rect r = imageView.getDrawable().getBounds();
                if (r.width() > 2048 || r.height() > 2048) {
                    String.format("loadImageToImageView success tag = %s, v = %d x %d, bound = %s", tag, viewWidth, viewHeight, r.toShortString());
                }
            }

            @Override
            public void onError() {
                String.format("loadImageToImageView error tag = %s", tag);
            }
        };

        if (!param.contains("http://") && !param.contains("https://") && !param.startsWith("content://")) {
            File file = new File(param);
            RequestCreator rb = Picasso.with(context).load(file);
            rb.fit();
            rb.centerCrop().into(imageView, lc);
        } else {
            RequestCreator rb = Picasso.with(context).load(param);
            rb.fit();
            rb.centerCrop().into(imageView, lc);
        }
    }

    /**
     * Writes the darkened pixels back into the given bitmap and returns that same instance, so
     * every holder of it sees the change.
     */
    public static Bitmap darkenBitmap(Bitmap bitmap, float darkness, Activity activity) {
        if (mRS == null) {
            mRS = RenderScript.create(activity);
        }

        ScriptDarken sd = new ScriptDarken(mRS);
        sd.setDarkness(darkness);

        Allocation input = Allocation.createFromBitmap(mRS, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(mRS, input.getType());

        // Do actual darkening
        sd.apply(input, output);
        output.copyTo(bitmap);

        return bitmap;
    }

    /**
     * Writes JPEG at quality 100; any exception, such as a missing directory, gives false. The
     * stream, still null if opening failed, is passed to IOUtils.closeQuietly in finally.
     */
    public static boolean writeBitmapToJpgFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        // Write to file
        try {
            out = new FileOutputStream(file.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return true;
        } catch (Exception e) {
            String.format("Can't write bitmap: %s", e.getMessage());
            return false;
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
