package com.selrozo.movescount.dramaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The timeline track of the movie player: a thin translucent white line that the handle slides
 * along. The player gives it its size through layout.
 */
@SuppressLint("ViewConstructor")
public class DramaBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DramaBar(Context context) {
        super(context);
        paint.setColor(0x99ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
