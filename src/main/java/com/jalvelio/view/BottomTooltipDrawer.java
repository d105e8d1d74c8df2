/*
 * Builds the tooltip shape for a tooltip whose arrow points down, and a fresh anti-aliased paint
 * in the view's tooltip color, storing both on the view. The canvas only supplies the clip bounds.
 * The body is a rounded rectangle shortened by the arrow height, and a triangle fills the strip
 * below it.
 */
package com.jalvelio.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

final class BottomTooltipDrawer implements TooltipDrawer {

    @Override
    public final void draw(TooltipView view, Canvas canvas) {
        view.setTooltipPath(new Path());

        RectF roundRect = new RectF(canvas.getClipBounds());
        roundRect.bottom -= view.getArrowHeight();
        view.getTooltipPath().addRoundRect(roundRect, view.getCornerRadius(), view.getCornerRadius(), Path.Direction.CW);

        // center of arrow
        float triangle = TooltipGeometry.arrowCenter(view, roundRect);

        view.getTooltipPath().moveTo(triangle, view.getHeight());
        // Integer division, so an odd width loses a pixel: width 21 gives 10, and a center of 100
        // gives a base from 90 to 110.
        final int halfArrowW = view.getArrowWidth() / 2;
        view.getTooltipPath().lineTo(triangle - halfArrowW, roundRect.bottom);
        view.getTooltipPath().lineTo(triangle + halfArrowW, roundRect.bottom);
        view.getTooltipPath().close();

        view.setPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        view.getTooltipPaint().setColor(view.getTooltipColor());
    }
}
