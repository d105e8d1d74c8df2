/*
 * Feeds a grid of a move's media: images, video thumbnails and, unless read-only, a final add
 * tile. The constructor keeps only media that can be drawn. getItemViewType maps each position to
 * one of three view types, and getView inflates the layout for that type and loads the picture
 * into its SquareImageView through BitmapUtils.
 */
package com.selrozo.movescount.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.MediaData;
import com.selrozo.movescount.model.MediaResource;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public final class MoveMediaAdapter extends BaseAdapter {
    private final Context context;
    public final List<MediaData> items;
    /**
     * These are the constant expressions 0, 1 and 2, which lets them serve as case labels and
     * keeps them within the range 0 to getViewTypeCount() minus one that list views require.
     */
    private final int imageType = 0;
    private final int youtubeType = imageType + 1;
    private final int addType = youtubeType + 1;
    private final boolean readOnly;

    public MoveMediaAdapter(Context context, List<MediaData> mediaList, boolean readOnly) {
        super();
        this.context = context;
        this.items = new ArrayList<MediaData>();
        this.readOnly = readOnly;
        // add image media that has original and uri222 or a local path, and videos with an external id
        for (final MediaData media : mediaList) {
            MediaResource resource = media.getMedia();
            // && binds tighter than ||, so an image passes with both remote URIs or with a local
            // path; media of types other than 1 and 2 are dropped.
            if (resource.Type == 2 &&
                    (resource.URIOriginal != null && resource.URI222 != null ||
                    media.getLocal().path != null)) {
                this.items.add(media);
            }
            else if (resource.Type == 1 && resource.ExternalID != null) {
                this.items.add(media);
            }
        }
    }

    @Override
    public int getCount() {
        // In edit mode the extra position is the add tile, so four media give five cells.
        return this.readOnly ? this.items.size() : this.items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // add item type
        return (this.readOnly || (position < this.items.size())) ? this.items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final int getItemViewType(int position) {
        final int type;

        // Only the add position reaches this branch, since media positions are all below
        // items.size().
        if (position >= this.items.size()) {
            type = addType;
        }
        else {
            // Type 1 is drawn as a video thumbnail, and every other kept media, which is type 2,
            // as an image.
            switch (this.items.get(position).getMedia().Type) {
                case 1: {
                    type = youtubeType;
                    break;
                }
                default: {
                    type = imageType;
                    break;
                }
            }
        }
        return type;
    }

    @Override
    public final int getViewTypeCount() {
        return 3; // image, youtube, add
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = this.getItemViewType(position);

        View view = convertView;
        String.format("getView position = %d convertView = %s, type = %s",
                position, convertView == null ? "null" : "non-null", type == addType ? "ADD" : type == youtubeType ? "YOUTUBE" : "IMAGE");
        // Inflation happens only for a fresh view; a recycled view already fits this type because
        // the view type is reported to the list.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case imageType: {
                    view = inflater.inflate(R.layout.move_details_image_item, parent, false);
                    break;
                }
                case youtubeType: {
                    view = inflater.inflate(R.layout.move_details_youtube_item, parent, false);
                    break;
                }
                case addType: {
                    view = inflater.inflate(R.layout.move_details_add_image_item, parent, false);
                    break;
                }
            }
        }
        // The add tile needs no binding beyond its layout.
        if (type == imageType || type == youtubeType) {
            final MediaData media = (MediaData) getItem(position);
            if (media != null) {
                final SquareImageView imageView = ((SquareImageView) view.findViewById(R.id.move_details_image_item));
                if (type == imageType) {
                    // The smaller remote image is preferred and the local file is the fallback;
                    // the original URI is not loaded here.
                    if (media.getMedia().URI222 != null && imageView != null) {
                        BitmapUtils.loadImageToImageView(media.getMedia().URI222, imageView);
                    } else if (media.getLocal().path != null && imageView != null) {
                        BitmapUtils.loadImageToImageView(media.getLocal().path, imageView);
                    }
                } else {
                    if (media.getMedia().ExternalID != null) {
                        // The thumbnail address is built from the video's external id.
                        final String url = String.format("https://i1.ytimg.com/vi/%s/mqdefault.jpg", media.getMedia().ExternalID);
                        BitmapUtils.loadImageToImageView(url, imageView);
                    } else {
                        // Without an external id, a bundled placeholder drawable is shown instead.
                        imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.movescount_share));
                    }
                }
            }
        }
        return view;
    }
}
