/*
 * Shows a list of CaptureItem records in a RecyclerView, one inflated row per item, and reports
 * taps on each row's three image buttons to a single listener by row index. The adapter keeps the
 * list reference it is given, so the caller owns that list and must notify the adapter after
 * changing it. The name is shown as-is, while the class and station code values pass through
 * PubDef lookups before display. Until setOnItemClickListener is called, button taps do nothing.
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

import com.fendelor.fmapgstdt.PubDef;
import com.fendelor.fmapgstdt.R;
import com.fendelor.fmapgstdt.dao.CaptureItem;

import java.util.ArrayList;

public class CaptureAdapter extends RecyclerView.Adapter{
    private LayoutInflater mInflater;
    private ArrayList<CaptureItem> mdatas;
    private Context mContext;
    /**
     * Single receiver for all rows. Each click reads this field when it fires, so setting a new
     * listener takes effect for rows that are already bound, and null makes taps be ignored.
     */
    OnItemClickListener onItemClicker = null;

    /**
     * The list must not be null, since getItemCount and onBindViewHolder dereference it.
     */
    public CaptureAdapter(Context context, ArrayList<CaptureItem> mdatas)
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
     * Each callback gets the index captured when the row was last bound. A row bound at index 3
     * reports 3 until it is bound again.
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
        // viewType is ignored, so every row uses the same layout. Passing false leaves attaching
        // the view to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_captureitem,parent,false);
        return new CaptureAdapter.NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because every holder this adapter hands out is built in
        // onCreateViewHolder.
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        CaptureItem item = mdatas.get(position);
        viewHolder.nameTv.setText(item.getName());
        viewHolder.clasidTv.setText(PubDef.getClass(item.getClasid()));
        viewHolder.stracodeTv.setText(PubDef.getStaCode(item.getStacode()));
        // Listeners are attached again on every bind because holders are recycled. Without this, a
        // reused row would report the index of the item it showed before.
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

    private class NormalViewHolder extends RecyclerView.ViewHolder{
        public TextView nameTv;
        public TextView clasidTv;
        public TextView stracodeTv;
        public ImageView moreBt;
        public ImageView editBt;
        public ImageView delBt;
        public NormalViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.id_item_name);
            clasidTv =itemView.findViewById(R.id.id_item_classid);
            stracodeTv =itemView.findViewById(R.id.id_item_stacode);
            moreBt =itemView.findViewById(R.id.id_item_more);
            editBt =itemView.findViewById(R.id.id_item_edit);
            delBt =itemView.findViewById(R.id.id_item_del);
        }
    }
}
