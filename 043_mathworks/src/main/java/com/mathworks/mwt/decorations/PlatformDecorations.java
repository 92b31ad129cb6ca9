/*
 * Draws platform-styled decorations onto an AWT Graphics: raised and sunken bevel frames,
 * dialog-style and document-style tabs, and the edge lines beside a tab row, plus helpers that
 * shorten labels with an ellipsis and copy or remap int arrays. Subclasses supply the role-indexed
 * fonts and colors and the per-control painting of buttons, checkboxes, scrollbars, sliders and
 * popups; the concrete drawing here takes its control-role colors from getColor, so the look
 * follows the subclass. Each tab method first computes a label position from the caller's tab
 * rectangle, then picks colors from either the Windows XP appearance settings or the control
 * roles, draws borders and fill, and finally draws the label. The tab-edge methods draw only
 * outside the span from start to end, which is left open for the selected tab.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RotatedText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The role constants are plain indices handed to getColor or getFont; FONT_CONTROL and WINDOW_BG
 * are both 0, so whether an index is a font role or a color role depends only on which method
 * receives it.
 */
abstract class PlatformDecorations extends Component {

    static final int FONT_CONTROL = 0; // Font for generic control labels & buttons
    static final int WINDOW_BG = 0; // Background color for standard document windows
    static final int DIALOG_BG = 1; // Background color for dialog boxes and tool palettes
    static final int LIST_BG = 2; // List background color
    static final int LIST_LINE = 3; // Lines between list items color
    static final int SELECTION = 4; // Selection background color (also to highlight text)
    static final int SELECTED_TEXT = 5; // Selected text color
    static final int CONTROL = 6; // Control background color
    static final int CONTROL_LT_HL = 7; // Control light-light highlight color
    static final int CONTROL_HL = 8; // Control light highlight color
    static final int CONTROL_SH = 9; // Control shadow color
    static final int CONTROL_DK_SH = 10; // Control dark shadow color
    static final int CONTROL_TEXT = 11; // Text on a generic control
    static final int WINDOW_TEXT = 12; // Text inside a regular document window
    static final int TEXT = 13; // Text and border color
    static final int TEXT_TEXT = 14; // Normal text color
    static final int INACTIVE_TEXT = 15; // Inactive (greyed out) text color
    public static final int ACTIVE_CAPTION_BG = 16; // Title bar active background color
    public static final int ACTIVE_CAPTION_TEXT = 17; // Title bar active text color
    public static final int INACTIVE_CAPTION_BG = 18; // Title bar inactive background color
    public static final int INACTIVE_CAPTION_TEXT = 19; // Title bar inactive text color
    /**
     * These fixed colors are used only on paths that check PlatformInfo.useWindowsXPAppearance();
     * they bypass getColor, so a subclass cannot restyle them.
     */
    private static Color XP_BEVELSEL_COLOR      = new Color(145, 155, 156); // Tab border for selected and winXP
    private static Color XP_TABSEL_COLOR        = new Color(250, 250, 250); // selected tab color for winXP
    private static Color XP_BEVEL_COLOR         = new Color(145, 167, 180); // Tab border color for winXP
    private static Color XP_TAB_COLOR_BLUE      = new Color(243, 243, 238);// Tab color fill for winXP blue scheme
    private static Color XP_TAB_COLOR_SILVER    = new Color(246, 247, 253);// Tab color fill for winXP silver scheme
    private static Color XP_CONTROL_SH          = new Color(255, 200, 60); // Active tab shadow color for winXP blue
    private static Color XP_CONTROL_DK_SH       = new Color(230, 139, 44); // Active tab dark shadow color for winXP blue
    private static Color XP_OLIVE_SH            = new Color(227, 145, 79); // Active tab shadow color for winXP olive scheme
    private static Color XP_OLIVE_DK_SH         = new Color(207, 114, 37); // Active tab dark shadow color for winXP olive scheme
    private static Color XP_OLIVE_COLOR         = new Color(248, 245, 228); // Tab color fill for winXP olive scheme
    private static Color XP_OLIVE_BEVEL_COLOR   = new Color(166, 161, 166); // Tab border color for winXP olive scheme

    abstract Font getFont(int fontRole);

    abstract Color getColor(int colorRole);

    /**
     * Draws a raised two-pixel bevel around bounds, then fills the remaining border width with the
     * plain control color, leaving the interior untouched. Each edge line stops one pixel short of
     * its neighbour so corners are not drawn twice in two colors.
     */
    void drawDesktopFrame(final Graphics g, final Rectangle bounds, final int weight) {
        // Working in local coordinates keeps every line relative to (0,0); the matching negative
        // translate at the end must stay, or the caller's Graphics is left shifted.
        g.translate(bounds.x, bounds.y);
        final int max1 = bounds.width;
        final int max2 = bounds.height;
        g.setColor(getColor(CONTROL_HL));
        // Outer ring: light highlight on the left and top, dark shadow on the right and bottom,
        // which gives the raised look.
        g.drawLine(0, max2 - 2, 0, 0);
        g.drawLine(1, 0, max1 - 1, 0);
        g.setColor(getColor(CONTROL_DK_SH));
        g.drawLine(max1 - 1, 1, max1 - 1, max2 - 1);
        g.drawLine(max1 - 2, max2 - 1, 0, max2 - 1);
        g.setColor(getColor(CONTROL_LT_HL));
        g.drawLine(1, max2 - 3, 1, 1);
        g.drawLine(2, 1, max1 - 2, 1);
        g.setColor(getColor(CONTROL_SH));
        g.drawLine(max1 - 2, 2, max1 - 2, max2 - 2);
        g.drawLine(max1 - 3, max2 - 2, 1, max2 - 2);
        g.setColor(getColor(CONTROL));
        // Rings 0 and 1 are the bevel, so filler rings start at 2; for weight 4 rectangles are
        // drawn at insets 2 and 3, and any weight of 2 or less draws no filler at all.
        for (int i = 2; i < weight; ++i) {
            g.drawRect(i, i, max1 - 2 * i - 1, max2 - 2 * i - 1);
        }
        g.translate(-bounds.x, -bounds.y);
    }

