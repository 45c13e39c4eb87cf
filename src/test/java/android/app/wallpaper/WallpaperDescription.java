package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in a method
 * signature, so WallpaperManager can't load on SDK 35 without the type being there.
 */
public final class WallpaperDescription {
}
