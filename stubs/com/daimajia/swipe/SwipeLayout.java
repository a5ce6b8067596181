// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe), as its caller uses it. A
// FrameLayout whose surface
// (the last child) follows a horizontal drag toward an enabled edge; the edge's drag view is
// pulled out beside it. Released past half the width it opens, otherwise it snaps back.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    /**
     * Only PullOut exists here; the library's ShowMode also has LayDown.
     */
    public enum ShowMode {
        PullOut
    }

    /**
     * Left and Right only; the library's DragEdge also has Top and Bottom.
     */
    public enum DragEdge {
        Left, Right
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity);
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean leftSwipeEnabled = true;
    private boolean rightSwipeEnabled = true;
    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // PullOut, the only mode there is here, is how the drag views always move.
    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View dragView) {
        dragViews.put(edge, dragView);
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftSwipeEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    // Only horizontal drags are tracked, so there is no vertical swipe to turn on or off.
    public void setTopSwipeEnabled(boolean enabled) {
    }

    /**
     * Empty, like setTopSwipeEnabled: no vertical drag is tracked here, while the library can
     * swipe toward the bottom edge.
     */
    public void setBottomSwipeEnabled(boolean enabled) {
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View surface() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    // A drag to the right reveals the Left edge, a drag to the left the Right edge.
    private boolean canDrag(float dx) {
        return dx > 0 ? leftSwipeEnabled : rightSwipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY) && canDrag(dx)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (surface() == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return leftSwipeEnabled || rightSwipeEnabled;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) <= touchSlop) {
                    return true;
                }
                dragging = true;
                setOffset(canDrag(dx) ? (int) Math.max(-getWidth(), Math.min(getWidth(), dx)) : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragging) {
                    dragging = false;
                    release(xVelocity, yVelocity);
                }
                return true;
        }
        return true;
    }

    private void release(float xVelocity, float yVelocity) {
        for (SwipeListener listener : listeners) {
            listener.onHandRelease(this, xVelocity, yVelocity);
        }
        int offset = (int) surface().getTranslationX();
        if (Math.abs(offset) > getWidth() / 2) {
            for (SwipeListener listener : listeners) {
                listener.onStartOpen(this);
            }
            // Jumps straight to fully open and calls onOpen at once; the library slides the
            // surface there and reports open when the slide ends.
            setOffset(offset > 0 ? getWidth() : -getWidth());
            for (SwipeListener listener : listeners) {
                listener.onOpen(this);
            }
        } else {
            for (SwipeListener listener : listeners) {
                listener.onStartClose(this);
            }
            // Snaps shut at once; the library animates back to closed before calling onClose.
            setOffset(0);
            for (SwipeListener listener : listeners) {
                listener.onClose(this);
            }
        }
    }

    // Moves the surface and pulls the revealed edge's drag view out right beside it. Closed, the drag
    // views go back under the surface.
    private void setOffset(int offset) {
        View surface = surface();
        surface.setTranslationX(offset);
        for (Map.Entry<DragEdge, View> entry : dragViews.entrySet()) {
            View drag = entry.getValue();
            if (drag != null && drag != surface && (offset == 0 || (offset > 0) == (entry.getKey() == DragEdge.Left))) {
                drag.setTranslationX(offset == 0 ? 0 : offset > 0 ? offset - drag.getRight() : offset + getWidth() - drag.getLeft());
            }
        }
        for (SwipeListener listener : listeners) {
            listener.onUpdate(this, offset, 0);
        }
    }
}
