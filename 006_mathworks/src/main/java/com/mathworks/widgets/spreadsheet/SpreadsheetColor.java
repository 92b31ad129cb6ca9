/*
 * Derives the foreground, background and line colors for a table's cells and headers from the
 * platform, the look-and-feel selection color and the user's background color preference, and
 * hands them out through getters. recalculateColors fills the color fields from the bound table.
 * It runs when a non-null table is set and, after registerColorInterests, whenever the
 * "ColorsBackground" preference changes. Each recalculation ends by notifying a static listener
 * list shared by all instances, delivered on the Swing event dispatch thread. The cell and header
 * getters return null if the instance was built with a null table.
 */
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.SystemColor;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Class for holding the spreadsheet colors.
 *
 */
public class SpreadsheetColor {

    private Color fCellSelectedBackground;
    private Color fCellSelectedForeground;
    private Color fCellUnselectedBackground;
    private Color fCellUnselectedForeground;
    private Color fCellAnchorBackground;
    private Color fCellAnchorForeground;
    private Color fContrastingLineColor;
    private Color fHeaderSelectedBackground;
    private Color fHeaderSelectedForeground;
    private Color fHeaderSelectedLine;
    private Color fHeaderUnselectedBackground;
    private Color fHeaderUnselectedForeground;
    private Color fHeaderUnselectedLine;
    /**
     * Background luminance below this, on the 0 to 255 scale of getLuminance, switches to the
     * high-contrast scheme; a black background gives 0 and qualifies.
     */
    private static final double LUMINANCE_CUTTOFF = 64.0;
    /**
     * User selection colors with luminance at or above this are replaced by flat gray 165 instead
     * of being lightened by the formula in recalculateColors.
     */
    private static final double LUMINANCE_EQUATION_CUTTOFF = 231.6;

    private Color fSelectionBorder;
    /**
     * Set here as well as in recalculateColors so useHighContrast holds a value even when the
     * constructor gets a null table and no recalculation runs.
     */
    private boolean fUseHighContrast = getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF;
    private JTable fTable;

    /**
     * Static, so listeners registered here hear recalculations from every instance; Vector gives
     * synchronized add and remove.
     */
    private static List sColorListeners = new Vector(7);

    /** PrefListener implementation for background color pref changes */
    private PrefListener fPL;

    /**
     * Unselected header background on Macintosh.
     */
    private static final Color FAINT_GRAY = new Color(235, 235, 235);

    static {
        // Runs once when the class is loaded, before any instance is built.
        new MJStartup();
    }

    public SpreadsheetColor(JTable table) {
        setBaseTable(table);
    }

    /**
     * Binding a new table recalculates every color from it; a null table skips recalculation and
     * leaves any earlier colors in place.
     */
    void setBaseTable(JTable table) {
        fTable = table;
        if (table != null) {
            recalculateColors();
        }
    }

    boolean useHighContrast() {
        return fUseHighContrast;
    }

    Color getContrastingSelectionBorder() {
        return fContrastingLineColor;
    }

    /**
     * Computed on the first call and kept afterwards: on Macintosh from the look-and-feel key,
     * elsewhere the contrasting line color as it stood then. Later recalculations do not replace
     * it.
     */
    public Color getSelectionBorder() {
        if (fSelectionBorder == null) {
            if (PlatformInfo.isMacintosh()) {
                fSelectionBorder = UIManager.getColor("com.mathworks.controlHighlightColor");
            } else {
                fSelectionBorder = getContrastingSelectionBorder();
            }
        }
        return fSelectionBorder;
    }

    public Color getCellSelectedBackground() {
        return fCellSelectedBackground;
    }

    public Color getCellSelectedForeground() {
        return fCellSelectedForeground;
    }

    public Color getCellUnselectedBackground() {
        return fCellUnselectedBackground;
    }

    public Color getCellUnselectedForeground() {
        return fCellUnselectedForeground;
    }

    public Color getCellAnchorBackground() {
        return fCellAnchorBackground;
    }

    public Color getCellAnchorForeground() {
        return fCellAnchorForeground;
    }

