/*
 * Draws a watch peephole: a solid background with a transparent circle cut out, whose rim fades
 * into a dark overlay colour. The picture is built in an offscreen bitmap so the clearing paint
 * removes only the background just drawn there. onSizeChanged builds the bitmap, radius and
 * gradient. onDraw repaints the bitmap on each frame and copies it onto the view.
 */
package com.selrozo.movescount.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.selrozo.movescount.android.R;
import com.selrozo.movescount.PreferenceStyleables;

/**
 * A view for emulating a watch peephole.
 * <p/>
 * The background color can be set through attributes.
 */
public class SelrozoPeephole extends View {

    private Paint clearPaint;
    private Paint gradientPaint;
    private int radius;
    private int backgroundColor;
    private int overlayColor;
    private Canvas canvas;
    private Bitmap bitmap;

    public SelrozoPeephole(Context context) {
        super(context);
        initFromAttributes(null);
    }

    public SelrozoPeephole(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs);
    }

    private void initFromAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, PreferenceStyleables.SelrozoPeephole);
            try {
                // Without the attribute, the background colour is 0, which is fully transparent in
                // ARGB.
                backgroundColor = a.getColor(0, 0x00000000);
            } finally {
                a.recycle();
            }
        }

        // This runs for both constructors. In the context-only one, attrs is null and
        // backgroundColor stays 0.
        overlayColor = getResources().getColor(R.color.black_overlay);

        clearPaint = new Paint();
        // CLEAR mode turns every pixel it covers transparent, which cuts the hole out of the
        // background.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap and radius are rebuilt only when the size changes, while the gradient is
        // rebuilt on every call. A zero width or height keeps the previous bitmap and gradient.
        if (w <= 0 || h <= 0) {
            super.onSizeChanged(w, h, oldw, oldh);
            return;
        }
        if (w != oldw || h != oldh) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            int width = w - getPaddingLeft() - getPaddingRight();
            int height = h - getPaddingTop() - getPaddingBottom();

            // The radius is half the smaller padded side. A 300 x 200 view with 10 px padding all
            // round gives 280 x 180 and a radius of 90.
            radius = width > height ? height / 2 : width / 2;
        }

        // The gradient is centred on the whole view, not the padded area. It stays transparent up
        // to 85% of the radius, then blends to the overlay colour at the rim, and CLAMP keeps that
        // colour out to radius + 1.
        RadialGradient gradient = new RadialGradient(w / 2, h / 2, radius, new int[]{
                Color.TRANSPARENT, overlayColor
        }, new float[]{
                0.85f, 1.0f
        }, Shader.TileMode.CLAMP);

        gradientPaint.setShader(gradient);
        gradientPaint.setDither(true);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the first non-zero size arrives there is no bitmap, so only the default drawing
        // runs.
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // The order matters: erase, fill with the background, clear the hole, then draw the rim.
        // Drawing the rim after the clear keeps it from being erased.
        bitmap.eraseColor(Color.TRANSPARENT);

        this.canvas.drawColor(backgroundColor);

        this.canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, clearPaint);
        this.canvas.drawCircle((getWidth() / 2), (getHeight() / 2), radius + 1, gradientPaint);

        // The parameter canvas is the view's own. It receives the finished offscreen bitmap at its
        // top-left corner.
        canvas.drawBitmap(bitmap, 0, 0, null);
        super.onDraw(canvas);
    }
}
