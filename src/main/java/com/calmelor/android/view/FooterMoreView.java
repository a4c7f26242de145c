/*
 * A list footer that shows either a tappable "more" text or a loading view. Tapping the text
 * switches to loading and calls the OnLoadMoreListener. setLoading(false) restores the text, and
 * setNoMoreData shows a final message that no longer reacts to taps. The listener has to be set
 * before the first tap, because the click handler calls it without a null check.
 */
package com.calmelor.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmelor.android.R;

public class FooterMoreView extends LinearLayout {
    private OnLoadMoreListener listener;
    private View view;
    private TextView moreTextView;
    private View loadingView;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public FooterMoreView(Context context) {
        super(context);

        // Inflating with a null root drops the layout's root params, so explicit full-width,
        // wrap-height params are given when adding it.
        view = View.inflate(context, R.layout.view_footer_more, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Child lookups happen here, so call setLoading and setNoMoreData only after the view is
        // attached. Only the first attach installs the listener, so a later one (the footer
        // scrolled out and back) does not undo the setOnClickListener(null) from setNoMoreData.
        if (moreTextView != null) {
            return;
        }
        moreTextView = (TextView) view.findViewById(R.id.footer_more_textView);
        loadingView = view.findViewById(R.id.footer_more_loading);
        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
                listener.onLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        moreTextView.setVisibility(loading ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void setNoMoreData() {
        loadingView.setVisibility(View.GONE);
        moreTextView.setVisibility(View.VISIBLE);
        // Removing the listener keeps a tap on the final message from starting another load.
        moreTextView.setOnClickListener(null);
        moreTextView.setText("没有更多数据了");
    }

}
