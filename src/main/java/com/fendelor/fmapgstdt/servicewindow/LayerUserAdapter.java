/*
 * Backs the user layer list. Each row shows the layer name, a checkbox icon drawn from the item's
 * enabled flag, and a delete icon. Neither icon changes the data here. The checkbox reports its
 * row position through OnSelectListener and the delete icon through OnRemoveListener, each only
 * when that listener is set. LayerMngWindow flips the flag and refreshes on select, and it
 * forwards removals to its own user listener without touching the list.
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

public class LayerUserAdapter extends BaseAdapter {
    class ViewHolder {
        TextView _name;
        ImageView _check;
        ImageView _del;
    }
    private Context context;
    /**
     * Kept by reference, not copied, so flag changes made by the owner appear after
     * notifyDataSetChanged.
     */
    private ArrayList<LayerUserItem> lrys;

    private OnSelectListener mOnSelectListener;
    private OnRemoveListener mOnRemoveListener;

    public void setOnSelectListener(OnSelectListener listener) {
        this.mOnSelectListener = listener;
    }

    /**
     * Registers the delete callback; while none is set, delete taps do nothing.
     */
    public void setOnReomoveListener(OnRemoveListener listener) {
        this.mOnRemoveListener = listener;
    }

    public LayerUserAdapter(Context vcontext, ArrayList<LayerUserItem> vlrys) {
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
        // Ids are just positions, so they shift when rows are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The holder is built only for newly inflated rows. layout_item_for_user_lry must contain
        // the delete icon id as well as the name and checkbox ids.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_for_user_lry, null);
            holder = new ViewHolder();
            holder._name = convertView.findViewById(R.id.id_layer_name);
            holder._check = convertView.findViewById(R.id.id_layer_enable);
            holder._del = convertView.findViewById(R.id.id_layer_del);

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

        // Rebound on every getView because a recycled row may now show another position; the
        // captured final position is the one reported.
        holder._check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSelectListener != null) {
                    mOnSelectListener.Select(position);
                }
            }
        });

        /**
         * 删除
         */
        holder._del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the checkbox, this is rebound on each bind, so a recycled row reports the
                // position it currently shows.
                if(mOnRemoveListener != null) {
                    mOnRemoveListener.Remove(position);
                }
            }
        });

        return convertView;
    }

    public interface OnSelectListener{
        public void Select(int position);
    }

    public interface OnRemoveListener {
        public void Remove(int position);
    }
}
