package cn.jx.android.widget.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 流式布局（标签）：一行放不下时换行
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    private final int mHSpace;//水平间距 px
    private final int mVSpace;//垂直间距 px

    /**
     * @param hSpace 水平间距（dp）
     * @param vSpace 垂直间距（dp）
     */
    public FlowLayoutManager(Context context, int hSpace, int vSpace) {
        // Converts dp to px once. The cast truncates: 5 dp at density 2.75 gives 13 px.
        float density = context.getResources().getDisplayMetrics().density;
        mHSpace = (int) (hSpace * density);
        mVSpace = (int) (vSpace * density);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView size wrap_content from the laid-out children.
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass rebuilds all children from position 0, so every item is laid out at once,
        // visible or not.
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            // Wraps only when the item overflows and is not first on its line, so an item wider
            // than the row gets its own line rather than leaving an empty one.
            if (left + width > right && left > getPaddingLeft()) {//换行
                left = getPaddingLeft();
                // The next line starts below the tallest item of the current line.
                top += lineHeight + mVSpace;
                lineHeight = 0;
            }
            layoutDecorated(child, left, top, left + width, top + height);
            left += width + mHSpace;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
