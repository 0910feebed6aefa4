/*
 * Draws a filled oval in the current color over a cleared transparent background, sized from
 * attributes set in XML. setColor changes the color, and onDraw requests a new frame on every
 * pass, so the next draw shows it. onMeasure reports the XML size when the parent gives only an
 * upper limit.
 */
package soo.coloring.eun.girl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//커스텀 뷰
public class CustomViewCurrentColor extends View {

    /**
     * Starts red until setColor is called.
     */
    int color = Color.RED;
    /**
     * Size of the oval in pixels, read from the XML attributes; the one-argument constructor
     * leaves both at 0.
     */
    int width;
    int height;
    int defaultSize = 25;
    Context context;

    public CustomViewCurrentColor(Context context) {
        super(context);
        this.context = context;
    }

    public CustomViewCurrentColor(Context context, AttributeSet attr) {
        // Delegates so the XML size attributes are read. The context assignment after it repeats
        // what the three-argument form already did.
        this(context, attr, 0);
        this.context = context;
    }

    public CustomViewCurrentColor(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Reads the attribute with no namespace. Missing values fall back to 100 by 50. attr is
        // used without a null check, so this path needs an attribute set.
        width = attr.getAttributeIntValue(null, "width_from_xml", 100);
        height = attr.getAttributeIntValue(null, "height_from_xml", 50);
        this.context = context;
    }

    public int getColor() {
        return color;
    }


    @Override
    public void onDraw(Canvas canvas) {
        //draw circle
        Paint p = new Paint();
        p.setColor(color);

        // Clears with the platform's transparent color so stale pixels from earlier frames don't
        // show.
        int color_bg = context.getResources().getColor(android.R.color.transparent);
        p.setAntiAlias(true);
        canvas.drawColor(color_bg);
        // The oval fills the rectangle from the stored width and height, not the measured size. A
        // larger measured area is left empty.
        canvas.drawOval(new RectF(0, 0, this.width, this.height), p);

        // Asks for another draw right away, so the view keeps redrawing. This is why setColor
        // needs no invalidate of its own.
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size from XML is what the view asks for when the parent allows it.
        int desiredWidth = this.width;
        int desiredHeight = this.height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        switch (widthMode) {
            case MeasureSpec.AT_MOST: //Has hard limits but can adjust
                // Under AT_MOST the XML size is used even if it exceeds the limit. For example,
                // with a limit of 60 and width 100 the view reports 100.
                width = desiredWidth;
                break;
            case MeasureSpec.EXACTLY: //Has hard limits and no adjustments
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED: //No limits
                // UNSPECIFIED often carries a size of 0, so the view can measure as zero there.
                width = widthSize;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = desiredHeight;
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = heightSize;
                break;
        }

        // Must be called before onMeasure returns, or the framework throws.
        setMeasuredDimension(width, height);

    }


    public void setColor(int color) {
        // No redraw is requested here; the ongoing redraw loop in onDraw picks the new color up.
        this.color = color;
    }


}
