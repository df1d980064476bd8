package elena.white.citas;

import android.app.Activity;
import android.content.Intent;

/**
 * How the screens set a wallpaper: through the "set as" chooser, with no fallback of the app's own.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    public static boolean isSetAsChooserPreferred() {
        return true;
    }

    public static boolean hasWallpaperFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
