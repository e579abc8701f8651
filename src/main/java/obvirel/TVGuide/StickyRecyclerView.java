package obvirel.TVGuide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ta.StickyHeaderResolver;

/**
 * Wrapper around recycler view to make sticky headers
 */
public class StickyRecyclerView extends FrameLayout
{

    /* header view holder that is shown as sticky at the top */
    private RecyclerView.ViewHolder stickyViewHolder;
    /* resolver to manage header views */
    private StickyHeaderResolver headerResolver;

    /* fade animation for header divider */
    private AlphaAnimation fadeAnimation;
    private View dividerView;

    /* callbacks/listeners */
    private OnPositionChangedListener positionListener;
    /**
     * Assigned only when the attached list uses a LinearLayoutManager. Every position lookup goes
     * through this field, so the attached list must use one.
     */
    private LinearLayoutManager layoutManager;

    public StickyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called when the attached list is scrolled to move sticky view along with headers from list
     */
    public void onStickyScrolled()
    {
        /* get first visible position in list */
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // A negative position hides the header instead of binding it, and the listener is not
        // notified.
        if(firstVisiblePosition >= 0)
        {
            /* headerResolver will use stick header view create sticky header/divider */
            updateStickyPosition(firstVisiblePosition);
            if(positionListener != null)
            {
                positionListener.onPositionChanged(firstVisiblePosition);
            }
        }
        else {
            hideStickyView();
        }
    }

    /**
     * Scroll list to given position
     *
     * @param position position in list to scroll to, negative positions are ignored
     */
    public void scrollToPosition(int position)
    {
        if(position >= 0) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Should be called to attach to specific recycler view
     *
     * @param recyclerView RecyclerView to attach sticky headers to
     * @param listener listener that is notified when first visible position in list changes, may be null
     */
    public void attachToRecyclerView(RecyclerView recyclerView, OnPositionChangedListener listener)
    {
        /* add scroll listener on that recycler to imitate sticky header behavior */
        recyclerView.addOnScrollListener(scrollListener);
        // May be null; it is checked before each notification.
        positionListener = listener;

        if(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
        {
            layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        }

        /* animate divider that is shown between headers and list itself */
        fadeAnimation = new AlphaAnimation(1f, 0f);
        // The divider fades out over 500 ms. The end listener then makes it INVISIBLE so it stays
        // hidden once the animation clears.
        fadeAnimation.setDuration(500);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                if(dividerView != null)
                {
                    dividerView.setVisibility(INVISIBLE);
                }
            }
        });
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    /** @see #attachToRecyclerView(RecyclerView, OnPositionChangedListener)  */
    public void setRecyclerView(RecyclerView recyclerView)
    {
        this.attachToRecyclerView(recyclerView, null);
    }

    /**
     * The header holder is created right away, so the resolver must be set before the first scroll
     * event.
     */
    public void setStickyHeaderResolver(StickyHeaderResolver resolver) {
        headerResolver = resolver;
        updateStickyView();
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            onStickyScrolled();
        }
    };

    /**
     * Update position of sticky header view depending on first visible item
     *
     * @param firstVisiblePosition position on first visible item in list
     */
    private void updateStickyPosition(int firstVisiblePosition)
    {
        // Creates the holder on first use, so it exists before binding below.
        updateStickyView();
        showStickyView();
        if(stickyViewHolder != null) {
            headerResolver.bindHeaderViewHolder(stickyViewHolder, firstVisiblePosition);
            // If the next item is a header, it pushes the current sticky header up as it arrives.
            if(headerResolver.isHeader(firstVisiblePosition + 1))
            {
                /* in this case lets move sticky header up when next header appears from behind list */
                View nextView = layoutManager.findViewByPosition(firstVisiblePosition + 1);
                if(nextView != null)
                {
                    // Clamped to 0 or less. For example, with a header height of 60 and the next
                    // header at y = 40, shadowY is -20 and the sticky header moves 20 px up. From
                    // y = 60 down it stays at 0.
                    float shadowY = Math.min(nextView.getY() - stickyViewHolder.itemView.getHeight(), 0);
                    /* if there is a divider also need to show it */
                    if(dividerView != null && shadowY < 0)
                    {
                        /* need to interrupt any possible animation */
                        fadeAnimation.cancel();
                        dividerView.setVisibility(VISIBLE);
                    }
                    stickyViewHolder.itemView.setY(shadowY);
                }
            } else if(stickyViewHolder.itemView.getY() != 0)
            {
                /* otherwise just move sticky header down if needed and hide divider */
                stickyViewHolder.itemView.setY(0);
                if(dividerView != null)
                {
                    dividerView.startAnimation(fadeAnimation);
                }
            }
        }
    }

    /**
     * Check if sticky header view is initialized or size need to be updated
     */
    private void updateStickyView() {
        if(stickyViewHolder == null)
        {
            stickyViewHolder = headerResolver.createHeaderViewHolder(this);
            // Added as a later child of the FrameLayout, so it draws above the list, full width,
            // at the top.
            addView(stickyViewHolder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            stickyViewHolder.itemView.requestLayout();
            /* make sure to hide divider as it will be shown in case there is next header and it is moving to replace original one from behind*/
            dividerView = stickyViewHolder.itemView.findViewById(R.id.divider);
            if(dividerView != null) {
                dividerView.setVisibility(INVISIBLE);
            }
        }
        else if(stickyViewHolder.itemView.getHeight() == 0)
        {
            stickyViewHolder.itemView.requestLayout();
        }
    }

    /**
     * Hide sticky header
     */
    private void hideStickyView()
    {
        // Nothing exists to hide before the resolver has created the holder.
        if(stickyViewHolder != null)
        {
            stickyViewHolder.itemView.setVisibility(GONE);
        }
    }

    /**
     * Show sticky header
     */
    private void showStickyView()
    {
        if(stickyViewHolder != null) {
            stickyViewHolder.itemView.setVisibility(VISIBLE);
        }
    }

    /** Interface to pass info when first visible position is changed */
    interface OnPositionChangedListener
    {
        void onPositionChanged(int firstVisiblePosition);
    }
}