    /**
     * Only three cell states are accepted: unselected, selected, and selected anchor; an
     * unselected anchor throws.
     */
    public Color getCellForeground(boolean isSelected, boolean isAnchor) {
        if (!isSelected && isAnchor) {
            throw new IllegalArgumentException("A non-selected cell cannot be the anchor cell.");
        }
        return isSelected ? (isAnchor ? getCellAnchorForeground() : getCellSelectedForeground())
                          : getCellUnselectedForeground();
    }

    public Color getCellBackground(boolean isSelected, boolean isAnchor) {
        if (!isSelected && isAnchor) {
            throw new IllegalArgumentException("A non-selected cell cannot be the anchor cell.");
        }
        // A selected non-anchor cell takes the table's own selection background, not
        // fCellSelectedBackground.
        return isSelected ? (isAnchor ? getCellAnchorBackground() : fTable.getSelectionBackground())
                          : getCellUnselectedBackground();
    }

    public Color getHeaderSelectedBackground() {
        return fHeaderSelectedBackground;
    }

    public Color getHeaderSelectedForeground() {
        return fHeaderSelectedForeground;
    }

    public Color getHeaderUnselectedBackground() {
        return fHeaderUnselectedBackground;
    }

    public Color getHeaderUnselectedForeground() {
        return fHeaderUnselectedForeground;
    }

    public Color getHeaderSelectedLine() {
        return fHeaderSelectedLine;
    }

    public Color getHeaderUnselectedLine() {
        return fHeaderUnselectedLine;
    }

    public Color getSecondaryCellSelectedBackground() {
        return MJUtilities.getSecondarySelectionBackground(fTable);
    }

    public Color getSecondarySelectionBorder() {
         return getSecondaryCellSelectedBackground().darker();
    }

    /**
     * Weighted sum of the channels. The weights add to 1, so the result runs from 0 for black to
     * 255 for white; for example (51, 153, 255) gives about 134.1.
     */
    public static double getLuminance(Color color) {
        return (color.getRed() * .299) + (color.getGreen() * .587) + (color.getBlue() * .114);
    }

