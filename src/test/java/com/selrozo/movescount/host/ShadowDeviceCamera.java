package com.selrozo.movescount.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera, which Robolectric's gives an empty picture: a picture taken is a JPEG of the
 * size the app set, of a plain scene (sky over a meadow, seen by a sensor that lies a quarter turn
 * from the upright phone), handed to the callbacks on the main thread as a device's camera does. The device has a back and a front camera (Device). Registered in
 * robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        Bitmap scene = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(120, 180, 230));
        // The sensor lies a quarter turn from the upright phone: the ground is along its right side.
        canvas.clipRect(size.width * 2 / 3, 0, size.width, size.height);
        canvas.drawColor(Color.rgb(70, 140, 60));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        scene.compress(Bitmap.CompressFormat.JPEG, 90, picture);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture.toByteArray(), camera);
            }
        });
    }
}
