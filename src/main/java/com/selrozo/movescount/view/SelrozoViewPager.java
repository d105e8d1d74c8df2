/*
 * Pager with a strip of page titles along its bottom edge that scrolls in step with the pages.
 * setAdapter measures each upper-cased title with normalPaint and renders every title into its own
 * bitmap. onPageScrolled turns the page position into titleOffset, a distance along the strip, and
 * rebuilds the bitmaps when the current page changes so the current title can be recoloured.
 * onDraw and the touch handler share getTitleX, which places the strip point at titleOffset at the
 * view centre; a short tap on a title jumps to its page, and setPagingAllowed can block all touch.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.adapter.IntListPagerAdapter;
import com.selrozo.movescount.android.R;
import com.selrozo.movescount.util.TypefaceManager;

import java.util.ArrayList;

public class SelrozoViewPager extends ViewPager {

    /**
     * Upper-cased title text with its pixel width as measured by normalPaint.getTextBounds.
     */
    private static final class TitleEntry {

        public String text;
        public float width;

        public TitleEntry(final String text, final float width) {
            this.text = text;
            this.width = width;
        }
    }

    private ArrayList<TitleEntry> titles = new ArrayList<TitleEntry>();
    /**
     * Distance in pixels from the strip's start to the point shown at the view centre; it moves
     * continuously as pages scroll.
     */
    private Float titleOffset = 0f;
    private Paint normalPaint;
    private Paint currentPaint;
    /**
     * In dp; onDraw converts it and applies it with setTop on every draw.
     */
    private int topOffset = -60;
    private float downX;
    private float downY;
    private boolean pagingAllowed = true;
    private int currentIndex;
    private final ArrayList<Bitmap> titleBitmaps = new ArrayList<Bitmap>();
    /**
     * Parallel to titleBitmaps: the strip position of each title's centre, filled together with it
     * in buildTitleBitmaps.
     */
    private final ArrayList<Integer> titleOffsets = new ArrayList<Integer>();
    private Paint bitmapPaint;
    /**
     * Gap between neighbouring titles, a fixed 60 px in the layout editor where dpToPx is not
     * used.
     */
    private final int titleSpacing = isInEditMode() ? 60 : SelrozoApplication.dpToPx(30);

    public SelrozoViewPager(final Context context) {
        this(context, null);
    }

    public SelrozoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        currentIndex = 0;

        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[] { R.attr.font });
        String fontName = a.getString(0);
        a.recycle();

        Typeface fontFace = null;
        if (isInEditMode()) {
            fontFace = Typeface.DEFAULT;
        } else if (fontName != null) {
            // Without a font attribute (e.g. built in code) fontFace stays null: the default face.
            fontFace = TypefaceManager.getInstance().getTypeface(context, fontName);
        }

        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(getResources().getColor(R.color.selrozo_text_secondary));
        normalPaint.setTextSize(isInEditMode() ? 48f : SelrozoApplication.dpToPx(24));
        normalPaint.setTypeface(Typeface.create(fontFace, Typeface.BOLD));
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(getResources().getColor(R.color.selrozo_green));
        currentPaint.setTextSize(isInEditMode() ? 48f : SelrozoApplication.dpToPx(24));
        currentPaint.setTypeface(Typeface.create(fontFace, Typeface.BOLD));

    }

    public void setCurrentTitleColor(final int color) {
        currentPaint.setColor(color);
    }

    @Override
    public void setAdapter(final PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Titles are rebuilt from scratch, and a page whose title is null gets no entry.
        titles = new ArrayList<TitleEntry>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = getAdapter().getPageTitle(i);
            if (title != null) {
                String s = String.valueOf(title).toUpperCase();
                Rect bounds = new Rect();
                normalPaint.getTextBounds(s, 0, s.length(), bounds);
                titles.add(new TitleEntry(s, bounds.width()));
            }
        }
        buildTitleBitmaps();
    }

    @Override
    protected void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (titles != null && !titles.isEmpty()) {
            // Starts at the first title's centre, adds one full centre-to-centre step per page
            // before position, then a fraction of the next step; widths 100, 60, 80 with spacing
            // 30 at position 1, offset 0.5 give 50 + 110 + 100·0.5 = 210.
            titleOffset = titles.get(0).width / 2f;
            for (int i = 0; i < position; i++) {
                titleOffset += titles.get(i).width / 2f + titles.get(i + 1).width / 2f + titleSpacing;
            }
            // The last page has no next title, so no partial step is added there.
            if (position < titles.size() - 1) {
                titleOffset += (titles.get(position).width / 2f + titles.get(position + 1).width / 2f + titleSpacing)
                        * positionOffset;
            }
            // Bitmaps are rebuilt only when getCurrentItem changes, so the highlight moves once
            // per page change, not on every frame.
            int currentItem = getCurrentItem();
            if (currentItem != currentIndex) {
                currentIndex = currentItem;
                buildTitleBitmaps();
            }
        }
    }

    private void buildTitleBitmaps() {
        // bitmapPaint is set before the empty check, so onDraw has a paint after any setAdapter
        // call.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (titles.isEmpty()) {
            return;
        }
        int left = (int) (titles.get(0).width / 2);
        titleOffsets.clear();
        titleBitmaps.clear();
        for (int i = 0; i < titles.size(); i++) {
            // Each bitmap is the title width plus one spacing, except the last, so the text is
            // centred with half a gap on either side.
            int width = (int) titles.get(i).width + (i + 1 < titles.size() ? titleSpacing : 0);
            // A zero-width bitmap is skipped for both lists, keeping titleBitmaps and titleOffsets
            // in step.
            if (width > 0) {
                titleOffsets.add(left);
                // Bitmaps are 60 dp tall (120 px in the editor) with the baseline 20 dp (40 px)
                // above their bottom.
                Bitmap bm = Bitmap.createBitmap(width, isInEditMode() ? 120 : SelrozoApplication.dpToPx(60),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                Paint paint = new Paint(normalPaint);
                // An IntListPagerAdapter supplies a colour per page through getValue; other
                // adapters get currentPaint for the current page and normalPaint for the rest.
                if (getAdapter() instanceof IntListPagerAdapter) {
                    paint.setColor(((IntListPagerAdapter) getAdapter()).getValue(i));
                } else {
                    paint = i == currentIndex ? currentPaint : normalPaint;
                }
                canvas.drawText(titles.get(i).text.toUpperCase(), width / 2, bm.getHeight()
                        - (isInEditMode() ? 40 : SelrozoApplication.dpToPx(20)), paint);
                if (i < titles.size() - 1) {
                    // left advances by the same centre-to-centre step as titleOffset in
                    // onPageScrolled, so both measure along one strip.
                    left += titles.get(i).width / 2f + titles.get(i + 1).width / 2f + titleSpacing;
                }
                titleBitmaps.add(bm);
            }
        }
    }

    /**
     * Sets whether pages can be changed by touch action or not. If set to false <code>setCurrentItem</code> must be used programmatically.
     * No touch events are passed forward.
     * 
     * @param allowed <code>boolean</code> flag for allowing touch action to change current page
     */
    public void setPagingAllowed(final boolean allowed) {
        pagingAllowed = allowed;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning false while paging is blocked keeps the pager from taking touches away from
        // its children.
        return pagingAllowed && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (!pagingAllowed) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        // The down position is kept so that ACTION_UP can tell a tap from a swipe.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A tap is an up event within 20 dp of its down point; when no title is hit, the pager
            // still handles the event.
            if ((float) Math.sqrt((x - downX) * (x - downX) + (y - downY) * (y - downY)) < SelrozoApplication.dpToPx(20)) {
                int index = 0;
                for (TitleEntry t : titles) {
                    // getTitleX gives a bitmap's left edge, and half a spacing moves to where the
                    // centred text starts, so the hit area is the text width alone.
                    float left = getTitleX(index) + (index + 1 < titles.size() ? titleSpacing / 2f : 0f);
                    float right = left + t.width;
                    // Moves the touch into content coordinates, since getTitleX includes
                    // getScrollX.
                    float scrolledX = getScrollX() + x;
                    if (scrolledX > left && scrolledX < right
                            && y > getHeight() - (isInEditMode() ? 120 : SelrozoApplication.dpToPx(60))) {
                        setCurrentItem(index, true);
                        return true;
                    }
                    index++;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setTopOffset(final int topOffset) {
        this.topOffset = topOffset;
    }

    private float getTitleX(final int index) {
        if (index < titleBitmaps.size() && index < titleOffsets.size()) {
            Bitmap bm = titleBitmaps.get(index);
            // Puts the bitmap's strip centre at titleOffsets(index) − titleOffset from the view
            // centre, in content coordinates; width 1080, titleOffset 210, centre 160 and bitmap
            // width 90 give scrollX + 540 − 50 − 45 = scrollX + 445.
            return getScrollX() - titleOffset + getWidth() / 2 + titleOffsets.get(index) - bm.getWidth() / 2f;
        }
        // An index past the built bitmaps yields 0, the left edge of the content.
        return 0f;
    }

    @Override
    public void onDraw(final Canvas c) {
        setTop(isInEditMode() ? -120 : SelrozoApplication.dpToPx(topOffset));
        for (int i = 0; i < titleBitmaps.size(); i++) {
            // Each title bitmap is drawn flush with the bottom edge of the view.
            c.drawBitmap(titleBitmaps.get(i), getTitleX(i), getHeight() - titleBitmaps.get(i).getHeight(), bitmapPaint);
        }
    }
}
