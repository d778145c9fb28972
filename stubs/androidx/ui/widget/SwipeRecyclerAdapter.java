package androidx.ui.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for a swipe-menu RecyclerView adapter that no registry here serves. Each row carries
 * the menu view that the subclass gives, hidden until the row is swiped to the left (a swipe to
 * the right hides it again); clicks on the menu's views that the subclass registers through
 * ViewHolder.addItemClick reach the listener set with setOnItemMenuClickListener. Only the members
 * the app calls or overrides.
 */
public abstract class SwipeRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemMenuClickListener {
        void onItemMenuClick(View view, int position);
    }

    private final Context mContext;
    OnItemMenuClickListener mMenuClickListener;

    public SwipeRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        mMenuClickListener = listener;
    }

    /** Puts the swipe menu at the end of the row (once per row) and binds it. */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewGroup row = (ViewGroup) holder.itemView;
        View menu = row.findViewWithTag(SwipeRecyclerAdapter.class);
        if (menu == null) {
            View newMenu = getItemSwipeMenuView(row, position);
            newMenu.setTag(SwipeRecyclerAdapter.class);
            newMenu.setVisibility(View.GONE);
            row.addView(newMenu);
            GestureDetector swipe = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    newMenu.setVisibility(velocityX < 0 ? View.VISIBLE : View.GONE);
                    return true;
                }
            });
            row.setOnTouchListener((v, event) -> swipe.onTouchEvent(event));
            menu = newMenu;
        }
        menu.setVisibility(View.GONE);
        ((ViewHolder) holder).mAdapter = this;
        onSwipeBindViewHolder((ViewHolder) holder, position);
    }

    protected void onSwipeBindViewHolder(ViewHolder swipeViewHolder, int position) {
    }

    protected abstract View getItemSwipeMenuView(ViewGroup parent, int position);

    protected abstract int getItemLayoutResId(int position);

    protected abstract int getItemSwipeMenuLayoutResId();

    public abstract T getItem(int position);
}
