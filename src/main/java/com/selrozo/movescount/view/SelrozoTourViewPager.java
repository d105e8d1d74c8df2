/*
 * Tour pager that paints its own indicators: a row of page dots, the description text of the page
 * nearest the centre, and a background-coloured rectangle that rises over the final pages.
 * onPageScrolled records the page and swipe fraction, fades the text towards mid-swipe and sets
 * overlayFraction, and onDraw reads those fields each frame. The context must be a TourActivity
 * and an adapter must be set before drawing.
 */
package com.selrozo.movescount.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.selrozo.movescount.SelrozoApplication;
import com.selrozo.movescount.activity.TourActivity;
import com.selrozo.movescount.android.R;

public class SelrozoTourViewPager extends ViewPager {
    private Integer currentPage = 0;
    private Float pageOffset = 0.0f;
    private Paint dotPaint;
    private Paint activeDotPaint;
    private TextPaint textPaint;
    private Paint backgroundPaint;
    private Float overlayFraction = 0f;
    /**
     * Holds only the first measured height; later size changes leave it unchanged, so
     * getViewHeight returns the original height.
     */
    private Integer viewHeight = null;

    public SelrozoTourViewPager(final Context context) {
        super(context);
        initPaints();
    }

    public SelrozoTourViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Init paints.
     */
    private void initPaints() {
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFFFFFFFF);
        activeDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activeDotPaint.setColor(getResources().getColor(R.color.selrozo_round_summary_highlight));
        activeDotPaint.setStyle(Paint.Style.FILL);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(SelrozoApplication.dpToPx(14));
        textPaint.setColor(getResources().getColor(R.color.selrozo_round_summary_highlight));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Typeface tf = Typeface.create("Selrozo_UI_Condensed-Medium.otf", Typeface.NORMAL);
        textPaint.setTypeface(tf);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.selrozo_background));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (viewHeight == null) {
            viewHeight = getHeight();
        }
    }

    public Integer getViewHeight() {
        return viewHeight;
    }

    @Override
    protected void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Alpha is 255·(1 − sin(π·offset))³: full at offset 0 and 1 and zero at 0.5, where the
        // text changes page; at 0.25 it is 255·0.293³ ≈ 6.
        textPaint.setAlpha((int) (255 * Math.pow(1 - Math.sin(Math.PI * positionOffset), 3)));
        pageOffset = positionOffset;
        currentPage = position;
        // With more than five pages the overlay grows with the swipe from the second-to-last page
        // and stays full on the last; with five or fewer it is always 0.
        if (getAdapter().getCount() > 5 && position == getAdapter().getCount() - 2) {
            overlayFraction = positionOffset;
        } else if (getAdapter().getCount() > 5 && position == getAdapter().getCount() - 1) {
            overlayFraction = 1f;
        } else {
            overlayFraction = 0f;
        }
        invalidate();
    }

    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(final Canvas canvas) {
        // Dot spacing is width/3.5/count, truncated after subtracting 4 and then 4 added back;
        // 1080 px with 5 pages gives 61.7 − 4 = 57.7, truncated to 57, plus 4 is 61.
        final float offset = (int) (getWidth() / 3.5f / getAdapter().getCount() - 4) + 4;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            // Adding getScrollX keeps the dots fixed on screen while the content scrolls; the row
            // is centred on a span of offset·(count − 1).
            canvas.drawCircle(getScrollX() + (getWidth() - offset * (getAdapter().getCount() - 1)) / 2f + i * offset,
                    getHeight() - SelrozoApplication.dpToPx(5), SelrozoApplication.dpToPx(4),
                    i == currentPage ? dotPaint : activeDotPaint);
        }
        TourActivity activity = (TourActivity) getContext();
        // The text switches to the next page once the swipe passes halfway, the point where
        // onPageScrolled has faded it to zero.
        int page = pageOffset < 0.5f ? currentPage : currentPage + 1;
        // Pages after the fifth show an empty string.
        CharSequence text = "";
        if (page == 0) {
            text = activity.getResources().getText(R.string.selrozo_tour_description_1);
        } else if (page == 1) {
            text = activity.getResources().getText(R.string.selrozo_tour_description_2);
        } else if (page == 2) {
            text = activity.getResources().getText(R.string.selrozo_tour_description_3);
        } else if (page == 3) {
            text = activity.getResources().getText(R.string.selrozo_tour_description_4);
        } else if (page == 4) {
            text = activity.getResources().getText(R.string.selrozo_tour_description_5);
        }
        StaticLayout layout;
        // With the paint centre-aligned, each line is drawn centred on the layout's left edge,
        // which the translate below moves to the middle of the view.
        layout = new StaticLayout(text.toString(), textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        canvas.save();
        // Centres the text block vertically 75 dp above the bottom edge.
        canvas.translate(getScrollX() + getWidth() / 2f, getHeight() - SelrozoApplication.dpToPx(75) - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
        // The rectangle's height is twice overlayFraction times the view height, so it covers the
        // whole view from 0.5 onward while fading in with the same fraction.
        backgroundPaint.setAlpha((int) (255 * overlayFraction));
        canvas.drawRect(getScrollX(), getHeight() - getHeight() * overlayFraction * 2, getScrollX() + getWidth(), getHeight(),
                backgroundPaint);
    }

}
