/*
 * Auto-advances a ViewPager on a timer: setAdapter starts a self-reposting runnable when the
 * adapter has more than one page, detaching cancels pending posts, and attaching restarts them.
 * The changeHandler field doubles as the on/off flag, since the runnable and onAttachedToWindow
 * only act while it is non-null.
 */
package com.melvirio.mall.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager that advances one page every interval milliseconds while it is attached, but only
 * while its adapter has more than one page.
 */
public class BannerViewPager extends ViewPager {
    private int interval = 4000;

    /**
     * Non-null only while auto-advance is enabled; set in startChange and cleared by setAdapter
     * when the adapter has one page or fewer.
     */
    private Handler changeHandler = null;

    private Runnable runnable = new Runnable() {
        public void run() {
            if (changeHandler != null) {
                int position = getCurrentItem() + 1;
                // With 3 pages and current item 2, position becomes 3, which equals the count, so
                // it wraps to 0.
                if (position == getAdapter().getCount()) {
                    // wrap around to the first page
                    position = 0;
                }
                setCurrentItem(position);
                // Re-posting itself keeps the cycle going until callbacks are removed or
                // changeHandler is cleared.
                changeHandler.postDelayed(this, interval);
            }

        }

    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 1) {
            startChange();
        } else {
            if (changeHandler != null) {
                changeHandler.removeCallbacks(runnable);
            }
            // Clearing the handler also keeps a later reattach from restarting the cycle.
            changeHandler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Auto-advance stopped at detach goes on once the view is shown again.
        if (changeHandler != null) {
            startChange();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (changeHandler != null) {
            changeHandler.removeCallbacks(runnable);
        }
        super.onDetachedFromWindow();
    }

    private void startChange() {
        if (changeHandler == null) {
            changeHandler = new Handler();
        } else {
            // Removing the pending runnable before posting keeps repeated calls from running two
            // advance chains at once.
            changeHandler.removeCallbacks(runnable);
        }
        changeHandler = new Handler();
        changeHandler.postDelayed(runnable, interval);
    }
}
