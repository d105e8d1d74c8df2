/*
 * Shows one image in a fragment. newInstance stores the image URL in the argument bundle, and
 * onCreate copies it into the url field. onCreateView inflates the preview layout. onViewCreated
 * then passes the url and the layout's ImageView to BitmapUtils for loading. The url is read in
 * onCreate, before the view exists, so it is set by the time onViewCreated runs.
 */
package com.selrozo.movescount.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.BitmapUtils;

public final class ImagePreviewFragment extends Fragment {

    /**
     * Null until onCreate finds arguments; it is passed to the loader as it stands.
     */
    private String url;
    public static ImagePreviewFragment newInstance(String url) {

        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();

        // The same key must be used for reading in onCreate, or url stays null.
        args.putString("url", url);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.url = getArguments().getString("url");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView previewImage = (ImageView) view.findViewById(R.id.image_preview);
        BitmapUtils.loadImageToImageView(url, previewImage);
    }


}
