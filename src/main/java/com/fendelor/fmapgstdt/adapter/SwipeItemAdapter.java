/*
 * Shows MarkerItem records in a swipe-capable list built on SwipeRecyclerAdapter, using the same
 * six text fields and row layout as MarkerAdapter. Each row also gets a swipe menu inflated from
 * item_swipe_menus, whose delete and edit views are registered for clicks through the swipe
 * holder. Only the more button is wired to the listener here, and it calls onClick with the row
 * index. The listener type is MarkerAdapter's, so callers can share one handler between the two
 * adapters. getItem, getItemCount and binding all read the same caller-owned list.
 */
package com.fendelor.fmapgstdt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.ui.widget.SwipeRecyclerAdapter;
import androidx.ui.widget.ViewHolder;

import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.dao.MarkerItem;

import java.util.ArrayList;

public class SwipeItemAdapter extends SwipeRecyclerAdapter<MarkerItem> {
    private ArrayList<MarkerItem> mdatas;
    private Context mContext;
    /**
     * Takes MarkerAdapter's listener type. Only its onClick is invoked from this class, and null
     * means more-button taps are ignored.
     */
    private MarkerAdapter.OnItemClickListener onItemClicker = null;
    private NormalViewHolder mNormalViewHolder;
    /***
     * 设置item点击监听
     */
    public  void setOnItemClickListener(MarkerAdapter.OnItemClickListener itemClicker){
        onItemClicker = itemClicker;
    }
    public interface OnItemClickListener{
        public void onClick(int position);

    }
    private class NormalViewHolder extends ViewHolder {
        public TextView nameTv;
        public TextView addressTv;
        public TextView pacTv;
        public TextView type2018Tv;
        public TextView stracodeTv;
        public TextView prodateTv;
        public ImageView moreBt;

        public NormalViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.id_item_name);
            addressTv =itemView.findViewById(R.id.id_item_address);
            pacTv =itemView.findViewById(R.id.id_item_pac);
            type2018Tv =itemView.findViewById(R.id.id_item_type2018);
            stracodeTv =itemView.findViewById(R.id.id_item_stacode);
            prodateTv =itemView.findViewById(R.id.id_item_date);
            moreBt =itemView.findViewById(R.id.id_item_more);
        }
    }
    /**
     * The context goes both to the base class and to the inflation done here. datas must not be
     * null.
     */
    public SwipeItemAdapter(Context context, ArrayList<MarkerItem> datas) {
        super(context);
        mdatas=datas;
        mContext = context;
    }

    @Override
    protected View getItemSwipeMenuView(ViewGroup parent, int position) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_swipe_menus, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_markeritem,parent,false);
        mNormalViewHolder   = new SwipeItemAdapter.NormalViewHolder(view);
        return mNormalViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  final int position) {
        super.onBindViewHolder(holder, position);
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        // getItem reads mdatas directly, so a position past the end of the list throws
        // IndexOutOfBoundsException.
        MarkerItem item = getItem(position);
        viewHolder.nameTv.setText(item.getName());
        viewHolder.addressTv.setText(item.getAddress());
        viewHolder.pacTv.setText(item.getPac());
        viewHolder.type2018Tv.setText(item.getType2018());
        viewHolder.stracodeTv.setText(item.getStacode());
        viewHolder.prodateTv.setText(item.getProdate());
        // The listener is reattached on each bind so that a recycled holder reports its current
        // position.
        viewHolder.moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onItemClicker)
                {
                    onItemClicker.onClick(position);
                }
            }
        });
    }

    @Override
    protected void onSwipeBindViewHolder(ViewHolder swipeViewHolder, int position) {
        super.onSwipeBindViewHolder(swipeViewHolder, position);
        // Both ids must exist in item_swipe_menus. Clicks on these views do not pass through
        // onItemClicker in this class.
        swipeViewHolder.addItemClick(R.id.tv_delete);
        swipeViewHolder.addItemClick(R.id.tv_edit);
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }


    @Override
    public MarkerItem getItem(int position) {
        return mdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    protected int getItemLayoutResId(int position) {
        // Kept the same as the layout inflated in onCreateViewHolder.
        return R.layout.layout_item_markeritem;
    }

    @Override
    protected int getItemSwipeMenuLayoutResId() {
        return R.layout.item_swipe_menus;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so all rows share one view type and one holder class. This keeps the cast in
        // onBindViewHolder valid.
        return 0;
    }
}
