package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.SystemColor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Provide coloring information for objects associated with the spreadsheet:
 * cells, lead cell, headers, header lines and selection borders.
 */
public class SpreadsheetColor { 

    private Color fCellSelectedBackground = null;
    private Color fCellSelectedForeground = null;

    private Color fCellUnselectedBackground = null;
    private Color fCellUnselectedForeground = null;
    
    private Color fLeadCellBackground = null;
    private Color fLeadCellForeground = null;

    private Color fContrastingLineColor = null;

    private Color fHeaderSelectedBackground = null;
    private Color fHeaderSelectedForeground = null;

    private Color fHeaderSelectedLine = null;

    private Color fHeaderUnselectedBackground = null;
    private Color fHeaderUnselectedForeground = null;

    private Color fHeaderUnselectedLine = null;

    /**
     * A background preference whose getLuminance is below 64 turns on high contrast. For example,
     * (50,50,50) gives 50, while white gives 255.
     */
    private final static double LUMINANCE_CUTTOFF = 64;

    /**
     * Selection colors whose getLuminance is 231.6 or more use the fixed gray instead of the
     * lightened color.
     */
    private static final double LUMINANCE_EQUATION_CUTTOFF = 231.6;

    private Color fSelectionBorder = null;

    /**
     * Recomputed by every recalculateColors call. This initial value matters only until the first
     * one, which the constructor runs for a non-null table.
     */
    private boolean fUseHighContrast = getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF;

    private JTable fTable = null;

    /**
     * Static, so listeners hear about every instance's recalculation. All access is synchronized
     * on the list itself.
     */
    private static final List<PrefListener> COLOR_LISTENERS = new ArrayList<PrefListener>(7);

    /**
     * Holds the one reference object used by both registerColorInterests and
     * unregisterColorInterests. WeakReference equality is identity, so Vector.remove finds exactly
     * this object.
     */
    private WeakReference<SpreadsheetColor> fPrefListener = null;

    static {
        // Static initializers run in textual order, so this runs before LocalPrefListener.init in
        // the later static block.
        MJStartup.init();
    }
    
    // ==========================================================================

    /**
     * Create an SpreadsheetColor for given table
     * @param table Table whose colors are used
     */
    public SpreadsheetColor(final JTable table) {
        setBaseTable(table);
    }
    
    // ==========================================================================

    /**
     * Sets the table the colors are based on and recalculates them if it is not null.
     *
     * @param table Table whose colors are used
     */
    public void setBaseTable(final JTable table) {
        // A null table is stored but leaves the previous colors in place.
        fTable = table;

        if (table != null) {
            recalculateColors();
        }
    }

    // ==========================================================================

    /**
     * 
     * @return true if high contrast colors such as black and white should be used
     * 		   false otherwise
     */
    protected boolean useHighContrast() {
        return this.fUseHighContrast;
    }

    /**
     *
     * @return Line color contrasting with the background color preference
     */
    Color getContrastingSelectionBorder() {
        return this.fContrastingLineColor;
    }

    /**
     *
     * @return Selection border
     */
    public Color getSelectionBorder() {
        // Computed on the first call and then cached. recalculateColors does not clear it, so
        // later preference changes leave it unchanged.
        if (fSelectionBorder == null) {
            if (PlatformInfo.isMacintosh()) {
                fSelectionBorder = 
                    UIManager.getColor("com.mathworks.controlHighlightColor");
                if (fSelectionBorder == null) {
                    fSelectionBorder = SystemColor.controlHighlight;
                }
            } else {
                fSelectionBorder = getContrastingSelectionBorder();
            }
        }
        return fSelectionBorder;
    }
    
    /**
     * Return the selection background color for a selected cell
     *
     * @return Selection background color for a selected cell
     * @see javax.swing.JTable#getSelectionBackground
     */
    public Color getCellSelectedBackground() {
        return fCellSelectedBackground;
    }

    /**
     * Return the selection foreground color for a selected cell.
     *
     * @return Selection foreground color for a selected cell.
     * @see javax.swing.JTable#getSelectionForeground
     */
    public Color getCellSelectedForeground() {
        return this.fCellSelectedForeground;
    }

    /**
     * Return the unselected background for a cell.
     *
     * @return The unselected background for a cell.
     * @see javax.swing.JTable#getBackground
     */
    public Color getCellUnselectedBackground() {
        return this.fCellUnselectedBackground;
    }

    /**
     * Return the unselected foreground for a cell.
     *
     * @return The unselected foreground for a cell.
     * @see javax.swing.JTable#getForeground
     */
    public Color getCellUnselectedForeground() {
        return fCellUnselectedForeground;
    }

