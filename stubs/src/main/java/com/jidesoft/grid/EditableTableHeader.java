package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.EditableTableHeader, which no registry
 * serves (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * dependency refactoring table's calls: a table header whose editable column headers show the
 * default editor's component over the header cell when pressed, and hand it the press and release;
 * the editor is removed when editing stops or the mouse leaves the header.
 */
public class EditableTableHeader extends JTableHeader {
    private TableCellEditor _defaultEditor;
    private boolean _rolloverEnabled;
    private Component _editorComponent;
    private Component _pressTarget;

    private final CellEditorListener _editorListener = new CellEditorListener() {
        public void editingStopped(ChangeEvent e) {
            removeEditor();
        }

        public void editingCanceled(ChangeEvent e) {
            removeEditor();
        }
    };

    public EditableTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
        setLayout(null);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int column = columnAtPoint(e.getPoint());
                if (column >= 0 && isCellEditable(column) && editCellAt(column)) {
                    _pressTarget = forward(e, null);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (_pressTarget != null) {
                    forward(e, _pressTarget);
                    _pressTarget = null;
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (_pressTarget == null && (_editorComponent == null || !getBounds().contains(e.getPoint()))) {
                    removeEditor();
                }
            }
        });
    }

    /** Whether the header of the column can be edited; none can unless a subclass says so. */
    public boolean isCellEditable(int column) {
        return false;
    }

    public TableCellEditor getDefaultEditor() {
        return _defaultEditor;
    }

    public void setDefaultEditor(TableCellEditor editor) {
        _defaultEditor = editor;
    }

    /** Kept for the callers; this plain header draws no rollover highlight. */
    public void setRolloverEnabled(boolean rolloverEnabled) {
        _rolloverEnabled = rolloverEnabled;
    }

    public boolean isRolloverEnabled() {
        return _rolloverEnabled;
    }

    /** Puts the editor's component for the column over its header cell. */
    public boolean editCellAt(int column) {
        removeEditor();
        if (_defaultEditor == null) {
            return false;
        }
        Object value = getColumnModel().getColumn(column).getHeaderValue();
        Component component = _defaultEditor.getTableCellEditorComponent(getTable(), value, false, -1, column);
        if (component == null) {
            return false;
        }
        _editorComponent = component;
        component.setBounds(getHeaderRect(column));
        add(component);
        component.validate();
        _defaultEditor.addCellEditorListener(_editorListener);
        repaint();
        return true;
    }

    public void removeEditor() {
        if (_editorComponent != null) {
            _defaultEditor.removeCellEditorListener(_editorListener);
            remove(_editorComponent);
            _editorComponent = null;
            repaint();
        }
    }

    private Component forward(MouseEvent e, Component target) {
        if (_editorComponent == null) {
            return null;
        }
        if (target == null) {
            Point p = SwingUtilities.convertPoint(this, e.getPoint(), _editorComponent);
            target = SwingUtilities.getDeepestComponentAt(_editorComponent, p.x, p.y);
        }
        if (target != null) {
            target.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, target));
        }
        return target;
    }
}
