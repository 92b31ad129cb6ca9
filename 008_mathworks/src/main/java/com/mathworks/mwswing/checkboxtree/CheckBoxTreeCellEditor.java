/*
 * Edits a check-box tree cell by wrapping a delegate TreeCellEditor. When the value being edited
 * is Selectable, a private CheckBoxTreeCellRenderer draws the editor component and fValue records
 * the node. Otherwise fValue is null and the delegate handles the value. A user change to the
 * check box fires the item listener, which calls stopCellEditing. That method copies the box's
 * state into fValue and, if the tree keeps parents in step with children, asks the tree to update
 * related nodes.
 */
package com.mathworks.mwswing.checkboxtree;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * A {@link TreeCellEditor} specialized for use in a {@link CheckBoxTree}.
 */
public class CheckBoxTreeCellEditor implements TreeCellEditor {
    private final TreeCellEditor fEditor;
    private final CheckBoxTreeCellRenderer fRenderer;
    private CheckBoxTree fTree;
    /**
     * The node being edited, set by getTreeCellEditorComponent. Null means the last value was not
     * Selectable, which sends stopCellEditing and getCellEditorValue to the delegate.
     */
    private Selectable fValue;

    public CheckBoxTreeCellEditor(CheckBoxTree tree, TreeCellRenderer renderer) {
        this(
            tree,
            renderer,
            new DefaultTreeCellEditor(tree, new DefaultTreeCellRenderer()) {
                /**
                 * {@inheritDoc}
                 * @return always <code>true</code>
                 */
                @Override
                protected boolean canEditImmediately(final EventObject e) {
                    // Lets the delegate start editing on any event, not only on the events its
                    // default rule accepts.
                    return true;
                }
            }
        );
    }

    public CheckBoxTreeCellEditor(CheckBoxTree tree, TreeCellRenderer renderer, TreeCellEditor editor) {
        fTree = tree;
        fEditor = editor;
        // This renderer is built here and is separate from the tree's own renderer, so the item
        // listener added in setup only sees this editor's check box.
        fRenderer = new CheckBoxTreeCellRenderer(renderer);
        setup();
    }

    private void setup() {
        fRenderer.addItemListener(
            new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // only changes not made by the renderer itself end the edit
                    if (!fRenderer.isProgrammaticSelection()) {
                        stopCellEditing();
                    }
                }
            }
        );
    }

    public void setShowDefaultIcons(boolean flag) {
        fRenderer.setShowDefaultIcons(flag);
    }

    public void setEditable(boolean flag) {
        // Editability only enables or disables the check box; the delegate editor is not changed.
        fRenderer.setEnabled(flag);
    }

    public void addCellEditorListener(CellEditorListener l) {
        fEditor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        fEditor.removeCellEditorListener(l);
    }

    public void cancelCellEditing() {
        fEditor.cancelCellEditing();
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return fEditor.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        if (fValue == null) {
            return fEditor.stopCellEditing();
        }

        // The box has two states, so the result is SELECTED or NOT_SELECTED. A MIXED node is drawn
        // ticked, so a click that unticks it gives NOT_SELECTED.
        fValue.setSelectionState(fRenderer.isSelected() ? SelectionState.SELECTED : SelectionState.NOT_SELECTED);

        fRenderer.updateClientProperty(fValue.getSelectionState());

        // Relatives are updated only when the tree keeps parents in step with their children.
        if (fTree.isParentsReflectChildren()) {
            fTree.updateRelatives(fValue);
        }

        // The delegate's stopCellEditing is not called on this path, so listeners added through
        // addCellEditorListener are not told that editing stopped.
        return true;
    }

    public Object getCellEditorValue() {
        return fValue != null ? fValue : fEditor.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        return fEditor.isCellEditable(anEvent);
    }

    public Component getTreeCellEditorComponent(
        JTree tree,
        Object value,
        boolean isSelected,
        boolean expanded,
        boolean leaf,
        int row
    ) {
        if (value instanceof Selectable) {
            fValue = (Selectable)value;

            // Passes true for focus; the renderer's flag feeds the delegate renderer.
            return fRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
        }

        fValue = null;
        return fEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
    }

}
