/*
 * Same row scheme as the service adapter, applied to LayerWebServiceItem entries and reusing
 * layout_item_for_list_lry. Each row shows a name and a checkbox icon drawn from the enabled flag.
 * A tap on the icon only reports the row position to OnSelectListener. LayerMngWindow then flips
 * the flag, refreshes the list and notifies its web service listener.
 */
package com.fendelor.fmapgstdt.servicewindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendelor.fmapgstdt.R;

import java.util.ArrayList;

public class LayerWebServiceAdapter extends BaseAdapter {
    class ViewHolder {
        TextView _name;
        ImageView _check;
    }
    private Context context;
    /**
     * Kept by reference, not copied, so flags flipped by the owner show after
     * notifyDataSetChanged.
     */
    private ArrayList<LayerWebServiceItem> lrys;

    private OnSelectListener mOnSelectListener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }

    public LayerWebServiceAdapter(Context vcontext, ArrayList<LayerWebServiceItem> vlrys) {
        context = vcontext;
        lrys = vlrys;
    }

    @Override
    public int getCount() {
        return lrys.size();
    }

    @Override
    public Object getItem(int position) {
        return lrys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up and tagged only on first inflation; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_for_list_lry, null);
            holder = new ViewHolder();
            holder._name = convertView.findViewById(R.id.id_layer_name);
            holder._check = convertView.findViewById(R.id.id_layer_enable);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder._name.setText(lrys.get(position).getName());
        if(lrys.get(position).isEnable()){
            holder._check.setImageResource(R.drawable.ic_baseline_check_box_24);
        }
        else{
            holder._check.setImageResource(R.drawable.ic_baseline_check_box_outline_blank_24);
        }

        // Set on each bind so a recycled row reports its current position rather than the one it
        // was first inflated for.
        holder._check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSelectListener != null) {
                    mOnSelectListener.Select(position);
                }
            }
        });

        return convertView;
    }

    public interface OnSelectListener{
        public void Select(int position);
    }
}