    /** 
     * Return the background of the lead cell.
     *
     * @return The background of the lead cell.
     * @see javax.swing.JTable#getSelectionBackground
     */
    public Color getLeadCellBackground() {
        return this.fLeadCellBackground;
    }

    /** 
     * Return the foreground of the lead cell.
     *
     * @return The foreground of the lead cell.
     * @see javax.swing.JTable#getSelectionForeground
     */
    public Color getLeadCellForeground() {
        return this.fLeadCellForeground;
    }

    /** 
     * Return the cell foreground color based on the selection state and lead cell state.
     * @param isSelected    cell is selected?
     * @param isLeadCell    cell is the lead cell?
     * @return      cell  foreground, one of:
     *      <ul> <li>cell foreground (when <code>isSelected</code> is <code>false</code>)
     *           <li>lead cell foreground (when <code>isSelected</code> and <code>isLeadCell</code> are both <code>true</code>
     *           <li>selected cell foreground (when <code>isSelected</code> is <code>true</code> and leadCell is <code>false</code>)
     *              </ul>
     *
     *          Note that <code>isLeadCell</code> cannot be <code>true</code> when <code>isSelected</code> is <code>false</code> (it's the lead cell of the selection, it must be selected) 
     */
    public Color getCellForeground(final boolean isSelected,
                                   final boolean isLeadCell)
    {
        if (!isSelected && isLeadCell) {
            throw new IllegalArgumentException("A non-selected cell cannot be the anchor cell.");
        }
        final Color cellFg;
        if (isSelected) {
            if (isLeadCell) {
                cellFg = getLeadCellForeground();
            } else {            
                cellFg = this.getCellSelectedForeground();
            }
        } else {
            cellFg = getCellUnselectedForeground();
        }
        return cellFg;
    }

    /**
     * Return the cell background based on selection state and lead cell state
     * @param isSelected    cell is selected?
     * @param isLeadCell    cell is the lead cell?
     * @return      cell background, one of:
     *      <ul> <li>cell background (when <code>isSelected</code> is <code>false</code>)
     *           <li>lead cell background (when <code>isSelected</code> and <code>isLeadCell</code> are both <code>true</code>
     *           <li>table selection background (when <code>isSelected</code> is <code>true</code> and leadCell is <code>false</code>)
     *              </ul>
     *
     *          Note that <code>isLeadCell</code> cannot be <code>true</code> when <code>isSelected</code> is <code>false</code> (it's the lead cell of the selection, it must be selected) 
     */
    public Color getCellBackground(final boolean isSelected,
                                   final boolean isLeadCell) 
    {
        if (!isSelected && isLeadCell) {
            throw new IllegalArgumentException("A non-selected cell cannot be the anchor cell.");
        }
        Color cellBg;
        if (isSelected) {
            if (isLeadCell) {
                cellBg = getLeadCellBackground();
            } else {
                // Selected non-lead cells take the table's current selection background, not
                // fCellSelectedBackground.
                cellBg = fTable.getSelectionBackground();
            }
        } else {
            cellBg = this.getCellUnselectedBackground();
        }
        return cellBg;
    }

    /**
     * Return the background of a selected header.
     *
     * @return The background of a selected header.
     */
    public Color getHeaderSelectedBackground() {
        return this.fHeaderSelectedBackground;
    }

    /**
     * Return the foreground of a selected header.
     *
     * @return The foreground of a selected header.
     */
    public Color getHeaderSelectedForeground() {
        return this.fHeaderSelectedForeground;
    }

    /**
     * Return the unselected background for a header.
     *
     * @return The unselected background for a header.
     */
    public Color getHeaderUnselectedBackground() {
        return this.fHeaderUnselectedBackground;
    }

    /**
     * Return the unselected foreground for a header.
     *
     * @return The unselected foreground for a header.
     */
    public Color getHeaderUnselectedForeground() {
        return this.fHeaderUnselectedForeground;
    }

    /**
     * Return a line color for a selected spreadsheet header.
     *
     * @return A line color for a selected spreadsheet header.
     */
    public Color getHeaderSelectedLine() {
        return this.fHeaderSelectedLine;
    }

    /**
     * Return a line color for an unselected spreadsheet header.
     *
     * @return A line color for an unselected spreadsheet header.
     */
    public Color getHeaderUnselectedLine() {
        return this.fHeaderUnselectedLine;
    }

