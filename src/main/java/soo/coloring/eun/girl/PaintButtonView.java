/*
 * A clickable view that keeps a flag for whether a touch is currently held, redraws whenever that
 * flag changes, and exposes the flag through isTouchDown. onTouchEvent updates the flag before the
 * default View handling runs, so click callbacks still fire. Measuring checks each dimension
 * against a preferred size that is always zero.
 */
package soo.coloring.eun.girl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaintButtonView extends View {

    private boolean touchDown = false;

    public PaintButtonView(Context context) {
        this(context, null);
    }

    public PaintButtonView(Context context, AttributeSet attrs) {
        // Without an explicit style, the view uses the theme's paintButtonStyle attribute.
        this(context, attrs, R.attr.paintButtonStyle);
    }

    public PaintButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is updated before the event goes to the default handling, so a redraw or click
        // callback already sees the new state.
        touchDown = updateTouchState(event, touchDown);
        return super.onTouchEvent(event);
    }

    private boolean updateTouchState(MotionEvent event, boolean touchDown) {
        // Only DOWN, UP and CANCEL change the flag, and each triggers a redraw. MOVE and other
        // actions return the flag unchanged.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: touchDown = true;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: touchDown = false;
                invalidate();
                break;
        }
        return touchDown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int measureSpec) {
        return resolveMeasuredSize(measureSpec, getPreferredHeight());
    }

    private int measureWidth(int measureSpec) {
        return resolveMeasuredSize(measureSpec, getPreferredWidth());
    }

    /**
     * EXACTLY takes the spec size. AT_MOST takes the smaller of preferred and spec: preferred 0
     * with a limit of 300 gives 0. UNSPECIFIED takes the preferred size.
     */
    private int resolveMeasuredSize(int measureSpec, int preferredSize) {
        int result;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch(MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(preferredSize, specSize);
                break;
        default:
                result = preferredSize;
        }
        return result;
    }

    /**
     * Both preferred sizes are 0, so the view measures as zero unless the parent gives it an exact
     * size.
     */
    public static int getPreferredHeight() {
        return 0;
    }

    public static int getPreferredWidth() {
        return 0;
    }

    public boolean isTouchDown() {
        return touchDown;
    }
}
