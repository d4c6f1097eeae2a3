// Stand-in for DynamicGrid's DynamicGridView (the library is not served by a registry): a GridView
// whose edit mode moves the picked item to the cell under the finger in the adapter's items, and
// calls the drop listener when the finger is lifted. No drag animation.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import java.util.List;

public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private boolean editMode;
    private int picked = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // An overload of View.setOnDragListener(View.OnDragListener), not an override.
    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void startEditMode(int position) {
        editMode = true;
        picked = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        picked = INVALID_POSITION;
    }

    // In edit mode the rest of the gesture comes here, not to the cells.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return editMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                List<Object> items = ((BaseDynamicGridAdapter) getAdapter()).getItems();
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target < items.size() && target != picked
                        && picked >= 0 && picked < items.size()) {
                    items.add(target, items.remove(picked));
                    ((BaseDynamicGridAdapter) getAdapter()).notifyDataSetChanged();
                    int old = picked;
                    picked = target;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(old, target);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                break;
        }
        return true;
    }
}
