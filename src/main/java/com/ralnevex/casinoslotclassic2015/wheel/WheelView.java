package com.ralnevex.casinoslotclassic2015.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import unnamed.SymbolAdapter;
import unnamed.SymbolView;
import unnamed.WheelChangeListener;
import unnamed.WheelScrollListener;

/**
 * A reel: a strip of symbols shown visibleItems cells at a time, the current item in the centre.
 * The strip is a cycle, so an index past either end wraps. It takes no touch input; it moves only
 * through scroll.
 */
public class WheelView extends View {
    private SymbolAdapter viewAdapter;
    private int visibleItems = 3;
    private int currentItem;
    private boolean cyclic;
    /** Where the strip stands, in items: the current item at rest, between two items in a scroll. */
    private double position;
    /** The item views from the top cell down, one more than visibleItems for a cell in motion. */
    private final List<SymbolView> itemViews = new ArrayList<>();
    /**
     * Integer.MIN_VALUE matches no real first index, so setting it forces fetchItemViews to build
     * the views again.
     */
    private int firstItemShown = Integer.MIN_VALUE;
    private final List<WheelChangeListener> changingListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(SymbolAdapter adapter) {
        viewAdapter = adapter;
        firstItemShown = Integer.MIN_VALUE;
        requestLayout();
    }

    public SymbolAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        firstItemShown = Integer.MIN_VALUE;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        firstItemShown = Integer.MIN_VALUE;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Jumps straight there with no animation, leaving position on a whole, wrapped item.
        moveTo(wrap(index));
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * The view of a shown cell: at rest, 0 is the top, 1 the centre and 2 the bottom cell.
     */
    public View getItemView(int index) {
        fetchItemViews();
        return itemViews.get(index);
    }

    /**
     * Runs the strip the given number of items over about time ms, slowing down to a stop; a
     * negative count runs it the other way. It ends with the current item at start + items,
     * wrapped.
     */
    public void scroll(final int items, int time) {
        // The start is read once, so the run counts from where the strip stood at this call.
        final int start = currentItem;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, items);
        animator.setDuration(time);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Mid-run the position may pass the strip's end. moveTo wraps the current item but
                // leaves position unwrapped.
                moveTo(start + (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Brings position back into 0 to count - 1, so later runs start from a wrapped
                // item: with nine items, 7 + 5 ends at 3.
                moveTo(wrap(start + items));
                // A copy lets a listener add listeners while it is being told, without a
                // ConcurrentModificationException.
                for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingFinished(WheelView.this);
                }
            }
        });
        // Listeners hear the start before the first frame moves the strip.
        for (WheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        animator.start();
    }

    private void moveTo(double newPosition) {
        position = newPosition;
        // Rounded, so the current item switches halfway between items: 4.5 counts as 5 and 4.4 as
        // 4.
        int item = wrap((int) Math.round(newPosition));
        // Listeners hear only real changes. A moveTo that stays on the same item tells nobody.
        if (item != currentItem) {
            int oldItem = currentItem;
            currentItem = item;
            for (WheelChangeListener listener : new ArrayList<>(changingListeners)) {
                listener.onChanged(this, oldItem, item);
            }
        }
        invalidate();
    }

    private int wrap(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        // The double modulo maps negatives into range: with nine items, -1 gives 8 and 10 gives 1.
        // With no items the index is left as it is.
        return count == 0 ? index : (index % count + count) % count;
    }

    /**
     * The item views are fetched anew only when the strip has moved to other items, so a change
     * made to a shown view stays until then.
     */
    private void fetchItemViews() {
        // With three visible, position 4.3 gives first 3 and views for items 3 to 6.
        int first = (int) Math.floor(position) - visibleItems / 2;
        if (first == firstItemShown || viewAdapter == null) {
            return;
        }
        firstItemShown = first;
        itemViews.clear();
        int count = viewAdapter.getItemsCount();
        // The <= fetches visibleItems + 1 views. The extra one fills the cell that slides in.
        for (int i = 0; i <= visibleItems; ++i) {
            int index = first + i;
            SymbolView view = null;
            // Off the ends of a non-cyclic strip the cell stays null, and onDraw leaves it blank.
            if (cyclic || (index >= 0 && index < count)) {
                view = viewAdapter.getItem(wrap(index));
                int width = view.getLayoutParams().width;
                int height = view.getLayoutParams().height;
                // These views are measured and laid out by hand because they are never added to a
                // parent.
                view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                view.layout(0, 0, width, height);
            }
            itemViews.add(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (viewAdapter != null) {
            // Every cell is taken to be item 0's size, and the height holds visibleItems of them.
            SymbolView item = viewAdapter.getItem(0);
            width = item.getLayoutParams().width;
            height = item.getLayoutParams().height * visibleItems;
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        fetchItemViews();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fetchItemViews();
        // Integer division, so any leftover pixels below the last full cell go unused.
        int itemHeight = getHeight() / visibleItems;
        // The strip shifts up by the position's fraction: 4.3 with 100 px cells puts the first
        // view at -30.
        float top = (float) (Math.floor(position) - position) * itemHeight;
        canvas.save();
        // Clipping keeps the partly scrolled top view and the extra bottom view inside the reel.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        for (int i = 0; i < itemViews.size(); ++i) {
            View view = itemViews.get(i);
            if (view != null) {
                canvas.save();
                // Each view is centred across and placed down by whole cells from the shifted top.
                canvas.translate((getWidth() - view.getWidth()) / 2.0F, top + i * itemHeight);
                view.draw(canvas);
                canvas.restore();
            }
        }
        canvas.restore();
    }
}
