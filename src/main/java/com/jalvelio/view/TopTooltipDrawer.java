/*
 * Builds the tooltip shape for a tooltip whose arrow points up: a rounded rectangle pushed down by
 * the arrow height, plus a triangle in the strip above it. It also creates an anti-aliased paint
 * in the view's tooltip color, and stores both on the view; the canvas only supplies the clip
 * bounds.
 */
package com.jalvelio.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

final class TopTooltipDrawer implements TooltipDrawer {

    @Override
    public final void draw(TooltipView view, Canvas canvas) {
        view.setTooltipPath(new Path());
        
        RectF roundRect = new RectF(canvas.getClipBounds());
        roundRect.top += view.getArrowHeight();
        view.getTooltipPath().addRoundRect(roundRect, view.getCornerRadius(), view.getCornerRadius(), Path.Direction.CW);

        // center of arrow
        float triangle = TooltipGeometry.arrowCenter(view, roundRect);

        // The tip sits at y 0, and the base lies on the body's top edge, arrowHeight below the
        // clip top.
        view.getTooltipPath().moveTo(triangle, 0);
        final int halfArrowW = view.getArrowWidth() / 2;
        view.getTooltipPath().lineTo(triangle - halfArrowW, roundRect.top);
        view.getTooltipPath().lineTo(triangle + halfArrowW, roundRect.top); 
        view.getTooltipPath().close();

        view.setPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        view.getTooltipPaint().setColor(view.getTooltipColor());
    }
}
