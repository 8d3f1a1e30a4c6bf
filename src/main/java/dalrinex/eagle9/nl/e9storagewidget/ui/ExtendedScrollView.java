/*
 * Extends ScrollView to tell a listener when scrolling reaches or leaves the top and bottom edges.
 * isOnTop and isOnBottom remember the last edge state, so a leave event fires once per departure.
 * Reached events fire again on every scroll change made while at an edge. Without a listener,
 * neither event fires and the flags stay as they are.
 */
package dalrinex.eagle9.nl.e9storagewidget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ExtendedScrollView extends ScrollView {

    IExtScrollviewListener mListener;
    private boolean isOnTop = true;
    private boolean isOnBottom = false;

    public ExtendedScrollView(Context context) {
        super(context);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        // The position is measured against the last child, so a child must be present whenever
        // scrolling happens.
        View view = getChildAt(getChildCount() - 1);
        int top_diff = getScrollY();
        if (top_diff == 0 && mListener != null) {
            mListener.onTopReached();
            isOnTop = true;
        } else if (isOnTop && mListener != null) {
            mListener.onTopLeave();
            isOnTop = false;
        }
        // Zero or less means the content's bottom is in view: a child bottom of 1500, a height of
        // 800 and a scrollY of 700 give 0.
        int bottom_diff = view.getBottom() - (getHeight() + getScrollY());
        if (bottom_diff <= 0 && mListener != null) {
            mListener.onBottomReached();
            isOnBottom = true;
        } else if (isOnBottom && mListener != null) {
            mListener.onBottomLeave();
            isOnBottom = false;
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public IExtScrollviewListener getExtScrollviewListener() {
        return mListener;
    }

    public void setOnExtScrollviewListener(IExtScrollviewListener onExtScrollviewListener) {
        mListener = onExtScrollviewListener;
    }

    public interface IExtScrollviewListener {
        void onTopReached();
        void onBottomReached();
        void onTopLeave();
        void onBottomLeave();
    }
}