    /**
     * Same geometry as drawDesktopFrame's bevel but with the colors swapped, shadow on the top and
     * left and highlight on the bottom and right, so the area looks sunken; it draws no filler
     * rings and takes separate coordinates instead of a Rectangle.
     */
    void drawBevelFrame(final Graphics g, final int x, final int y, final int w, final int h) {
        g.translate(x, y);
        g.setColor(getColor(CONTROL_SH));
        g.drawLine(0, h - 2, 0, 0);
        g.drawLine(1, 0, w - 1, 0);
        g.setColor(getColor(CONTROL_LT_HL));
        g.drawLine(w - 1, 1, w - 1, h - 1);
        g.drawLine(w - 2, h - 1, 0, h - 1);
        g.setColor(getColor(CONTROL_DK_SH));
        g.drawLine(1, h - 3, 1, 1);
        g.drawLine(2, 1, w - 2, 1);
        g.setColor(getColor(CONTROL_HL));
        g.drawLine(w - 2, 2, w - 2, h - 2);
        g.drawLine(w - 3, h - 2, 1, h - 2);
        g.translate(-x, -y);
    }

    abstract void drawLabel(final Graphics p0, final String p1, final int p2, final int p3, final boolean p4, final boolean p5);

    abstract void drawButtonLabel(final Graphics p0, final String p1, final int p2, final int p3, final boolean p4, final boolean p5);

    abstract void drawButtonBevel(final Graphics p0, final Rectangle p1, final boolean p2, final boolean p3, final boolean p4);

    abstract void drawTBButtonBevel(final Graphics p0, final Rectangle p1, final boolean p2, final boolean p3, final boolean p4);

    /**
     * Default text-button bevel is the ordinary button bevel; a subclass can override this to
     * style text buttons differently without touching drawButtonBevel.
     */
    void drawTextButtonBevel(final Graphics g, final Rectangle bounds, final boolean pressed, final boolean hilite, final boolean dfltBtn) {
        this.drawButtonBevel(g, bounds, pressed, hilite, dfltBtn);
    }

    abstract MWImageResource[] drawButtonImage(final MWImageResource[] p0, final Graphics p1, final MWImageResource p2, final int p3, final int p4, final boolean p5, final boolean p6);

    abstract Image[] drawButtonImage(final Image[] p0, final Graphics p1, final Image p2, final int p3, final int p4, final boolean p5, final boolean p6);

    abstract void drawButtonImage(final Graphics p0, final Image p1, final int p2, final int p3, final boolean p4, final boolean p5);

    abstract int getChecksize();

    abstract void drawCheckbox(final Graphics p0, final int p1, final int p2, final boolean p3, final boolean p4, final boolean p5, final boolean p6, final boolean p7);

    abstract void drawRadiobutton(final Graphics p0, final int p1, final int p2, final boolean p3, final boolean p4, final boolean p5, final boolean p6, final boolean p7);

    /**
     * Builds a new array where element i is array[table[i]], so table acts as an index map into
     * array and the result always has table's length. Each byte must be a valid index; bytes are
     * signed, so a value above 127 reads as negative and fails the lookup.
     */
    int[] newRBInts(final byte[] table, final int[] array) {
        int i = 0;
        // Masking off the low two bits rounds the length down to a multiple of four so the loop
        // can copy four entries per pass; for a length of 10 the limit is 8 and the tail loop
        // copies indices 8 and 9.
        final int limit = table.length & 0xFFFFFFFC;
        final int[] newArray = new int[table.length];
        while (i < limit) {
            // Each i++ is evaluated in the array index before the next statement, so the four
            // lines handle four consecutive positions.
            newArray[i] = array[table[i++]];
            newArray[i] = array[table[i++]];
            newArray[i] = array[table[i++]];
            newArray[i] = array[table[i++]];
        }
        // Handles the zero to three entries left after the unrolled loop; an empty table returns
        // an empty array.
        while (i < table.length) {
            newArray[i] = array[table[i++]];
        }
        return newArray;
    }

    /**
     * Returns a new array with the same length and values as array, using the same four-at-a-time
     * loop and tail as newRBInts but without an index table.
     */
    int[] cloneRBInts(final int[] array) {
        int i = 0;
        final int limit = array.length & 0xFFFFFFFC;
        final int[] newArray = new int[array.length];
        while (i < limit) {
            newArray[i] = array[i++];
            newArray[i] = array[i++];
            newArray[i] = array[i++];
            newArray[i] = array[i++];
        }
        while (i < array.length) {
            newArray[i] = array[i++];
        }
        return newArray;
    }

    abstract void drawScrollTrack(final Graphics p0, final Rectangle p1, final int p2, final int p3, final boolean p4, final boolean p5);

