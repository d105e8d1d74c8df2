/*
 * Builds a circular badge: the constructor inflates the two-text layout into itself, reads the
 * stroke colour and both texts from the styleable attributes and prepares a 2 dp anti-aliased
 * stroke paint. dispatchDraw paints the circle after the children, so the ring lies over them. The
 * text setters look up the inflated TextViews by id, so they work only once the constructor has
 * inflated the layout.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrozo.movescount.Styleables;
import com.selrozo.movescount.android.R;

/**
 * Vertical LinearLayout that inflates selrozo_round_base into itself and draws a circle outline
 * over its children.
 */
public class SelrozoRoundBase extends LinearLayout {

    /**
     * Red is the fallback used only when the stroke colour attribute is absent.
     */
    private int strokeColor = 0xFFFF0000;
    /**
     * Replaced in the constructor by 2 dp in pixels before any drawing happens.
     */
    private float strokeWidth = 1.0f;
    private Paint paint;

    public SelrozoRoundBase(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelrozoRoundBase(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before setMainText and setSecondaryText below, which find their
        // TextViews among the inflated children.
        inflater.inflate(R.layout.selrozo_round_base, this, true);

        // Indices 0, 1 and 2 are positions in the SelrozoRoundBase styleable array: stroke colour,
        // main text, secondary text.
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleables.PreferenceStyleables.SelrozoRoundBase,
                defStyle, 0);

        strokeColor = a.getColor(0, strokeColor);
        setMainText(a.getString(1));
        setSecondaryText(a.getString(2));
        a.recycle();

        // 2 dp becomes, for example, 6 px on a screen of density 3.0.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                .getDisplayMetrics());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setOrientation(VERTICAL);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int width = getWidth() - paddingLeft - paddingRight;
        final int height = getHeight() - paddingTop - paddingBottom;
        // The radius is inset by the stroke width so the stroke stays inside the content area;
        // 200×150 content with a 6 px stroke gives 75 − 6 = 69.
        final float radius = Math.min(width, height) / 2 - strokeWidth;
        canvas.drawCircle(paddingLeft + width / 2, paddingTop + height / 2, radius, paint);
    }

    public void setMainText(final String text) {
        // The TextView is looked up on every call rather than cached.
        TextView textView = (TextView) findViewById(R.id.round_base_main_text);
        textView.setText(text);
    }

    public void setSecondaryText(final String text) {
        TextView textView = (TextView) findViewById(R.id.round_base_secondary_text);
        textView.setText(text);
    }
}
