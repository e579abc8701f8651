package obvirel.TVGuide;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ListViewWithFastScroll extends ListView {

    public ListViewWithFastScroll(Context context) {
        super(context);
    }

    public ListViewWithFastScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewWithFastScroll(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ListViewWithFastScroll(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // While fast scroll is enabled, a touch down outside the scroll bar strip is intercepted
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isFastScrollEnabled() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int right = getWidth();
            int w = getVerticalScrollbarWidth();
            float x = ev.getX();
            // Compares view-local ev.getX() with getWidth(), both in the view's own coordinates,
            // so the strip lines up with the scroll bar wherever the view sits in its parent.
            if (x >= right - w) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // Returning true on ACTION_DOWN routes the whole gesture to this list's
                // onTouchEvent, and children get none of it.
                return true;
            }
        } else {
            return super.onInterceptTouchEvent
                    (ev);
        }
    }

}