    /**
     * @return Selection background color for a selected cell of an unfocused table
     * @see javax.swing.JTable#getSelectionBackground
     */
    public Color getSecondaryCellSelectedBackground() {
        // Computed from the table on every call, not cached.
        return ColorUtils.getUnfocusedSelectionBackgroundColor(this.fTable);
    }

    /**
     * This is the secondary selection color. It is seen when a non-focused spreadsheet has data selected.
     * @return the secondary border color for primary selection 
     */
    public Color getSecondarySelectionBorder() {
        // use the darker version of the same color as the background
        return getSecondaryCellSelectedBackground().darker();
    }

    /**
     * @param color color to examine
     * @return faux-luminance value.  This is not CIE luminance, but more like brightness.
     */
    public static double getLuminance(final Color color) {
        // The weights sum to 1, so the result runs from 0 for black to 255 for white. Pure blue
        // gives about 29, pure green about 150.
        return (color.getRed() * .299 +
                color.getGreen() * .587 +
                color.getBlue() * .114);
    }

    // ==========================================================================

    private void recalculateColors() {

        // Same test as the field initializer, redone so a changed background preference takes
        // effect.
        fUseHighContrast = getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF;
        Color selectionColor = null;

        if (PlatformInfo.isMacintosh()) {

            selectionColor =  UIManager.getColor("com.mathworks.controlHighlightColor");

            if (selectionColor == null) {
                selectionColor = SystemColor.controlHighlight;
            }

        } else {

            selectionColor = ColorUtils.getSelectionBackgroundColor();
        }

        Color slightlyLighterColor;

        // Very light selection colors fall back to a fixed gray.
        if (getLuminance(selectionColor) < LUMINANCE_EQUATION_CUTTOFF) {

            // Maps each channel from 0..255 onto 165..255, since 0.3529 × 255 ≈ 90. For example,
            // selection (51,153,255) becomes about (183,219,255). The float arguments stay below
            // 1: 255 gives 254.99/255.
            slightlyLighterColor = 
                new Color((float)((0.3529 * selectionColor.getRed() + 165.0)/255.0), 
                          (float)((0.3529 * selectionColor.getGreen() + 165.0)/255.0), 
                          (float)((0.3529 * selectionColor.getBlue() + 165.0)/255.0));
        } else {
            slightlyLighterColor = new Color(165, 165, 165);
        }

        if (PlatformInfo.isMacintosh()) {
            fHeaderSelectedBackground = Color.gray;
            fHeaderUnselectedBackground = FAINT_GRAY;
        } else {
            fHeaderUnselectedBackground = SystemColor.control;
            if (PlatformInfo.isWindowsModernAppearance()) {
                fHeaderSelectedBackground = new Color(255,192,111);
            } else {
                fHeaderSelectedBackground = slightlyLighterColor;
            }
            
        }

        fHeaderSelectedForeground = SystemColor.controlText;
        fHeaderUnselectedForeground = SystemColor.controlText;
        
        // Header line colors
        if (PlatformInfo.isWindowsXP() && useHighContrast()) {
            this.fHeaderSelectedLine = Color.white;
            this.fHeaderUnselectedLine = Color.white;
        } else {
            this.fHeaderSelectedLine = (getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF) ? Color.white : Color.black;
            this.fHeaderUnselectedLine = GRID_GRAY;
        }

        // Same test as fUseHighContrast. A dark background therefore gets white selected cells and
        // white contrasting lines.
        if (getLuminance(ColorPrefs.getBackgroundColor()) < LUMINANCE_CUTTOFF) {
            this.fCellSelectedBackground = Color.white;
            this.fContrastingLineColor = Color.white;
        } else {
            this.fCellSelectedBackground = slightlyLighterColor;
            this.fContrastingLineColor = Color.black;
        }

        // Reads fTable, so a table must have been set.
        this.fCellUnselectedForeground = fTable.getForeground();
        this.fCellUnselectedBackground = fTable.getBackground();
        
        this.fCellSelectedForeground = fTable.getForeground();

        // High contrast: black selected text on the white selected background, and the lead cell
        // inverted to white on black.
        if (useHighContrast()) {
            fCellSelectedForeground = Color.black;
            fLeadCellForeground = Color.white;
            fLeadCellBackground = Color.black;
        } else {
            fLeadCellForeground = fTable.getForeground();
            fLeadCellBackground = fTable.getBackground();
        }
        // Every recalculation, including the one from the constructor, notifies all static color
        // listeners.
        notifyColorListeners();
    }

    // ==========================================================================

    public static void addColorListener(final PrefListener listener) {
        synchronized (COLOR_LISTENERS) {
            // Duplicates are allowed, and each copy is notified separately.
            COLOR_LISTENERS.add(listener);
        }
    }

