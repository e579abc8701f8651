package obvirel.TVGuide;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class GridViewWithFastScroll extends GridView {

    public GridViewWithFastScroll(Context context) {
        super(context);
    }

    public GridViewWithFastScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithFastScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public GridViewWithFastScroll(Context context, AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // While fast scroll is enabled, a touch down outside the scroll bar strip is intercepted
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isFastScrollEnabled() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int right = getWidth();
            int w = getVerticalScrollbarWidth();
            float x = ev.getX();
            // Compares view-local ev.getX() with getWidth(), which is also view-local. The
            // strip lines up with the scroll bar wherever the view sits in its parent.
            if (x >= right - w) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // Returning true on ACTION_DOWN routes the whole gesture to this grid's
                // onTouchEvent, and children get none of it.
                return true;
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

}
