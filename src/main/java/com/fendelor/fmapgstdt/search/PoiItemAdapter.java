/*
 * Lists point-of-interest results, showing each item's name and address in a row and reporting the
 * row's position when its locate view is tapped. The host supplies the list and registers a
 * listener through setListener; until then, taps are ignored.
 */
package com.fendelor.fmapgstdt.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.R;

import java.util.ArrayList;

/**
 * RecyclerView Adapter
 */
public class PoiItemAdapter extends RecyclerView.Adapter {
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so the row count follows the caller's list, and the caller must notify
     * the adapter after changing it.
     */
    private ArrayList<PointItem> mdatas;
    private Context mContext;
    private OnClickListener onClickListener = null;

    public PoiItemAdapter(Context context, ArrayList<PointItem> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.mdatas = datas;
        this.mContext = context;
    }

    public void setListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Package-private, so only classes in this package can implement it and receive the tapped
     * position.
     */
    interface OnClickListener {
        void locaton(int position);
    }

    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_list_poiitem_item, parent, false);
        return new PoiItemAdapter.NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates NormalViewHolder.
        PoiItemAdapter.NormalViewHolder viewHolder = (PoiItemAdapter.NormalViewHolder) holder;
        viewHolder.textName.setText(mdatas.get(position).getName());
        viewHolder.textAdress.setText(mdatas.get(position).getAddress());
        viewHolder.editSelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // Passes the position captured when the row was bound, an index into mdatas.
                    onClickListener.locaton(position);
                }
            }
        });
    }

    private class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView textName;
        public TextView textAdress;
        public TextView editSelBt;

        public NormalViewHolder(View v) {
            super(v);
            textName = v.findViewById(R.id.id_title);
            textAdress = v.findViewById(R.id.id_desc);
            editSelBt = v.findViewById(R.id.id_loc);
        }
    }


}
