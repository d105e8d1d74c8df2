package com.selrozo.movescount.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that arranges the adapter's items into several rows.
 */
public class MoveTagsTableLayout extends LinearLayout {

    /**
     * Adapter currently observed; dataSetObserver reads this field, so it must always be the
     * adapter the observer is registered with.
     */
    Adapter adapter;

    public MoveTagsTableLayout(Context context) {
        super(context);
    }

    public MoveTagsTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveTagsTableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    /**
     * Sets an adapter for the MoveTagsTableLayout and reorganizes the items to fill as big amount of space horizontally
     * as possible.
     *
     * @param adapter Adapter to use.
     */
    public void setAdapter(final Adapter adapter) {
        // Unregister from the old adapter first so its later changes no longer reach this layout.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }

        // Rows are rebuilt from scratch on every call; a null adapter leaves the layout empty.
        removeAllViews();

        final List<LinearLayout> rows = new ArrayList<>();

        if (this.adapter != null) {
            LinearLayout row = new TableRow(getContext());
            LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            rowLayoutParams.gravity = Gravity.LEFT;
            row.setOrientation(HORIZONTAL);
            row.setLayoutParams(rowLayoutParams);

            // The first row is always added, so an adapter with no items still yields one empty
            // row.
            rows.add(row);
            int displayWidth = getDisplayWidth();

            for (int i = 0; i < adapter.getCount(); i++) {
                final View itemView = adapter.getView(i, null, this);
                double itemWidth = measureViewWidth(itemView);

                // The row is remeasured for each item because its width grows as items are added.
                int rowWidth = measureViewWidth(row);

                // 1.1 is a magic number to add some extra margin to the estimate.
                if (((rowWidth + itemWidth) * 1.1) > displayWidth) {
                    // Example: a 1000 px width, an 850 px row and a 100 px item give (850 + 100) *
                    // 1.1 = 1045 > 1000, so the item starts a new row.
                    row = new TableRow(getContext());
                    row.setLayoutParams(rowLayoutParams);

                    rows.add(row);
                }

                row.addView(itemView);
            }

            // Rows are attached only after every item has been placed.
            for (LinearLayout rowToAddToLayout : rows) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                addView(rowToAddToLayout, layoutParams);
            }
        }
    }

    /**
     * Measures the width of a view.
     *
     * @param view View to measure.
     * @return The width of the view in pixels.
     */
    private static int measureViewWidth(final View view) {
        // With UNSPECIFIED the view reports its natural width, and the size of 1 is ignored.
        int measureSpec = MeasureSpec.makeMeasureSpec(1, MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);

        int measuredWidth = view.getMeasuredWidth();

        // Margins are added only for LinearLayout params; views with other param types are
        // measured without them.
        if ((view.getLayoutParams()) instanceof LayoutParams) {
            LayoutParams itemWidthLayoutParams = (LayoutParams) view.getLayoutParams();
            measuredWidth += itemWidthLayoutParams.rightMargin + itemWidthLayoutParams.leftMargin;
        }
        return measuredWidth;
    }

    /**
     * Returns the width of area available for the view.
     *
     * @return width in pixels
     */
    private int getDisplayWidth() {
        // Starts from the screen width and subtracts the horizontal margins of each ancestor with
        // LinearLayout params; padding is not subtracted. Example: 1080 px and two such ancestors
        // with 16 px margins on each side give 1080 - 64 = 1016.
        int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        ViewGroup parentView = null;

        if (getParent() instanceof ViewGroup) {
            parentView = ((ViewGroup) getParent());
        }

        while (parentView != null) {
            if (parentView.getLayoutParams() instanceof LayoutParams) {
                LayoutParams parentLayoutParams = (LayoutParams) parentView.getLayoutParams();
                displayWidth -= parentLayoutParams.leftMargin + parentLayoutParams.rightMargin;
            }

            if (parentView.getParent() instanceof ViewGroup) {
                parentView = ((ViewGroup) parentView.getParent());
            } else {
                parentView = null;
            }
        }

        return displayWidth;
    }

    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // The children are rows, not item views, so the rows are built again from the adapter
            // as setAdapter builds them.
            setAdapter(adapter);
        }

        @Override
        public void onInvalidated() {
            // The adapter stays registered, so a later onChanged rebuilds children from it.
            removeAllViews();
        }

    };

}
