/*
 * Keeps one process-wide, static catalogue of video backgrounds and the current choice.
 * loadBackgrounds rebuilds the list from the fixed resource table and resets the enabled flag and
 * the selected bitmap. selectBackground then marks one entry by its list index and copies that
 * entry's bitmap into selectedBitmap, and the getters expose this shared state. Call
 * loadBackgrounds first, because selection only walks entries already in the list.
 */
package app.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import androidx.core.content.res.ResourcesCompat;

import api.model.VideoBackground;

import com.mideto.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import media.resources.R;

public class BackgroundManager {

    private static boolean backgroundEnabled = false;
    private static final List<VideoBackground> backgrounds = new ArrayList<>();
    /**
     * Table order sets list order. 0 yields the NO entry, ic_blur yields the BLUR entry, and each
     * other id yields an IMAGE entry. So 0 is none, 1 is blur and 2 onward are images, as long as
     * every image drawable loads.
     */
    private static final int[] backgroundResIds = {
            0,
            R.drawable.ic_blur,
            R.drawable.background,
            R.drawable.background2,
            R.drawable.background3,
            R.drawable.background4,
    };
    private static Bitmap selectedBitmap = null;

    public static Bitmap getSelectedBitmap() {
        return selectedBitmap;
    }

    public static List<VideoBackground> getBackgrounds() {
        return backgrounds;
    }

    public static String getResourceUri(int resourceId) {
        Resources resources = AppContextHolder.getContext().getResources();
        return Uri.parse("android.resource://" + resources.getResourcePackageName(resourceId) + '/' + resources.getResourceTypeName(resourceId) + '/' + resources.getResourceEntryName(resourceId)).toString();
    }

    public static boolean isBackgroundEnabled() {
        return backgroundEnabled;
    }

    public static void loadBackgrounds(Context context) {
        backgroundEnabled = false;
        selectedBitmap = null;
        backgrounds.clear();

        for (int i = 0; i < backgroundResIds.length; ++i) {
            int backgroundResId = backgroundResIds[i];
            if (backgroundResId == 0) {
                backgrounds.add(new VideoBackground(null, VideoBackground.BackgroundType.NO, null, true));
                continue;
            }

            if (backgroundResId == R.drawable.ic_blur) {
                backgrounds.add(new VideoBackground(getResourceUri(backgroundResId), VideoBackground.BackgroundType.BLUR, null, false));
            } else {
                String imageSrc = getResourceUri(backgroundResId);
                // The cast assumes the resource is a BitmapDrawable. A null drawable is skipped,
                // which shifts every later index down by one.
                BitmapDrawable drawable = (BitmapDrawable) ResourcesCompat.getDrawable(context.getResources(), backgroundResId, context.getTheme());
                if (drawable != null) {
                    backgrounds.add(new VideoBackground(imageSrc, VideoBackground.BackgroundType.IMAGE, drawable.getBitmap(), false));
                }
            }
        }
    }

    /**
     * index is a position in backgrounds. An out-of-range index deselects every entry but leaves
     * backgroundEnabled and selectedBitmap as they were. NO disables and BLUR or IMAGE enables. As
     * loadBackgrounds builds them, NO and BLUR carry a null bitmap.
     */
    public static void selectBackground(int index) {
        for (int i = 0; i < backgrounds.size(); ++i) {
            VideoBackground background = backgrounds.get(i);

            if (index == i) {
                background.setSelected(true);
                if (background.getBackgroundType() == VideoBackground.BackgroundType.NO) {
                    backgroundEnabled = false;
                } else if (background.getBackgroundType() == VideoBackground.BackgroundType.BLUR) {
                    backgroundEnabled = true;
                } else {
                    backgroundEnabled = true;
                }
                selectedBitmap = background.getBackgroundBitmap();
            } else {
                background.setSelected(false);
            }
        }
    }

}
