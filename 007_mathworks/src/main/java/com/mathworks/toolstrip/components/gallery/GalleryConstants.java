package com.mathworks.toolstrip.components.gallery;

/**
 * Spacing of gallery buttons, in pixels.
 */
public final class GalleryConstants {
    public static final int HGAP = 2;
    public static final int VGAP = 2;
    public static final int HMARGIN = 4;
    public static final int VMARGIN = 3;
    public static final int INDICATOR_THICKNESS = 2;

    private GalleryConstants() {
    }
}
