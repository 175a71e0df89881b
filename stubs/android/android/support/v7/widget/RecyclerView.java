// Stand-in for the v7 RecyclerView library: makes and binds one view per adapter item in a LinearLayout inside a
// (Horizontal)ScrollView, in the layout manager's orientation, and does it again on notifyDataSetChanged().
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {

    public abstract static class LayoutManager {
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Empty in this stub, since no holder is ever reused; in the library, passing false keeps
         * the holder from being recycled.
         */
        public final void setIsRecyclable(boolean recyclable) {
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private RecyclerView mView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mView != null) mView.populate();
        }
    }

    private LayoutManager mLayout;
    private Adapter mAdapter;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        populate();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) mAdapter.mView = null;
        mAdapter = adapter;
        if (adapter != null) adapter.mView = this;
        populate();
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        removeAllViews();
        if (mAdapter == null) return;
        boolean horizontal = mLayout instanceof LinearLayoutManager
                && ((LinearLayoutManager) mLayout).getOrientation() == LinearLayoutManager.HORIZONTAL;
        FrameLayout scroll = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // Each item gets its own new holder with view type 0, and none is reused; the library
            // asks getItemViewType and recycles holders.
            ViewHolder holder = mAdapter.onCreateViewHolder(row, 0);
            mAdapter.onBindViewHolder(holder, i);
            row.addView(holder.itemView);
        }
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
