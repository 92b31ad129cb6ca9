/*
 * Makes a JTable act and look like a list. setupForList removes the grid and cell spacing and
 * remaps the Home, End, Left and Right keys. installListRenderer installs a label renderer for
 * Object-typed columns. The color getters choose the colors that renderer uses for each cell. Both
 * getters start from the table's own selection or normal colors and only replace them on a
 * Macintosh, when the row is selected or the color matches the system or look-and-feel table
 * default.
 */
package com.mathworks.mwswing.table;

import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * This class is used to help JTable instances look like JLists.
 * Note that this only superficially looks like a list.
 * 
 */
public class ListColorUtils
{

    /**
     * Only static helpers live here, so no instances are made.
     */
    private ListColorUtils()
    {
    }

    public static void setupForList(JTable table)
    {
        table.setShowGrid(false); // turn off grid lines
        // Zero spacing lets the backgrounds of neighbouring cells touch, so rows read as one
        // continuous list line.
        table.setIntercellSpacing(new Dimension(0, 0));

        // Reset the focus traversal keys to the inherited defaults.
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

        // Home and End get new action names, which are mapped below to the table's own first-row
        // and last-row selection actions, so they jump between rows instead of columns.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), "home");
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), "end");
        // A list has no columns to move between, so Left and Right are sent to an action that
        // ignores them.
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "donothing");
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "donothing");

        table.getActionMap().put("home", table.getActionMap().get("selectFirstRow"));
        table.getActionMap().put("end", table.getActionMap().get("selectLastRow"));
        // The input map entries above only name actions, so each of those names must also be put
        // in the action map to have any effect.
        table.getActionMap().put("donothing", new DoNothingAction());
    }

    public static void installListRenderer(JTable table)
    {
        table.setDefaultRenderer(Object.class, new GeneralListCellRenderer());
    }

    /**
     * One label instance is reconfigured and returned for every cell it renders.
     */
    private static class GeneralListCellRenderer extends MJLabel implements TableCellRenderer
    {

        private GeneralListCellRenderer()
        {
            setOpaque(true);
            // A 4-pixel left inset keeps text off the cell edge.
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
            setIcon(null);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean focus,
                                                       int row, int column)
        {
            setFont(table.getFont());
            // A null value leaves the label empty; any other value is shown with toString.
            setText(value == null ? null : value.toString());

            // Selected colors are chosen with table.hasFocus(), the table's focus, rather than the
            // per-cell focus flag passed in.
            setBackground(getListAlternatingBackgroundColor(table,
                                                            row,
                                                            isSelected,
                                                            table.hasFocus()));
            setForeground(getListForegroundColor(table, isSelected, table.hasFocus()));
            return this;
        }

    }

    /**
     * Same as getListBackgroundColor, except that unselected Macintosh rows alternate between even
     * and odd colors.
     */
    public static Color getListAlternatingBackgroundColor(JTable table, int row, boolean selected,
                                                          boolean focus)
    {
        return getListBackgroundColor(table, row, selected, focus, true);
    }

    public static Color getListBackgroundColor(JTable table, int row, boolean selected, boolean focus)
    {
        return getListBackgroundColor(table, row, selected, focus, false);
    }

    public static Color getListForegroundColor(JTable table, boolean selected, boolean focus)
    {
        Color color;
        color = selected ? table.getSelectionForeground() : table.getForeground();
        if (PlatformInfo.isMacintosh()) {
            // An unselected color is replaced only when it equals the system text color or the
            // Table.foreground default by RGB, so a foreground the caller set on the table is
            // kept; a selected row is always replaced.
            if (SystemColor.textText.equals(color)
                || UIManager.getColor("Table.foreground").getRGB() == color.getRGB()
                || selected) {
                if (selected) {
                    if (focus) {
                        color = ColorUtils.getSelectionForegroundColor();
                    } else {
                        color = ColorUtils.getUnfocusedSelectionForegroundColor(table);
                    }
                } else {
                    // Unselected default text takes the list foreground so it matches a real list.
                    color = UIManager.getColor("List.foreground");
                }
            }
        }
        return color;
    }

    private static Color getListBackgroundColor(JTable table, int row, boolean selected,
                                                boolean focus, boolean alternating)
    {
        Color color;
        color = selected ? table.getSelectionBackground() : table.getBackground();
        if (PlatformInfo.isMacintosh()) {
            if (SystemColor.text.equals(color)
                || UIManager.getColor("Table.background").getRGB() == color.getRGB() || selected) {
                if (selected) {
                    if (focus) {
                        color = ColorUtils.getSelectionBackgroundColor();
                    } else {
                        color = ColorUtils.getUnfocusedSelectionBackgroundColor(table);
                    }
                } else {
                    if (alternating) {
                        // The row number picks the stripe: rows 0 and 2 use the even key and row 1
                        // the odd key; a negative row such as -1 gives -1 % 2 == -1 and falls to
                        // the odd key.
                        if (row % 2 == 0) {
                            color = UIManager.getColor("com.mathworks.alternatingBackgroundEven");
                        } else {
                            color = UIManager.getColor("com.mathworks.alternatingBackgroundOdd");
                        }
                    } else {
                        // The non-alternating variant gives every unselected default row the plain
                        // list background.
                        color = UIManager.getColor("List.background");
                    }
                }
            }
        }
        return color;
    }

    /**
     * Bound to Left and Right so those keystrokes are consumed without moving the selection.
     */
    private static class DoNothingAction extends AbstractAction
    {

        public void actionPerformed(ActionEvent e)
        {
        }

    };

}
