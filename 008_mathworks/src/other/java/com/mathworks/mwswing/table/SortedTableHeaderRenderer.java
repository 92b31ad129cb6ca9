/*
 * Draws SortedTable header cells with an arrow icon on the sorted column. Each cell is drawn with
 * a supplied renderer, or with the platform default from the superclass, and then adjusted in
 * modifyRenderer. The arrow icons are static and shared by all instances. They are loaded once on
 * a Macintosh; on other platforms they are reloaded whenever the modern Windows appearance flag
 * differs from the value this instance last saw.
 */
package com.mathworks.mwswing.table;

import com.mathworks.util.PlatformInfo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * <code>SortedTableHeaderRenderer</code> class shows sort arrows in the header
 * of a <code>SortedTable</code>.
 * 
 */
public class SortedTableHeaderRenderer extends PlatformDelegatingHeaderRenderer
{

    /**
     * Shared by all instances, so reloading them in one renderer changes the arrows every renderer
     * shows.
     */
    private static ImageIcon sUp = null;
    private static ImageIcon sDown = null;

    /**
     * The appearance this instance last used to choose icons; it starts false.
     */
    private boolean fWasUsingXP;

    // The renderer passed in, used in place of the platform's default one; null for the default.
    private final TableCellRenderer fWrappedRenderer;

    public SortedTableHeaderRenderer()
    {
        this(null);
    }

    public SortedTableHeaderRenderer(TableCellRenderer wrappedRenderer)
    {
        fWrappedRenderer = wrappedRenderer;
        // Only the first instance to find no icons loads them; later instances reuse the shared
        // ones.
        if (sUp == null) {
            if (PlatformInfo.isMacintosh()) {
                sUp = new ImageIcon(
                                    getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_mac.gif"));
                sDown = new ImageIcon(
                                      getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_mac.gif"));
            } else {
                setCorrectWindowsIcons(PlatformInfo.isWindowsModernAppearance());
            }
        }
    }

    private void setCorrectWindowsIcons(boolean usingXPLook)
    {
        // Macintosh icons are never replaced here.
        if (!PlatformInfo.isMacintosh()) {
            //set the default Windows look
            if (usingXPLook && (!fWasUsingXP || sUp == null)) {
                // Modern-look icons are loaded on a switch into that look or when none are loaded
                // yet.
                sUp = new ImageIcon(
                                    getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_xp.gif"));
                sDown = new ImageIcon(
                                      getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_xp.gif"));
            }

            // Classic icons are loaded on a switch out of the modern look or on a first load with
            // the classic look.
            if (!usingXPLook && (fWasUsingXP || sUp == null)) {
                sUp = new ImageIcon(
                                    getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_win.gif"));
                sDown = new ImageIcon(
                                      getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_win.gif"));
            }

            fWasUsingXP = usingXPLook;

        }

    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column)
    {
        // With no wrapped renderer, the superclass draws the cell and calls modifyRenderer itself.
        if (fWrappedRenderer == null)
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The wrapped path repeats the superclass's modify step so both paths get arrows.
        Component c = fWrappedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        modifyRenderer(c, table, value, isSelected, hasFocus, row, column);
        return c;
    }

	protected void modifyRenderer(Component renderer, JTable table, Object value, boolean isSelected,
                                  boolean hasFocus, int row, int column)
    {
        // Components that are not labels are returned unchanged.
        if (renderer instanceof JLabel) {
            JLabel label = (JLabel)renderer;
            //setup defaults specific to this Header renderer.
            label.setHorizontalTextPosition(SwingConstants.LEFT);
            label.setHorizontalAlignment(SwingConstants.LEFT);

            // Tables that are not a SortedTable only get the left alignment, never an arrow.
            if (table instanceof SortedTable) {
                SortedTable sortedTable = (SortedTable)table;
                // The sort column is a model index, so it is converted to a view index before
                // comparing with the column being drawn; the arrow then follows a column the user
                // has moved.
                if (table.convertColumnIndexToView(sortedTable.getSortColumn()) == column) {
                    // The appearance is checked again each time the sorted column is drawn, so an
                    // appearance change swaps the icons.
                    setCorrectWindowsIcons(PlatformInfo.isWindowsModernAppearance());
                    // Direction 0 shows the up arrow; any other value shows the down arrow.
                    if (sortedTable.getSortDirection() == 0) {
                        label.setIcon(sUp);
                    } else {
                        label.setIcon(sDown);
                    }
                } else if (label.getIcon() != null) {
                    // Clear the arrow from columns that are not sorted
                    label.setIcon(null);
                }
            }
        }
    }

}
