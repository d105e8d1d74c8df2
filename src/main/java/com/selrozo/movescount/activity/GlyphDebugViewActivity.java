/*
 * Debug screen that shows each activity's glyph icons in a grid, one cell for the filled variant
 * followed by one for the normal variant. The adapter builds every view up front in its
 * constructor, from activity ids and group members supplied by ActivityHelper and icon specs from
 * ActivitiesSpecification, and getView returns those prebuilt views.
 */
package com.selrozo.movescount.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.dagger.AppInjector;
import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.util.ActivitiesManifest;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.ArrayList;

import javax.inject.Inject;

public class GlyphDebugViewActivity extends BaseSettingsActivity {

    private GridView gridView;
    /**
     * Filled once by the adapter constructor; its size is the grid's item count.
     */
    private ArrayList<View> views = new ArrayList<>();
    @Inject
    public ActivityHelper activityHelper;

    @Inject
    ActivitiesSpecification activitiesSpecification;

    @Override
    protected final void inject(final AppInjector injector) {
        injector.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glyph_icons_debug_view);

        gridView = (GridView) findViewById(R.id.gridview);

        // Collect all activities to glyph icon set and show them
        activitiesSpecification = ActivitiesSpecification.getInstance();
        // The adapter constructor reads activitiesSpecification, so it must be assigned above
        // before this line.
        gridView.setAdapter(new GlyphAdapter());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	private final class GlyphAdapter extends BaseAdapter {
        ArrayList<String> activityIds;

        public GlyphAdapter() {
            // Combines the top-level ids with the members of every group. Duplicates are kept, so
            // an id found in both places gets two pairs of cells.
            activityIds = activityHelper.getActivityIds();
            for (final ActivitiesManifest.ActivityGroup group : activityHelper.getActivityGroups()) {
                activityIds.addAll(activityHelper.getAllActivitiesInGroup(group));
            }
            // List.remove(Object) drops only the first matching entry.
            activityIds.remove("secondscreen");

            // Each id is visited twice: i / 2 selects the id and i % 2 selects the variant. With 3
            // ids, i runs 0 to 5, and i = 4 and 5 both use id index 2, first filled and then
            // normal.
            for (int i = 0; i < activityIds.size() * 2; ++i) {
                final String activityId = activityIds.get(i / 2);
                final ActivitiesSpecification.ActivityIconSpecification activityIconSpec = activitiesSpecification.getIconIdsByActivityId(activityId);
                ViewGroup activityView = null;

                // Ids without an icon spec add no views, so the count can fall short of twice the
                // number of ids.
                if (!If.isNull(activityIconSpec)) {
                    activityView = (ViewGroup) ((LayoutInflater)getApplicationContext().getSystemService(
                                     Context.LAYOUT_INFLATER_SERVICE))
                                        .inflate(R.layout.glyph_icon_debug_view, null);
                    final GlyphIcon icon = (GlyphIcon) (activityView.findViewById(R.id.item_icon));
                    icon.setGlyphColor(activityHelper.getActivityColor(activityId));

                    if (i % 2 == 0) {
                        icon.setIconId(activityIconSpec.getActivityIconIdFilled());
                        icon.setGlyphDimension(activityIconSpec.getActivityIconDimensionFilled());
                    } else {
                        icon.setIconId(activityIconSpec.getActivityIconIdNormal());
                        icon.setGlyphDimension(activityIconSpec.getActivityIconDimensionNormal());
                    }
                }

                if (activityView != null) {
                    views.add(activityView);
                }
            }
		}

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return activityIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the prebuilt view for the position and ignores convertView.
            return views.get(position);
        }
    }
}
