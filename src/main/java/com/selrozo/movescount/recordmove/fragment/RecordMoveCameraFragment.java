/*
 * Shows a live camera preview inside the layout's frame and hands control back to the host when
 * the user taps it. onAttach stores the host as an OnNewMoveListener, and onCreateView builds the
 * preview and attaches the tap handler.
 */
package com.selrozo.movescount.recordmove.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.view.CameraPreview;

public class RecordMoveCameraFragment extends Fragment {
    private CameraPreview cameraPreview;
    private NewMoveFragment.OnNewMoveListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_move_camera, container, false);

        cameraPreview = new CameraPreview(getActivity());
        // The preview is resumed as soon as it is created, before it is added to the container.
        cameraPreview.resumePreview();
        FrameLayout cameraPreviewContainer = (FrameLayout) view.findViewById(R.id.camera_preview);
        cameraPreviewContainer.addView(cameraPreview);
        cameraPreviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released before the host is told, so the host gets the tap after
                // this preview has let go of the camera.
                cameraPreview.releaseCamera();
                listener.onCameraPreviewClicked();
            }
        });

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time, with the host
            // named in the message.
            listener = (NewMoveFragment.OnNewMoveListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewMoveListener");
        }
    }
}
