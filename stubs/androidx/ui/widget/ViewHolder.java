package androidx.ui.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in (see SwipeRecyclerAdapter): a row holder whose registered views report their clicks
 * to the adapter's menu listener.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    SwipeRecyclerAdapter<?> mAdapter;

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public void addItemClick(int viewId) {
        itemView.findViewById(viewId).setOnClickListener(v -> {
            if (mAdapter != null && mAdapter.mMenuClickListener != null) {
                mAdapter.mMenuClickListener.onItemMenuClick(v, getAdapterPosition());
            }
        });
    }
}
