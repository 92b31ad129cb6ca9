/*
 * Paints Motif-style widget decorations with AWT Graphics: labels, bevelled buttons and toolbar
 * buttons, checkboxes, radio buttons, scrollbar tracks, thumbs and arrow buttons, slider thumbs
 * and tracks, and popup and combo controls, plus lookups that map small integer ids to fonts and
 * colors. The colors are static; FACE and HILITE are settled once by the static initializer from
 * the current Swing look and feel. Most painters translate the Graphics to the target origin, draw
 * at fixed pixel offsets, and translate back so the caller's origin is unchanged. Button images
 * get pressed and disabled variants through a three-slot cache that the caller holds and passes
 * back. Radio-button images are built lazily from palette maps and outline tables, and several
 * state slots share one image.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Motif variant of PlatformDecorations; it is passed as the image observer to drawImage and as the
 * component to MediaTracker, and it calls createImage on itself.
 */
class MotifDecorations extends PlatformDecorations {
    /**
     * Arrow directions for drawScrollArrowButton; only DIR_UP is compared there, so the other
     * three all take the same branch.
     */
    private final static int DIR_UP = 0;
    private final static int DIR_LEFT = 1;
    private final static int DIR_DOWN = 2;
    private final static int DIR_RIGHT = 3;

    /**
     * Never left at SystemColor.control: the static initializer below always replaces it.
     */
    private static Color FACE = SystemColor.control;
    /**
     * Fill for pressed or checked states; newRBMap also compares against its RGB to tell the
     * pressed palette apart.
     */
    private final static Color FACE_HILITED = new Color(159, 159, 159);

    private final static Color TEXT = new Color(0, 0, 0);
    private final static Color TEXT_DISABLED = new Color(127, 127, 127);
    private final static Color LT_HILITE = new Color(255, 255, 255);
    /**
     * Both FACE values the initializer can pick have every channel above 200, so this always ends
     * up white.
     */
    private static Color HILITE = new Color(223, 223, 223);
    private final static Color SHADOW = new Color(111, 111, 111);
    private final static Color DK_SHADOW = new Color(0, 0, 0);
    /**
     * Used for the radio-button dot, its check pixels and its mixed-state bar.
     */
    private final static Color SELECTION = new Color(172, 90, 123);

    private final static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

    static {
        // Uses the beige face only when the JGoodies Plastic3D look and feel is installed, and
        // light gray otherwise; this runs once, when the class loads.
        FACE = UIManager.getLookAndFeel().getClass().getName().equals("com.jgoodies.looks.plastic.Plastic3DLookAndFeel") ?
               new Color(236,233,216) : new Color(220, 220, 220); // #DCDCDC

        // A light face would make a gray highlight hard to see, so the highlight becomes pure
        // white.
        if (FACE.getRed() > 200 && FACE.getGreen() > 200 && FACE.getBlue() > 200)
            HILITE = Color.white;
    }

    //
    // Core Variables
    //

    private int fChecksize = 13;

    //
    // Core
    //
    @Override
    Font getFont(int fontId) {
        // Only id 0 is known; any other id returns null, so callers must handle a missing font.
        Font font = null;

        switch (fontId) {
        case 0:
            font = DEFAULT_FONT;
            break;
        }
        return font;
    }

    @Override
    Color getColor(int colorId) {
        Color color = null;
        
        // Ids 0 to 19 map to fixed colors, the static palette, or system caption colors; any other
        // id returns null. The slider and combo painters use 6 (FACE), 7 (LT_HILITE), 8 (HILITE),
        // 9 (SHADOW) and 10 (DK_SHADOW).
        switch (colorId) {
        case 0:
            color = Color.white;
            break;
        case 1:
            color = FACE;
            break;
        case 2:
            color = Color.white;
            break;
        case 3:
            color = Color.gray;
            break;
        case 4:
            color = Color.black;
            break;
        case 5:
            color = Color.white;
            break;
        case 6:
            color = FACE;
            break;
        case 7:
            color = LT_HILITE;
            break;
        case 8:
            color = HILITE;
            break;
        case 9:
            color = SHADOW;
            break;
        case 10:
            color = DK_SHADOW;
            break;
        case 11:
            color = Color.black;
            break;
        case 12:
            color = Color.black;
            break;
        case 13:
            color = Color.white;
            break;
        case 14:
            color = Color.black;
            break;
        case 15:
            color = SystemColor.textInactiveText;
            break;
        case 16:
            color = SystemColor.activeCaption;
            break;
        case 17:
            color = SystemColor.activeCaptionText;
            break;
        case 18:
            color = SystemColor.inactiveCaption;
            break;
        case 19:
            color = SystemColor.inactiveCaptionText;
            break;
        }
        return color;
    }

    //
    // Core :: Labels
    //
    @Override
    void drawLabel(final Graphics g, final String text, final int x, final int y, final boolean hasFocus,
            final boolean enabled) {
        // A null label draws nothing and leaves the Graphics color unchanged.
        if (text == null)
            return;

        if (enabled) {
            g.setColor(TEXT);
            g.drawString(text, x, y);

        } else {
            // Disabled text looks engraved: a light copy one pixel down and right, then the gray
            // text drawn over it at the real position.
            g.setColor(LT_HILITE);
            g.drawString(text, x + 1, y + 1);

            g.setColor(TEXT_DISABLED);
            g.drawString(text, x, y);
        }
    }

    //
    // Core :: Buttons
    //
    @Override
    void drawButtonLabel(final Graphics g, final String text, final int x, final int y, final boolean hasFocus,
            final boolean enabled) {
        // Button text uses the same enabled and disabled rendering as plain labels.
        drawLabel(g, text, x, y, hasFocus, enabled);
    }

