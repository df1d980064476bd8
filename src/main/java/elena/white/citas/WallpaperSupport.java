/*
 * Reports setting a wallpaper as disabled when the system says wallpapers are unsupported or, from
 * N on, not allowed; before M it always reports them enabled.
 */
package elena.white.citas;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether this device lets the app set a wallpaper.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    public static boolean isWallpaperDisabled() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
    }
}
