package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric's WallpaperManager shadow names this Android 16 class, which
 * the SDK 35 runtime lacks; without it WallpaperManager fails to load.
 */
public final class WallpaperDescription {
}
