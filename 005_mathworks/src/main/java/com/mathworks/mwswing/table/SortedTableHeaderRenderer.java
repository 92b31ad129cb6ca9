package com.mathworks.mwswing.table;

import com.mathworks.mwswing.MJTable;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * SortedTableHeaderRender is a TableCellRenderer for JTableHeaders.
 * <p>
 * This renderer renders the table header with a sort arrow indicator (if colum is sorted)
 * in asccending or descending format.
 */
public class SortedTableHeaderRenderer implements TableCellRenderer
{
    /**
     * Icons are shared by all instances. They are loaded on the first construction and swapped
     * when the Windows XP appearance setting changes.
     */
    private static ImageIcon sUp; // up arrow for ascending order
    private static ImageIcon sDown; // down arrow for descending order

    private TableCellRenderer fOriginalRenderer = null;

    /**
     * Records which Windows appearance this instance last loaded the shared icons for. It lets
     * setCorrectWindowsIcons skip reloading when nothing changed.
     */
    private boolean fWasUsingXP;

    /**
     * Create a SortedTableHeaderRenderer with the default MJTableHeader
     * TableCellRenderer
     */
    public SortedTableHeaderRenderer()
    {
        this(null);
    }

    /**
     * Create a SortedTableHeaderRenderer with a custom TableCellRenderer
     * @param originalRenderer A TableCellRenderer for rendering the
     *                         table header, or null for the default one
     */
    public SortedTableHeaderRenderer(TableCellRenderer originalRenderer)
    {
        // Only the first construction loads icons. On the Macintosh they are never reloaded
        // afterwards.
        if (sUp == null) {
            if (PlatformInfo.isMacintosh()) {
                sUp = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_mac.gif"));
                sDown = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_mac.gif"));
            }
            else {
                setCorrectWindowsIcons(PlatformInfo.useWindowsXPAppearance());
            }
        }

        if (originalRenderer != null)
            fOriginalRenderer = originalRenderer;
        else
            // Need a concrete table to get a TableHeader.
            fOriginalRenderer = new MJTable().getTableHeader().getDefaultRenderer();
    }

    private void setCorrectWindowsIcons(boolean usingXP)
    {
        /**
         * 1) If it needs to keep using the XP look icons.
         * 2) If it needs to switch to the regular windows look icons or if no icon has been set.
         */
        if(!PlatformInfo.isMacintosh()){
            // Icons are reloaded only when the appearance differs from the last call or none are
            // loaded yet. Repeated header painting then does not reread the resources.
            if(usingXP && (!fWasUsingXP || sUp == null))
            {
                sUp = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_xp.gif"));
                sDown = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_xp.gif"));
            }
            if(!usingXP && (fWasUsingXP || sUp == null))
            {
                sUp = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_up_win.gif"));
                sDown = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/sort_arrow_down_win.gif"));
            }
            fWasUsingXP = usingXP;
        }
    }

    /**
     * Renderers the table header at the specific cell
     */
    public Component getTableCellRendererComponent(final JTable table,
                                                   Object value,
                                                   final boolean isSelected,
                                                   final boolean hasFocus,
                                                   final int row,
                                                   final int column)
    {
        // The delegate may hand back one component for every header cell. Alignment and icon set
        // below therefore carry over to other columns unless reset.
        Component rc = fOriginalRenderer.getTableCellRendererComponent(table, value, isSelected,
                                                                       hasFocus, row, column);

        // Adjust the component adding the up and down arrows
        // if needed. Note: the JTableHeader actually uses
        // DefaultTableCellRenderer.UIResource which extends a JLabel
        if (rc instanceof JLabel) {
            JLabel l = (JLabel)rc;

            // The text is placed to the left of the icon, so the arrow follows the column title.
            l.setHorizontalTextPosition(SwingConstants.LEFT);
            l.setHorizontalAlignment(SwingConstants.LEFT);

            // Headers of other table types get the left alignment, but their icons are left
            // untouched.
            if(table instanceof SortedTable) {
                SortedTable sTable = (SortedTable)table;
                // Check to see if the SortedTable is actually the SortKey
                if (table.convertColumnIndexToView(sTable.getSortColumn()) == column) {
                    // The appearance is rechecked on each paint of the sorted header, so a look
                    // change made while running picks the matching arrows.
                    setCorrectWindowsIcons(PlatformInfo.useWindowsXPAppearance());
                    // Direction 0 is ascending
                    if (sTable.getSortDirection() == 0) {
                        l.setIcon(sUp);
                    }
                    else {
                        l.setIcon(sDown);
                    }
                    // Make sure there isn't icon leftover becuase this
                    // may have been a primary sort key
                } else if (l.getIcon() != null) {
                    l.setIcon(null);
                }
            }
        }
        modifyRenderer(rc, table, value, isSelected, hasFocus, row, column);
        return rc;
    }

    /** Lets a subclass adjust the header component once the sort arrow is set. */
    protected void modifyRenderer(Component comp, JTable table, Object value, boolean selected,
                                  boolean hasFocus, int row, int column)
    {
    }
}
