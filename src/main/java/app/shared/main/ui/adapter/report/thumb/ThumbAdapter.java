/*
 * Keeps the report's screenshot items in a public list and shows each one as a square,
 * centre-cropped image. An item that carries a bitmap shows it directly; any other item is loaded
 * from its path with Glide. addItem appends an item and reports one insertion. updateThumb drops
 * the cached bitmap for a path, removes the items whose file is gone, and then redraws every row.
 */
package app.shared.main.ui.adapter.report.thumb;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import sdk.core.app.ui.view.thumb.ThumbItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of the screenshots taken for a report, one square image per item.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {
    public final List<ThumbItem> items = new ArrayList<>();

    public ThumbAdapter() {
    }

    public List<ThumbItem> getItems() {
        return items;
    }

    public void addItem(ThumbItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Called when the file at path was removed or changed: a missing file drops its item, an
     * existing one is reloaded.
     */
    public void updateThumb(String path) {
        // A null path matches no item, because equals(null) is false, so the call then only
        // refreshes the rows.
        boolean exists = path != null && new File(path).exists();
        Iterator<ThumbItem> it = items.iterator();
        while (it.hasNext()) {
            ThumbItem item = it.next();
            if (item.path != null && item.path.equals(path)) {
                // With the bitmap cleared, onBindViewHolder reloads the file through Glide instead
                // of showing the old image.
                item.bitmap = null;
                if (!exists) {
                    // Removal goes through the iterator so the loop can go on. Every item with
                    // this path is handled, duplicates included.
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // Example: a parent 1080 px wide gives 270 px squares. Before layout the width is 0, so
        // the size falls back to WRAP_CONTENT.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setPadding(2, 2, 2, 2);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ThumbItem item = items.get(position);
        if (item.bitmap != null) {
            holder.image.setImageBitmap(item.bitmap);
        } else {
            Glide.with(holder.image).load(item.path).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