    abstract void drawScrollThumb(final Graphics p0, final Rectangle p1, final int p2, final boolean p3, final boolean p4, final boolean p5);

    abstract void drawScrollArrowButton(final Graphics p0, final Rectangle p1, final boolean p2, final boolean p3, final boolean p4, final int p5, final int p6);

    abstract void drawSliderThumb(final Graphics p0, final Rectangle p1, final int p2, final boolean p3, final boolean p4, final boolean p5);

    abstract void drawSliderTrack(final Graphics p0, final Rectangle p1, final int p2, final int p3, final boolean p4);

    abstract int sliderThumbLength();

    abstract void drawPopupControl(final Graphics p0, final Rectangle p1, final String p2, final boolean p3, final boolean p4, final boolean p5);

    abstract void drawComboControl(final Graphics p0, final Rectangle p1, final boolean p2, final boolean p3, final boolean p4);

    /**
     * Fits a label into fitWidth pixels by trimming characters from the end and appending "...". A
     * null FontMetrics measures everything as width 0.
     */
    String shortenString(final String longName, final FontMetrics fm, final int fitWidth) {
        final int xLength = (fm != null) ? fm.stringWidth("...") : 0;
        int wantLength = (fm != null && longName != null) ? fm.stringWidth(longName) : 0;
        // The test is strict, so a string exactly fitWidth wide still goes on to be shortened.
        if (wantLength < fitWidth) {
            return longName;
        }
        // If the ellipsis alone does not fit, no shortened form can, so an empty string is
        // returned.
        if (xLength > fitWidth) {
            return "";
        }
        String newName = new String(longName);
        // Removes one character per pass and remeasures until text plus ellipsis fits. Example:
        // fitWidth 50, ellipsis width 12, full width 60 trims until the text is at most 38 wide.
        // The loop always stops, because the check above ensures that once the text is empty, 0
        // plus the ellipsis width fits.
        while (wantLength + xLength > fitWidth) {
            newName = newName.substring(0, newName.length() - 1);
            wantLength = fm.stringWidth(newName);
        }
        return newName + "...";
    }