    /** Set up the colors */
    private void recalculateColors() {
        // Recomputed here so a background preference change can switch the high-contrast scheme on
        // or off.
        fUseHighContrast = getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF;
        Color userSelectionColor = PlatformInfo.isMacintosh() ? UIManager.getColor("com.mathworks.controlHighlightColor") :
                                                                ColorUtils.getSelectionBackgroundColor();
        Color selectionColor;
        // Below the cutoff each channel c maps to 165 + 0.3529 c, squeezing 0..255 into about
        // 165..255 so the selection stays light. For example (51, 153, 255) becomes (183, 219,
        // 255) once Color rounds the floats.
        if (getLuminance(userSelectionColor) < LUMINANCE_EQUATION_CUTTOFF) {
            selectionColor = new Color((float) ((165D + .3529D * userSelectionColor.getRed()) / 255D),
                                       (float) ((165D + .3529D * userSelectionColor.getGreen()) / 255D),
                                       (float) ((165D + .3529D * userSelectionColor.getBlue()) / 255D));
        } else {
            // Very light selection colors are replaced by a mid gray.
            selectionColor = new Color(165, 165, 165);
        }
        // Set header colors
        if (PlatformInfo.isMacintosh()) {
            fHeaderSelectedBackground = Color.gray;
            fHeaderUnselectedBackground = FAINT_GRAY;
        } else {
            fHeaderUnselectedBackground = SystemColor.control;
            // Fixed header color for a selected cell with the XP appearance
            if (PlatformInfo.useWindowsXPAppearance()) {
                fHeaderSelectedBackground = new Color(255, 192, 111);
            } else {
                fHeaderSelectedBackground = selectionColor;
            }
        }
        if (PlatformInfo.isMacintosh()) {
            fHeaderSelectedForeground = Color.white;
            fHeaderUnselectedForeground = Color.darkGray;
        } else {
            fHeaderSelectedForeground = ColorPrefs.getTextColor();
            fHeaderUnselectedForeground = ColorPrefs.getTextColor();
        }
        if (PlatformInfo.isMacintosh()) {
            fHeaderUnselectedLine = SystemColor.controlShadow;
            fHeaderSelectedLine = fHeaderUnselectedLine;
        } else if (PlatformInfo.isWindowsXP()) {
            if (useHighContrast()) {
                fHeaderSelectedLine = Color.white;
                fHeaderUnselectedLine = Color.white;
            } else {
                // Each line is one darker() step from the matching header background, so this must
                // come after the header backgrounds are set above.
                fHeaderSelectedLine = getHeaderSelectedBackground().darker();
                fHeaderUnselectedLine = getHeaderUnselectedBackground().darker();
            }
        } else {
            // Same test as fUseHighContrast: white lines on dark backgrounds, black otherwise.
            fHeaderSelectedLine = (getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF) ? Color.white : Color.black;
            fHeaderUnselectedLine = Color.gray;
        }

        // On dark backgrounds selected cells turn white; off Macintosh the high-contrast branch
        // below pairs them with black text.
        if (getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF) {
            fCellSelectedBackground = Color.white;
            fContrastingLineColor = Color.white;
        } else {
            fCellSelectedBackground = selectionColor;
            fContrastingLineColor = Color.black;
        }

        // Read from the table at recalculation time; later changes to the table's colors show only
        // after the next recalculation.
        fCellUnselectedForeground = fTable.getForeground();
        fCellUnselectedBackground = fTable.getBackground();
        fCellSelectedForeground = fTable.getForeground();

        //Anchor cell on MAC OSX uses background color of unselected cells
        if (PlatformInfo.isMacintosh()) {
            fCellAnchorBackground = fTable.getBackground();
            fCellAnchorForeground = fTable.getForeground();
        } else if (useHighContrast()) {
            fCellSelectedForeground = Color.black;
            fCellAnchorForeground = Color.white;
            fCellAnchorBackground = Color.black;
        } else {
            fCellAnchorForeground = fTable.getForeground();
            fCellAnchorBackground = fTable.getBackground();
        }
        // Fires on every recalculation, including the first one from the constructor, and reaches
        // listeners registered by any instance.
        notifyColorListeners();
    }

    public static void addColorListener(PrefListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per notification.
        sColorListeners.add(listener);
    }

    public static void removeColorListener(PrefListener listener) {
        // Removes only the first entry equal to the listener.
        for (int i = 0; i < sColorListeners.size(); i++) {
            if (sColorListeners.get(i).equals(listener)) {
                sColorListeners.remove(i);
                break;
            }
        }
    }

    private static void notifyColorListenersMethod() {
        for (int i = 0; i < sColorListeners.size(); i++) {
            PrefListener l = (PrefListener)sColorListeners.get(i);
            // Each listener gets a new event built with null, null and 1.
            l.prefChanged(new PrefEvent(null, null, 1));
        }
    }

    public static void notifyColorListeners() {
        // Calls listeners directly on the event dispatch thread and otherwise queues them there,
        // so prefChanged always runs on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            notifyColorListenersMethod();
        } else {
            SwingUtilities.invokeLater(new NotifyColorListenerThread());
        }
    }

    private static class NotifyColorListenerThread implements Runnable {
        public void run() {
            notifyColorListenersMethod();
        }
    }

    /** Start listening for events on preference changes */
    void registerColorInterests() {
        // Each call creates a new listener; unregisterColorInterests removes only the one stored
        // last.
        fPL = new PL();
        ColorPrefs.addColorListener("ColorsBackground", fPL);
    }

    /** Stop listening for events on preference changes */
    void unregisterColorInterests() {
        ColorPrefs.removeColorListener("ColorsBackground", fPL);
        fPL = null;
    }

    private class PL implements PrefListener {
        public void prefChanged(PrefEvent prefEvent) {
            // Other keys are ignored; only a background change triggers a full recalculation and
            // listener notification.
            if (prefEvent.getPrefKey().equals("ColorsBackground")) {
                recalculateColors();
            }
        }
    }
}
