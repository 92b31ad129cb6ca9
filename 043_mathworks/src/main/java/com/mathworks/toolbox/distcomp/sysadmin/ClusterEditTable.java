/*
 * Provides a Swing table for editing a cluster's node list. One column holds hostnames, typed into
 * a lowercase-only text field, and the other holds a radio button that marks the scheduler node.
 * Adding a row only sets the model's pending-row flag; the INSERT event that follows makes the
 * table open that last row for editing and focus it. A hostname edit is checked when it is
 * committed: a blank new row is dropped, a blank or duplicate name shows an error dialog and
 * reopens the editor, and only a valid name reaches the model. While a new row's name is not
 * valid, its scheduler button is drawn disabled and its cell refuses editing.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.toolbox.distcomp.sysadmin.ClusterTableModel.ClusterTableColumn;
import com.mathworks.toolbox.distcomp.sysadmin.data.NodeData;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class ClusterEditTable extends MJTable {

    /**
     * Typed view of the table's model; setModel keeps it in step with the model JTable actually
     * uses.
     */
    private ClusterTableModel fClusterModel;

    public ClusterEditTable( final ClusterTableModel aClusterModel ) {
        super( aClusterModel );
        fClusterModel = aClusterModel;

        setColumnSelectionAllowed( false );
        setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        setAutoCreateColumnsFromModel( false );
        // Columns cannot be reordered, so a view column index equals its ClusterTableColumn
        // ordinal, which editCellAt calls below rely on when they pass ordinals as view columns.
        getTableHeader().setReorderingAllowed( false );

        // Editors and renderers are picked by column class, which the model takes from
        // ClusterTableColumn (NodeData for hostnames, Boolean for the scheduler flag).
        setDefaultEditor( NodeData.class, new HostnameEditor() );
        setDefaultEditor( Boolean.class, new RadioButtonEditor() );
        setDefaultRenderer( NodeData.class, new HostnameRenderer() );
        setDefaultRenderer( Boolean.class, new RadioButtonRenderer() );
    }

    @Override
    public void setModel( final TableModel aModel ) {
        // Every other method calls ClusterTableModel-specific methods, so any other model type is
        // rejected up front.
        if ( !( aModel instanceof ClusterTableModel ) ) {
            throw new IllegalArgumentException( "Model must be a ClusterTableModel" );
        }
        super.setModel( aModel );
        fClusterModel = ( ClusterTableModel )aModel;
    }

    @Override
    public boolean editCellAt( final int row, final int column, final EventObject anEvent ) {
        final TableCellEditor cellEditor = getCellEditor();
        // Refuses to move into the scheduler cell of the pending new row while that row's hostname
        // edit is still open and not VALID; every other case follows default JTable behaviour.
        if ( getColumnModel().getColumn( column ).getModelIndex() == ClusterTableColumn.IS_SCHED.ordinal() &&
                fClusterModel.isNewRow( row ) && row == getEditingRow() && cellEditor != null &&
                cellEditor instanceof HostnameEditor && ( ( HostnameEditor )cellEditor )
                        .getHostnameValidity() != HostnameValidity.VALID ) {
            return false;
        }
        return super.editCellAt( row, column, anEvent );
    }

    @Override
    public void tableChanged( final TableModelEvent event ) {
        // Base handling runs first so the row count already includes the inserted row before it is
        // used below.
        super.tableChanged( event );
        if ( event.getType() == TableModelEvent.INSERT ) {
            if ( fClusterModel.hasNewNode() ) {
                // The pending row is always the last row, because the model places it at index
                // nodeCount.
                final int lastRowIndex = getRowCount() - 1;
                // The editor must be started before getEditorComponent, which has no component
                // until editing begins.
                editCellAt( lastRowIndex, ClusterTableColumn.NODE.ordinal() );
                getEditorComponent().requestFocusInWindow();
                getSelectionModel().setSelectionInterval( lastRowIndex, lastRowIndex );
                scrollRectToVisible( getCellRect( lastRowIndex, 0, true ) );
            }
        }
    }

    @Override
    public void removeEditor() {
        // The editor and editing row are read before super.removeEditor resets them.
        final TableCellEditor cellEditor = getCellEditor();
        if ( cellEditor != null && cellEditor instanceof HostnameEditor ) {
            // An abandoned edit on a blank new row also removes the row, so an empty placeholder
            // does not stay in the table.
            if ( ( ( HostnameEditor )cellEditor ).getHostnameValidity() == HostnameValidity.BLANK_NEW ) {
                fClusterModel.removeRow( getEditingRow() );
            }
        }
        super.removeEditor();
    }

    /**
     * Only sets the flag; the model's INSERT event then reaches tableChanged, which opens the new
     * row.
     */
    void addNewRow() {
        fClusterModel.setHasNewNode( true );
    }

    void removeSelectedRows() {
        fClusterModel.removeRows( getSelectedRows() );
    }

    /**
     * Uses list colours with alternating row backgrounds; the colours depend on whether the table
     * as a whole has focus, not the single cell.
     */
    private class HostnameRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent( final JTable aTable, final Object aValue,
                final boolean anIsSelected, final boolean anHasFocus, final int aRow, final int aCol ) {
            final Component cellRendererComponent = super.getTableCellRendererComponent( aTable, aValue,
                    anIsSelected, anHasFocus, aRow, aCol );
            cellRendererComponent.setForeground(ListColorUtils.getListForegroundColor(aTable, anIsSelected, aTable.hasFocus()));
            cellRendererComponent.setBackground(ListColorUtils.getListAlternatingBackgroundColor(aTable, aRow, anIsSelected, aTable.hasFocus()));
            return cellRendererComponent;
        }
    }

    /**
     * Text-field editor that turns its text into NodeData and validates it before the model
     * receives it.
     */
    private class HostnameEditor extends DefaultCellEditor {
        /**
         * True while the error dialog is open, so the focus the dialog takes does not trigger
         * another stopCellEditing.
         */
        private boolean fDialogShowing = false;

        public HostnameEditor() {
            super( new JTextField() );
            getComponent().setName( "Table.editor" );

            // Wrap the text field's action listeners so that pressing Enter also adds a new row
            final JTextField textField = ( JTextField )getComponent();
            // The existing listeners (including DefaultCellEditor's own, which commits the edit)
            // are removed and called first from the wrapper, so the edit is handled before a new
            // row is requested.
            final ActionListener[] oldListeners = textField.getActionListeners();
            for ( final ActionListener listener : oldListeners ) {
                textField.removeActionListener( listener );
            }
            textField.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( final ActionEvent arg0 ) {
                    for ( final ActionListener listener : oldListeners ) {
                        listener.actionPerformed( arg0 );
                    }
                    // Enter then asks for a fresh blank row, so hostnames can be typed one after
                    // another.
                    addNewRow();
                }
            } );

            // Only allow lowercase for hostnames
            textField.setDocument( new PlainDocument() {
                @Override
                public void replace( final int offset, final int length, final String text, final AttributeSet attrs )
                        throws BadLocationException {
                    super.replace( offset, length, text.toLowerCase(), attrs );
                }

                @Override
                public void insertString( final int offs, final String str, final AttributeSet a )
                        throws BadLocationException {
                    super.insertString( offs, str.toLowerCase(), a );
                }
            } );

            // The radio button is in a different column, so repaint it.
            getComponent().addKeyListener( new KeyAdapter() {
                @Override
                public void keyPressed( final KeyEvent e ) {
                    final int editingRow = getEditingRow();
                    final int scheduleCol = ClusterTableColumn.IS_SCHED.ordinal();
                    repaint( getCellRect( editingRow, scheduleCol, false ) );
                }
            } );

            // Unqualified, this registers on the enclosing table; with the text field's listener
            // below, focus leaving either one runs the deferred check.
            addFocusListener( new FocusAdapter() {
                @Override
                public void focusLost( final FocusEvent event ) {
                    stopCellEditingOnFocusLost();
                }
            } );

            getComponent().addFocusListener( new FocusAdapter() {
                @Override
                public void focusLost( final FocusEvent event ) {
                    stopCellEditingOnFocusLost();
                }
            } );
        }

        private void stopCellEditingOnFocusLost() {
            // Deferred so the new focus owner is known when the check runs; at the moment of
            // focusLost it is not yet settled.
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                    final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .getFocusOwner();
                    if ( !fDialogShowing && HostnameEditor.this == getCellEditor() &&
                            focusOwner != HostnameEditor.this.getComponent() && focusOwner != ClusterEditTable.this ) {
                        // We only want to stop editing if our editor is still active, we are not showing the warning
                        // dialog and the focus has not returned to this editor or the table.
                        stopCellEditing();
                    }
                }
            } );
        }

        @Override
        public boolean stopCellEditing() {
            // VALID commits through the base class; BLANK_NEW drops the row and reports success;
            // CHANGED2BLANK and DUPLICATE show a dialog, discard the text, reopen the editor later
            // and return false. Example: renaming row 2 to a name already used by row 0 gives
            // DUPLICATE, and row 2 reopens with its old name taken from the model.
            final NodeData currentValue = ( NodeData )getCellEditorValue();

            String errorMessage = null;
            // Captured now because cancelCellEditing resets the table's editing row before the
            // deferred re-edit needs it.
            final int editingRow = getEditingRow();
            switch ( getHostnameValidity() ) {
            case VALID:
                return super.stopCellEditing();
            case BLANK_NEW:
                // Clearing the pending flag first means the removeEditor triggered by cancel no
                // longer sees BLANK_NEW, so the row is removed only once.
                fClusterModel.removeRow( editingRow );
                cancelCellEditing();
                return true;
            case CHANGED2BLANK:
                errorMessage = ResourceStatics.sRes.getString( "cluster.edit.accept.message.blank" );
                break;
            case DUPLICATE:
                errorMessage = String.format( ResourceStatics.sRes
                        .getString( "cluster.edit.accept.message.duplicate" ), currentValue.getHostname() );
                break;
            default:
                break;
            }

            ( ( JComponent )getComponent() ).setBorder( new LineBorder( Color.red ) );
            // The flag spans the modal dialog so the focus-loss check ignores the focus changes
            // the dialog causes.
            fDialogShowing = true;
            MJOptionPane.showMessageDialog( ClusterEditTable.this, errorMessage, ResourceStatics.sRes
                    .getString( "cluster.edit.accept.title" ), JOptionPane.ERROR_MESSAGE );
            fDialogShowing = false;

            // Discards the invalid text, so the model keeps its previous value.
            cancelCellEditing();

            // Reopening is deferred until the current stop/cancel processing has finished.
            EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                    editCellAt( editingRow, ClusterTableColumn.NODE.ordinal() );
                    getSelectionModel().setSelectionInterval( editingRow, editingRow );
                    requestFocus();
                }
            } );

            return false;
        }

        /**
         * Resets the border to black each time editing starts, clearing a red error border left by
         * a failed commit.
         */
        @Override
        public Component getTableCellEditorComponent( final JTable aTable, final Object aValue,
                final boolean anIsSelected, final int aRow, final int aCol ) {
            ( ( JComponent )getComponent() ).setBorder( new LineBorder( Color.black ) );
            final Component tableCellEditorComponent = super.getTableCellEditorComponent( aTable, aValue,
                    anIsSelected, aRow, aCol );
            return tableCellEditorComponent;
        }

        @Override
        public Object getCellEditorValue() {
            // Wraps the raw text so the model's setValueAt receives a NodeData.
            return new NodeData( ( String )super.getCellEditorValue() );
        }

        /**
         * Works on the raw text from super, so whitespace-only text counts as blank. Blank text
         * gives BLANK_NEW on the pending row and CHANGED2BLANK elsewhere. Non-blank text is
         * compared with the model's value for the cell; if they differ and the model already
         * contains that node, it is a DUPLICATE. Example: typing "node1" on the new row (model
         * value "") while "node1" exists gives DUPLICATE.
         */
        private HostnameValidity getHostnameValidity() {
            final String hostname = ( String )super.getCellEditorValue();
            final int editingRow = getEditingRow();

            if ( hostname == null || hostname.trim().length() == 0 ) {
                if ( fClusterModel.isNewRow( editingRow ) ) {
                    return HostnameValidity.BLANK_NEW;
                }
                return HostnameValidity.CHANGED2BLANK;
            }

            final int editingColumn = getEditingColumn();
            final NodeData currentValue = ( NodeData )fClusterModel.getValueAt( editingRow, editingColumn );
            final NodeData currentEditorValue = ( NodeData )getCellEditorValue();
            if ( !currentValue.equals( currentEditorValue ) ) {
                if ( fClusterModel.containsNode( currentEditorValue ) ) {
                    // An unchanged hostname is allowed; any other existing hostname is a duplicate.
                    return HostnameValidity.DUPLICATE;
                }
            }
            return HostnameValidity.VALID;
        }
    }

    /**
     * A single radio button is reused for every cell, so all of its state is set again on each
     * call.
     */
    private class RadioButtonRenderer extends MJRadioButton implements TableCellRenderer {

        public RadioButtonRenderer() {
            setHorizontalAlignment( SwingConstants.CENTER );
        }

        @Override
        public Component getTableCellRendererComponent( final JTable aTable, final Object aValue,
                final boolean anIsSelected, final boolean anHasFocus, final int aRow, final int aColumn ) {

            setForeground(ListColorUtils.getListForegroundColor(aTable, anIsSelected, aTable.hasFocus()));
            setBackground(ListColorUtils.getListAlternatingBackgroundColor(aTable, aRow, anIsSelected, aTable.hasFocus()));

            // A null value is drawn as unselected.
            setSelected( aValue == null ? false : ( ( Boolean )aValue ).booleanValue() );
            // Reset on every call because a disabled state from the pending row would otherwise
            // carry over to later rows.
            setEnabled( true );

            final TableCellEditor cellEditor = getCellEditor();
            // On the pending row the button stays disabled until the hostname being edited is
            // VALID.
            if ( fClusterModel.isNewRow( aRow ) && cellEditor != null && cellEditor instanceof HostnameEditor ) {
                setEnabled( ( ( HostnameEditor )cellEditor ).getHostnameValidity() == HostnameValidity.VALID );
            }
            return this;
        }
    }

    /**
     * Edits the scheduler flag with its own renderer instance as the live component.
     */
    private class RadioButtonEditor extends AbstractCellEditor implements TableCellEditor {
        // The editor uses its own renderer as the editing component
        private RadioButtonRenderer m_renderer = new RadioButtonRenderer();

        public RadioButtonEditor() {
            // A ButtonGroup will not let a click clear its selected button, so this editor can
            // only make a node the scheduler, not unset it.
            new ButtonGroup().add( m_renderer );
            // Not focusable, so clicking it leaves keyboard focus with the table.
            m_renderer.setFocusable( false );
            m_renderer.addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( final ActionEvent e ) {
                    // Commits as soon as the button is selected, which a click always leaves it.
                    if ( m_renderer.isSelected() ) {
                        stopCellEditing();
                    }
                }
            } );
        }

        @Override
        public Object getCellEditorValue() {
            // Returns a Boolean, which the model's setValueAt for the scheduler column casts back.
            return m_renderer.isSelected();
        }

        // The editing component is rendered as a selected, focused cell.
        @Override
        public Component getTableCellEditorComponent( final JTable table, final Object aValue,
                final boolean isSelected, final int row, final int column ) {
            return m_renderer.getTableCellRendererComponent( table, aValue, true, true, row, column );
        }
    }

    /**
     * Results of checking the hostname text in HostnameEditor.
     */
    public enum HostnameValidity {
        VALID, BLANK_NEW, CHANGED2BLANK, DUPLICATE;
    }
}
