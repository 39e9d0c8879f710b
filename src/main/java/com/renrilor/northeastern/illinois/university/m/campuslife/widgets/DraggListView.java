package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose items can be long-pressed and dragged. A floating image of the item follows the
 * finger, and the backing list is reordered by swapping neighbours as the image crosses them.
 */
public class DraggListView extends ListView {

    private static final int scrollDp = 15;

    private static final int longPressDelay = 150; // ms

    /**
     * Border thickness of the dragged item image.
     */
    private static final int strokeWidth = 12;
    /**
     * Evaluator handed to the bounds animator that settles the floating image when a drag ends.
     */
    private static final TypeEvaluator rectEvaluator = new RectEvaluator();

    private AdapterView.OnItemLongClickListener longClickListener;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Y of the drag pointer from the latest move event; -1 until a move is seen.
     */
    private int lastY = -1;

    /**
     * Reference Y of the touch; the dragged item is offset by the distance
     * moved from it.
     */
    int downY = -1;
    int downX = -1; // X of the last down event.
    
    /** Extra vertical offset applied to the dragged item. */
    int topOffset = 0;

    /** Has dragging begun yet? */
    boolean dragging = false;

    /** Did the last auto-scroll check scroll the list? */
    boolean autoScrolling = false;

    /** How much autoscrolling shifts the screen per step. */
    private int scrollStep = 0;

    /**
     * Stored in the item-id fields when no drag is in progress.
     */
    private final int noPosition  = -1;

    /** IDs of important items: items before and after dragged item, and the
      *  actual one itself. */
    long prevItemId    = -1;
    long dragItemId    = -1;
    long nextItemId    = -1;

    /** Bounds of the dragged item to draw. */
    private Rect dragBounds;

    /** Bounds of the item's view when the drag drawable was created. */
    private Rect originalBounds;

    /** Drawable that gets drawn at the drag location. */
    BitmapDrawable dragDrawable;

	/**
	 * Swaps are made in this list, after which the adapter is only notified, so the adapter is
	 * expected to read from it.
	 */
	public List items;

    private final int noPointerId = -1;
    /**
     * Pointer that drives the drag; moves are read only from this pointer, and lifting it ends the
     * drag.
     */
    private int activePointerId = -1;

    /**
     * Set when a drag ends while animations are still pending, so the end can be finished later.
     */
    boolean endPending = false;

    /** Non-zero while animations are pending; ending a drag then waits for them. */
    int pendingAnimations = 0;

    public DraggListView(Context context) {
        super(context);
        longClickListener = new ItemLongClickListener(this);
        scrollListener = new ScrollListener(this);
        initView(context);
    }

