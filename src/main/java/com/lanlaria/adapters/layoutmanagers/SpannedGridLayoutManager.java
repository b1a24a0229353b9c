/*
 * Places items on a grid of columns whose cells are as tall as the cell width divided by the
 * aspect ratio, and lets an item span the columns and rows SpanSizeLookup reports.
 * onLayoutChildren recomputes every item's cell rectangle with a first-fit search, clamps the
 * scroll offset to the new content height and calls fill(), which lays out only the items crossing
 * the visible window. Scrolling changes one pixel offset shared by fill(), scrollToPosition() and
 * the scroll-bar methods, and each scroll step rebuilds the visible views from scratch.
 */
package com.lanlaria.adapters.layoutmanagers;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical grid of square-ish cells where an item may cover several columns and rows, as its
 * SpanSizeLookup says. Items fill the first free place in reading order, so smaller tiles flow
 * around the large ones. Cell height is the cell width divided by the aspect ratio.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    public interface SpanSizeLookup {
        SpanSize getSpanSize(int position);
    }

    /**
     * Columns and rows one item covers.
     */
    public static class SpanSize {
        public static final SpanSize DEFAULT_SIZE = new SpanSize(1, 1);

        final int width;
        final int height;

        public SpanSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private final SpanSizeLookup spanSizeLookup;
    private final int columns;
    private final float cellAspectRatio;

    /**
     * Place of each item, in cells: left and top column/row, right and bottom exclusive.
     */
    private final List<Rect> itemCells = new ArrayList<>();
    /**
     * Largest bottom row among itemCells; scrollOffset below is in pixels from the top of the
     * content.
     */
    private int rowCount = 0;
    private int scrollOffset = 0;
    private int firstVisiblePosition = 0;

    public SpannedGridLayoutManager(SpanSizeLookup spanSizeLookup, int columns, float cellAspectRatio) {
        this.spanSizeLookup = spanSizeLookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    /**
     * Adapter position of the first item on screen.
     */
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    private int getCellWidth() {
        // Integer division: 1080 px of width with no padding and 3 columns gives 360 px cells, and
        // any remaining width is left unused at the right.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
    }

    private int getCellHeight() {
        // With a cell width of 360 and a ratio of 1.5 the height is 240; a ratio above 1 gives
        // cells wider than they are tall.
        return Math.round(getCellWidth() / cellAspectRatio);
    }

    private int getContentHeight() {
        return rowCount * getCellHeight();
    }

    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void computeCells(int itemCount) {
        List<boolean[]> taken = new ArrayList<>();

        itemCells.clear();
        rowCount = 0;

        int firstFreeRow = 0;

        for (int position = 0; position < itemCount; position++) {
            SpanSize size = spanSizeLookup.getSpanSize(position);
            // Widths are clamped to 1..columns and heights to at least 1, so every item fits in an
            // empty row and the search below always ends.
            int width = Math.max(1, Math.min(size.width, columns));
            int height = Math.max(1, size.height);

            Rect place = null;

            // First fit: rows are scanned from the first row that is not yet full, each from left
            // to right. With 3 columns and sizes 2x2, 1x1, 1x1, 1x1, the items land at columns 0-1
            // rows 0-1, column 2 row 0, column 2 row 1, then column 0 row 2.
            for (int row = firstFreeRow; place == null; row++) {
                for (int column = 0; column + width <= columns && place == null; column++) {
                    if (isFree(taken, row, column, width, height)) {
                        place = new Rect(column, row, column + width, row + height);
                    }
                }
            }

            for (int row = place.top; row < place.bottom; row++) {
                while (taken.size() <= row) {
                    taken.add(new boolean[columns]);
                }

                for (int column = place.left; column < place.right; column++) {
                    taken.get(row)[column] = true;
                }
            }

            // Rows that become completely full are skipped by later searches, so placement does
            // not rescan the top of a long list.
            while (firstFreeRow < taken.size() && isRowFull(taken.get(firstFreeRow))) {
                firstFreeRow++;
            }

            itemCells.add(place);
            rowCount = Math.max(rowCount, place.bottom);
        }
    }

    private boolean isFree(List<boolean[]> taken, int top, int left, int width, int height) {
        for (int row = top; row < top + height; row++) {
            // Rows not yet created in taken are empty, so they never block a place.
            if (row >= taken.size()) {
                continue;
            }

            for (int column = left; column < left + width; column++) {
                if (taken.get(row)[column]) {
                    return false;
                }
            }
        }

        return true;
    }

    private boolean isRowFull(boolean[] row) {
        for (boolean cell : row) {
            if (!cell) {
                return false;
            }
        }

        return true;
    }

    private int clampOffset(int offset) {
        // The largest offset is the content height minus the visible height, never below 0; with
        // 10 rows of 240 px and 1800 px visible, offsets stay within 0..600.
        return Math.max(0, Math.min(offset, Math.max(0, getContentHeight() - getVisibleHeight())));
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            itemCells.clear();
            rowCount = 0;
            scrollOffset = 0;
            firstVisiblePosition = 0;
            return;
        }

        computeCells(state.getItemCount());

        scrollOffset = clampOffset(scrollOffset);

        fill(recycler);
    }

    /**
     * Lays out the items that cross the visible area at the current offset; the others go back to
     * the recycler.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every attached view goes to scrap first; views for visible items are taken back below,
        // and whatever remains in scrap is recycled at the end.
        detachAndScrapAttachedViews(recycler);

        int cellWidth = getCellWidth();
        int cellHeight = getCellHeight();
        int visibleTop = scrollOffset;
        int visibleBottom = scrollOffset + getVisibleHeight();
        int first = -1;

        for (int position = 0; position < itemCells.size(); position++) {
            Rect cells = itemCells.get(position);
            int top = cells.top * cellHeight;
            int bottom = cells.bottom * cellHeight;

            if (bottom <= visibleTop || top >= visibleBottom) {
                continue;
            }

            if (first < 0) {
                first = position;
            }

            View view = recycler.getViewForPosition(position);
            addView(view);

            int width = cells.width() * cellWidth;
            int height = cells.height() * cellHeight;

            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));

            int left = getPaddingLeft() + cells.left * cellWidth;
            // Content coordinates are shifted by the scroll offset, so an item partly above the
            // window gets a negative top.
            int layoutTop = getPaddingTop() + top - scrollOffset;

            layoutDecorated(view, left, layoutTop, left + width, layoutTop + height);
        }

        // Stays 0 when no item crosses the window.
        firstVisiblePosition = Math.max(first, 0);

        // A copy is iterated because recycling a scrapped view removes it from the recycler's
        // scrap list.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());

        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (itemCells.isEmpty()) {
            return 0;
        }

        int newOffset = clampOffset(scrollOffset + dy);
        // The distance actually moved is returned, which is less than dy at either end; for
        // example, offset 580, dy 50 and a maximum of 600 move only 20.
        int scrolled = newOffset - scrollOffset;

        scrollOffset = newOffset;

        fill(recycler);

        return scrolled;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < itemCells.size()) {
            // Brings the item's top row to the top of the window, limited by clampOffset; the
            // views are rebuilt in the layout pass that requestLayout() triggers.
            scrollOffset = clampOffset(itemCells.get(position).top * getCellHeight());
        } else {
            scrollOffset = 0;
        }

        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollToPosition(position);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getVisibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return getContentHeight();
    }
}