    /**
     * Paints one dialog tab whose open side faces the pane, selected by edge values 1 to 4; any
     * other edge draws nothing. A selected tab is enlarged and filled past its open side so it
     * merges with the pane, and under XP appearance a selected or showColor tab gets an accent
     * line along its outer side.
     */
    void drawDialogTab(final Graphics g, final String s, Rectangle rc, final boolean selected, final int edge, final boolean showBeveling, boolean showColor, final Component container) {
        // Copies the rectangle because the selected case enlarges it in place; the caller's
        // rectangle must stay unchanged.
        rc = new Rectangle(rc);
        // The label position comes from the unenlarged rectangle, so enlarging a selected tab does
        // not recenter the text; each case nudges it afterwards instead.
        final Point textLoc = calcTabTextPos(g.getFontMetrics(), s, rc, edge);
        // Scheme value 1 selects the olive accent and fill colors, value 2 the silver fill, and
        // any other value the blue fill and default accent colors.
        final boolean XPOlive = PlatformInfo.getWindowsXPScheme() == 1;

        final Color bgColor = getColor(CONTROL);
        // Under XP appearance all four border lines share one color, darker for the selected tab;
        // otherwise each border line takes its own control role color.
        final Color tmpBevelColor = (selected) ? XP_BEVELSEL_COLOR : XP_BEVEL_COLOR;
        final Color lineTLColor = PlatformInfo.useWindowsXPAppearance() ? tmpBevelColor : getColor(CONTROL_LT_HL);
        final Color lineTRColor = PlatformInfo.useWindowsXPAppearance() ? tmpBevelColor : getColor(CONTROL_HL);
        final Color lineBLColor= PlatformInfo.useWindowsXPAppearance() ? tmpBevelColor : getColor(CONTROL_SH);
        final Color lineBRColor = PlatformInfo.useWindowsXPAppearance() ? tmpBevelColor : getColor(CONTROL_DK_SH);
        Color lineMColor;
        if (PlatformInfo.useWindowsXPAppearance()) {
            if (selected) {
                lineMColor = XP_TABSEL_COLOR;
            } else if (XPOlive) {
                lineMColor = XP_OLIVE_COLOR;
            } else if (PlatformInfo.getWindowsXPScheme() == 2) {
                lineMColor = XP_TAB_COLOR_SILVER;
            } else {
                lineMColor = XP_TAB_COLOR_BLUE;
            }
        }
        else {
            // Outside XP appearance the fill is the control color and showColor is forced off, so
            // the fill choices below depend only on selection.
            lineMColor= bgColor;
            showColor = false;
        }
        // Cases 1 and 2 return and cases 3 and 4 break; both end the method, as nothing follows
        // the switch.
        switch (edge) {
            case 1: // '\001'
                // A selected tab grows 2 up, 2 left, 4 wider and 3 taller, so it sticks out one
                // pixel past its bottom; for example (10,20,60,18) becomes (8,18,64,21).
                if (selected) {
                    final Rectangle rectangle = rc;
                    rectangle.y -= 2;
                    // Draw a larger rectangle
                    final Rectangle rectangle2 = rc;
                    rectangle2.height += 3;
                    final Rectangle rectangle3 = rc;
                    rectangle3.x -= 2;
                    final Rectangle rectangle4 = rc;
                    rectangle4.width += 4;
                }

                final int xr = rc.x + rc.width;
                final int yb = rc.y + rc.height;
                // Extra offset for highlighted tabs in XP appearance
                final int xpOffset = ((showColor || selected) && PlatformInfo.useWindowsXPAppearance())?1:0;
                g.setColor(lineTLColor);
                g.drawLine(rc.x, yb - 1, rc.x, rc.y + 2 + xpOffset); // Left edge
                if ((selected||showColor) && PlatformInfo.useWindowsXPAppearance()){
                    g.setColor(XPOlive?XP_OLIVE_DK_SH:XP_CONTROL_DK_SH);
                    g.drawLine(xr-2,rc.y+2,xr-2,rc.y+2);
                    g.drawLine(rc.x+1,rc.y+2,rc.x+1,rc.y+2);
                }
                // No setColor precedes this corner pixel and the outer top edge, so they take the
                // current color: lineTLColor normally, but the accent dark shadow when the accent
                // branch above ran.
                g.drawLine(rc.x + 1, rc.y + 1, rc.x + 1, rc.y + 1);
                g.drawLine(rc.x + 2, rc.y, xr - 3, rc.y); // Top edge
                if ((selected||showColor) && PlatformInfo.useWindowsXPAppearance()){
                    g.setColor(XPOlive?XP_OLIVE_SH:XP_CONTROL_SH);
                    g.drawLine(rc.x + 2,rc.y+2,xr-3,rc.y+2);
                } else
                    g.setColor(lineTRColor);
                g.drawLine(rc.x + 2, rc.y + 1, xr - 3, rc.y + 1); // Top edge

                g.setColor(lineTRColor);

                g.drawLine(rc.x + 1, yb - 1, rc.x + 1, rc.y + 2 + xpOffset); // Left
                g.setColor(lineBLColor);
                g.drawLine(xr - 2, yb - 1, xr - 2, rc.y + 2 + xpOffset); // Right edge
                g.setColor(lineBRColor);
                g.drawLine(xr - 1, yb - 1, xr - 1, rc.y + 2 + xpOffset); // Right edge
                // The top right corner pixel keeps lineBRColor from the right edge unless the
                // accent dark shadow is swapped in here.
                if ((selected||showColor) && PlatformInfo.useWindowsXPAppearance())
                    g.setColor(XPOlive?XP_OLIVE_DK_SH:XP_CONTROL_DK_SH);
                g.drawLine(xr - 2, rc.y + 1, xr - 2, rc.y + 1); // top right corner
                g.setColor(lineMColor);
                // The selected or colored fill ends at rc.y+rc.height+1, one row below the
                // rectangle, painting over the pane's edge line; the plain fill stops at the
                // rectangle's bottom.
                if (selected|| showColor)
                    g.fillRect(rc.x + 2, rc.y + 2+xpOffset, rc.width - 4, rc.height - 1-xpOffset); // Fill w/ background color
                else
                    g.fillRect(rc.x + 2, rc.y + 2, rc.width - 4, rc.height - 2);
                // Selected labels move up one pixel to sit in the taller raised tab, others down
                // one pixel.
                textLoc.y = (selected) ? textLoc.y - 1 : textLoc.y + 1;
                drawButtonLabel(g, s, textLoc.x, textLoc.y, false, showBeveling);
                return;
            case 2: // '\002'
                // A selected tab grows 2 left, 3 wider, 2 up and 4 taller; no line is drawn at the
                // right side, which stays open, and the XP accent lines are never drawn in this
                // case.
                if (selected) {
                    final Rectangle rectangle5 = rc;
                    rectangle5.x -= 2;
                    final Rectangle rectangle6 = rc;
                    rectangle6.width += 3;
                    final Rectangle rectangle7 = rc;
                    rectangle7.y -= 2;
                    final Rectangle rectangle8 = rc;
                    rectangle8.height += 4;
                }

                final int i = rc.x + rc.width;
                final int j = rc.y + rc.height;
                g.setColor(lineTLColor);
                g.drawLine(i - 1, rc.y, rc.x + 2, rc.y); // Top edge
                g.drawLine(rc.x + 1, rc.y + 1, rc.x + 1, rc.y + 1);
                g.drawLine(rc.x, rc.y + 2, rc.x, j - 3); // Left edge
                g.setColor(lineTRColor);
                g.drawLine(i - 1, rc.y + 1, rc.x + 2, rc.y + 1); // Top edge
                g.drawLine(rc.x + 1, rc.y + 2, rc.x + 1, j - 3); // Left edge
                g.setColor(lineBLColor);
                g.drawLine(i - 1, j - 2, rc.x + 2, j - 2); // Bottom edge
                g.setColor(lineBRColor);
                g.drawLine(i - 1, j - 1, rc.x + 2, j - 1); // Bottom edge
                g.drawLine(rc.x + 1, j - 2, rc.x + 1, j - 2); // bottom left corner

                g.setColor(lineMColor);
                // The selected fill is one pixel wider than the plain one, reaching one column
                // past the rectangle's right side.
                if (selected) { // Fill w/ background color
                    g.fillRect(rc.x + 2, rc.y + 2, rc.width - 1, rc.height - 4);
                } else {
                    g.fillRect(rc.x + 2, rc.y + 2, rc.width - 2, rc.height - 4);
                }
                // Text here is rotated 90 degrees, so the selection nudge applies to x; it is
                // drawn in CONTROL_TEXT rather than through drawButtonLabel.
                textLoc.x = (selected) ? textLoc.x - 1 : textLoc.x + 1;
                g.setColor(getColor(CONTROL_TEXT));
                RotatedText.drawRotatedText(g, s, textLoc.x, textLoc.y, 90, container);

                return;
            case 3: // '\003'
                // A selected tab grows 1 up, 3 taller, 2 left and 4 wider; its top side stays
                // open.
                if (selected) {
                    --rc.y;
                    rc.height += 3;
                    rc.x -= 2;
                    rc.width += 4;
                }

                final int l = rc.x + rc.width;
                final int j1 = rc.y + rc.height;
                // With the XP accent, the right edge stops one pixel higher and the fill height
                // shrinks by one more, leaving the row at j1-3 for the accent line.
                int xpBRoffset=((selected||showColor)&& PlatformInfo.useWindowsXPAppearance())?2:1;
                g.setColor(lineTLColor);
                g.drawLine(rc.x, rc.y, rc.x, j1 - 3); // Left edge
                g.setColor(lineTRColor);
                g.drawLine(rc.x + 1, rc.y, rc.x + 1, j1 - 3); // Left
                // Like case 1, the accent line runs along the outer side, here the bottom, and the
                // dark-shadow color then carries over to the corner pixels and outer bottom edge.
                if ((selected || showColor) && PlatformInfo.useWindowsXPAppearance())  {
                    g.setColor(XPOlive?XP_OLIVE_SH:XP_CONTROL_SH);
                    g.drawLine(rc.x + 2,j1-3,l-3,j1-3);
                } else
                    g.setColor(lineBLColor);
                g.drawLine(rc.x + 2, j1 - 2, l - 3, j1 - 2); // Bottom edge
                g.setColor(lineBLColor);
                g.drawLine(l - 2, rc.y, l - 2, j1 - 3); // Right edge
                if ((selected || showColor) && PlatformInfo.useWindowsXPAppearance())  {
                    g.setColor(XPOlive?XP_OLIVE_DK_SH:XP_CONTROL_DK_SH);
                    g.drawLine(rc.x + 1,j1-3,rc.x + 1,j1-3);
                    g.drawLine(l-2,j1-3,l-2,j1-3);
                }else
                    g.setColor(lineBRColor);

                g.drawLine(rc.x + 1, j1 - 2, rc.x + 1, j1 - 2); // Bottom left corner
                g.drawLine(rc.x + 2, j1 - 1, l - 3, j1 - 1); // Bottom edge
                g.drawLine(l - 2, j1 - 2, l - 2, j1 - 2); // Bottom right corner

                g.setColor(lineBRColor);
                g.drawLine(l - 1, rc.y, l - 1, j1 - 2 - xpBRoffset); // Right edge

                g.setColor(lineMColor);
                // The selected or colored fill starts at rc.y-1, one row above the rectangle,
                // covering the pane edge at the open top.
                if (selected || showColor) // fill w/ background color
                    g.fillRect(rc.x + 2, rc.y - 1, rc.width - 4, rc.height - xpBRoffset);
                else
                    g.fillRect(rc.x + 2, rc.y, rc.width - 4, rc.height-2);
                // Selected labels move down 2; under XP appearance they move back up 2, so the net
                // shift there is zero.
                textLoc.y = (selected) ? textLoc.y + 2 : textLoc.y;
                // Move the title of the selected tab up in XP appearance
                if (selected && PlatformInfo.useWindowsXPAppearance())
                    textLoc.y -=2;
                drawButtonLabel(g, s, textLoc.x, textLoc.y, false, showBeveling);
                break;
            case 4: // '\004'
                // A selected tab moves 1 left, grows 3 wider, 2 up and 4 taller; the left side
                // stays open and there is no XP accent in this case.
                if (selected) {
                    final Rectangle rectangle9 = rc;
                    --rectangle9.x;
                    final Rectangle rectangle10 = rc;
                    rectangle10.width += 3;
                    final Rectangle rectangle11 = rc;
                    rectangle11.y -= 2;
                    final Rectangle rectangle12 = rc;
                    rectangle12.height += 4;
                }

                final int k1 = rc.x + rc.width;
                final int i2 = rc.y + rc.height;
                g.setColor(lineTLColor);
                g.drawLine(rc.x, rc.y, k1 - 3, rc.y); // Top edge
                g.setColor(lineTRColor);
                g.drawLine(rc.x, rc.y + 1, k1 - 3, rc.y + 1); // Top edge
                g.setColor(lineBLColor);
                g.drawLine(rc.x, i2 - 2, k1 - 3, i2 - 2); // Bottom edge
                g.drawLine(k1 - 2, rc.y + 2, k1 - 2, i2 - 3); // Right edge
                g.setColor(lineBRColor);
                g.drawLine(k1 - 2, rc.y + 1, k1 - 2, rc.y + 1);
                g.drawLine(k1 - 1, rc.y + 2, k1 - 1, i2 - 3); // Right edge
                g.drawLine(k1 - 2, i2 - 2, k1 - 2, i2 - 2); // Bottom right corner
                g.drawLine(rc.x, i2 - 1, k1 - 3, i2 - 1); // Bottom edge
                g.setColor(lineMColor);
                // The selected fill starts at rc.x-1, one column left of the rectangle, covering
                // the pane edge at the open side.
                if (selected) // Fill w/ background color
                    g.fillRect(rc.x - 1, rc.y + 2, rc.width - 1, rc.height - 4);
                else
                    g.fillRect(rc.x, rc.y + 2, rc.width - 2, rc.height - 4);
                // Text is rotated 270 degrees, so the nudge is on x and runs opposite to case 2.
                textLoc.x = (selected) ? textLoc.x + 1 : textLoc.x - 1;
                g.setColor(getColor(CONTROL_TEXT));
                RotatedText.drawRotatedText(g, s, textLoc.x, textLoc.y, 270, container);
                break;
        }
    }

