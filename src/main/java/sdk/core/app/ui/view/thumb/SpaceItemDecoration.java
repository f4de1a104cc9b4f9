package sdk.core.app.ui.view.thumb;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads the first item on the left and the last item on the right by edgePx, so a horizontal
 * strip can scroll its first and last frames to the centre of the screen.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int edgePx;
    public final int itemCount;

    public SpaceItemDecoration(int edgePx, int itemCount) {
        this.edgePx = edgePx;
        this.itemCount = itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // The adapter may still be filling up; until then the expected item count marks the end.
        int count = adapter == null ? itemCount : Math.max(adapter.getItemCount(), itemCount);
        outRect.left = pos == 0 ? edgePx : 0;
        outRect.right = pos == count - 1 ? edgePx : 0;
    }
}
