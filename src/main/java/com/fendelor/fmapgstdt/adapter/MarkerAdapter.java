/*
 * Shows MarkerItem records in a RecyclerView, filling six text fields per row straight from the
 * item's getters. Taps on the more, edit and delete buttons go to one listener with the row index.
 * The caller's list is held by reference, so the caller owns it and must notify the adapter after
 * changing it. Clicks are dropped while no listener is set. The structure matches CaptureAdapter,
 * but this class has its own listener interface and row layout.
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

import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.dao.MarkerItem;

import java.util.ArrayList;

public class MarkerAdapter extends RecyclerView.Adapter{
    private LayoutInflater mInflater;
    private ArrayList<MarkerItem> mdatas;
    private Context mContext;
    /**
     * One listener serves every row. It is read at click time, so a later set replaces it for rows
     * already on screen, and null silences all three buttons.
     */
    OnItemClickListener onItemClicker = null;

    /**
     * mdatas must not be null, because the item count and binding dereference it directly.
     */
    public MarkerAdapter(Context context, ArrayList<MarkerItem> mdatas)
    {
        mInflater = LayoutInflater.from(context);
        this.mdatas = mdatas;
        mContext = context;
    }
    /***
     * 设置item点击监听
     */

    public  void setOnItemClickListener(OnItemClickListener itemClicker){
        onItemClicker = itemClicker;
    }
    /**
     * Positions are the ones captured at bind time. For example, a row bound at index 3 calls
     * onDelete(3) until it is rebound, even if the list has since shifted.
     */
    public interface OnItemClickListener{
         void onClick(int position);
         void onDelete(int position);
         void onEdit(int position);
    }
    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same layout is used regardless of viewType. false lets the RecyclerView attach the
        // view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_markeritem,parent,false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Safe cast: onCreateViewHolder only ever returns NormalViewHolder.
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        MarkerItem item = mdatas.get(position);
        viewHolder.nameTv.setText(item.getName());
        viewHolder.addressTv.setText(item.getAddress());
        viewHolder.pacTv.setText(item.getPac());
        viewHolder.type2018Tv.setText(item.getType2018());
        viewHolder.stracodeTv.setText(item.getStacode());
        viewHolder.prodateTv.setText(item.getProdate());
        // All three listeners are replaced on each bind so that a recycled holder reports its
        // current position instead of the one it had before.
        viewHolder.moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onItemClicker)
                {
                    onItemClicker.onClick(position);
                }
            }
        });
        viewHolder.editBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onItemClicker)
                {
                    onItemClicker.onEdit(position);
                }
            }
        });

        viewHolder.delBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onItemClicker)
                {
                    onItemClicker.onDelete(position);
                }
            }
        });
    }

    /**
     * Looks up the nine child views once per holder, so binding a recycled row does not repeat
     * findViewById.
     */
    private class NormalViewHolder extends RecyclerView.ViewHolder{
        public TextView nameTv;
        public TextView addressTv;
        public TextView pacTv;
        public TextView type2018Tv;
        public TextView stracodeTv;
        public TextView prodateTv;
        public ImageView moreBt;
        public ImageView editBt;
        public ImageView delBt;
        public NormalViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.id_item_name);
            addressTv =itemView.findViewById(R.id.id_item_address);
            pacTv =itemView.findViewById(R.id.id_item_pac);
            type2018Tv =itemView.findViewById(R.id.id_item_type2018);
            stracodeTv =itemView.findViewById(R.id.id_item_stacode);
            prodateTv =itemView.findViewById(R.id.id_item_date);
            moreBt =itemView.findViewById(R.id.id_item_more);
            editBt =itemView.findViewById(R.id.id_item_edit);
            delBt =itemView.findViewById(R.id.id_item_del);
        }
    }
}