    /**
     * Paints a document-style tab as a trapezoid filled with the color role bgColorNdx and
     * outlined in black, with the slanted sides inset by half the tab's thickness. Edges 1 and 3
     * put the narrow side at the top or bottom and draw the label with drawLabel; edges 2 and 4
     * put it at the right or left and draw rotated text.
     */
    void drawDocumentTab(final Graphics g, final String s, Rectangle rc, final int bgColorNdx, final int edge, final boolean selected, final Component container) {
        // Copied so the caller's rectangle is never modified, matching drawDialogTab.
        rc = new Rectangle(rc);
        final Point textLoc = calcTabTextPos(g.getFontMetrics(), s, rc, edge);
        final int x = rc.x + rc.width;
        final int y = rc.y + rc.height;
        final int[] xPts = new int[4];
        final int[] yPts = new int[4];
        // The inset for vertical tabs uses half the width, and wmidPt uses half the height for
        // horizontal ones, so the slanted sides stay at 45 degrees regardless of the tab's length.
        final int hmidPt = rc.y + rc.width / 2;
        final int wmidPt = rc.x + rc.height / 2;
        // For rc (0,0,100,20), wmidPt is 10 and xTieoff is 90, so the top tab's polygon is (0,20),
        // (10,0), (89,0), (100,20).
        final int xTieoff = x - rc.height / 2;
        final int yTieoff = y - rc.width / 2;
        switch (edge) {
            case 1: { // top
                xPts[0] = rc.x; // lower left
                yPts[0] = y;
                xPts[1] = wmidPt; // tie off left
                yPts[1] = rc.y;
                xPts[2] = xTieoff - 1; // tie off right
                yPts[2] = rc.y;
                xPts[3] = x; // lower right
                yPts[3] = y;

                // The fill goes first so the black outline drawn afterwards stays on top.
                g.setColor(getColor(bgColorNdx));
                g.fillPolygon(xPts, yPts, 4);

                g.setColor(Color.black);
                // An even thickness does not split into whole-pixel diagonals that meet the
                // tie-off points, so the diagonals end one pixel inside them; with height 20 the
                // left side runs from (0,19) to (9,1).
                if (rc.height % 2 == 0) {
                    g.drawLine(rc.x, y - 1, wmidPt - 1, rc.y + 1); // left side
                    g.drawLine(xTieoff, rc.y + 1, x - 1, y - 1); // right side
                } else {
                    g.drawLine(rc.x, y - 1, wmidPt, rc.y); // left side
                    g.drawLine(xTieoff - 1, rc.y, x - 1, y - 1); // right side
                }
                // The narrow side joins the two tie-off points and is drawn the same way for
                // either parity.
                g.drawLine(wmidPt, rc.y, xTieoff - 1, rc.y); // top side

                drawLabel(g, s, textLoc.x, textLoc.y, false, selected);
                break;
            }
            // Mirrors the top case turned on its side, with the narrow side at rc.x and the slant
            // inset measured downward by half the width.
            case 2: { // right
                xPts[0] = x; // top right
                yPts[0] = rc.y;
                xPts[1] = rc.x; // tie off top
                yPts[1] = hmidPt;
                xPts[2] = rc.x; // tie off bottom
                yPts[2] = yTieoff;
                xPts[3] = x; // bottom right
                yPts[3] = y;

                g.setColor(getColor(bgColorNdx));
                g.fillPolygon(xPts, yPts, 4);

                g.setColor(Color.black);
                // Same parity rule as the top case, applied to the width because the slants run
                // horizontally here.
                if (rc.width % 2 == 0) {
                    g.drawLine(x - 1, rc.y, rc.x + 1, hmidPt - 1); // top side
                    g.drawLine(rc.x + 1, yTieoff, x - 1, y - 1); // bottom side
                } else {
                    g.drawLine(x - 1, rc.y, rc.x, hmidPt); // top side
                    g.drawLine(rc.x, yTieoff - 1, x - 1, y - 1); // bottom side
                }
                g.drawLine(rc.x, hmidPt, rc.x, yTieoff - 1); // left side

                g.setColor(getColor(WINDOW_TEXT));
                RotatedText.drawRotatedText(g, s, textLoc.x, textLoc.y, 90, container);
                break;
            }
            // Upside-down version of the top case: the wide side is at rc.y and the narrow side on
            // the bottom row.
            case 3: { // bottom
                xPts[0] = rc.x; // upper left
                yPts[0] = rc.y;
                xPts[1] = wmidPt; // tie off left
                yPts[1] = y;
                xPts[2] = xTieoff; // tie off right
                yPts[2] = y;
                xPts[3] = x; // upper right
                yPts[3] = rc.y;
                g.setColor(getColor(bgColorNdx));
                g.fillPolygon(xPts, yPts, 4);

                g.setColor(Color.black);
                // Uses the same parity split as the top case, here ending the diagonals one row
                // above the bottom.
                if (rc.height % 2 == 0) {
                    g.drawLine(rc.x, rc.y, wmidPt - 1, y - 2); // left side
                    g.drawLine(xTieoff, y - 2, x - 1, rc.y); // right side
                } else {
                    g.drawLine(rc.x, rc.y, wmidPt, y - 1); // left side
                    g.drawLine(xTieoff - 1, y - 1, x - 1, rc.y); // right side
                }
                g.drawLine(wmidPt, y - 1, xTieoff - 1, y - 1); // bottom side

                drawLabel(g, s, textLoc.x, textLoc.y, false, selected);
                break;
            }
            // Turned-over version of the right case: the narrow side is at the right and the
            // rotated label is drawn at 270 degrees.
            case 4: { // left
                xPts[0] = rc.x; // top left
                yPts[0] = rc.y;
                xPts[1] = x; // tie off top
                yPts[1] = hmidPt;
                xPts[2] = x; // tie off bottom
                // The lower tie-off point here sits one pixel higher than its counterpart in the
                // right-edge case.
                yPts[2] = yTieoff - 1;
                xPts[3] = rc.x; // bottom left
                yPts[3] = y;

                g.setColor(getColor(bgColorNdx));
                g.fillPolygon(xPts, yPts, 4);

                g.setColor(Color.black);
                if (rc.width % 2 == 0) {
                    g.drawLine(rc.x, rc.y, x - 2, hmidPt - 1); // top side
                    g.drawLine(x - 2, yTieoff, rc.x, y - 1); // bottom side
                } else {
                    g.drawLine(rc.x, rc.y, x - 1, hmidPt); // top side
                    g.drawLine(x - 1, yTieoff - 1, rc.x, y - 1); // bottom side
                }
                g.drawLine(x - 1, hmidPt, x - 1, yTieoff - 1); // right side

                g.setColor(getColor(WINDOW_TEXT));
                RotatedText.drawRotatedText(g, s, textLoc.x, textLoc.y, 270, container);
                break;
            }
        }
    }

