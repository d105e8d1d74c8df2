/*
 * Builds the rows of a move's detail list from one MoveHeader: a notes row (only when the header
 * has no notes), a tags row and a feeling row, kept in that order in items. getView binds each row
 * to the same move_detail_info layout. It shows either a plain title or a MoveTagsTableLayout of
 * the move's tags, and either a glyph or an image button. A tap on a row, its button or its tag
 * table calls the row's performAction. That starts an editor activity through the fragment with
 * the move's id, so the result arrives at that fragment under request code 11, 12 or 13.
 */
package com.selrozo.movescount.adapter;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.activity.FeelingSelectorActivity;
import com.selrozo.movescount.activity.MoveDescriptionEditorActivity;
import com.selrozo.movescount.activity.MoveTagsEditorActivity;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.model.MoveHeader;
import com.selrozo.movescount.suuntoconnectivity.codec.WatchSupport;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.view.GlyphIcon;
import com.selrozo.movescount.view.MoveTagsTableLayout;

import java.util.ArrayList;

public final class MoveDetailsListAdapter implements ListAdapter {

    /**
     * Activities are started through this fragment rather than the context, so their results
     * return to the fragment.
     */
    final Fragment fragment;
    final Context context;

    /**
     * Filled once by the constructor; position n is row n, so getCount is 2 or 3.
     */
    private final ArrayList<DetailItem> items = new ArrayList<>();

    private final MoveHeader header;
    ActivityHelper activityHelper;

    public MoveDetailsListAdapter(
            Context context,
            Fragment fragment,
            MoveHeader header,
            ActivityHelper activityHelper) {

        this.context = context;
        this.fragment = fragment;
        this.header = header;
        this.activityHelper = activityHelper;

        // If.isEmpty is reached only for non-null notes; when either test holds, the notes row
        // leads the list as the way to write a description.
        if (header.Notes == null || If.isEmpty(header.Notes)) {
            items.add(new NotesItem());
        }

        items.add(new TagsItem(this.context));
        items.add(new FeelingItem());
    }

    /**
     * The action behind a row, run for taps on the row itself, its image button and its tag table
     * alike.
     */
    interface Clickable {
        void performAction();
    }

    /**
     * Each row gives either a title or a tags adapter for the text area, and either a glyph code
     * or a drawable for the icon area; getView chooses between them by testing for null.
     */
    private abstract class DetailItem implements Clickable {
        public abstract String getTitle();

        public abstract String getIconId();

        public abstract Drawable getBackground();

        public abstract ArrayAdapter getTagsAdapter();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    /**
     * Observers are not kept, so this adapter never announces changes and the set of rows stays as
     * built.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        // NOP
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        // NOP
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        // Positions past the end give null, which getView turns into a null view rather than an
        // exception.
        return (position < items.size()) ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // All rows share one layout and view type, so any recycled view fits; each branch below
        // sets the visibility of both alternatives, which clears state left by an earlier row.
        View view = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) SelrozoApplication.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.move_detail_info, parent, false);
        }

        final TextView text = (TextView) view.findViewById(R.id.item_text);
        final GlyphIcon info = (GlyphIcon) view.findViewById(R.id.item_icon);
        final ImageButton infoButton = (ImageButton) view.findViewById(R.id.item_bitmap);

        final DetailItem item = (DetailItem) getItem(position);
        if (item == null) {
            view = null;
        } else {
            // A non-null tags adapter means the row has tags to show, and the tag table replaces
            // the title text.
            MoveTagsAdapter adapter = (MoveTagsAdapter) item.getTagsAdapter();
            if (adapter == null) {
                text.setVisibility(View.VISIBLE);
                view.findViewById(R.id.listview_tags).setVisibility(View.GONE);
                text.setText(item.getTitle());
            } else {
                text.setVisibility(View.GONE);
                MoveTagsTableLayout listView =
                        (MoveTagsTableLayout) view.findViewById(R.id.listview_tags);
                listView.setVisibility(View.VISIBLE);
                // The tag adapter colors its chips by activity, so it is given the move's activity
                // id before it is attached.
                adapter.activityId = String.valueOf(header.ActivityID);
                listView.setAdapter(adapter);
                // A tap on the table opens the same editor as a tap anywhere else on the row.
                listView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.performAction();
                    }
                });
            }
            // A glyph code takes precedence; rows returning null here show the image button, with
            // getBackground's drawable as its background.
            if (item.getIconId() != null) {
                info.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.GONE);
                info.setIconId(item.getIconId());
                info.setGlyphColor(ContextCompat.getColor(context, R.color.selrozo_text));
            } else {
                info.setVisibility(View.GONE);
                infoButton.setVisibility(View.VISIBLE);
                infoButton.setBackground(item.getBackground());
            }
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.performAction();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.performAction();
                }
            });
        }
        return view;
    }

    @Override
    public int getItemViewType(final int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Row for the move's description; its title falls back to the generic description label when
     * the header holds no notes.
     */
    private class NotesItem extends DetailItem {

