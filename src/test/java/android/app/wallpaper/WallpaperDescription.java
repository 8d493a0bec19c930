// Host gap, not part of the app: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36
// class in a method signature, so at SDK 35 WallpaperManager can't load without it. Empty on
// purpose: nothing at SDK 35 uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
