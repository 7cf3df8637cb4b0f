/*
 * Counts pages starting at 1 and hands each next page number, with the current item count, to the
 * subclass's onLoadMore whenever scrolling settles at the end of the list.
 */
package utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a scroll stops with the last item of the list in view. The end is
 * checked in onScrollStateChanged, so subclasses may override onScrolled freely.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int currentPage = 1;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        int total = layoutManager.getItemCount();
        // Because the list must be idle and non-empty, a fling triggers at most once when it
        // stops, and an empty list never asks; with 20 items, the last visible position must reach
        // 19.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && total > 0
                && layoutManager.findLastVisibleItemPosition() >= total - 1) {
            // The counter grows on every stop that qualifies and is never reset here, so the first
            // call passes page 2.
            currentPage++;
            onLoadMore(currentPage, total, recyclerView);
        }
    }
}
