package com.selrozo.movescount;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.Type;

/**
 * Darkens an RGBA image allocation: each colour channel is scaled by (1 - darkness) and alpha is
 * kept, so a darkness of 0.25 leaves three quarters of the brightness.
 */
public final class ScriptDarken {

    private float darkness;

    public ScriptDarken(RenderScript rs) {
    }

    public void setDarkness(float darkness) {
        this.darkness = darkness;
    }

    public void apply(Allocation input, Allocation output) {
        Type type = input.getType();
        Bitmap source = Bitmap.createBitmap(type.getX(), type.getY(), Bitmap.Config.ARGB_8888);
        input.copyTo(source);

        float scale = 1.0f - darkness;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));

        Bitmap result = Bitmap.createBitmap(type.getX(), type.getY(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        output.copyFrom(result);
    }
}
