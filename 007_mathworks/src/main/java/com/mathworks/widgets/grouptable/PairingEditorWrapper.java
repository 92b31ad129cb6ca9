/*
 * Wraps a CloseableEditor so that editing a column that belongs to a GroupingTablePair shows both
 * cells of the pair in one panel. One side of the panel is the delegate's live editor component
 * and the other is painted by the column's renderer. The other CellEditor methods forward to the
 * delegate. A paired edit sets a session-level autorefresh setting to false, and stop, cancel and
 * close unset it again. A focus listener, attached once to the delegate's component, stops the
 * table's current edit when that component loses focus.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellRenderer;

/**
 * CellEditor wrapper for pairing attributes. Displays both panes within the cell editor.
 */
public final class PairingEditorWrapper implements CloseableEditor
{
    /**
     * The delegate that does the real editing. getTextField additionally requires it to be a
     * DefaultCellEditor whose component is a JTextField.
     */
    private final CloseableEditor fRealEditor;
    private final GroupingTable<?> fTable;
    /**
     * Makes the focus listener attach only once, to the component returned by the first
     * getTableCellEditorComponent call.
     */
    private boolean fAddedFocusListener = false;


    /**
     * Constructs the pair editor
     * @param argTable The table.
     * @param argRealEditor The pair component, to be delegated selectively.
     */
    public PairingEditorWrapper(final GroupingTable<?> argTable,
                                final CloseableEditor argRealEditor)
    {
        fTable = argTable;
        fRealEditor = argRealEditor;

        // Integer.MAX_VALUE is a click count that is never reached, so editing with a
        // DefaultCellEditor delegate starts only through keys or programmatic editCellAt calls.
        if (fRealEditor instanceof DefaultCellEditor)
        {
            // Never start editing from clicks
            ((DefaultCellEditor)fRealEditor).setClickCountToStart(Integer.MAX_VALUE);
        }
    }

    public JTextField getTextField()
    {
        // Throws ClassCastException if the delegate is not a DefaultCellEditor or its component is
        // not a JTextField.
        return (JTextField)((DefaultCellEditor)fRealEditor).getComponent();
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table,
                                                 final Object value,
                                                 final boolean isSelected,
                                                 final int row,
                                                 final int column)
    {
        if (!fAddedFocusListener)
        {
            fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column).
                    addFocusListener(
                            new FocusAdapter()
                            {
                                @Override
                                public void focusLost(FocusEvent e)
                                {
                                    // Acts only while the table still has an edit in progress. If
                                    // editing already ended, the focus loss is ignored.
                                    if (fTable.isEditing())
                                    {
                                        CellEditorStateManager manager =
                                                new CellEditorStateManager(fTable.getCellEditor(), e);
                                        manager.stopEditing();
                                    }
                                }
                            }
                    );
            fAddedFocusListener = true;
        }

        // A column without a pair gets the delegate's component directly, with no panel and no
        // autorefresh suspension.
        final GroupingTablePair<?> pair = fTable.getConfiguration().getPair(column);
        if (pair == null)
        {
            return fRealEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        // An edit started on the pair's second cell (a key typed there) edits the pair as one
        // started on its first cell does, so the editor holds that cell's own value.
        if (column > 0 && pair.getSecondColumn().equals(fTable.getConfiguration().getVisibleColumn(column)))
        {
            // For example, with a pair spanning columns 3 and 4, a request for column 4 re-enters
            // with column 3 and the value at (row, 3).
            return getTableCellEditorComponent(table, table.getValueAt(row, column - 1), isSelected, row, column - 1);
        }

        final GroupingTableRow<?> rowObject = fTable.getRowAt(row);
        final boolean anyVerticalAttributes = rowObject.getLoadedVerticalAttributeCount() > 0;

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weighty = anyVerticalAttributes ? 0 : 1;

        final MJPanel pairComponent;
        // If the second column has its own editor, the delegate edits the second cell (column + 1)
        // and the first cell is drawn to its left. Otherwise the delegate edits this cell and room
        // for the second cell is kept on the right.
        if (pair.getSecondColumn().getEditor() != null)
        {
            final Component realComponent = fRealEditor.getTableCellEditorComponent(table,
                                                                                    table.getValueAt(row, column + 1),
                                                                                    isSelected,
                                                                                    row,
                                                                                    column + 1);
            // The first cell is rendered unpaired only to measure its preferred width, which
            // becomes the editor's x offset.
            final Component notEditing =
                    getUnfocusedRenderer(false, value, isSelected, row, column);
            pairComponent = new MJPanel((java.awt.LayoutManager)null)
            {
                @Override
                public void setBounds(final int x, final int y, final int w, final int h)
                {
                    super.setBounds(x, y, w, h);
                    // For example, with a panel 200 px wide and a first cell preferring 40 px, the
                    // editor sits at x=40 with width 160 and its own preferred height.
                    realComponent.setBounds(
                            (int)notEditing.getPreferredSize().getWidth(),
                            0,
                            getWidth() - (int)notEditing.getPreferredSize().getWidth(),
                            (int)realComponent.getPreferredSize().getHeight());
                }

                @Override
                public void paint(final Graphics g)
                {
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // The cell may no longer exist if the table shrank while the panel is showing,
                    // so painting the renderer is skipped in that case.
                    if (table.getRowCount() > row && table.getColumnCount() > column)
                    {
                        // The pairing renderer is painted across the whole panel first, and
                        // paintChildren then draws the live editor over its part.
                        getUnfocusedRenderer(true, value, isSelected, row, column).paint(g);
                    }
                    paintChildren(g);
                }
            };
            pairComponent.add(realComponent);

        }
        else
        {
            final Component realComponent = fRealEditor.getTableCellEditorComponent(table,
                                                                                    value,
                                                                                    isSelected,
                                                                                    row,
                                                                                    column);
            // The second cell is rendered unpaired only for its preferred width, which is kept
            // free on the right of the editor.
            final Component notEditing =
                    getUnfocusedRenderer(false, table.getValueAt(row, column + 1), isSelected, row, column + 1);
            pairComponent = new MJPanel((java.awt.LayoutManager)null)
            {
                @Override
                public void setBounds(final int x, final int y, final int w, final int h)
                {
                    super.setBounds(x, y, w, h);
                    // For example, with a panel 200 px wide and a second cell preferring 50 px,
                    // the editor spans x 0 to 150. The right 50 px show the renderer painted
                    // underneath.
                    realComponent.setBounds(
                            0,
                            0,
                            getWidth() - (int)notEditing.getPreferredSize().getWidth(),
                            (int)realComponent.getPreferredSize().getHeight());
                }

                @Override
                public void paint(final Graphics g)
                {
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    if (table.getRowCount() > row && table.getColumnCount() > column)
                    {
                        getUnfocusedRenderer(true, value, isSelected, row, column).paint(g);
                    }
                    paintChildren(g);
                }
            };
            pairComponent.add(realComponent);
        }
        // The panel itself never takes focus. Focus stays with the delegate's component, where the
        // focus listener is attached.
        pairComponent.setFocusable(false);

        // This runs only for paired edits. stopCellEditing, cancelCellEditing and close undo it.
        suspendAutoRefreshForSession();
        return pairComponent;
    }

