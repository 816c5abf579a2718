package android.app.wallpaper;

/** An SDK 36 type that Robolectric 4.18.1's wallpaper shadow names; SDK 35 lacks it. */
public final class WallpaperDescription {
}
