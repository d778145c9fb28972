/*
 * Feeds a RecyclerView grid of photo thumbnails in which an item of type 0 serves as an add-photo
 * tile. Each bind picks either a bundled icon or a Glide image load by item type. It then wires
 * the tap and long-press handlers to the two listener interfaces, passing the bound position. The
 * adapter reads the caller's list directly, so the caller changes it and notifies the adapter; the
 * long-press listener is optional and set after construction.
 */
package com.fendelor.fmapgstdt.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fendelor.fmapgstdt.MainApplication;
import com.fendelor.fmapgstdt.R;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.AttachViewHolder> {
    /**
     * Shared with the caller, not copied; the item count and every click decision read its current
     * contents.
     */
    private ArrayList<MediaItem> list;
    private Context mContext;
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public interface OnLongClickListener {
        void delPhoto(int position);
    }

    public interface OnClickListener {
        void lookPhoto(int position);

        void takePhoto();
    }

    public MediaAdapter(ArrayList<MediaItem> list, Context mContext, OnClickListener onClickListener) {
        this.list = list;
        this.mContext = mContext;
        this.onClickListener = onClickListener;
    }

    @Override
    public AttachViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化展示的view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_photo_item, parent, false);
        // 实例化viewholder
        return new AttachViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AttachViewHolder holder, final int pos) {
        // Type 0 shows the add-photo icon centred without cropping; any other type loads its path,
        // passed through MainApplication.rewriteUrl, cropped to fill the cell.
        if (list.get(pos).type == 0) {
            holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.iv_pic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_baseline_add_a_photo_24));
        } else {
            holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(MainApplication.rewriteUrl(list.get(pos).path)).into(holder.iv_pic);
        }
        holder.iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    // Only a type-0 item in the final slot starts a capture; a type-0 item
                    // elsewhere, or any photo, opens the viewer. For example, with three items a
                    // tap at index 2 of type 0 calls takePhoto, while a tap at index 1 calls
                    // lookPhoto(1).
                    if (pos == list.size() - 1 && list.get(pos).getType() == 0) {
                        onClickListener.takePhoto();
                    } else {
                        onClickListener.lookPhoto(pos);
                    }
                }
            }
        });

        holder.iv_pic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener != null) {
                    // The final slot never reports a deletion, whatever its type, so with an add
                    // tile at the end only the photos before it can be removed; returning false
                    // there leaves the press unconsumed.
                    if (pos != list.size() - 1) {
                        onLongClickListener.delPhoto(pos);
                        // Consumed, so the click handler does not also run when the finger lifts.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class AttachViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_pic;

        public AttachViewHolder(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.id_item_img);
        }
    }
}
