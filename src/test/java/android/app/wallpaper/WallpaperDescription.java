package android.app.wallpaper;

/**
 * Test helper: Robolectric 4.18.1's wallpaper shadow names this SDK 36 type, which the SDK 35
 * runtime lacks; without it WallpaperManager can't load under Robolectric.
 */
public final class WallpaperDescription {
}
