/*
 * Lays out an adapter's items as one horizontal strip and scrolls it by moving the children, not
 * by changing the view's own scroll position. Data changes, adapter swaps and scrolls all end in
 * onLayout and positionChildren. A data change sets dataChanged and requests a layout; onLayout
 * then rebuilds and measures the children, and positionChildren places them shifted left by
 * offsetX. Drags go through the gesture detector straight to scrollTo, while a fling runs a
 * Scroller that computeScroll polls each frame and passes to scrollTo. Because the maximum offset
 * comes from measured child widths, scrolling has an effect only after a layout pass has built the
 * children.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：子项从左到右排成一行，手指拖动或快速滑动横向滚动，点一项回调 OnItemClickListener。
 * 数据变化时各行经适配器重新绑定（原来的行作为 convertView 交回）。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set whenever the adapter or its data changes; onLayout rebuilds the children only while it
     * is true and then clears it.
     */
    private boolean dataChanged;
    /** Horizontal distance scrolled, from 0 to the width the items overflow by. */
    private int offsetX;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    /**
     * Both callbacks only mark the data dirty and ask for a layout; the rebuild itself happens in
     * onLayout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling so the drag starts from the current offset;
                // returning true is needed or the detector would not deliver the later scroll and
                // fling events.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's movement since the previous event and is positive when
                // the finger moves left, so adding it moves the content with the finger; scrollTo
                // clamps the result.
                scrollTo(offsetX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling (negative velocityX) must increase
                // offsetX; the fling is bounded to 0..getMaxOffset, and invalidate starts the
                // computeScroll loop.
                scroller.fling(offsetX, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The hit test uses x only, and onLayout creates one child per item in order, so
                // the child index is also the adapter position passed to the click.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Old children are dropped here so they are never handed to the new adapter as
        // convertViews, and the offset goes back to the start of the strip.
        removeAllViewsInLayout();
        offsetX = 0;
        dataChanged = true;
        requestLayout();
    }

    /**
     * No selection is kept; this method and setSelection only satisfy AdapterView.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Width of one item, as the strip is made of equal thumbnails; 0 before the first layout.
     */
    public int getSingleChildWidth() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    /**
     * Scrolls so that x pixels of the strip lie left of the view, kept within the strip.
     */
    public void scrollTo(int x) {
        // With three children 100 px wide in a view 250 px wide, the maximum offset is 50, so
        // scrollTo(80) gives 50 and scrollTo(-10) gives 0.
        offsetX = Math.max(0, Math.min(x, getMaxOffset()));
        positionChildren();
        invalidate();
    }

    private int getMaxOffset() {
        // Sums measured widths, so the result is 0 until onLayout has measured the children; when
        // the strip is narrower than the view it is clamped to 0 and nothing scrolls.
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        return Math.max(0, total - getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // The current children are collected before removal so the adapter can rebind child i
            // into item i as its convertView; items past the old count get null and a new view.
            List<View> old = new ArrayList<View>();
            for (int i = 0; i < getChildCount(); i++) {
                old.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // A view from the adapter may have no layout params; it then wraps its width and
                // fills the strip's height.
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Passing true for preventRequestLayout adds the child without asking for another
                // layout from inside this one.
                addViewInLayout(child, -1, lp, true);
            }
            dataChanged = false;
        }
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A positive fixed width is measured exactly; 0 and the wrap or match constants
            // measure unspecified, so the child takes its natural width, and every child gets the
            // full height.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // Re-clamps because the data or the view's width may have shrunk: an offset of 300 with a
        // new maximum of 120 becomes 120.
        offsetX = Math.max(0, Math.min(offsetX, getMaxOffset()));
        positionChildren();
    }

    private void positionChildren() {
        // Children start at -offsetX and follow edge to edge, so an offset of 40 puts the first
        // child at -40 and, if it is 100 wide, the second at 60.
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset is true while the fling runs; scrollTo then invalidates again, which
        // keeps this method being called each frame until the fling ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // AdapterView's own handling runs only for events the detector does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
