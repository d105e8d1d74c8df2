/*
 * Shows a debug grid of activity glyph icons. onCreate loads the layout and reads the
 * ActivitiesSpecification singleton before it builds the adapter. The adapter's constructor does
 * all the work up front. It gathers activity ids, then inflates two icon cells for each id that
 * has an icon specification: a filled one and a normal one. getView only hands back these prebuilt
 * views. The activityHelper field must already be set by injection before onCreate builds the
 * adapter, since the adapter reads it during construction.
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
import com.selrozo.movescount.dagger.AppComponent2;
import com.selrozo.movescount.model.ActivitiesSpecification;
import com.selrozo.movescount.util.ActivitiesManifest;
import com.selrozo.movescount.util.ActivityHelper;
import com.selrozo.movescount.util.If;
import com.selrozo.movescount.view.GlyphIcon;

import java.util.ArrayList;

public final class GlyphIconDebugActivity extends BaseActivity {

    /**
     * Assigned in onCreate, not by injection; the adapter reads it while being constructed.
     */
    ActivitiesSpecification activitiesSpecification;

    ActivityHelper activityHelper;

    /**
     * Reference to the layout's grid, looked up once in onCreate.
     */
    private GridView gridView;

    /**
     * Prebuilt cells in display order; the adapter fills it once and getCount and getView read
     * from it.
     */
    private ArrayList<View> glyphViews = new ArrayList<View>();

    @Override
    protected void inject(AppComponent2 component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.glyph_icons_debug_view);
        gridView = (GridView) findViewById(R.id.gridview);

        // Must run before the adapter is created, because the adapter constructor calls
        // getIconIdsByActivityId on this field.
        activitiesSpecification = ActivitiesSpecification.getInstance();
        gridView.setAdapter(new GlyphIconAdapter());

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

    private final class GlyphIconAdapter extends BaseAdapter {

        /**
         * This initializer runs before the constructor body, so a null activityHelper fails here
         * with NullPointerException.
         */
        ArrayList<String> activityIds = activityHelper.getActivityIds();

        public GlyphIconAdapter() {
            for (ActivitiesManifest.ActivityGroup group : activityHelper.getActivityGroups()) {

                activityIds.addAll(activityHelper.getAllActivitiesInGroup(group));
            }

            // ArrayList.remove(Object) drops only the first matching entry; a second
            // "secondscreen" id would stay and get cells.
            activityIds.remove("secondscreen");

            // Loops twice per id: i/2 selects the id and i%2 selects the variant. With ids [a, b],
            // i = 0,1,2,3 gives a filled, a normal, b filled, b normal.
            for (int i = 0; i < activityIds.size() * 2; i++) {

                final String activityId = activityIds.get(i / 2);

                View iView;
                final ActivitiesSpecification.ActivityIconSpecification dto =
                        activitiesSpecification.getIconIdsByActivityId(activityId);

                // An id with no icon specification produces no cell for this i, so glyphViews can
                // end up shorter than twice the id count.
                if (If.isNull(dto)) {
                    iView = null;
                } else {
                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // inflate an icon cell and colour its glyph for this activity
                    iView = (ViewGroup) inflater.inflate(R.layout.glyph_icon_debug_view, null);

                    GlyphIcon iconView = (GlyphIcon) iView.findViewById(R.id.item_icon);
                    iconView.setGlyphColor(activityHelper.getActivityColor(activityId));

                    // Even indices use the filled icon id and dimension; odd indices use the
                    // normal ones.
                    if (i % 2 == 0) {
                        iconView.setIconId(dto.getActivityIconIdFilled());
                        iconView.setGlyphDimension(dto.getActivityIconDimensionFilled());
                    } else {
                        iconView.setIconId(dto.getActivityIconIdNormal());
                        iconView.setGlyphDimension(dto.getActivityIconDimensionNormal());
                    }
                }

                if (iView != null) {
                    glyphViews.add(iView);
                }
            }
        }

        @Override
        public int getCount() {
            // The count is the number of prebuilt cells, not the number of activity ids.
            int count = glyphViews.size();
            return count;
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
            // Ignores convertView and returns the prebuilt cell for this position, so each cell
            // view is created once and reused as is.
            return glyphViews.get(position);
        }
    }

}
