/*
 * Edits a tree item's text value in a table cell through a text field, and will not stop editing
 * while the text fails TreeItemTableModel.isValueOK. The editor listens to its own field. Each
 * text change recolors it, resizes multiline rows, refreshes the color chooser and recomputes the
 * model's Apply and Cancel buttons. Escape cancels the edit and sets both buttons from the undo
 * state, and gaining focus re-arms saving and moves the caret to the end. Enter is unbound in the
 * field, so the table's submit keystroke, added in the constructor, drives commits.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.sl3d.editor.edit.FontSetter;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;


/**
 * Overriding Swing DefaultCellEditor for text values, with a monospaced font and value validation.
 */
class FormatedTreeItemTableCellEditor

    extends DefaultCellEditor implements KeyListener, FocusListener, DocumentListener  {

    /**
     * Background that setEditorBackground applies whenever the editor is shown, focused or edited.
     */
    static final Color lightBlue = new Color( 0.85f, 1.0f, 1.0f );  
    /**
     * True when the os.name property contains "win" in any case; it decides which edge of the
     * border gets the zero inset.
     */
    static final boolean isWin = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0; 
    TreeItem item = null;
    TreeItemTable table = null;
    JTextComponent jtc = null;
    /**
     * Escape clears this so that stopCellEditing refuses to commit; focusGained sets it back to
     * true.
     */
    boolean saveOnFocusLost = true; 

    FormatedTreeItemTableCellEditor( TreeItem item, TreeItemTable table ) {
        super( new MJTextField() );
        this.item = item;
        this.table = table;
        
        final JTextField c = ( JTextField )getComponent();
        
        // On Windows the top inset is dropped, elsewhere the bottom one; left and right stay at 1
        // in both cases.
        if( isWin ) { 
            c.setBorder( new EmptyBorder( 0, 1, 1, 1 ) );
        }
        else { 
            c.setBorder( new EmptyBorder( 1, 1, 0, 1 ) );
        }           
        
        c.getDocument().addDocumentListener( this );
        c.addFocusListener( this ) ;
        c.addKeyListener( this );
        this.jtc = c;
    
        // Unbind Enter in the text field; the table's submit action handles it
        KeyStroke enterKey = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        // An empty action name hides Enter in both maps.
        this.jtc.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enterKey, "");


        this.jtc.getInputMap(JComponent.WHEN_FOCUSED).put(enterKey, "");
        
        // Lets the table's submit action fire from this field, in place of the Enter bindings
        // removed above.
        table.addSubmitActionKeyStrokeToComponent( jtc );
    }

    @Override
    public boolean stopCellEditing() {
        
        // After Escape this returns false without validating, so the table treats editing as not
        // stopped.
        if ( ! saveOnFocusLost ) { 
            return false;
        }
        
        // Invalid text also returns false and keeps the editor open; only valid text reaches
        // DefaultCellEditor's commit.
        boolean valueOK = isValueOK();
        
        if ( valueOK ) { 
            super.stopCellEditing();
        }
        
        return valueOK;
    }

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {
        // Names the field with 1-based coordinates; for example, row 0 and column 2 give
        // TreeItemTableCellEditor_1_3.
        jtc.setName( "TreeItemTableCellEditor_" + ( row+1 ) + "_" + ( column+1 ) );
        
        // No document events while the editor value is being set
        jtc.getDocument().removeDocumentListener( this );
        Component c = super.getTableCellEditorComponent( table, value, isSelected, row, column );
        
        FontSetter.getFontSetter().setMonospacedFont( ( JComponent ) c, ( ( JComponent ) c).getFont().getSize() );
      
        // The listener is re-added only after the value is loaded, so loading a cell does not
        // refresh the buttons or the row height as if the user had typed.
        jtc.getDocument().addDocumentListener( this );
        
        setEditorBackground();
        
        return c;
    }

    /**
     * Checks if content is of correct format.
     * @return
     * true if the edited value is OK
     * 
     * false if the format isn't valid
     */
    public boolean isValueOK() {
        return ( TreeItemTableModel.isValueOK( item, jtc.getText() ) );
    }

    @Override
    public void keyPressed(KeyEvent e) { 

        // Escape cancels editing
        if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) { 
            saveOnFocusLost = false;
            
            cancelCellEditing();
            
            TreeItemTableModel model = (TreeItemTableModel)table.getModel();
            // With the current edit dropped, Apply and Cancel stay enabled only when earlier edits
            // remain in the undo container.
            model.updateApplyButton( ! model.isUndoContainerEmpty() );
            model.updateCancelButton( ! model.isUndoContainerEmpty() );
        }    
    }

    @Override
    public void keyReleased(KeyEvent e) { 
    }

    @Override
    public void keyTyped(KeyEvent e) { 
    }

    @Override
    public void focusGained(FocusEvent e) { 
        saveOnFocusLost = true;
        setEditorBackground();
        
        // Setting both selection start and end to the document length puts the caret after the
        // last character with nothing selected.
        jtc.setSelectionStart( jtc.getDocument().getLength() );
        jtc.setSelectionEnd( jtc.getDocument().getLength() );
    }

    @Override
    public void focusLost(FocusEvent e) { 
    }

    /**
     * Shared handler for inserts and removals; the DocumentEvent variant of changedUpdate, which
     * reports attribute changes, does nothing.
     */
    public void changedUpdate() { 
        
        setEditorBackground();
       
        TreeItemTableModel model = ( TreeItemTableModel ) table.getModel();
        
        if ( jtc instanceof CustomTextArea ) {
            
            // Fit the row height to the number of text lines
            int height = ( ( CustomTextArea ) jtc ).getLineCount()
                         *
                         ( ( CustomTextArea ) jtc ).getRowHeight() 
                         + 
                         jtc.getInsets().bottom 
                         + 
                         jtc.getInsets().top;
                        
            table.setRowHeight( table.getEditingRow(), height );
        } 
        
        table.modifyColorChooserGUI( table.getSelectedRow() );

        // Apply is enabled when the text is valid and either differs from the model's stored cell
        // value or older edits wait in the undo container; the cast expects that cell to hold a
        // String.
        model.updateApplyButton( isValueOK() && 
                               ( ! jtc.getText().equals( ( String )model.getValueAt( table.getEditingRow(), table.getEditingColumn() ) ) 
                               || ! model.isUndoContainerEmpty() ) 
                               );
        // Cancel is enabled on any text change, even a change back to the original value.
        model.updateCancelButton( true );
        
    }

    @Override
    public void changedUpdate(DocumentEvent e) { 
    }

    @Override
    public void insertUpdate(DocumentEvent e) { 
        changedUpdate();
    }

    @Override
    public void removeUpdate(DocumentEvent e) { 
        changedUpdate();
    }

    private void setEditorBackground() { 
        
        jtc.setBackground( lightBlue );
    }
} // End of FormatedTreeItemTableCellEditor
