/*
 * Shows the caller's media items as a read-only grid of cropped thumbnails, with no add-photo
 * tile. Every bind loads the item's path, passed through MainApplication.rewriteUrl, with Glide,
 * showing a loading drawable until the image arrives.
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

public class MediaNoAddAdapter extends RecyclerView.Adapter<MediaNoAddAdapter.AttachViewHolder> {
    /**
     * Held by reference, so the item count follows the caller's list; the caller must notify the
     * adapter after changing it.
     */
    private ArrayList<MediaItem> list;
    private Context mContext;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        void lookPhoto(int position);

        void takePhoto();
    }

    public MediaNoAddAdapter(ArrayList<MediaItem> list, Context mContext, OnClickListener onClickListener) {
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
    public void onBindViewHolder(AttachViewHolder holder, int i) {
        holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A recycled holder gets a new request into the same ImageView, which replaces the earlier
        // one, and the placeholder covers the cell until the new image is ready.
        Glide.with(mContext).load(MainApplication.rewriteUrl(list.get(i).path)).
                placeholder(R.drawable.ic_loading).
                into(holder.iv_pic);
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
