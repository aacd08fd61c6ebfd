/*
 * ListView that asks a listener for the next page when the user stops scrolling with the last row
 * in view, and shows a loading footer meanwhile. onScroll records the index of the last visible
 * row. onScrollStateChanged compares that index with the last adapter position once scrolling goes
 * idle. setLoadEnd hides the spinner; once the final page is reached, it also shows an end-of-list
 * message and blocks further loads.
 */
package com.melvirio.mall.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvirio.mall.R;
import com.melvirio.mall.util.LogUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class PageListView extends ListView {

    private View mViewMore;
    private AVLoadingIndicatorView mLoadingBar;
    private LinearLayout mLayoutLoadEnd;
    private TextView mTextInfo;
    private View mViewFooter;
    /**
     * While true, idle scroll events no longer trigger onLoadMore.
     */
    private boolean isEnd;
    private OnPageListener mOnPageListener = null;
    private int visibleLastIndex;

    public PageListView(Context context) {
        super(context);
        init();
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnPageListener(OnPageListener listener) {
        this.mOnPageListener = listener;
    }

    public void setLoadEnd(boolean isEnd) {
        mLoadingBar.setVisibility(View.INVISIBLE);
        if (isEnd) {
            mLayoutLoadEnd.setVisibility(View.VISIBLE);
        } else {
            mLayoutLoadEnd.setVisibility(View.INVISIBLE);
        }
        this.isEnd = isEnd;
    }

    public void setloadText(int textId){
        mTextInfo.setText(textId);
    }

    public void setEmptyVisibility(int visibility){
        // Shows or hides only the inner view of the footer; the footer row itself stays in the
        // list.
        mViewFooter.setVisibility(visibility);
    }

    @SuppressLint("InflateParams")
    private void init() {
        mViewMore = LayoutInflater.from(getContext()).inflate(R.layout.page_refresh_more, null);
        mLoadingBar = (AVLoadingIndicatorView) mViewMore.findViewById(R.id.page_refresh_more_load);
        mLayoutLoadEnd = (LinearLayout) mViewMore.findViewById(R.id.page_refresh_end_layout);
        mTextInfo = (TextView) mViewMore.findViewById(R.id.page_refresh_end_text);
        mViewFooter = mViewMore.findViewById(R.id.page_refresh_more_view);
        addFooterView(mViewMore);
        setOnScrollListener(mOnScrollListener);
    }

    private OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getAdapter() returns the footer-wrapping adapter here, so its count includes the
                // footer. For example, 20 rows plus the footer give a count of 21 and a last index
                // of 20, which matches only when the footer is on screen.
                int itemsLastIndex = getAdapter().getCount() - 1;
                int lastIndex = itemsLastIndex;
                // The spinner stays visible until the caller reports the outcome through
                // setLoadEnd.
                if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isEnd && mOnPageListener != null) {
                    mLoadingBar.setVisibility(View.VISIBLE);
                    mOnPageListener.onLoadMore();
                    LogUtil.i("PageListView=> onLoadMore");
                }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with 15 as the first visible row and 6 rows visible, 15 + 6 - 1 = 20.
            visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

    public OnScrollListener getOnScrollListener(){
        return mOnScrollListener;
    }

    public interface OnPageListener {
        void onLoadMore();
    }
}
