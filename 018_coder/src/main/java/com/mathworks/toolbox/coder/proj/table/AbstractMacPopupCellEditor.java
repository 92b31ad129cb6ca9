/*
 * Edits a cell by popping up a menu of possible values beside it, rather than placing a component
 * in the cell. Each loadData call builds a fresh menu from createFiniteValueItems and shows it at
 * the editor's row and column through the table. Editing ends when the menu hides. The default
 * items are a true/false pair that read the current value from loadBooleanValue and report a
 * choice to commitBooleanValue, both hooks for subclasses.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.project.impl.BuiltInResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * {@link PropertyTableCellEditor} implementation which displays a popup menu of the
 * possible values instead of an in-cell component.
 *
 * @param <T> The row data type.
 */
public abstract class AbstractMacPopupCellEditor<T>
    implements PropertyTableCellEditor<T>
{
    /**
     * Client property key under which loadData stores this editor on the popup it shows.
     */
    public static final String EDITOR_CLIENT_PROPERTY = "FiniteValueCellEditor";

    private final PropertyTable<T> fTable;
    private final int fRow;
    private final int fColumn;

    public AbstractMacPopupCellEditor(final PropertyTable<T> table, final int row, final int column)
    {
        fTable = table;
        fRow = row;
        fColumn = column;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This editor does not display directly in the cell.
     */
    @Override
    public final JComponent getComponent()
    {
        return null;
    }

    @Override
    public final void loadData(final Object data, final String origin)
    {
        final MJPopupMenu popup = new MJPopupMenu();
        for (final JMenuItem item : createFiniteValueItems()) {
            popup.add(item);
        }

        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(final PopupMenuEvent event)
            {
            }

            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent event)
            {
                // Any hiding of the menu, whether after a choice or a dismissal, ends editing with
                // true.
                fTable.stopEditing(true);
            }

            @Override
            public void popupMenuCanceled(final PopupMenuEvent event)
            {
            }
        });

        popup.setName(fTable.getComponent().getName() + ".editor");
        fTable.showPopupMenu(popup, fRow, fColumn);

        // Marks the popup with the editor that created it.
        popup.putClientProperty(EDITOR_CLIENT_PROPERTY, this);
    }

    @Override
    public final void activate()
    {
    }

    @Override
    public void commitData()
    {
    }

    @Override
    public void dispose()
    {
    }

    /**
     * By default this does nothing, so a choice has no effect unless a subclass overrides it.
     */
    protected void commitBooleanValue(final boolean newValue)
    {
    }

    /**
     * By default this reports false, which checks the false item and leaves true unchecked.
     */
    protected boolean loadBooleanValue()
    {
        return false;
    }

    protected List<JMenuItem> createFiniteValueItems()
    {
        final List<JMenuItem> items = new LinkedList<JMenuItem>();

        // The value is read once per build, and the two items are checked opposite to each other,
        // so exactly one shows as selected.
        final boolean checked = loadBooleanValue();

        {
            final MJCheckBoxMenuItem mitem = new MJCheckBoxMenuItem(BuiltInResources.getString("param.boolean.true"));
            mitem.setFont(fTable.getFont());

            mitem.setSelected(checked);

            mitem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event)
                {
                    // Clicking an item commits its own fixed value, whichever item was checked;
                    // the menu then hides and editing stops.
                    commitBooleanValue(true);
                }
            });
            items.add(mitem);
        }

        {
            final MJCheckBoxMenuItem mitem = new MJCheckBoxMenuItem(BuiltInResources.getString("param.boolean.false"));
            mitem.setFont(fTable.getFont());

            mitem.setSelected(!checked);

            mitem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent event)
                {
                    commitBooleanValue(false);
                }
            });
            items.add(mitem);
        }

        return items;
    }
}
