/*
 * Each photo gets a square, padded, centre-cropped ImageView filled from its file by Glide. A tap
 * calls only itemSingleClicked, and no other IItemsListener method is called from this adapter.
 */
package me.crosswall.photo.pick.adapter;

// Small working replacement for the photo picker library (not served): the grid's adapter. Each
// cell shows a picture's thumbnail (loaded by Glide); in single-pick mode a tap hands the Photo to
// the listener's itemSingleClicked.

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import me.crosswall.photo.pick.model.Photo;

public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.ThumbHolder> {

    public interface IItemsListener {
        void itemSelected(Object item);

        void itemDeselected(Object item);

        void itemMaxReached(Object item);

        void itemNumOverflow(Object item);

        void itemClick(Object item);

        void itemSingleClicked(Object item);

        void allSelectedFromGallery();

        void allSelectedFromResources();

        void allSelected();

        void dataReady();
    }

    private final List<Photo> photos;
    private final IItemsListener listener;
    private final int cellSize;
    private final int padding;

    public ThumbPhotoAdapter(List<Photo> photos, IItemsListener listener, int cellSize, int padding) {
        this.photos = photos;
        this.listener = listener;
        this.cellSize = cellSize;
        this.padding = padding;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
        image.setPadding(padding, padding, padding, padding);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbHolder(image);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        final Photo photo = photos.get(position);
        Glide.with(holder.itemView.getContext()).load(new File(photo.getPath())).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.itemSingleClicked(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public ThumbHolder(View itemView) {
            super(itemView);
        }
    }
}
