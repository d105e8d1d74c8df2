/*
 * Draws an overlay in cornerColor with a transparent hole that animates between a centred rounded
 * rectangle filling the padded area and a circle of radius circleRadius. setState picks the target
 * shape. Each onDraw then moves morphProgress 0.1 toward 0 or 1 and invalidates again until it
 * arrives, so a morph takes about ten frames. The hole is cleared in an offscreen bitmap, and the
 * bitmap is then drawn onto the view's canvas.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selrozo.movescount.ViewStyleables;

public class MapPeephole extends View {

  public enum ShapeType {
    RECTANGLE,
    CIRCLE
  }

  /**
   * Set in onSizeChanged to one third of the view's shorter side.
   */
  public int circleRadius;

  private Paint maskPaint;
  private RectF bounds;

  private Bitmap bitmap;
  private Canvas bitmapCanvas;
  private int cornerColor;
  private int cornerRadius;
  private ShapeType shape = ShapeType.RECTANGLE;
  private float morphProgress = 0f;

  public MapPeephole(Context context) {
    super(context);
    initAttributes(null);
  }

  public MapPeephole(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  private void initAttributes(AttributeSet attrs) {
    TypedArray a = getContext().obtainStyledAttributes(attrs, ViewStyleables.DrawerStyleables.SelrozoPeephole);
    // Defaults to 0, which is fully transparent.
    cornerColor = a.getColor(0, 0);
    a.recycle();
    this.maskPaint = new Paint();
    // CLEAR erases every pixel the shape covers, and that is what punches the hole through the
    // overlay.
    this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    this.maskPaint.setAntiAlias(true);
    this.bounds = new RectF();
  }
  
  public void setState(ShapeType shapeType) {
    this.shape = shapeType;
    this.invalidate();
  }

  public void setCornerColor(int newColor) {
    this.cornerColor = newColor;
    invalidate();
  }

  public int getCircleRadius() {
    return circleRadius;
  }

  public int getCircleBottomPadding() {
    // Assumes the circle is centred in the full height. For example, height 900 and radius 300
    // give 150.
    return (this.getHeight() - circleRadius * 2) / 2;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    // A zero width or height keeps the previous bitmap, since createBitmap rejects it.
    if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
      // The bitmap is only created here, so onDraw skips drawing until a size has been set.
      this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
      this.bitmapCanvas = new Canvas(bitmap);
      // For example, 1080x1920 gives circleRadius 360 and cornerRadius 72.
      this.circleRadius = w > h ? h / 3 : w / 3;
      this.cornerRadius = circleRadius / 5;
    }

    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (bitmap == null) {
      super.onDraw(canvas);
      return;
    }

    if (this.shape == ShapeType.RECTANGLE) {
      if (morphProgress > 0) {
        // Repeated 0.1 float steps can land slightly past 0 or 1; the next frame clamps the value.
        morphProgress -= 0.1f;
        invalidate();
      } else {
        morphProgress = 0;
      }
    } else {
      if (morphProgress < 1) {
        morphProgress += 0.1f;
        invalidate();
      } else {
        morphProgress = 1;
      }
    }

    // Eases the progress as (1 - cos(pi*p)) / 2, so p values of 0, 0.5 and 1 map to 0, 0.5 and 1
    // with slow ends.
    float circleProgress = (float) (1 + Math.sin(((Math.PI) * (morphProgress)) - Math.PI / 2)) / 2;

    int usableWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    int usableHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
    int startLeft = this.getPaddingLeft();
    int startTop = this.getPaddingTop();

    // At circleProgress 0 the hole spans the usable width; at 1 it is 2*circleRadius. For example,
    // width 1000, radius 300 and progress 0.5 give 600 + 0.5*400 = 800.
    float width = circleRadius * 2 + (1 - circleProgress) * (usableWidth - circleRadius * 2);
    float height = circleRadius * 2 + (1 - circleProgress) * (usableHeight - circleRadius * 2);

    float left = startLeft + (usableWidth - width) / 2;
    float top = startTop + (usableHeight - height) / 2;

    // At full progress the hole is a square of side 2r with corner radius r, which draws as a
    // circle.
    float radius = cornerRadius + circleProgress * (circleRadius - cornerRadius);

    // Erasing first keeps a translucent cornerColor from building up over the previous frame.
    bitmap.eraseColor(Color.TRANSPARENT);
    bitmapCanvas.drawColor(this.cornerColor);

    bounds.set(left, top, left + width, top + height);
    bitmapCanvas.drawRoundRect(bounds, radius, radius, this.maskPaint);

    canvas.drawBitmap(bitmap, 0, 0, null);

    super.onDraw(canvas);
  }
}