    @Override
    void drawButtonBevel(final Graphics g, final Rectangle r, final boolean enabled, final boolean hasFocus,
            final boolean isDefault) {
        // The bevel is drawn in coordinates local to r and undone at the end, so r.x and r.y never
        // appear in the drawing calls.
        g.translate(r.x, r.y);
        // Enabled or focused buttons get the pressed look: a shadow outline with highlight lines
        // inside its bottom and right edges and a FACE_HILITED fill. For a 20x10 rect the outline
        // covers 0..19 by 0..9, the inner lines sit on row 8 and column 18, and the fill covers x
        // 1..17 and y 1..7.
        if (enabled || hasFocus) {
            g.setColor(SHADOW);
            g.drawRect(0, 0, r.width - 1, r.height - 1);
            g.setColor(HILITE);
            g.drawLine(1, r.height - 2, r.width - 2, r.height - 2);
            g.drawLine(r.width - 2, r.height - 3, r.width - 2, 1);
            g.setColor(FACE_HILITED);
            g.fillRect(1, 1, r.width - 3, r.height - 3);
        } else {
            // Otherwise the bevel is raised: highlight on the left and top, a black outer and a
            // shadow inner line on the right and bottom, and a FACE fill.
            g.setColor(HILITE);
            g.drawLine(0, r.height - 2, 0, 0);
            g.drawLine(1, 0, r.width - 2, 0);
            g.setColor(DK_SHADOW);
            g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
            g.drawLine(r.width - 2, r.height - 1, 0, r.height - 1);
            g.setColor(SHADOW);
            g.drawLine(1, r.height - 2, r.width - 2, r.height - 2);
            g.drawLine(r.width - 2, r.height - 3, r.width - 2, 1);
            g.setColor(FACE);
            g.fillRect(1, 1, r.width - 3, r.height - 3);
        }
        g.translate(-r.x, -r.y);
    }

    @Override
    void drawTBButtonBevel(final Graphics g, final Rectangle r, final boolean enabled, final boolean hasFocus,
            final boolean isDefault) {
        // Toolbar buttons share the ordinary button bevel exactly.
        drawButtonBevel(g, r, enabled, hasFocus, isDefault);
    }

