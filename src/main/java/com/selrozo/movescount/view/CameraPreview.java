/*
 * Shows a live preview from the android.hardware.Camera API in a SurfaceView, opening the camera
 * when its surface is created and releasing it when the surface is destroyed. openCamera picks the
 * camera from cameraId or the default and sets display orientation and picture parameters. It then
 * requests a layout so onMeasure can size the view to the preview's aspect ratio. The public
 * camera and cameraId fields are shared with callers; setting cameraId before the surface is
 * created chooses which camera opens.
 */
package com.selrozo.movescount.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selrozo.movescount.analytics.Analytics;

import java.util.HashMap;
import java.util.List;

@SuppressLint("ViewConstructor")
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Activity activity;
    public SurfaceHolder holder;
    public Camera camera;
    public Integer cameraId;

    public CameraPreview(Activity activity) {
        super(activity);
        this.activity = activity;
        holder = getHolder();
        holder.addCallback(this);
        // This surface type is deprecated and ignored on API 11 and later; older releases need it
        // for a camera preview.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // If opening leaves camera null, setPreviewDisplay throws a NullPointerException that the
        // catch below logs, and the preview never starts.
        openCamera();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("CameraPreview", "Error setting camera preview: " + e.getMessage(), e);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (this.holder.getSurface() == null) {
            return;
        }
    }

    public final void openCamera() {   
        if (camera == null) {
            try {
                // Camera.open() with no id opens the first back-facing camera, and the lookup
                // below records that id so orientation and isFrontCamera can read its info.
                camera = (cameraId==null)? Camera.open(): Camera.open(cameraId);
                if (cameraId == null)
                    cameraId = CameraPreview.findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
                camera.setDisplayOrientation(getCameraDisplayOrientation());

                Camera.Parameters params = camera.getParameters();
                params.setJpegQuality(80);
                params.setJpegThumbnailSize(0, 0);
                List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
                Camera.Size bestSize = null;
                // Keeps the tallest size under 4000 wide, and ties on height keep the earlier one.
                // For 4032x3024, 3264x2448 and 1920x1080, the first is skipped and 3264x2448 wins.
                // If no size qualifies, the default picture size stays.
                for (Camera.Size s : pictureSizes) {
                    if (s.width < 4000)
                        bestSize = bestSize==null || s.height > bestSize.height? s: bestSize;
                }
                if (bestSize != null) {
                    params.setPictureSize(bestSize.width, bestSize.height);
                }
                camera.setParameters(params);
            }
            catch (Exception e) {
                // A failure after open leaves camera set but only partly configured; the message
                // goes to Analytics, not to the log.
                final String errorMessage = e.getMessage();
                Analytics.logEventWithParams("Failed to open camera", new HashMap<String, String>() {{
                    put("message", errorMessage);
                } });
            }

            this.requestLayout();
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (camera == null)
            return;

        final int width = this.getMeasuredWidth();

        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        int rotation = getCameraDisplayOrientation();
        int previewHeight;
        int previewWidth;
        // previewHeight is the extent matched to the view's width. At 0 or 180 degrees the
        // preview's width and height swap roles; at 90 or 270 they keep them.
        if (rotation == 0 || rotation == 180) {
            previewHeight = previewSize.width;
            previewWidth = previewSize.height;
        } else {
            previewHeight = previewSize.height;
            previewWidth = previewSize.width;
        }

        // Example: view width 1080 and preview 1920x1080. At 90 degrees dscale is 1.0 and the view
        // measures 1080x1920; at 0 degrees dscale is 0.5625 and it measures 1080x607.
        double dscale = (double) width / previewHeight;
        setMeasuredDimension((int) (previewHeight * dscale), (int) (previewWidth * dscale));
    }

    public static Integer findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        for (int id = 0; id < cameraCount; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return null;
    }

    /**
     * Returns 0 until a cameraId is known. A front camera with orientation 270 at display rotation
     * 90 gives (270+90)%360=0, mirrored to 0. A back camera with orientation 90 at rotation 270
     * gives (90-270+360)%360=180.
     */
    public final int getCameraDisplayOrientation() {
        int degrees = 0;
        
        if (cameraId != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            degrees = result;
        }
        return degrees;
    }

    /**
     * cameraId is kept, so a later openCamera reopens the same camera.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public final boolean isFrontCamera() {
        if (cameraId != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public final void resumePreview() {
        if (camera != null) {
            if (holder == null)
                holder = getHolder();
            camera.startPreview();
        }
    }

    /**
     * Unlike releaseCamera, this leaves the camera open and held.
     */
    public final void pausePreview() {
        if (camera != null)
            camera.stopPreview();
    }

}