    public static void removeColorListener(final PrefListener listener) {
        synchronized (COLOR_LISTENERS) {
            // Removes only the first entry equal to listener.
            for (Iterator<PrefListener> iterator = COLOR_LISTENERS.iterator(); iterator.hasNext();) {
                final PrefListener prefListener = iterator.next();
                if (prefListener.equals(listener)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    // ==========================================================================

    private static void notifyColorListenersMethod() {
        synchronized (COLOR_LISTENERS) {
            for (PrefListener listener : COLOR_LISTENERS) {
                // Each listener gets a new PrefEvent with a null source and a null key.
                listener.prefChanged(new PrefEvent(null, null, 1));
            }
        }
    }

    // Listeners are always notified on the event dispatch thread.
    public static void notifyColorListeners() {
        if (SwingUtilities.isEventDispatchThread()) {
            notifyColorListenersMethod();
        } else {
            // Off the event dispatch thread, the notification is queued and runs after this call
            // returns.
            SwingUtilities.invokeLater(new NotifyColorListenerThread());
        }
    }
    
    private static class NotifyColorListenerThread implements Runnable {
        public void run() {
            notifyColorListenersMethod();
        }
    }

    // ==========================================================================

    private static class LocalPrefListener implements PrefListener {

        public static void init() {
            final LocalPrefListener prefListener = new LocalPrefListener();
            // Registered for both keys, but prefChanged acts only on ColorsBackground.
            ColorPrefs.addColorListener("ColorsBackground", prefListener);
            ColorPrefs.addColorListener("ColorsText", prefListener);
        }

        public void prefChanged(final PrefEvent pe) {
            final String prefKey = pe.getPrefKey();

            if (prefKey.equals("ColorsBackground")) {
                Vector<WeakReference<SpreadsheetColor>> weakRefs;
                // Copies the references under the lock and recalculates outside it. Recalculation
                // and listener notification therefore never hold the registry lock.
                synchronized (WEAK_REFERENCE_VECTOR_LOCK) {
                    removeStaleReferences();
                    weakRefs = new Vector<WeakReference<SpreadsheetColor>>(sWeakReferenceVector);
                }
                for (WeakReference<SpreadsheetColor> weakRef : weakRefs) {
                    final SpreadsheetColor ref = weakRef.get();
                    if (ref != null) {
                        ref.recalculateColors();
                    }
                }
            }
        }
        
    }
    
    // ==========================================================================
    
    private static final Color FAINT_GRAY = new Color(235,235,235); 
    private static final Color GRID_GRAY = new Color(192,192,192);
    
    /**
     * Registry of instances to recalculate on background changes. The weak references keep
     * registration from holding a SpreadsheetColor or its table alive. All access goes through
     * WEAK_REFERENCE_VECTOR_LOCK.
     */
    private static Vector<WeakReference<SpreadsheetColor>> sWeakReferenceVector = new Vector<WeakReference<SpreadsheetColor>>(20);
    private static final Object WEAK_REFERENCE_VECTOR_LOCK = new Object();

    static {
        // Declared after the registry and its lock, so both exist before the preference listener
        // can fire.
        LocalPrefListener.init();
    }
    
    /**
     * Registers this instance, through a weak reference, so that its colors are
     * recalculated when the background color preference changes.
     */
    public void registerColorInterests() {
        synchronized (WEAK_REFERENCE_VECTOR_LOCK) {
            if (fPrefListener == null) {
                fPrefListener = new WeakReference<SpreadsheetColor>(this);
            }
            // Each call appends the reference again, so calling twice registers the instance
            // twice.
            sWeakReferenceVector.add(fPrefListener);
        }
    }
    
    public void unregisterColorInterests() {
        synchronized (WEAK_REFERENCE_VECTOR_LOCK) {
            if (fPrefListener != null) {
                // Purges cleared references while holding the lock, then drops this instance's
                // reference. A null fPrefListener means nothing is registered.
                removeStaleReferences();
                sWeakReferenceVector.remove(fPrefListener);
                fPrefListener = null;
            }
        }
    }
    
    /**
     * Callers must hold WEAK_REFERENCE_VECTOR_LOCK.
     */
    private static void removeStaleReferences() {
        for (Iterator<WeakReference<SpreadsheetColor>> i = sWeakReferenceVector.iterator(); i.hasNext();) {
            WeakReference<SpreadsheetColor> ref = i.next();
            if (ref.get() == null) {
                i.remove();
            }
        }
    }
       
}