    /**
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue()
    {
        return fRealEditor.getCellEditorValue();
    }

    /**
     * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
     */
    @Override
    public boolean isCellEditable(final EventObject anEvent)
    {
        return fRealEditor.isCellEditable(anEvent);
    }

    /**
     * @see javax.swing.CellEditor#shouldSelectCell(java.util.EventObject)
     */
    @Override
    public boolean shouldSelectCell(final EventObject anEvent)
    {
        return fRealEditor.shouldSelectCell(anEvent);
    }

    /**
     * @see javax.swing.CellEditor#stopCellEditing()
     */
    @Override
    public boolean stopCellEditing()
    {
        // Autorefresh is restored even when the delegate refuses to stop and returns false.
        boolean result = fRealEditor.stopCellEditing();
        restoreAutoRefresh();
        return result;
    }

    /**
     * @see javax.swing.CellEditor#cancelCellEditing()
     */
    @Override
    public void cancelCellEditing()
    {
        fRealEditor.cancelCellEditing();
        restoreAutoRefresh();
    }

    /**
     * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
     */
    @Override
    public void addCellEditorListener(final CellEditorListener l)
    {
        fRealEditor.addCellEditorListener(l);
    }

    /**
     * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
     */
    @Override
    public void removeCellEditorListener(final CellEditorListener l)
    {
        fRealEditor.removeCellEditorListener(l);
    }

    @Override
    public void close()
    {
        fRealEditor.close();
        restoreAutoRefresh();
    }


    /**
     * The pairing flag selects which renderer variant the column returns. A
     * GroupingTableCellRenderer supplies its own unfocused component, and any other renderer is
     * asked with hasFocus set to false.
     */
    private Component getUnfocusedRenderer(final boolean pairing,
                                           final Object value,
                                           final boolean isSelected,
                                           final int row,
                                           final int column)
    {
        final TableCellRenderer renderer =
                fTable.getConfiguration().getVisibleColumn(column).getCellRenderer(pairing);
        if (renderer instanceof GroupingTableCellRenderer)
        {
            return ((GroupingTableCellRenderer)renderer).getUnfocusedRenderer(fTable, value, isSelected, row, column);
        }
        return renderer.getTableCellRendererComponent(fTable, value, isSelected, false, row, column);
    }

    private void suspendAutoRefreshForSession()
    {
        try
        {
            // A failure here is swallowed, so editing proceeds even if the setting cannot be
            // written.
            getAutoRefreshSetting().set(false, SettingLevel.SESSION);
        }
        catch (SettingException e)
        {
            // no big deal
        }
    }

    private void restoreAutoRefresh()
    {
        try
        {
            // Removes only the session-level value set above instead of writing true, so values
            // stored at other levels are left untouched.
            getAutoRefreshSetting().unset(SettingLevel.SESSION);
        }
        catch (SettingException e)
        {
            // no big deal
        }
    }

    private Setting<Boolean> getAutoRefreshSetting()
            throws SettingNotFoundException, SettingTypeException
    {
        // A new Setting is built on every call. Suspend and restore both address the same Boolean
        // key "Enabled" under this node.
        final SettingPath refreshNode = new SettingPath(new SettingPath(),
                                                        "matlab",
                                                        "desktop",
                                                        "currentfolder",
                                                        "autorefresh");
        return new Setting<Boolean>(refreshNode, Boolean.class, "Enabled");
    }

}