    /**
     * Draws the pane border lines that run along a tab row, leaving the span from start to end
     * open where the selected tab meets the pane. A cap is drawn only when that span does not
     * reach the rectangle's end, so a selected tab flush with a corner leaves that side without a
     * line.
     */
    void drawDialogTabEdge(final Graphics g, final Rectangle rc, final int start, final int end, final int edge) {
        final int x = rc.x + rc.width;
        final int y = rc.y + rc.height;
        // Under XP appearance every line shares the selected-tab border color, matching
        // drawDialogTab's selected border; otherwise the four control roles give a bevel.
        final Color lineTLColor = PlatformInfo.useWindowsXPAppearance() ? XP_BEVELSEL_COLOR : getColor(CONTROL_LT_HL);
        final Color lineTRColor = PlatformInfo.useWindowsXPAppearance() ? XP_BEVELSEL_COLOR : getColor(CONTROL_HL);
        final Color lineBLColor= PlatformInfo.useWindowsXPAppearance() ? XP_BEVELSEL_COLOR : getColor(CONTROL_SH);
        final Color lineBRColor = PlatformInfo.useWindowsXPAppearance()  ? XP_BEVELSEL_COLOR : getColor(CONTROL_DK_SH);
        switch (edge) {
            // For edge 1 the two-pixel border runs along the bottom two rows of rc, y-2 and y-1.
            case 1: // bottom
                g.setColor(lineTLColor);
                // When start is greater than rc.x there is border to the left of the open span,
                // drawn up to start-1; the extra pixel at (rc.x, y-1) caps the left end.
                if (start > rc.x) { // cap off the left
                    g.drawLine(rc.x, y - 1, rc.x, y - 1);
                    g.drawLine(rc.x, y - 2, start - 1, y - 2);
                }
                if (end < x) { // start right cap
                    g.drawLine(end, y - 2, x - 1, y - 2); // top edge
                }

                g.setColor(lineTRColor);
                if (start > rc.x) { // cap off the left
                    g.drawLine(rc.x + 1, y - 1, start - 1, y - 1);
                }
                // The right cap ends one pixel short so the bottom-right corner can be drawn
                // separately in lineBRColor.
                if (end < x) { // Now draw right cap
                    g.drawLine(end, y - 1, x - 2, y - 1);
                    g.setColor(lineBRColor);
                    g.drawLine(x - 1, y - 1, x - 1, y - 1); // bottom-right corner
                }
                break;
            // For edge 2 the border uses the two rightmost columns; the top part runs down to
            // start itself, not start-1.
            case 2: // right
                g.setColor(lineTLColor);
                if (start > rc.y) { // cap off the top
                    g.drawLine(x - 1, rc.y, x - 1, rc.y);
                    g.drawLine(x - 2, rc.y, x - 2, start);
                }
                if (end < y) // Now draw bottom cap
                    g.drawLine(x - 2, end, x - 2, y - 1);

                g.setColor(lineTRColor);
                if (start > rc.y) // cap off the top
                    g.drawLine(x - 1, rc.y + 1, x - 1, start);
                if (end < y) { // Now draw bottom cap
                    g.drawLine(x - 1, end, x - 1, y - 2);
                    g.setColor(lineBRColor);
                    g.drawLine(x - 1, y - 1, x - 1, y - 1); // bottom right corner
                }
                break;
            // For edge 3 the border uses the top two rows of rc; the inner row at rc.y+1 is drawn
            // in the dark shadow color.
            case 3: // top
                if (start > rc.x) { // cap off the left
                    g.setColor(lineTLColor);
                    g.drawLine(rc.x, rc.y, rc.x, rc.y+1);
                    g.setColor(lineTRColor);
                    g.drawLine(rc.x + 1, rc.y, rc.x + 1, rc.y);
                }
                g.setColor(lineBRColor);
                if (start > rc.x) // cap off the left
                    g.drawLine(rc.x + 1, rc.y+1, start - 1, rc.y+1);
                if (end < x) {
                    g.drawLine(end, rc.y+1, x - 1, rc.y+1);
                    g.drawLine(x - 1, rc.y, x - 1, rc.y);// top-right corner
                }
                g.setColor(lineBLColor);
                // The outer row begins two pixels in from the left corner and stops two pixels
                // before start, so it is drawn only when start is more than two pixels past rc.x.
                if (start > rc.x +2) {
                    g.drawLine(rc.x+2,rc.y,start-2,rc.y);
                }
                if (end < x) {
                    g.drawLine(end,rc.y,x-2,rc.y);
                }
                break;
            // For edge 4 the border uses the two leftmost columns with the same layout as edge 3,
            // turned on its side.
            case 4: // left
                if (start > rc.y) { // cap off the top
                    g.setColor(lineTLColor);
                    g.drawLine(rc.x, rc.y, rc.x + 1, rc.y);

                    g.setColor(lineTRColor);
                    g.drawLine(rc.x,rc.y+1,rc.x,rc.y+1);
                }
                g.setColor(lineBRColor);
                if (start > rc.y) // cap off the top
                    g.drawLine(rc.x + 1, rc.y + 1, rc.x + 1, start - 1);

                if (end < y) { // Now draw bottom cap
                    g.drawLine(rc.x + 1, end, rc.x + 1, y - 1);
                    g.drawLine(rc.x, y - 1, rc.x, y - 1); // bottom left corner
                }

                g.setColor(lineBLColor);
                // The outer column keeps a two-pixel gap below the top cap and before start, so it
                // is drawn only when start is more than two pixels below rc.y.
                if (start > rc.y + 2) {
                    g.drawLine(rc.x,rc.y+2,rc.x,start - 2);
                }
                if (end <y)
                    g.drawLine(rc.x,end,rc.x,y-2);
                break;
        }
    }

