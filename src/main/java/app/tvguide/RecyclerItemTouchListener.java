/*
 * Reports single taps on RecyclerView rows to an OnItemClickListener without consuming any touch.
 * onInterceptTouchEvent sees each event, finds the child under it and feeds the event to a
 * GestureDetector. The detector reports handling only when a single tap ends, and only then does
 * the listener get the child and its adapter position. Because the method always returns false,
 * scrolling and the rows' own touch handling go on as usual.
 */
package app.tvguide;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public OnItemClickListener mListener;
    public GestureDetector mGestureDetector;

    public RecyclerItemTouchListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Only onSingleTapUp is overridden to return true, so the detector reports handling for
        // the up event that ends a tap and not for scrolls, flings or long presses.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = findChildViewUnder(view, e.getX(), e.getY());

        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(childView);
            // -1 when the view has no holder
            mListener.onItemClick(childView, holder != null ? holder.getAdapterPosition() : -1);
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    /**
     * Children are scanned from last to first, so where they overlap, the one drawn on top wins.
     * Translation is added so that rows in mid-animation are matched where they appear, and the
     * edges count as inside. Example: a child with left 0, right 100 and translationX 20 matches x
     * from 20 to 120.
     */
    private View findChildViewUnder(RecyclerView recyclerView, final float x, final float y) {
        final int count = recyclerView.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = recyclerView.getChildAt(i);
            final float translationX = child.getTranslationX();
            final float translationY = child.getTranslationY();
            if (x >= child.getLeft() + translationX
                    && x <= child.getRight() + translationX
                    && y >= child.getTop() + translationY
                    && y <= child.getBottom() + translationY) {
                return child;
            }
        }
        return null;
    }
}
