/*
 * Draws a copy of the current section header over the top of the list after the list itself has
 * drawn. On each draw, updatePinnedView searches back from the first visible row for the nearest
 * pinned row, binds it into a separate pinnedView through the adapter, and computes pinnedOffset
 * so that the next header pushes it up. Touch handling reads the same pinnedView and pinnedOffset
 * to decide whether a gesture starts on the pinned header; it then takes the whole gesture and
 * turns a release on the header into an item click. Data changes and adapter swaps reset
 * pinnedPosition so the header is rebound on the next draw.
 */
package com.zaldevo.uikit.pinnedlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：适配器标为 pinned 的行是分组标题，滚过顶部时当前分组的标题固定在列表顶端，
 * 下一个标题上来时把它推出去。点固定标题等于点那一行。
 */
public class PinnedSectionListView extends ListView {

    /**
     * The adapter marks which view types are section headers; a list whose adapter does not
     * implement this interface shows no pinned header.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private boolean shadowVisible = true;
    /**
     * A vertical gradient from the first colour to the second, drawn just below the pinned header
     * as a shadow.
     */
    private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { 0x40000000, 0x00000000 });
    private final int shadowHeight;
    private View pinnedView;
    /**
     * -1 means no header is bound, which makes updatePinnedView ask the adapter for a view again.
     */
    private int pinnedPosition = -1;
    /** Negative while the next section header pushes the pinned one up. */
    private int pinnedOffset;
    private boolean touchOnPinned;
    /**
     * Kept so the observer is unregistered from the same adapter it was registered on.
     */
    private ListAdapter observedAdapter;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Forgetting the bound position makes the next draw rebind the header from the new
            // data.
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowHeight = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public void setShadowVisible(boolean visible) {
        this.shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(observer);
        }
        super.setAdapter(adapter);
        observedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        pinnedPosition = -1;
        pinnedView = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rows are drawn first so the pinned header is drawn over them.
        super.dispatchDraw(canvas);
        updatePinnedView();
        if (pinnedView == null) {
            return;
        }
        canvas.save();
        // Draws inside the list's padding, shifted up by pinnedOffset and clipped to the header
        // plus the shadow strip below it.
        canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
        canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
        pinnedView.draw(canvas);
        if (shadowVisible) {
            shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
            shadow.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Finds the section of the first visible row and binds its header into pinnedView; clears it
     * when that header row is itself fully at the top or there is no section above.
     */
    private void updatePinnedView() {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            pinnedView = null;
            return;
        }
        PinnedSectionListAdapter sections = (PinnedSectionListAdapter) adapter;
        int first = getFirstVisiblePosition();
        int section = -1;
        // With headers at positions 0 and 5 and first visible row 7, the loop checks 7, 6 and 5
        // and picks 5; the start is capped at the last item.
        for (int p = Math.min(first, adapter.getCount() - 1); p >= 0; p--) {
            if (sections.isItemViewTypePinned(adapter.getItemViewType(p))) {
                section = p;
                break;
            }
        }
        // There is no pin when no header lies above, or when the first visible row is the header
        // itself and its top has not passed the padding, because the real row then shows in place.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            return;
        }
        // The adapter is asked for a view only when the section changes; the old pinnedView is
        // reused as convertView only when the old and new headers share a view type.
        if (pinnedView == null || section != pinnedPosition) {
            View recycled = pinnedView != null
                    && adapter.getItemViewType(pinnedPosition) == adapter.getItemViewType(section) ? pinnedView : null;
            pinnedView = adapter.getView(section, recycled, this);
            pinnedPosition = section;
            measurePinnedView();
        }
        pinnedOffset = 0;
        // Looks for the next header among the visible rows after the first; only the first one
        // found counts.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && sections.isItemViewTypePinned(adapter.getItemViewType(position))) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                // A 40 px header with the next header 25 px below the top gives an offset of -15,
                // so the pinned header slides up by 15 and is gone by the time the next one
                // reaches the top.
                if (nextTop < pinnedView.getHeight()) {
                    pinnedOffset = nextTop - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    private void measurePinnedView() {
        // Measured to the list's inner width, at its fixed height if one is set and otherwise at
        // its natural height, and laid out at 0,0 because dispatchDraw translates the canvas
        // instead.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean onPinned = pinnedView != null && ev.getX() >= getPaddingLeft()
                && ev.getY() >= getPaddingTop() + pinnedOffset
                && ev.getY() < getPaddingTop() + pinnedOffset + pinnedView.getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Whether a gesture belongs to the header is decided once, on the down event.
                touchOnPinned = onPinned;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that began on the header is consumed whole; it clicks only if it also
                // ends on the header, so dragging off the header drops the click.
                if (touchOnPinned) {
                    touchOnPinned = false;
                    if (onPinned) {
                        performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchOnPinned = false;
                break;
            default:
                break;
        }
        // While touchOnPinned is true the list never sees the gesture, so rows under the header
        // neither scroll nor get pressed.
        return touchOnPinned || super.dispatchTouchEvent(ev);
    }
}
