/*
 * A circular color swatch button whose color comes from a styled attribute or from setColor. The
 * oval is inset from the edges depending on state: least while touched, slightly more when
 * selected, most otherwise, so the swatch visibly grows on press or selection. State changes
 * redraw only when the value really changes.
 */
package soo.coloring.eun.girl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class OldColorButton extends PaintButtonView {

  private boolean selected;
  private GradientDrawable drawable;
  private Context context;
  private int color;

  public OldColorButton(Context context) {
    this(context, null);
  }

  public OldColorButton(Context context, AttributeSet attrs) {
    // Passes the theme's button style attribute so styled defaults apply.
    this(context, attrs, R.attr.colorButtonStyle);
  }

  public OldColorButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;

    // The styleable's color, defaulting to opaque red.
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorButton, defStyle, 0);
    this.color = attributes.getColor(R.styleable.ColorButton_color, Color.RED);
    attributes.recycle();

    // One drawable is reused for every draw. Only its bounds and color change.
    drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setShape(GradientDrawable.OVAL);
  }

  public int getColor() {
    return color;
  }

  @Override
  protected void onDraw(Canvas canvas) {

    boolean touching = isTouchDown();
    int w = getWidth(), h = getHeight();
    // The inset is a percentage of the shorter side. For a 100 by 80 view, size 80 gives a pad of
    // 8 while touched, 9 when selected (80*12/100 with integer division) and 16 otherwise.
    int size = Math.min(w, h);
    int pad = touching ? (size * 10 / 100) : (selected ? (size * 12 / 100) : (size * 20 / 100));
    // The same pad on all sides keeps the oval centered.
    drawable.setBounds(pad, pad, w - pad, h - pad);
    drawable.draw(canvas);
  }

  @Override
  public void setSelected(boolean selected) {
    // Keeps selection in its own field and redraws only on an actual change.
    if (this.selected != selected) {
      this.selected = selected;
      invalidate();
    }
  }

  public void setColor(int color) {
    // Skips both the drawable update and the redraw when the color is unchanged.
    if (color != this.color) {
      this.color = color;
      drawable.setColor(color);
      invalidate();
    }
  }
}