    //
    // Core :: Buttons :: Images
    //
    private final static int RB_EMPTY = 0;
    /**
     * These six constants index fRBImages, in the order empty, empty highlighted, empty disabled,
     * checked, checked highlighted and checked disabled.
     */
    private final static int RB_EMPTY_HILITE = 1;
    private final static int RB_EMPTY_DISABLED = 2;
    private final static int RB_CHECKED = 3;
    private final static int RB_CHECKED_HILITE = 4;
    private final static int RB_CHECKED_DISABLED = 5;
    /**
     * Each byte is a palette index into the map built by newRBMap; this table goes with the 12x12
     * empty radio images, and RB_OUTLINE2 with the 13x13 checked image.
     */
    private final static byte[] RB_OUTLINE = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 5, 5, 5, 5, 1, 1, 0, 0, 0,
            1, 5, 5, 5, 5, 5, 5, 5, 5, 2, 0, 0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 1,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0,
            1, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0, 0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0, 0, 0, 2, 2, 5, 5, 5, 5, 3, 3, 0, 0, 0,
            0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 0, };
    private final static byte[] RB_OUTLINE2 = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 5, 5, 5, 5, 1, 1, 0,
            0, 0, 0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 1, 0, 0, 0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0, 1, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 3, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 1, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0, 0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0,
            0, 0, 5, 5, 5, 5, 5, 5, 5, 5, 3, 0, 0, 0, 0, 3, 3, 5, 5, 5, 5, 3, 3, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3, 0, 0,
            0, 0, 0, };
    /**
     * Null until the first buildRBImages call, then filled once and reused for every radio button
     * this instance paints.
     */
    private MWImageResource[] fRBImages;

    // Builds the 6-entry palette for the radiobutton outline bytes:
    // entry 0 is transparent, 1 the upper-left edge, 2 the middle edge,
    // 3 the lower-right edge and 5 the fill color.
    private int[] newRBMap(int color) {
        // Index 4 is never assigned and stays 0, the same transparent value as index 0.
        int[] map = new int[6];

        map[0] = 0;
        // Passing FACE_HILITED's RGB swaps the edge colors, with shadow at the upper left and
        // highlight at the lower right, so the circle looks pressed in. Neither FACE value equals
        // FACE_HILITED, so the empty map always takes the raised branch.
        if (color == FACE_HILITED.getRGB()) {
            map[1] = SHADOW.getRGB() | 0xFF000000;
            map[2] = FACE_HILITED.getRGB() | 0xFF000000;
            map[3] = HILITE.getRGB() | 0xFF000000;
        } else {
            map[1] = HILITE.getRGB() | 0xFF000000;
            map[2] = FACE_HILITED.getRGB() | 0xFF000000;
            map[3] = SHADOW.getRGB() | 0xFF000000;
        }
        // The OR forces full alpha on every palette entry, including a raw int that arrives
        // without an alpha byte.
        map[5] = color | 0xFF000000;

        return map;
    }

    // Specialty method for just the Motif checked radiobutton
    private void addRBCheck(int[] intArray, int color) {
        // The check pixels are written straight into the finished pixel array on a 13-pixel row
        // stride, matching the 13x13 checked image. Row 3, column 5 is index 13*3+5 = 44. The
        // block covers rows 3 to 8 and is widest, columns 3 to 8, on rows 5 and 6.
        color = color | 0xFF000000;

        intArray[13 * 3 + 6] = intArray[13 * 3 + 5] = color;
        intArray[13 * 4 + 7] = intArray[13 * 4 + 6] = intArray[13 * 4 + 5] = intArray[13 * 4 + 4] = color;
        intArray[13 * 5 + 8] = intArray[13 * 5 + 7] = intArray[13 * 5 + 6] = intArray[13 * 5 + 5] = intArray[13 * 5 + 4] = intArray[13 * 5 + 3] = color;
        intArray[13 * 6 + 8] = intArray[13 * 6 + 7] = intArray[13 * 6 + 6] = intArray[13 * 6 + 5] = intArray[13 * 6 + 4] = intArray[13 * 6 + 3] = color;
        intArray[13 * 7 + 7] = intArray[13 * 7 + 6] = intArray[13 * 7 + 5] = intArray[13 * 7 + 4] = color;
        intArray[13 * 8 + 6] = intArray[13 * 8 + 5] = color;
    }

    //
    // Core :: buildRBImages
    //
    private void buildRBImages() {
        // Built only on the first call; after that the array is non-null and is reused.
        if (fRBImages == null) {
            fRBImages = new MWImageResource[6];

            //
            // Build MWImageResource for empty radiobutton
            //
            int[] intArray = null;
            // The palette is built first, and newRBInts turns it with the outline bytes into the
            // pixel array for a 12x12 image.
            intArray = newRBMap(FACE.getRGB());
            intArray = newRBInts(RB_OUTLINE, intArray);
            fRBImages[RB_EMPTY] = new MWImageResource(12, 12, intArray);

            //
            // Build MWImageResource for clicked radiobutton
            //
            int[] hiliteMap = newRBMap(FACE_HILITED.getRGB());
            // The pressed palette is kept in its own variable so the checked image below can reuse
            // it.
            intArray = newRBInts(RB_OUTLINE, hiliteMap);
            fRBImages[RB_EMPTY_HILITE] = new MWImageResource(12, 12, intArray);

            //
            // Get clicked image for disabled
            //
            fRBImages[RB_EMPTY_DISABLED] = fRBImages[RB_EMPTY_HILITE];

            //
            // Build MWImageResource for checked radiobutton
            //
            intArray = newRBInts(RB_OUTLINE2, hiliteMap);
            // The check must go into the pixel array before the array is handed to the
            // MWImageResource constructor; the checked image uses the pressed palette, so a
            // selected button always looks sunken.
            addRBCheck(intArray, SELECTION.getRGB());
            // Only three distinct images exist: the highlighted and disabled checked slots reuse
            // this one, just as the disabled empty slot reuses the highlighted one.
            fRBImages[RB_CHECKED] = new MWImageResource(13, 13, intArray);

            //
            // Get checked image for clicked
            //
            fRBImages[RB_CHECKED_HILITE] = fRBImages[RB_CHECKED];

            //
            // Get checked image for disabled
            //
            fRBImages[RB_CHECKED_DISABLED] = fRBImages[RB_CHECKED_HILITE];
        }
    }

    //
    // Core :: Buttons :: Images
    //
    @Override
    MWImageResource[] drawButtonImage(final MWImageResource[] cache, final Graphics g, final MWImageResource image,
            final int x, final int y, final boolean pressed, final boolean enabled) {
        // Cache layout: slot 0 holds the pressed image, and slots 1 and 2 hold the light and
        // shadow halves of the disabled image. The possibly new array is returned, so the caller
        // must keep it and pass it back on the next call, or the filtered images are rebuilt each
        // time.
        MWImageResource[] tCache = cache;

        // A null image draws nothing and returns the cache as given, which may itself be null.
        if (image == null) {
            // Do nothing with a null image
            return tCache;
        }

        // Only slot 0 is built for a pressed image.
        if (pressed) {
            // Motif draws the highlighted image when pressed
            tCache = buildCache(image, tCache, 0);
            g.drawImage(tCache[0].getImage(), x, y, this);
        } else if (enabled) {
            // Enabled, unpressed images are drawn as they are, with no cache use.
            g.drawImage(image.getImage(), x, y, this);
        } else {
            // Disabled images use the same engraving as disabled labels: the LT_HILITE-filtered
            // copy one pixel down and right, then the SHADOW-filtered copy on top at the real
            // position.
            tCache = buildCache(image, tCache, 1);
            g.drawImage(tCache[1].getImage(), x + 1, y + 1, this);
            g.drawImage(tCache[2].getImage(), x, y, this);
        }
        return tCache;
    }

    @Override
    Image[] drawButtonImage(final Image[] cache, final Graphics g, final Image image, final int x, final int y,
            final boolean pressed, final boolean enabled) {
        // Same cache contract and drawing order as the MWImageResource overload, but for plain AWT
        // images.
        Image[] tCache = cache;

        if (image == null) {
            return tCache;
        }
        if (pressed) {
            // Motif draws the highlighted image when pressed
            tCache = buildCache(image, tCache, 0);
            g.drawImage(tCache[0], x, y, this);
        } else if (enabled) {
            g.drawImage(image, x, y, this);
        } else {
            tCache = buildCache(image, tCache, 1);
            g.drawImage(tCache[1], x + 1, y + 1, this);
            g.drawImage(tCache[2], x, y, this);
        }
        return tCache;
    }

    /**
     * A null cache is replaced by a new three-slot array. A slot is filtered only when it is
     * empty, and requesting slot 1 fills both 1 and 2 together, so a cached disabled image is
     * never rebuilt.
     */
    private MWImageResource[] buildCache(final MWImageResource image, final MWImageResource[] cache, final int which) {
        MWImageResource[] tCache = cache;

        if (tCache == null)
            tCache = new MWImageResource[3];

        if (tCache[which] == null) {
            if (which == 1) {
                ImageFilter filter = new HiliteFilter(LT_HILITE);
                FilteredImageSource src = new FilteredImageSource(image.getImage().getSource(), filter);

                // Each variant is named after the source resource plus its slot number, for
                // example "arrow1" and "arrow2" for a resource named "arrow".
                tCache[1] = new MWImageResource(image.getResourceName() + "1", src);

                filter = new HiliteFilter(SHADOW);
                src = new FilteredImageSource(image.getImage().getSource(), filter);

                tCache[2] = new MWImageResource(image.getResourceName() + "2", src);
            } else {
                ImageFilter filter = new HiliteFilter(0);
                FilteredImageSource src = new FilteredImageSource(image.getImage().getSource(), filter);

                tCache[0] = new MWImageResource(image.getResourceName() + "0", src);
            }
        }
        return tCache;
    }

    /**
     * Plain-image counterpart of the cache builder; only which values 0 and 1 fill anything, and
     * those are the only values the callers pass.
     */
    private Image[] buildCache(final Image image, final Image[] cache, final int which) {
        Image[] tCache = cache;

        if (tCache == null)
            tCache = new Image[3];

        if (tCache[which] == null) {
            switch (which) {
            case 0: // Draw highlighted
                // createImage on a filtered source produces the image asynchronously; waiting for
                // it to load means the first drawImage draws the complete image instead of part of
                // it.
                tCache[0] = createImage(new FilteredImageSource(image.getSource(), new HiliteFilter(0)));
                waitForImage(tCache[0]);
                break;
            case 1: // Draw disabled
                tCache[1] = createImage(new FilteredImageSource(image.getSource(), new HiliteFilter(LT_HILITE)));
                waitForImage(tCache[1]);

                tCache[2] = createImage(new FilteredImageSource(image.getSource(), new HiliteFilter(SHADOW)));
                waitForImage(tCache[2]);
                break;
            }
        }
        return tCache;
    }

    @Override
    void drawButtonImage(final Graphics g, final Image image, final int x, final int y, final boolean pressed,
            final boolean enabled) {
        // With a null cache, every pressed or disabled draw filters, creates and waits for new
        // images, and they are discarded after use.
        drawButtonImage(null, g, image, x, y, pressed, enabled);
    }

    /**
     * Blocks the calling thread until the image finishes loading; it returns false only if the
     * wait throws, and no caller here checks the result.
     */
    private boolean waitForImage(final Image image) {
        boolean status = true;

        if (image != null) {
            // The tracker is created per call and tracks just this one image under a fixed id, so
            // waitForID waits for nothing else.
            final MediaTracker tracker = new MediaTracker(this);

            tracker.addImage(image, 2013);

            try {
                tracker.waitForID(2013);
            } catch (Exception e) {
                status = false;
            }
        }
        return status;
    }

    // ////////////////////////////////
    //
    // Buttons :: Checkboxes
    //
    // ////////////////////////////////

    @Override
    int getChecksize() {
        return fChecksize;
    }

    @Override
    void drawCheckbox(final Graphics g, final int x, final int y, final boolean pressed, final boolean checked,
            final boolean mixed, final boolean enabled, final boolean focus) {
        g.translate(x, y);
        // Pressed or checked boxes are sunken, with shadow on the top and left and highlight on
        // the bottom and right. With a size of 13, the fill covers 1..11 and the edges sit on 0
        // and 12.
        if (pressed || checked) {
            g.setColor(FACE_HILITED);
            g.fillRect(1, 1, fChecksize - 2, fChecksize - 2);
            g.setColor(SHADOW);
            g.drawLine(0, fChecksize - 2, 0, 0);
            g.drawLine(1, 0, fChecksize - 2, 0);
            g.setColor(HILITE);
            g.drawLine(fChecksize - 1, 0, fChecksize - 1, fChecksize - 1);
            g.drawLine(fChecksize - 2, fChecksize - 1, 0, fChecksize - 1);

        } else {
            // Unchecked boxes are raised, with the edge colors reversed over a FACE fill.
            g.setColor(FACE);
            g.fillRect(1, 1, fChecksize - 2, fChecksize - 2);
            g.setColor(HILITE);
            g.drawLine(0, fChecksize - 2, 0, 0);
            g.drawLine(1, 0, fChecksize - 2, 0);
            g.setColor(SHADOW);
            g.drawLine(fChecksize - 1, 0, fChecksize - 1, fChecksize - 1);
            g.drawLine(fChecksize - 2, fChecksize - 1, 0, fChecksize - 1);
        }

        // The mark color depends only on enabled; the mark coordinates are fixed and assume the
        // 13-pixel box.
        g.setColor(enabled ? TEXT : TEXT_DISABLED);
        // Mixed wins over checked: a two-pixel bar is drawn instead of the tick, even when checked
        // is also true.
        if (mixed) {
            g.drawLine(3, 5, 9, 5);
            g.drawLine(3, 6, 9, 6);

        } else if (checked) {
            g.drawLine(3, 5, 3, 9);
            g.drawLine(4, 9, 10, 3);
            g.drawLine(9, 3, 5, 7);
            g.drawLine(4, 8, 4, 5);
        }
        g.translate(-x, -y);
    }

    // ////////////////////////////////
    //
    // Buttons :: Radiobuttons
    //
    // ////////////////////////////////

    @Override
    void drawRadiobutton(final Graphics g, final int x, final int y, final boolean pressed, final boolean checked,
            final boolean mixed, final boolean enabled, final boolean hasFocus) {
        g.translate(x, y);

        // Builds the radio images on the first call; the images are then drawn at the translated
        // origin.
        buildRBImages();

        if (fRBImages != null) {
            // A mixed button never shows the checked image, even when checked is true; it falls
            // through to an empty image.
            if (checked && !mixed) {
                // Selected button
                g.drawImage(fRBImages[RB_CHECKED].getImage(), 0, 0, this);
            } else {
                // Unselected button
                if (pressed) {
                    // Pressing an unselected button shows the sunken empty image; disabled buttons
                    // use the same empty images as enabled ones.
                    g.drawImage(fRBImages[RB_EMPTY_HILITE].getImage(), 0, 0, this);
                } else {
                    g.drawImage(fRBImages[RB_EMPTY].getImage(), 0, 0, this);
                }
            }
          // Display mixed state by indeterminant mark
            if (mixed) {
                // The mixed bar is drawn in SELECTION over whichever empty image was chosen, at
                // the same coordinates as the checkbox bar.
                g.setColor(SELECTION);
                g.drawLine(3, 5, 9, 5);
                g.drawLine(3, 6, 9, 6);
            }
        } else {
            if (!pressed && !checked) {
                g.setColor(FACE);
                g.fillOval(1, 1, fChecksize - 3, fChecksize - 3);
                g.setColor(HILITE);
                g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 45, 180);
                g.setColor(SHADOW);
                g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 225, 180);
            } else {
                g.setColor(FACE_HILITED);
                g.fillOval(1, 1, fChecksize - 3, fChecksize - 3);
                g.setColor(SHADOW);
                g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 45, 180);
                g.setColor(HILITE);
                g.drawArc(0, 0, fChecksize - 1, fChecksize - 1, 225, 180);
            }

            g.setColor(SELECTION);
            if (mixed) {
                // Display mixed state by indeterminant mark
                g.drawLine(3, 5, 9, 5);
                g.drawLine(3, 6, 9, 6);

            } else if (checked) {
                // Mark checked button
                g.fillOval(3, 3, fChecksize - 7, fChecksize - 7);
            }
        }
        g.translate(-x, -y);
    }

    // //////////////////////////////////
    //
    // Scrollbars
    //
    // //////////////////////////////////

    @Override
    void drawScrollTrack(final Graphics g, final Rectangle r, final int partCode, final int orientation,
            final boolean enabled, final boolean active) {
        // Empty rects return at once; the track is drawn in absolute coordinates, with no
        // translate.
        if (r.isEmpty())
            return;

        // Horizontal tracks get two shadow columns at the left end and two highlight columns at
        // the right end, and the FACE_HILITED fill runs between them, from r.x+2 to r.x+r.width-3.
        if (orientation == SwingConstants.HORIZONTAL) {

            g.setColor(FACE_HILITED);
            g.fillRect(r.x + 2, r.y, r.width - 4, r.height);

            g.setColor(SHADOW);
            g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
            g.drawLine(r.x + 1, r.y, r.x + 1, r.y + r.height - 1);

            g.setColor(HILITE);
            g.drawLine(r.x + r.width - 1, r.y, r.x + r.width - 1, r.y + r.height - 1);
            g.drawLine(r.x + r.width - 2, r.y, r.x + r.width - 2, r.y + r.height - 1);
        } else {
            // Vertical tracks do the same along y: two shadow rows at the top, two highlight rows
            // at the bottom, and the fill between them.
            g.setColor(FACE_HILITED);
            g.fillRect(r.x, r.y + 2, r.width, r.height - 4);

            g.setColor(SHADOW);
            g.drawLine(r.x, r.y, r.x + r.width - 1, r.y);
            g.drawLine(r.x, r.y + 1, r.x + r.width - 1, r.y + 1);

            g.setColor(HILITE);
            g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
            g.drawLine(r.x, r.y + r.height - 2, r.x + r.width - 1, r.y + r.height - 2);
        }
    }

    @Override
    void drawScrollThumb(final Graphics g, final Rectangle r, final int orientation, final boolean enabled,
            final boolean hasFocus, final boolean pressed) {
        if (r.isEmpty())
            return;

        // The thumb is drawn in its own coordinates and the translation is undone at the end.
        g.translate(r.x, r.y);
        // The two end columns on each side repeat the track's shadow-left and highlight-right
        // edges. Columns 2 to width-3 form a raised body, with double highlight lines on the left
        // and top and double shadow lines on the right and bottom, around a FACE fill from 4 to
        // width-5.
        if (orientation == SwingConstants.HORIZONTAL) {
            g.setColor(FACE);
            g.fillRect(4, 2, r.width - 8, r.height - 4);

            g.setColor(SHADOW);
            g.drawLine(0, 0, 0, r.height - 1);
            g.drawLine(1, 0, 1, r.height - 1);

            g.drawLine(3, r.height - 1, r.width - 3, r.height - 1);
            g.drawLine(r.width - 3, r.height - 2, r.width - 3, 0);
            g.drawLine(r.width - 4, 1, r.width - 4, r.height - 2);
            g.drawLine(r.width - 5, r.height - 2, 4, r.height - 2);

            g.setColor(HILITE);
            g.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
            g.drawLine(r.width - 2, 0, r.width - 2, r.height - 1);

            g.drawLine(2, r.height - 1, 2, 0);
            g.drawLine(3, 0, r.width - 4, 0);
            g.drawLine(r.width - 5, 1, 3, 1);
            g.drawLine(3, 2, 3, r.height - 2);

        } else {
            // The vertical thumb mirrors the horizontal one along y: shadow rows at the top,
            // highlight rows at the bottom, and the raised body between them.
            g.setColor(FACE);

            g.fillRect(2, 4, r.width - 4, r.height - 8);

            g.setColor(SHADOW);
            g.drawLine(0, 0, r.width - 1, 0);
            g.drawLine(0, 1, r.width - 1, 1);

            g.drawLine(r.width - 1, 3, r.width - 1, r.height - 3);
            g.drawLine(r.width - 2, r.height - 3, 0, r.height - 3);
            g.drawLine(1, r.height - 4, r.width - 2, r.height - 4);
            g.drawLine(r.width - 2, r.height - 5, r.width - 2, 4);

            g.setColor(HILITE);
            g.drawLine(0, r.height - 1, r.width - 1, r.height - 1);
            g.drawLine(0, r.height - 2, r.width - 1, r.height - 2);

            g.drawLine(r.width - 1, 2, 0, 2);
            g.drawLine(0, 3, 0, r.height - 4);
            g.drawLine(1, r.height - 5, 1, 3);
            g.drawLine(2, 3, r.width - 2, 3);
        }
        g.translate(-r.x, -r.y);
    }

    // //////////////////////////////////
    //
    // Slider
    //
    // //////////////////////////////////

    // Size of thumb in major orientation
    @Override
    int sliderThumbLength() {
        // Eleven pixels matches the fixed drawing in drawSliderThumb, whose body spans 0..10 along
        // the track.
        return 11;
    }

    @Override
    void drawSliderThumb(final Graphics g, final Rectangle thumb, final int orientation, final boolean dragging,
            final boolean enabled, final boolean hasFocus) {
        //
        // We can be called with a 0 sized rectangle
        //
        if (thumb.isEmpty())
            return;

        // Every coordinate below is a fixed offset from the thumb origin, so the drawing does not
        // scale with the thumb rectangle. A disabled thumb draws nothing at all.
        g.translate(thumb.x, thumb.y);

        int pos = 0;
        int thick = 1;
        int wide = thumb.width;
        int tall = thumb.height - 2;

        // The border doesn't change regardless of orientation, but
        // the structure of the shape does.
        if (enabled) {
            if (orientation == SwingConstants.HORIZONTAL) {
                // The horizontal thumb is a body 11 pixels wide with a point at the bottom,
                // reaching y = 15; the light edges run down the left side and the dark edges down
                // the right.
                g.setColor(getColor(7));

                // Outer highlight

                g.drawLine(0, 0, 9, 0);
                g.drawLine(0, 0, 0, 10);
                g.drawLine(0, 10, 4, 14);

                g.setColor(getColor(8));

                // Inner highlight

                g.drawLine(1, 1, 8, 1);
                g.drawLine(1, 1, 1, 10);
                g.drawLine(1, 10, 4, 13);

                // Outer shadow

                g.setColor(getColor(10));
                g.drawLine(10, 0, 10, 10);
                g.drawLine(10, 10, 5, 15);

                // Inner shadow

                g.setColor(getColor(9));
                g.drawLine(9, 1, 9, 10);
                g.drawLine(9, 10, 5, 14);

                // Face
                g.setColor(getColor(6));
                // The face fills the body, and the loop then fills the point row by row, narrowing
                // by one pixel on each side: i = 0 fills row 11 from x 3 to 7, i = 1 row 12 from 4
                // to 6, and i = 2 the single pixel at (5, 13).
                g.fillRect(2, 2, 7, 9);

                // Fill the point of the thumb
                for (int i = 0; i < 3; i++)
                    g.drawLine(3 + i, 11 + i, 7 - i, 11 + i);

            } else { // vertical
                // The vertical thumb is the horizontal one with x and y swapped, so its point
                // faces right, reaching x = 15, with the light edges on top.
                g.setColor(getColor(7));

                // Outer highlight

                g.drawLine(0, 0, 0, 9);
                g.drawLine(0, 0, 10, 0);
                g.drawLine(10, 0, 14, 4);

                g.setColor(getColor(8));

                // Inner highlight

                g.drawLine(1, 1, 1, 8);
                g.drawLine(1, 1, 10, 1);
                g.drawLine(10, 1, 13, 4);

                // Outer shadow

                g.setColor(getColor(10));
                g.drawLine(0, 10, 10, 10);
                g.drawLine(10, 10, 15, 5);

                // Inner shadow

                g.setColor(getColor(9));
                g.drawLine(1, 9, 10, 9);
                g.drawLine(10, 9, 14, 5);

                // Face
                g.setColor(getColor(6));
                // The face fills the body, and the loop fills the point column by column: column
                // 11 from y 3 to 7, column 12 from 4 to 6, and column 13 at y 5.
                g.fillRect(2, 2, 9, 7);

                // Fill the point of the thumb
                for (int i = 0; i < 3; i++)
                    g.drawLine(11 + i, 3 + i, 11 + i, 7 - i);
            }
        }
        // In case anybody changed the translation, change it back
        g.translate(-thumb.x, -thumb.y);
    }

    @Override
    void drawSliderTrack(final Graphics g, final Rectangle track, final int majorLength, final int orientation,
            final boolean enabled) {
        //
        // We can be called with a 0 sized rectangle
        //
        if (track.isEmpty())
            return;

        // The black set next is always overwritten in the enabled branch; a disabled track draws
        // nothing.
        g.translate(track.x, track.y);

        g.setColor(Color.black);

        if (enabled) {
            // The groove is four one-pixel lines starting 4 pixels in: shadow, dark shadow,
            // highlight and light highlight, so it looks cut into the face. With majorLength 2 the
            // lines run from 0 to length-1; otherwise they start at 1 and end at length, shifted
            // one pixel.
            if (majorLength == 2) {
                int offset = 4;
                if (orientation == SwingConstants.HORIZONTAL) {
                    g.setColor(getColor(9));
                    g.drawLine(0, offset, track.width - 1, offset);
                    g.setColor(getColor(10));
                    g.drawLine(0, offset + 1, track.width - 1, offset + 1);
                    g.setColor(getColor(8));
                    g.drawLine(0, offset + 2, track.width - 1, offset + 2);
                    g.setColor(getColor(7));
                    g.drawLine(0, offset + 3, track.width - 1, offset + 3);
                } else {
                    g.setColor(getColor(9));
                    g.drawLine(offset, 0, offset, track.height - 1);
                    g.setColor(getColor(10));
                    g.drawLine(offset + 1, 0, offset + 1, track.height - 1);
                    g.setColor(getColor(8));
                    g.drawLine(offset + 2, 0, offset + 2, track.height - 1);
                    g.setColor(getColor(7));
                    g.drawLine(offset + 3, 0, offset + 3, track.height - 1);
                }
            } else {
                int offset = 4;

                if (orientation == SwingConstants.HORIZONTAL) {
                    g.setColor(getColor(9));
                    g.drawLine(1, offset, track.width, offset);
                    g.setColor(getColor(10));
                    g.drawLine(1, offset + 1, track.width, offset + 1);
                    g.setColor(getColor(8));
                    g.drawLine(1, offset + 2, track.width, offset + 2);
                    g.setColor(getColor(7));
                    g.drawLine(1, offset + 3, track.width, offset + 3);
                } else {
                    g.setColor(getColor(9));
                    g.drawLine(offset, 1, offset, track.height);
                    g.setColor(getColor(10));
                    g.drawLine(offset + 1, 1, offset + 1, track.height);
                    g.setColor(getColor(8));
                    g.drawLine(offset + 2, 1, offset + 2, track.height);
                    g.setColor(getColor(7));
                    g.drawLine(offset + 3, 1, offset + 3, track.height);
                }
            }

        }
        // In case anybody changed the translation, change it back
        g.translate(-track.x, -track.y);
    }

    // //////////////////////////////////
    //
    // Scrollbar buttons
    //
    // //////////////////////////////////

    @Override
    void drawScrollArrowButton(final Graphics g, final Rectangle r, final boolean pressed, final boolean enabled,
            final boolean parentFocused, final int direction, final int type) {
        // hw and vh are the truncated half width and half height and place the arrow tip; a width
        // of 16 gives hw = 8, so the up arrow's edges start at x 7 and 8.
        final int width = r.width;
        final int height = r.height;
        final int hw = width / 2;
        final int vh = height / 2;

        g.translate(r.x, r.y);

        // DIR_UP selects the vertical arrow shapes, and every other direction the horizontal ones.
        // Within each, type 0 draws the arrow pointing up or left, and any other type the arrow
        // pointing down or right.
        if (direction == DIR_UP) {
            // The fill starts at y = 2, and the frame draws no bottom edge.
            if (type == 0) {
                g.setColor(FACE_HILITED);
                g.fillRect(2, 2, width - 4, height - 2);

                g.setColor(SHADOW);

                // Outer edge
                g.drawLine(0, height - 1, 0, 0);
                g.drawLine(1, 0, width - 2, 0);
                // Inner edge
                g.drawLine(width - 3, 1, 1, 1);
                g.drawLine(1, 2, 1, height - 1);

                g.setColor(HILITE);
                // Outer edge
                g.drawLine(width - 1, 0, width - 1, height - 1);
                // Inner edge
                g.drawLine(width - 2, 1, width - 2, height - 1);

                // Paint angles (around the arrow)

                g.setColor(pressed ? SHADOW : HILITE);
                // Pressing swaps the highlight and shadow on the arrow's edges, so the arrow looks
                // pushed in.
                g.drawLine(hw - 1, 2, 2, height - 4);
                g.drawLine(hw, 2, 3, height - 4);

                g.setColor(pressed ? HILITE : SHADOW);
                g.drawLine(2, height - 3, width - 3, height - 3);
                g.drawLine(width - 3, height - 4, hw, 2);
                g.drawLine(3, height - 4, width - 4, height - 4);
                g.drawLine(width - 4, height - 4, hw, 4);
                // Draws the single pixel at the tip, where the two shadow edges meet.
                g.drawLine(hw, 3, hw, 3); // Vertex
            } else {
                // Down arrow: the fill stops two rows short of the bottom, where the highlight
                // frame closes the button; the arrow's edges meet at (hw, height-3).
                g.setColor(FACE_HILITED);
                g.fillRect(2, 0, width - 4, height - 2);

                g.setColor(HILITE);
                g.drawLine(width - 1, 0, width - 1, height - 1);
                g.drawLine(width - 2, height - 1, 1, height - 1);
                g.drawLine(2, height - 2, width - 2, height - 2);
                g.drawLine(width - 2, height - 3, width - 2, 0);

                g.setColor(SHADOW);

                g.drawLine(0, 0, 0, height - 1);
                g.drawLine(1, 0, 1, height - 2);

                // Paint angles (around the arrow)
                g.setColor(pressed ? SHADOW : HILITE);
                g.drawLine(2, 3, hw - 1, height - 3);
                g.drawLine(3, 3, hw, height - 3);

                g.drawLine(2, 2, width - 3, 2);
                g.drawLine(4, 3, width - 5, 3);

                g.setColor(pressed ? HILITE : SHADOW);
                g.drawLine(hw, height - 3, width - 3, 3);
                g.drawLine(hw, height - 5, width - 4, 3);
            }
        } else {
            // Left arrow: the fill starts at x = 2, the shadow frame covers the top and left, and
            // the highlight covers the bottom; the tip sits at x = 3 on the middle row vh.
            if (type == 0) {
                g.setColor(FACE_HILITED);
                g.fillRect(2, 2, width - 2, height - 4);

                g.setColor(SHADOW);

                // Outer edge
                g.drawLine(width - 1, 0, 0, 0);
                g.drawLine(0, 1, 0, height - 2);

                // Inner edge
                g.drawLine(1, height - 3, 1, 1);
                g.drawLine(2, 1, width - 1, 1);

                g.setColor(HILITE);
                // Outer edge
                g.drawLine(0, height - 1, width - 1, height - 1);
                // Inner edge
                g.drawLine(1, height - 2, width - 1, height - 2);

                // Paint angles (around the arrow)
                g.setColor(pressed ? SHADOW : HILITE);
                // Light edges by default, shadow when pressed; they run from the tip toward the
                // top right.
                g.drawLine(2, vh - 1, width - 4, 2);
                g.drawLine(2, vh, width - 4, 3);

                g.setColor(pressed ? HILITE : SHADOW);
                g.drawLine(width - 3, 2, width - 3, height - 3);
                g.drawLine(width - 4, height - 3, 2, vh);
                g.drawLine(width - 4, 3, width - 4, height - 4);
                g.drawLine(width - 4, height - 4, 4, vh);
                g.drawLine(3, vh, 3, vh); // Vertex
            } else {
                // Right arrow: the fill stops two columns short of the right side, where the
                // highlight frame closes; the arrow's edges meet at (width-3, vh).
                g.setColor(FACE_HILITED);
                g.fillRect(0, 2, width - 2, height - 4);

                g.setColor(HILITE);

                // Outer edge
                g.drawLine(0, height - 1, width - 1, height - 1);
                g.drawLine(width - 1, height - 2, width - 1, 1);

                // Inner edge
                g.drawLine(width - 2, 2, width - 2, height - 2);
                g.drawLine(width - 3, height - 2, 0, height - 2);

                g.setColor(SHADOW);
                // Outer edge
                g.drawLine(0, 0, width - 1, 0);
                // Inner edge
                g.drawLine(0, 1, width - 2, 1);

                // Paint angles (around the arrow)
                g.setColor(pressed ? SHADOW : HILITE);
                g.drawLine(3, 2, width - 3, vh - 1);
                g.drawLine(3, 3, width - 3, vh);

                g.drawLine(2, 2, 2, height - 3);
                g.drawLine(3, 4, 3, height - 5);

                g.setColor(pressed ? HILITE : SHADOW);
                g.drawLine(width - 3, vh, 3, height - 3);
                g.drawLine(width - 5, vh, 3, height - 4);
            }
        }

        // In case anybody changed the translation, change it back
        g.translate(-r.x, -r.y);
    }

    // //////////////////////////////////
    //
    // Popups
    //
    // //////////////////////////////////

    @Override
    void drawPopupControl(final Graphics g, final Rectangle bounds, final String choice, final boolean editable,
            final boolean enabled, final boolean hasFocus) {
        // The arrow rect is a copy, so the caller's bounds is not changed.
        final Rectangle r = new Rectangle(bounds);
        final FontMetrics fm = g.getFontMetrics();

        // The arrow button sits at the right end; it is a third of the
        // available height tall and twice as wide.

        r.x = bounds.x + bounds.width - bounds.height;
        // For 100x24 bounds at the origin, the arrow rect is x 76, y 8, height 8 and width 16.
        r.height = bounds.height / 3;
        r.y = bounds.y + r.height;
        r.width = 2 * r.height;

        // Draw the textbox.

        drawButtonBevel(g, bounds, editable, false, enabled);

        // Draw the arrow button.

        drawButtonBevel(g, r, editable, false, enabled);

        // The text is shortened to the width minus the square arrow area and 4 pixels of padding,
        // 72 pixels for 100x24 bounds, and is placed 4 pixels in, with its baseline 2 pixels below
        // ascent plus leading. The editable flag goes in the label's hasFocus slot, where
        // drawLabel ignores it.
        drawLabel(g, shortenString(choice, fm, bounds.width - bounds.height - 4), bounds.x + 4, bounds.y
                + fm.getAscent() + fm.getLeading() + 2, editable, enabled);
    }

    @Override
    void drawComboControl(final Graphics g, final Rectangle r, final boolean editable, final boolean enabled,
            final boolean hasFocus) {
        final int width = r.width;
        final int height = r.height;
        // a, b and c are a quarter, half and three quarters of the height, all truncated, and they
        // lay out the arrow inside the square button of side height.
        final int qh = (height / 4);

        final int x = r.x + width - height;
        final int y = r.y;

        int a, b, c;

        a = qh;
        b = 2 * qh;
        c = 3 * qh;

        // The origin moves to the left edge of the square button. The 2-pixel separation strip at
        // x -2..-1 is filled with the face colour.
        g.translate(x, y);

        // Draw the separation
        g.setColor(getColor(6));
        g.fillRect(-2, 0, 2, height);

        // Editable is passed as the bevel's enabled argument, so an editable combo gets the filled
        // FACE_HILITED bevel and a non-editable one the raised FACE bevel.
        drawButtonBevel(g, new Rectangle(0, 0, height, height), editable, false, enabled);

        // The arrow's right edge is shadow when editable and light otherwise; the top and left
        // edges take the opposite color.
        if (editable) {
            g.setColor(getColor(9));
        } else {
            g.setColor(getColor(7));
        }

        // For height 20, qh is 5, so a, b and c are 5, 10 and 15. This edge runs from (14, 5) to
        // (10, 14), and the next two lines draw the top from (14, 5) to (5, 5) and the left edge
        // down to (9, 14), giving a triangle that points down.
        g.drawLine(c - 1, a, b, c - 1);

        if (editable) {
            g.setColor(getColor(7));
        } else {
            g.setColor(getColor(9));
        }

        g.drawLine(c - 1, a, a, a);
        g.drawLine(a, a, b - 1, c - 1);
        g.translate(-x, -y);
    }

}