    /**
     * Draws the one-pixel black line beside a row of document tabs on either side of the open span
     * from start to end; for edge 1 it runs along the bottom row, for edge 3 the top row, and for
     * edges 2 and 4 the right and left columns.
     */
    void drawDocumentTabEdge(final Graphics g, final Rectangle rc, final int start, final int end, final int edge) {
        final int x = rc.x + rc.width;
        final int y = rc.y + rc.height;
        switch (edge) {
            case 1: // bottom
                g.setColor(Color.black);
                if (start > rc.x) { // cap off the left
                    g.drawLine(rc.x, y - 1, start - 1, y - 1);
                }
                if (end < x) { // Now draw right cap
                    g.drawLine(end, y - 1, x - 1, y - 1);
                }
                break;
            case 2: // right
                g.setColor(Color.black);
                if (start > rc.y) { // cap off the top
                    g.drawLine(x - 1, rc.y, x - 1, start - 1);
                }
                if (end < y) { // Now draw bottom cap
                    g.drawLine(x - 1, end, x - 1, y - 1);
                }
                break;
            case 3: // top
                g.setColor(Color.black);
                if (start > rc.x) { // cap off the left
                    g.drawLine(rc.x, rc.y, start - 1, rc.y);
                }
                if (end < x) { // Now draw right cap
                    g.drawLine(end, rc.y, x - 1, rc.y);
                }
                break;
            case 4: // left
                g.setColor(Color.black);
                if (start > rc.y) { // cap off the top
                    g.drawLine(rc.x, rc.y, rc.x, start - 1);
                }
                if (end < y) { // Now draw bottom cap
                    g.drawLine(rc.x, end, rc.x, y - 1);
                }
                break;
        }
    }

    /**
     * Returns the text origin that centers s in r, using the font's maximum ascent plus descent as
     * the line thickness. For r (0,0,100,20) with width 40, ascent 12 and descent 4, edges 1 and 3
     * give (30,14).
     */
    private Point calcTabTextPos(final FontMetrics fm, final String s, final Rectangle r, final int edge) {
        final Point textLoc = new Point();
        final int width = fm.stringWidth(s);
        final int thick = fm.getMaxAscent() + fm.getMaxDescent();
        final int ascent = fm.getMaxAscent();
        if (edge == 1 || edge == 3) {
            textLoc.x = r.x + (r.width - width) / 2;
            textLoc.y = r.y + (r.height - thick) / 2 + ascent;
        } else if (edge == 2) {
            textLoc.x = r.x + (r.width - thick) / 2 + ascent;
            textLoc.y = r.y + r.height - (r.height - width) / 2;
        } else {
            // All remaining edge values use this layout for text rotated 270 degrees, with y
            // measured from the top and x placed at the descent side; for r (0,0,20,100) this
            // gives (6,30).
            textLoc.x = r.x + (r.width - thick) / 2 + (thick - ascent);
            textLoc.y = r.y + (r.height - width) / 2;
        }
        return textLoc;
    }
}
