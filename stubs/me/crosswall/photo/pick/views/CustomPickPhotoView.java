package me.crosswall.photo.pick.views;

// Small working replacement for the photo picker library (not served): a grid of the pictures on
// the device's shared storage, newest first. The activity that holds it gets the taps when it is a
// ThumbPhotoAdapter.IItemsListener.

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import me.crosswall.photo.pick.adapter.ThumbPhotoAdapter;
import me.crosswall.photo.pick.model.NativeSettings;
import me.crosswall.photo.pick.model.Photo;

public class CustomPickPhotoView extends RecyclerView {

    public enum TYPE {GALLERY_WITH_IMAGES}

    public interface IProgressSetter {
        void startProgressBar();

        void stopProgressBar();
    }

    private IProgressSetter progressSetter;
    private NativeSettings nativeSettings;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    public void setNativeSettings(NativeSettings nativeSettings) {
        this.nativeSettings = nativeSettings;
    }

    /**
     * Lists the pictures and shows them in spanCount columns (spanCountTablet on a tablet), each
     * cell padded by paddingPx. This replacement supports single pick only; the arguments it does
     * not use are kept so callers set up the grid as they would the library's.
     */
    public void setup(TYPE type, ArrayList<Integer> resources, int resourcesStart, int spanCount, int pickMode,
                      int maxPickSize, boolean showGallery, int selectedColor, int unselectedColor,
                      int nativeInterval, int spanCountTablet, int paddingPx) {
        if (progressSetter != null)
            progressSetter.startProgressBar();
        List<File> files = listPictures(Environment.getExternalStorageDirectory(), new ArrayList<File>());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<Photo> photos = new ArrayList<>();
        for (File file : files)
            photos.add(new Photo(file.getAbsolutePath()));
        int columns = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? spanCountTablet : spanCount;
        int cellSize = getResources().getDisplayMetrics().widthPixels / columns;
        ThumbPhotoAdapter.IItemsListener listener = getContext() instanceof ThumbPhotoAdapter.IItemsListener
                ? (ThumbPhotoAdapter.IItemsListener) getContext() : null;
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        setAdapter(new ThumbPhotoAdapter(photos, listener, cellSize, paddingPx));
        if (progressSetter != null)
            progressSetter.stopProgressBar();
        if (listener != null)
            listener.dataReady();
    }

    private static List<File> listPictures(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null)
            return found;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory() && !name.startsWith("."))
                listPictures(file, found);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp"))
                found.add(file);
        }
        return found;
    }
}
