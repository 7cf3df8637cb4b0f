/*
 * Adds the same pixel inset on all four sides of every item, so two neighbouring items end up
 * twice the space apart while the outer edges of the list get it once.
 */
package utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space, in pixels, on every side of each item of a list.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpacingDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