    public DraggListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        longClickListener = new ItemLongClickListener(this);
        scrollListener = new ScrollListener(this);
        initView(context);
    }

    public DraggListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        longClickListener = new ItemLongClickListener(this);
        scrollListener = new ScrollListener(this);
        initView(context);
    }

    /* Builds the drawable for the dragged item and records its bounds. */
    BitmapDrawable createDragDrawable(View view) {
        int width  = view.getWidth();
        int height = view.getHeight();
        int top    = view.getTop();
        int left   = view.getLeft();

        Bitmap bitmap = createDragBitmap(view);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        originalBounds = new Rect(left, top, left + width, top + height);
        dragBounds     = new Rect(originalBounds);

        drawable.setBounds(dragBounds);

        return drawable;
    }

    /**
     * Swaps the dragged item with its neighbour when the image's top passes the next item's top
     * (moving down) or the previous item's top (moving up), then refreshes the adapter.
     */
    final void updateDragPosition() {
        // Example: down at 200 and now at 260 gives newY 60; with an original top of 300 and no
        // offset the image top is 360.
        int newY = lastY - downY;
        int draggedTop = originalBounds.top + topOffset + newY;

        View nextView = findViewByItemId(nextItemId);
        View dragView = findViewByItemId(dragItemId);
        View prevView = findViewByItemId(prevItemId);

        boolean mustScrollDown = (nextView != null) && (draggedTop > nextView.getTop());
		// Swap upwards once the dragged item rises above the previous item's top.
        boolean mustScrollUp   = (prevView != null) && (draggedTop < prevView.getTop());

        if (mustScrollDown || mustScrollUp) {

            // Determine which direction the swap should trigger an animation.
            long swappedId  = mustScrollDown ? nextItemId : prevItemId;
            View swappedView  = mustScrollDown ? nextView : prevView;

            int dragPosition  = getPositionForView(dragView);

            if (swappedView == null) {
            
                // Neighbor not found; refresh the neighbor ids.
                updateNeighbors(dragItemId);

            } else {
                swapItems(items, dragPosition, getPositionForView(swappedView));

                ((BaseAdapter)getAdapter()).notifyDataSetChanged();

                // Rebase the touch reference at the swap point so later moves are measured from
                // here.
                downY = lastY;

                int swappedTop = swappedView.getTop();

                // After the refresh the old drag view will show the neighbour and the swapped view
                // the dragged item, so the hidden view changes with them.
                dragView.setVisibility(View.VISIBLE);
                swappedView.setVisibility(View.INVISIBLE);

                // Refresh neighbors so a further swap can happen on the next move.
                updateNeighbors(dragItemId);

                // The swapped id, the travel and the swapped view's old top are handed to a
                // pre-draw listener, which runs before the next frame after the swap.
                final ViewTreeObserver observer = getViewTreeObserver();
                observer.addOnPreDrawListener(new PreDrawListener(this, observer, swappedId, newY, swappedTop));
            }
        }
    }

    /**
     * Swaps two entries in place; both indices must be valid for the list, or get throws.
     */
    private void swapItems(List list, int index, int destIndex) {
        Object a = list.get(index);
        Object b = list.get(destIndex);

        list.set(index, b);
        list.set(destIndex, a);
    }

    /** Creates a bitmap for the drag drawable, including a border. */
    private Bitmap createDragBitmap(View view) {
        Bitmap bitmap = captureView(view);

        Canvas canvas = new Canvas(bitmap);

        Rect strokeRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.GRAY);

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawRect(strokeRect, strokePaint);

        return bitmap;
    }

    /**
     * With nothing dragged this falls back to cancelDrag. While animations are pending it only
     * sets endPending. Otherwise it animates the floating image into the dragged item's current
     * slot.
     */
    final void endDrag() {
        View dragView = findViewByItemId(dragItemId);
        if (!dragging && !endPending) { // Nothing is being dragged.
            cancelDrag();
        } else {
            dragging = false;
            endPending = false;
            autoScrolling = false;
            activePointerId = noPointerId;

            if (pendingAnimations != 0) {
                endPending = true;
            } else {
                // Target is the original left edge and the top of the view that now holds the
                // dragged item.
                dragBounds.offsetTo(originalBounds.left,
                                    dragView.getTop()); 

                ObjectAnimator animator = ObjectAnimator.ofObject(dragDrawable, "bounds", rectEvaluator, dragBounds);

                animator.addUpdateListener(new AnimatorUpdateListener(this));
                animator.addListener(new AnimatorEndListener(this, dragView));
                animator.start();
            }
        }
    }

    /** Takes a screenshot of the given view and returns it as a bitmap. */
    private Bitmap captureView(View view) {
        int width  = view.getWidth();
        int height = view.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Drops the drag without animation: clears the ids, shows the item again and removes the
     * floating image. Flags and pointer are reset even when no drag was running.
     */
    private void cancelDrag() {
        View dragView = findViewByItemId(dragItemId);
        if (dragging) {
            prevItemId = noPosition;
            dragItemId = noPosition;
            nextItemId = noPosition;
            
            dragView.setVisibility(View.VISIBLE);
            dragDrawable = null;
            this.invalidate();
        } 

        dragging = false; 
        autoScrolling = false;
        activePointerId = noPointerId;
    }

    /**
     * Stores the ids of the items just above and below the dragged item's current position.
     */
    void updateNeighbors(long dragItemId) {
        int position = getPositionForItemId(dragItemId);
        BaseAdapter adapter = (BaseAdapter)getAdapter();
        
        prevItemId = adapter.getItemId(position - 1);
        nextItemId = adapter.getItemId(position + 1);
    }

    final void autoScroll() {
        autoScrolling = scrollToRect(dragBounds);
    }

    /**
     * Returns the visible child whose adapter item id equals the given id, or null.
     * @param   itemId  The adapter item id of the view to be fetched.
     */
    public View findViewByItemId(long itemId) {
        // Only on-screen children are searched; child i sits at adapter position first + i.
        int first = getFirstVisiblePosition();
        BaseAdapter adapter = (BaseAdapter) getAdapter();

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (adapter.getItemId(first + i) == itemId) {
                return view;
            }
        }
        return null;
    }

    public void initView(Context context) {
        setOnItemLongClickListener(longClickListener);
        setOnScrollListener(scrollListener);
        
        float density = context.getResources().getDisplayMetrics().density;
        scrollStep = (int)(scrollDp / density);
    }

    /** 
     * Scrolls if the rectangle touches the top or bottom edge of the list view
     * and there is content left to scroll in that direction.
     * @param   rect    Bounds of the dragged item.
     * @return  Whether a scroll was started.
     */
    public boolean scrollToRect(Rect rect) {
        boolean didScroll = false;

        int scrolledY = computeVerticalScrollOffset();
        int listHeight = getHeight();
        int scrolledHeight = computeVerticalScrollExtent(); 
        int totalScrolledHeight = computeVerticalScrollRange();
        int rectTop = rect.top;
        int rectHeight = rect.height();

        // Scroll up when the rect reaches the top and content lies above; scroll down when its
        // bottom reaches the list height and offset plus extent is below the range, e.g. 400 + 600
        // < 1500.
        if (rectTop <= 0 && scrolledY > 0) {
            smoothScrollBy(-scrollStep, 0);
            didScroll = true;
        } else if (rectTop + rectHeight >= listHeight && scrolledY + scrolledHeight < totalScrolledHeight) 
        {
            smoothScrollBy(scrollStep, 0);
            didScroll = true;
        }
        
        return didScroll;
    }

    /** If view is found, returns its position, else -1. */
    public int getPositionForItemId(long itemId) {
        View view = findViewByItemId(itemId);
        return (view == null ? -1 : getPositionForView(view));
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children so the floating image appears above them.
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

	/** Wrapper for super's onTouchEvent that makes the dragged item move along 
     *  with your finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // Masking drops the pointer-index bits so secondary-pointer actions match the constants.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                activePointerId = ev.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
                endDrag();
                break; 

            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The index of the lifted pointer is held in the action's upper bits.
                int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                   >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex);

                // Lifting any other finger leaves the drag running.
                if (pointerId == activePointerId) {
                    endDrag();
                } 
                break;

            case MotionEvent.ACTION_MOVE:
                if (activePointerId != noPointerId) {
                    int index = ev.findPointerIndex(activePointerId);
                    lastY = (int)ev.getY(index);
                    int newY = lastY - downY;

                    // While dragging, the move never reaches super, so the list does not also
                    // scroll or click.
                    if (dragging) {
                        // Image top = original top + finger travel + topOffset.
                        dragBounds.offsetTo(originalBounds.left, 
                                          originalBounds.top + newY + topOffset); 
                        dragDrawable.setBounds(dragBounds);
                        invalidate();
                        updateDragPosition();
                        // Cleared first so the flag reflects only this move's check.
                        autoScrolling = false;
                        autoScroll();
                        return handled;
                    }
                }
        }

        // All other events, and moves while not dragging, get ListView's own handling.
        handled = super.onTouchEvent(ev);

        return handled;
    }

	public void setInitialList(List items) {
		this.items = items;
	}
}
