/*
 * symbolSize gives the width of the symbol square, onMeasure adds the label width plus padding on
 * both sides, and onDraw puts the symbol in that left square with the label after it. Handle skips
 * the background and is drawn as a plain disc. setSymbol triggers a new measure and a redraw.
 */
package com.selrozo.movescount.dramaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * A control drawn over the movie: a white symbol on a dark translucent round, optionally followed
 * by a text label. Text-only buttons use Symbol.None. The player sizes it from its measured size.
 * Its content description is its label, or else its symbol's name.
 */
@SuppressLint("ViewConstructor")
public class DramaButton extends View {

    public enum Symbol {
        None,
        Play,
        Pause,
        Close,
        Recording,
        Handle,
        PlayerHint
    }

    private static final int SYMBOL_SIZE_DP = 44;
    private static final int HANDLE_SIZE_DP = 20;
    private static final int PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 16;

    /**
     * Pixels per dp, used to turn the _DP constants into pixels.
     */
    private final float density;
    private final String text;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint symbolPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint recordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Not final, because setSymbol swaps it, for example from Play to Pause.
     */
    private Symbol symbol;

    public DramaButton(Symbol symbol, Context context) {
        this(symbol, null, context);
    }

    public DramaButton(Symbol symbol, String text, Context context) {
        super(context);
        this.symbol = symbol;
        this.text = text;
        // An empty label still becomes the description, while hasText treats it as no text.
        setContentDescription(text != null ? text : symbol.name());
        density = context.getResources().getDisplayMetrics().density;

        backgroundPaint.setColor(0x80000000);
        symbolPaint.setColor(0xffffffff);
        symbolPaint.setStyle(Paint.Style.FILL);
        // Only Close draws lines, and lines use this width and the round cap.
        symbolPaint.setStrokeWidth(3 * density);
        symbolPaint.setStrokeCap(Paint.Cap.ROUND);
        recordPaint.setColor(0xffe53935);
        textPaint.setColor(0xffffffff);
        // scaledDensity follows the user's font size setting, while the symbols follow density
        // alone.
        textPaint.setTextSize(TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
        // A label, once given, stays the description whatever the symbol.
        if (text == null) {
            setContentDescription(symbol.name());
        }
        // The size can change, for example from Handle at 20 dp to Play at 44 dp, so a new layout
        // is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    private boolean hasText() {
        return text != null && !text.isEmpty();
    }

    private int symbolSize() {
        if (symbol == Symbol.Handle) {
            return (int) (HANDLE_SIZE_DP * density);
        }
        // At density 2: Handle gives 40 px, None 0, any other symbol 88 px.
        return symbol == Symbol.None ? 0 : (int) (SYMBOL_SIZE_DP * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text-only buttons still get the 44 dp height.
        int height = Math.max(symbolSize(), hasText() ? (int) (SYMBOL_SIZE_DP * density) : 0);
        int width = symbolSize();
        if (hasText()) {
            // With a 100 px label at density 2 this adds 100 + 48 = 148 px, so Play with that
            // label wants 236 by 88 px.
            width += (int) (textPaint.measureText(text) + 2 * PADDING_DP * density);
        }
        // resolveSize lets an exact or at-most spec from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float h = getHeight();
        final float w = getWidth();

        if (symbol == Symbol.Handle) {
            canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, symbolPaint);
            return;
        }

        rect.set(0, 0, w, h);
        // A corner radius of half the height gives fully round ends: a circle when the view is
        // square, a pill when a label widens it.
        canvas.drawRoundRect(rect, h / 2, h / 2, backgroundPaint);

        final float size = symbolSize();
        // Centred in the left square of side size, not in the view; at size 88, r is 22 px.
        final float cx = size / 2;
        final float cy = h / 2;
        final float r = size / 4;
        symbolPaint.setStyle(Paint.Style.FILL);
        switch (symbol) {
            case Play:
                path.reset();
                // A right-pointing triangle from 0.7 r left of centre to r right of it, 2 r tall.
                path.moveTo(cx - r * 0.7f, cy - r);
                path.lineTo(cx + r, cy);
                path.lineTo(cx - r * 0.7f, cy + r);
                path.close();
                canvas.drawPath(path, symbolPaint);
                break;
            case Pause:
                // Two bars, each 0.55 r wide, with a 0.5 r gap around the centre.
                canvas.drawRect(cx - r * 0.8f, cy - r, cx - r * 0.25f, cy + r, symbolPaint);
                canvas.drawRect(cx + r * 0.25f, cy - r, cx + r * 0.8f, cy + r, symbolPaint);
                break;
            case Close:
                canvas.drawLine(cx - r, cy - r, cx + r, cy + r, symbolPaint);
                canvas.drawLine(cx - r, cy + r, cx + r, cy - r, symbolPaint);
                break;
            case Recording:
                canvas.drawCircle(cx, cy, r, recordPaint);
                break;
            case PlayerHint:
                // Arrows to both sides: drag sideways to move in the movie.
                path.reset();
                path.moveTo(cx - r * 1.2f, cy);
                path.lineTo(cx - r * 0.2f, cy - r * 0.8f);
                path.lineTo(cx - r * 0.2f, cy + r * 0.8f);
                path.close();
                path.moveTo(cx + r * 1.2f, cy);
                path.lineTo(cx + r * 0.2f, cy - r * 0.8f);
                path.lineTo(cx + r * 0.2f, cy + r * 0.8f);
                path.close();
                canvas.drawPath(path, symbolPaint);
                break;
            // None lands here and draws only its background and label.
            default:
                break;
        }

        if (hasText()) {
            final float x = size + PADDING_DP * density;
            // Ascent is negative, so this lowers the baseline until the text's height is centred
            // on cy.
            final float y = cy - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, x, y, textPaint);
        }
    }
}
