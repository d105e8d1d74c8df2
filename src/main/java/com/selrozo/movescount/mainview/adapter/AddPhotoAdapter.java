/*
 * Grid adapter that shows a list of photo items as square thumbnails and lets the user mark them.
 * Thumbnails are decoded once per path into an in-memory cache, first in the constructor; getView
 * only reads that cache and never decodes. toggleSelection flips an item's flag and redraws, which
 * changes its cell background, and getSelectedPhotos collects the marked items.
 */
package com.selrozo.movescount.mainview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.mainview.fragment.AddPhotoFragment;
import com.selrozo.movescount.util.BitmapUtils;
import com.selrozo.movescount.view.SquareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AddPhotoAdapter extends BaseAdapter {

    /**
     * Used both to get the layout inflater and to resolve the selection colors.
     */
    private final Context context;

    @Override
    public final Object getItem(int position) {
        return this.photos.get(position);
    }

    /**
     * Public and replaceable, but new paths get thumbnails only after generateThumbnails runs
     * again.
     */
    public List<AddPhotoFragment.PhotoItem> photos;

    public AddPhotoAdapter(Context context, List<AddPhotoFragment.PhotoItem> photos) {
        super();
        this.context = context;
        this.photos = photos;
        this.generateThumbnails();
    }

    /**
     * Keyed by photo path; this class never removes entries, so each decoded bitmap stays for the
     * adapter's lifetime.
     */
    private final HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();

    public final void generateThumbnails() {
        for (AddPhotoFragment.PhotoItem photo : this.photos) {
            File file = new File(photo.path);
            String key = photo.path;
            if ((file.exists() || photo.path.startsWith("content://"))) {
                // Skips paths already decoded, so calling this again only decodes new ones.
                if (this.thumbnailCache.get(key) == null) {
                    Bitmap bitmap = BitmapUtils.decodeWithExif(key);
                    // Each bitmap is cut to a 256-pixel square, whatever the source size.
                    bitmap = BitmapUtils.createSquareBitmap(bitmap, 256);

                    String.format("updateThumbs() decoded %s, %d x %d", key, bitmap.getWidth(),
                            bitmap.getHeight());

                    this.thumbnailCache.put(key, bitmap);
                }
            }
        }
    }

    @Override
    public final int getCount() {
        return this.photos.size();
    }

    /**
     * notifyDataSetChanged is what makes the grid redraw the changed background color.
     */
    public final void toggleSelection(int i) {
        this.photos.get(i).selected = !this.photos.get(i).selected;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in the same order as photos, empty if nothing is selected.
     */
    public final List<AddPhotoFragment.PhotoItem> getSelectedPhotos() {
        ArrayList<AddPhotoFragment.PhotoItem> result = new ArrayList<AddPhotoFragment.PhotoItem>();
        for (AddPhotoFragment.PhotoItem photo : this.photos) {
            if (photo.selected) {
                result.add(photo);
            }
        }

        return result;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        String.format("getView position = %d convertView = %s", position,
                convertView == null ? "null" : "non-null");
        View v = convertView;
        // A recycled view is reused as is, so every field it shows must be reset below.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.add_photos_image_item, parent, false);
        }

        if (position < this.photos.size()) {
            Bitmap bitmap = this.thumbnailCache.get(this.photos.get(position).path);
            // Without a cached thumbnail, the image is cleared so a recycled view shows nothing.
            if (bitmap != null) {
                SquareImageView imageView = (SquareImageView) v.findViewById(R.id.add_photos_image_item);
                imageView.setImageBitmap(bitmap);
            } else {
                ((SquareImageView) v.findViewById(R.id.add_photos_image_item)).setImageBitmap(null);
            }

            View layout = v.findViewById(R.id.add_photos_image_layout);

            // Selected cells get the text color as background, unselected ones the normal
            // background, so recycled cells never keep an old highlight.
            if (this.photos.get(position).selected) {
                layout.setBackgroundColor(this.context.getResources().getColor(R.color.selrozo_text));
            } else {
                layout.setBackgroundColor(this.context.getResources().getColor(
                        R.color.selrozo_background));
            }
        }

        return v;
    }
}