        @Override
        public void performAction() {
            // Sends the move id, the activity id as a long when known, and the current notes; the
            // editor's result comes back under request code 11.
            Intent intent = new Intent(MoveDetailsListAdapter.this.context, MoveDescriptionEditorActivity.class);
            intent.putExtra("moveId", MoveDetailsListAdapter.this.header.getId());
            if (MoveDetailsListAdapter.this.header.ActivityID != null) {
                intent.putExtra("activityId", MoveDetailsListAdapter.this.header.ActivityID.longValue());
            }
            intent.putExtra("moveDescription", MoveDetailsListAdapter.this.header.Notes);
            MoveDetailsListAdapter.this.fragment.startActivityForResult(intent, 11);
        }

        @Override
        public String getTitle() {
            return (header.Notes != null && !If.isEmpty(header.Notes))
                    ? header.Notes
                    : SelrozoApplication.getStringRes(R.string.description);
        }

        @Override
        public String getIconId() {
            // Gives a glyph code only when there are no notes; with notes, the row shows the image
            // button with a null background.
            return (header.Notes != null && !If.isEmpty(header.Notes)) ? null : "0xf225";
        }

        @Override
        public Drawable getBackground() {
            return null;
        }

        @Override
        public ArrayAdapter getTagsAdapter() {
            return null;
        }
    }

    /**
     * Row for the move's tags, drawn as a tag table when tags exist and as a titled row with the
     * quick-edit drawable otherwise.
     */
    private class TagsItem extends DetailItem {

        private final Context context;

        public TagsItem(Context context) {
            this.context = context;
        }

        @Override
        public void performAction() {
            Intent intent = new Intent(this.context, MoveTagsEditorActivity.class);
            intent.putExtra("moveId", MoveDetailsListAdapter.this.header.getId());
            if (MoveDetailsListAdapter.this.header.ActivityID != null) {
                // The activity id is put as the header's own value, while the notes and feeling
                // rows convert it to long and int, so the extra's type differs between the three
                // editors.
                intent.putExtra("activityId", MoveDetailsListAdapter.this.header.ActivityID);
            }
            intent.putExtra("moveTags", MoveDetailsListAdapter.this.header.Tags);
            fragment.startActivityForResult(intent, 12);
        }

        @Override
        public String getTitle() {
            return SelrozoApplication.getStringRes(R.string.tags);
        }

        @Override
        public String getIconId() {
            return null;
        }

        @Override
        public Drawable getBackground() {
            return SelrozoApplication.getAppResources().getDrawable(R.drawable.quick_edit_tags);
        }

        @Override
        public ArrayAdapter getTagsAdapter() {
            // A new adapter is built on every call, so each bind of the row gets a fresh one;
            // empty tags give null, and then the title row is shown.
            MoveTagsAdapter adapter = null;
            if (!If.isEmpty(header.Tags)) {
                // WatchSupport.splitList turns header.Tags into the list the chips are drawn from;
                // activityHelper is passed on because the adapter needs it for chip colors.
                adapter = new MoveTagsAdapter(this.context, WatchSupport.splitList(header.Tags));
                adapter.activityHelper = activityHelper;
            }
            return adapter;
        }
    }

    /**
     * Row for the move's feeling; a missing or negative Feeling counts as unset and shows the
     * generic label and the default glyph.
     */
    private class FeelingItem extends DetailItem {

        @Override
        public String getTitle() {
            return (MoveDetailsListAdapter.this.header.Feeling != null && (MoveDetailsListAdapter.this.header.Feeling >= 0))
                    ? FeelingSelectorActivity.Feeling.fromValue(MoveDetailsListAdapter.this.header.Feeling)
                    .getLabel(MoveDetailsListAdapter.this.context.getResources()) : SelrozoApplication.getStringRes(R.string.feeling);
        }

        @Override
        public String getIconId() {
            final FeelingSelectorActivity.Feeling feeling =
                    (MoveDetailsListAdapter.this.header.Feeling != null && (MoveDetailsListAdapter.this.header.Feeling >= 0))
                    ? FeelingSelectorActivity.Feeling.fromValue(MoveDetailsListAdapter.this.header.Feeling)
                    : FeelingSelectorActivity.Feeling.FEELING_DEFAULT;
            return feeling.glyphCode;
        }

        @Override
        public Drawable getBackground() {
            return null;
        }

        @Override
        public ArrayAdapter getTagsAdapter() {
            return null;
        }

        @Override
        public void performAction() {
            Intent intent = new Intent(MoveDetailsListAdapter.this.context, FeelingSelectorActivity.class);
            intent.putExtra("moveId", MoveDetailsListAdapter.this.header.getId());
            if (MoveDetailsListAdapter.this.header.ActivityID != null) {
                intent.putExtra("activityId", MoveDetailsListAdapter.this.header.ActivityID.intValue());
            }
            // The current feeling preselects the selector; the result returns under request code
            // 13, with the activity id sent as an int.
            intent.putExtra("moveFeeling", FeelingSelectorActivity.Feeling.fromValue(MoveDetailsListAdapter.this.header.Feeling));
            MoveDetailsListAdapter.this.fragment.startActivityForResult(intent, 13);
        }
    }

}
