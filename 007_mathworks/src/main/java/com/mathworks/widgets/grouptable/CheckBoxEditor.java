/*
 * Supplies a check box editor for boolean cells of a GroupingTable: every item counts as editable
 * and every edit as valid. Each toggle of the box is passed at once to edit as the string "true"
 * or "false". The inner editor takes its colours from the cell's renderer so it looks like the
 * rendered cell. On stop it notifies listeners only if the value differs from the one shown when
 * editing began, and cancels otherwise.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.validation.Validity;
import com.mathworks.widgets.ValidityWithHelp;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Boolean properties are represented by checkboxes.
 */

public abstract class CheckBoxEditor<T> implements GroupingTableEditor<T>
{
    public boolean isEditable(T predetermined)
    {
        return true;
    }

    public ValidityWithHelp validateEdit(T item,
                                           String bestGuessValueString)
    {
        return new ValidityWithHelp(Validity.VALID);
    }


    public CloseableEditor createCellEditor(GroupingTable<T> table)
    {
        return new Editor(table);
    }

    private class Editor implements CloseableEditor
    {
        private final GroupingTable<T> iTable;
        private final java.util.List<CellEditorListener> iListeners;
        private final GroupingTableCellRenderer.FocusBoundCheckBox iCheckBox;
        private boolean iInitialValue;
        /**
         * Set each time the editor component is requested, so the item listener knows which item
         * was toggled.
         */
        private T iLastItem;

        Editor(GroupingTable<T> table)
        {
            iTable = table;
            iCheckBox = new GroupingTableCellRenderer.FocusBoundCheckBox();
            iListeners = new ArrayList<>();

            iCheckBox.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        // Pushes the change immediately instead of waiting for stopCellEditing.
                        edit(iTable, iLastItem, Boolean.toString(iCheckBox.isSelected()));
                    }
                });
        }

        /**
         * Holds no resources to release.
         */
        public void close()
        {
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column)
        {
            iLastItem = ((GroupingTable<T>)table).get(row);
            // The renderer is set up for this cell only to copy its background, foreground and row
            // focus onto the check box.
            NonRectangularCellRenderer renderer = iTable.setupRenderer(row, column, isSelected);
            Component component = renderer.getTableCellRendererComponent(
                    table,
                    value,
                    isSelected,
                    true, // either true or false, since we'll overwrite this
                    row,
                    column);

            if (renderer instanceof GroupingTableCellRenderer) {
                iCheckBox.setup(table, ((GroupingTableCellRenderer)renderer).rowHasFocus(), column);
            }
            iCheckBox.setSelected((Boolean)value);
            iCheckBox.setBackground(component.getBackground());
            iCheckBox.setForeground(component.getForeground());
            iCheckBox.setOpaque(true);
            // Recorded after setSelected so stopCellEditing compares against the value the cell
            // showed.
            iInitialValue = iCheckBox.isSelected();
            return iCheckBox;
        }

        public Object getCellEditorValue()
        {
            return iCheckBox.isSelected();
        }

        public boolean isCellEditable(EventObject anEvent)
        {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent)
        {
            // False keeps a click on the box from changing the table's selection.
            return false;
        }

        /**
         * Always returns true; an unchanged value turns into a cancel. For example, ticking an
         * unticked box reports a stop, while ticking and unticking it again reports a cancel.
         */
        public boolean stopCellEditing()
        {
            if (iInitialValue != iCheckBox.isSelected()) {
                // Iterates over a copy so a listener may remove itself while being notified.
                for (CellEditorListener listener : new ArrayList<CellEditorListener>(iListeners)) {
                    listener.editingStopped(new ChangeEvent(this));
                }
            } else {
                cancelCellEditing();
            }
            return true;
        }

        public void cancelCellEditing()
        {
            for (CellEditorListener listener : new ArrayList<CellEditorListener>(iListeners)) {
                listener.editingCanceled(new ChangeEvent(this));
            }
        }

        public void addCellEditorListener(CellEditorListener listener)
        {
            iListeners.add(listener);
        }

        public void removeCellEditorListener(CellEditorListener listener)
        {
            iListeners.remove(listener);
        }
    }
}
