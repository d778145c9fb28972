/*
 * Shows a list of strings as tappable text rows and highlights one selected index in red, with all
 * other rows in black. The selected index lives in selPos and is set by the caller. setSelPos
 * alone does not redraw, so the caller must notify the adapter afterwards for the colours to
 * change. Taps report the row index to an optional listener.
 */
package com.fendelor.fmapgstdt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fendelor.fmapgstdt.R;

import java.util.ArrayList;

public class MulTimeImageItemAdapter extends RecyclerView.Adapter{
    private LayoutInflater mInflater;
    private ArrayList<String> mdatas;
    private Context mContext;
    OnItemClickListener onItemClicker = null;
    /**
     * -1 means nothing is selected, because no row index can equal it.
     */
    private int selPos= -1;
    public MulTimeImageItemAdapter(Context context, ArrayList<String> mdatas)
    {
        mInflater = LayoutInflater.from(context);
        this.mdatas = mdatas;
        mContext = context;
    }
    /**
     * Accepts any int. A value outside 0 to size-1 simply highlights no row.
     */
    public  void setSelPos(int seqpos )
    {
            selPos = seqpos;
    }
    /***
     * 设置item点击监听
     */
    public  void setOnItemClickListener(OnItemClickListener itemClicker){
        onItemClicker = itemClicker;
    }
    public interface OnItemClickListener{
         void onClick(int position);

    }
    @Override
    public int getItemCount() {
        return mdatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_item_multimeimg,parent,false);
        return new NormalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final NormalViewHolder viewHolder = (NormalViewHolder) holder;
        String value = mdatas.get(position);
        // Both branches set a colour because recycled holders keep the colour of their previous
        // row. With selPos 2 and five rows, only row 2 turns red.
        if(selPos == position)
            viewHolder.textView.setTextColor(Color.RED);
        else
            viewHolder.textView.setTextColor(Color.BLACK);
        viewHolder.textView.setText(value);
        // The text view itself is the click target, and the index it reports is the one captured
        // at this bind.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onItemClicker)
                {
                    onItemClicker.onClick(position);
                }
            }
        });

    }

    private class NormalViewHolder extends RecyclerView.ViewHolder{
        public TextView textView;

        public NormalViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.id_item_value);

        }
    }
}
