/*
 * RecyclerView adapter for the album grid: it loads each AlbumItem's file into an image view and
 * switches cells between a normal mode with a share button and an edit mode with selection marks.
 * Click listeners are attached once per view holder; in edit mode a tap toggles the item's
 * selected flag, otherwise it reports the file to the ItemActionListener. The item list is the
 * caller's own list, held by reference, and selection state lives on its items.
 */
package com.zb.kiddoodle.view.album;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zb.kiddoodle.R;

import java.io.File;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    public interface EditModeListener {
        void onEditModeEntered();
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public View selectView;
        public View shareView;

        public PictureViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            selectView = view.findViewById(R.id.select);
            shareView = view.findViewById(R.id.share);
        }
    }

    public interface ItemActionListener {
        void onItemShared(final File file);

        void onItemClicked(File file);
    }

    private List<AlbumItem> items;
    private ItemActionListener listener;
    private EditModeListener editModeListener;
    private boolean editMode = false;

    public AlbumAdapter(List<AlbumItem> items) {
        this.items = items;
    }

    /**
     * Listeners look up the item by the holder's current adapter position at click time, so they
     * stay correct after the holder is rebound to another item.
     */
    public PictureViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_picture, parent, false);
        final PictureViewHolder holder = new PictureViewHolder(itemView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (editMode) {
                    // The mark's visibility decides the toggle, and the item's flag is set to
                    // match it.
                    if (holder.selectView.getVisibility() == View.VISIBLE) {
                        holder.selectView.setVisibility(View.GONE);
                        items.get(holder.getAdapterPosition()).selected = false;
                    } else {
                        holder.selectView.setVisibility(View.VISIBLE);
                        items.get(holder.getAdapterPosition()).selected = true;
                    }
                } else if (listener != null) {
                    listener.onItemClicked(items.get(holder.getAdapterPosition()).file);
                }
            }
        });
        holder.shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemShared(items.get(holder.getAdapterPosition()).file);
                }
            }
        });
        return holder;
    }

    public void bindHolder(PictureViewHolder holder, int position) {
        // A File's string form is its path, so this builds a file URI for the image loader.
        holder.image.setImageURI("file://" + items.get(position).file);
        if (editMode) {
            holder.selectView.setVisibility(items.get(position).selected ? View.VISIBLE : View.GONE);
            holder.shareView.setVisibility(View.GONE);
        } else {
            holder.selectView.setVisibility(View.GONE);
            holder.shareView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setEditModeListener(EditModeListener listener) {
        this.editModeListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does nothing outside edit mode; with needNotify false the cells keep their edit-mode look
     * until they are rebound.
     */
    public void exitEditMode(boolean needNotify) {
        if (editMode) {
            editMode = false;
            if (needNotify) {
                notifyDataSetChanged();
            }
        }
    }

    public void enterEditMode() {
        if (!editMode) {
            // Set before the listener call, so a listener that calls enterEditMode again returns
            // at once instead of looping.
            editMode = true;

            for (AlbumItem albumItem : items) {
                albumItem.selected = false; // Reset before entering edit mode
            }
            notifyDataSetChanged();

            if (editModeListener != null) {
                editModeListener.onEditModeEntered();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so the cast holds.
        bindHolder((PictureViewHolder) holder, position);
    }
}
