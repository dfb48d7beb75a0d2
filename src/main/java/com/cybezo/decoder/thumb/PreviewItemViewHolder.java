/*
 * A thumbnail cell that finds its image and progress views by id and forwards taps to an optional
 * listener.
 */
package com.cybezo.decoder.thumb;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.hqu.R;

/**
 * A thumbnail cell of a preview grid; a tap reaches the listener with the cell's position.
 */
public class PreviewItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbView;
    public final View progressView;

    public PreviewItemViewHolder(View itemView, final OnItemClickListener itemClickListener) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.preview_thumb);
        progressView = itemView.findViewById(R.id.preview_thumb_progress);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the tap happens, so it stays right after items
                    // move; it may be RecyclerView.NO_POSITION (-1) while the adapter is updating.
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Receives the adapter position of the tapped cell.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
