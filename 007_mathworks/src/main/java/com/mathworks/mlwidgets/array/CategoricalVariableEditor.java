/*
 * Table cell editor for categorical values that offers the value's category labels in a combo box,
 * or a plain text field when there are too many labels to list. The combo box keeps a Prompt entry
 * last, and choosing it makes the box editable so a new category name can be typed. Each call to
 * getTableCellEditorComponent resets and refills the shared combo box or text field, and
 * getCellEditorValue turns whichever one is in use into a CategoricalScalar. The combo box calls
 * back into this editor to commit or cancel on Enter and when its popup closes, which needs
 * setCategoricalVariableEditor, called in the constructor.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.data.CategoricalScalar;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

public class CategoricalVariableEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * One combo box and one text field are reused for every cell this editor edits, so each edit
     * must reset their state before use.
     */
    private EditingComboBox fComboBox = new EditingComboBox();
    private CategoricalTextField fTextField;
    private KeyListener fKeyListener;

    /**
     * The combo box is used while the label count is at most MAX_CATS_TO_DISPLAY + 1. For example,
     * 25001 labels still use the combo box, while 25002 switch to the text field.
     */
    private static final int MAX_CATS_TO_DISPLAY = 25000;
    /**
     * Prompt does not override equals, so getIndexOf(PROMPT), PROMPT.equals and removeItem(PROMPT)
     * match only this one shared instance.
     */
    private static final Prompt PROMPT = new Prompt();

    CategoricalVariableEditor() {
        fComboBox.setCategoricalVariableEditor(this);
        fTextField = new CategoricalTextField();
    }

    /**
     * Determines whether the given event can start editing. Editing is
     * suppressed if the table model is not a {@link TabularObjectTableModel}.
     * 
     * @param anEvent      the event for which to test support the editing
     * @return boolean     true - the table can support editing
     *                     false - the table model cannot support editing or the event
     *                             cannot initate the editing
     */
    @Override
    public boolean isCellEditable( EventObject anEvent ) {
        // A null event is accepted without the click or table-model checks below.
        if( anEvent == null ) { return true; }

        // Single mouse clicks cannot start an edit
        boolean multiClick = true;
        // Only a MouseEvent with fewer than two clicks fails here; key events and other event
        // types pass.
        if( anEvent instanceof MouseEvent && ((MouseEvent)anEvent).getClickCount() < 2 ) {
            multiClick = false;
        }
        if( !multiClick ) { return false; }

        // Only Tables can be edited
        if( !(anEvent.getSource() instanceof JTable) ) { return false; }

        // Only tables with a TabularObjectTableModel can be edited
        return ((JTable)anEvent.getSource()).getModel() instanceof TabularObjectTableModel;
    }

    @Override
    public Component getTableCellEditorComponent( JTable aTable, Object value, boolean isSelected,
                                                  int row, int column ) {

        // For a TabularObjectTable the name is the table's variable name, a dot, and the column's
        // variable name, so a table t with column Col gives t.Col. The name stays null for other
        // table types and is used only for the protection lookup below.
        String variableName = null;
        if( aTable instanceof  TabularObjectTable ) {
            String columnName = ((TabularObjectTable)aTable).fTabularObjectColumnModel.getVariableName( 
                    ((TabularObjectTable)aTable).fTabularObjectColumnModel.getGroupIndex(column));
            String varName = ((TabularObjectTable)aTable).fTabularObjectColumnModel.getVarName();
            variableName = varName + "." + columnName;
        } else if (aTable instanceof CategoricalVariableTable) {
            variableName = ((AbstractMatlabTable) aTable).getVariableName();
        }
            
        // The prompting listener is detached while items are removed and replaced, so the
        // resulting selection changes cannot switch the box into prompting mode.
        fComboBox.setEditable( false );
        fComboBox.reset();
        fComboBox.removePromptingListener();
        fComboBox.removeAllItems();

        String[] categories = getCategoricalItems( aTable, value, column );

        // Large category sets are edited as plain text
        if( categories.length > MAX_CATS_TO_DISPLAY + 1 ) {
            // Single quotes are stripped, so a value whose toString is 'red' is shown as red.
            if( value == null ) fTextField.setText( "" );
            else fTextField.setText( value.toString().replaceAll( "'", "" ) );
            fTextField.setFont( aTable.getFont() );
            fTextField.setInUse( true );
            return fTextField;
        } else {
            fTextField.setInUse( false );
            // The new model holds only the labels; the Prompt added by removeAllItems is dropped
            // with the old model, and setProtected appends it again unless the variable is
            // protected.
            DefaultComboBoxModel model = new DefaultComboBoxModel( categories );
            fComboBox.setModel( model );

            boolean isProtectedVariable = CategoricalVariableTableModel.isVarProtected( variableName );
            fComboBox.setProtected( isProtectedVariable );
        }
        // With a value, its quote-stripped text is selected. With no value, UNDEFINED is selected;
        // if it is absent, getIndexOf gives -1 and the selection is cleared.
        if( value != null ) {
            fComboBox.setSelectedItem( value.toString().replaceAll( "'", "" ) );
        } else if( fComboBox.getModel() instanceof DefaultComboBoxModel ) {
            fComboBox.setSelectedIndex( ((DefaultComboBoxModel)fComboBox.getModel()).getIndexOf( CategoricalScalar.UNDEFINED ) );
        }
        // The listener is reattached only after the initial selection, so setting up the cell
        // never triggers prompting mode.
        fComboBox.addPromptingListener();
        // Forward the first key typed in the table to the combo box
        aTable.removeKeyListener( fKeyListener );
        if( fKeyListener == null ) {
            fKeyListener = new KeyAdapter() {
                public void keyTyped( KeyEvent evt ) {
                    evt.setSource( fComboBox );
                    fComboBox.requestFocus();
                    // A key selection match other than the Prompt selects that item. No match, or
                    // a match on the Prompt, moves to the Prompt row and starts a new item with
                    // the typed character.
                    int hand = fComboBox.getKeySelectionManager().selectionForKey( evt.getKeyChar(), fComboBox.getModel() );

                    if( hand >= 0 && !fComboBox.getItemAt( hand ).equals( PROMPT ) ) {
                        fComboBox.selectWithKeyChar( evt.getKeyChar() );
                    } else {
                        fComboBox.selectNewItemRow( evt.getKeyChar() );
                    }
                    // The listener removes itself, so only the first key typed after editing
                    // starts is forwarded.
                    aTable.removeKeyListener( this );
                }
            };
        }
        
        aTable.addKeyListener( fKeyListener );
        return fComboBox;
    }

    /**
     * Labels come from the cell value when it is a CategoricalScalar. With no value, they come
     * from cell (0,0) of a CategoricalVariableTable, or else from row 0 of the given column.
     * Otherwise the result is a one-element array holding only UNDEFINED.
     */
    public static String[] getCategoricalItems( JTable aTable, Object aVariableForCell,
            int aColumnInOutputTable ) {
        
        String[] categories;
        if( aVariableForCell != null && aVariableForCell instanceof CategoricalScalar ) {
            categories = ((CategoricalScalar)aVariableForCell).getLabels();
        } else if( aVariableForCell == null && aTable instanceof CategoricalVariableTable
                && aTable.getValueAt( 0, 0 ) instanceof CategoricalScalar ) {
            
                categories = ((CategoricalScalar)aTable.getValueAt( 0, 0 )).getLabels();
        } else if( aVariableForCell == null && aTable.getValueAt( 0, aColumnInOutputTable ) instanceof CategoricalScalar ) {
            
            categories = ((CategoricalScalar)aTable.getValueAt( 0, aColumnInOutputTable )).getLabels();
        } else {
            
            categories = new String[] { CategoricalScalar.UNDEFINED };
        }
        return categories;
    }

    @Override
    public Object getCellEditorValue() {
        // Text-field input becomes the value as typed, with no check against the existing labels.
        if( fTextField.isInUse() ) { return new CategoricalScalar( fTextField.getText() ); }
        String newItem = null;
        // With the Prompt selected, text the user typed over it becomes the new category; if the
        // editor still holds the Prompt, the first item is returned instead.
        if( fComboBox.getSelectedItem() instanceof Prompt ) {
            Object newProto = fComboBox.getEditor().getItem();
            if( !(newProto instanceof Prompt) ) {
                newItem = (String)newProto;
            }
        }
        if( newItem != null ) { return new CategoricalScalar( newItem ); }
        if( fComboBox.getSelectedItem() instanceof Prompt ) { return new CategoricalScalar( fComboBox
                .getItemAt( 0 ).toString() ); }

        // Needs a selected item. fireEditingStopped cancels instead when there is none, so a
        // commit through it does not reach this line with a null selection.
        return new CategoricalScalar( fComboBox.getSelectedItem().toString() );
    }

    @Override
    public void fireEditingStopped() {
        // Cancels rather than commits when the combo box has no selection, or when the Prompt is
        // selected and nothing was typed over it, because no real label is available in either
        // case.
        if( (!fTextField.isInUse() && fComboBox.getSelectedItem() == null)
                || (fComboBox.getSelectedItem() instanceof Prompt
                && fComboBox.getEditor().getItem() instanceof Prompt) ) {
            fireEditingCanceled();
        } else {
            super.fireEditingStopped();
        }
    }

    public static class EditingComboBox extends MJComboBox {

        /**
         * True while the editor shows the Prompt text and nothing has been typed yet.
         */
        private boolean iPrompting = false;
        private CategoricalVariableEditor iCategoricalVariableEditor;
        private ItemListener iItemListener;
        /**
         * When true, no Prompt entry is kept, so no new category can be entered.
         */
        private boolean iIsProtected = false;
        
        EditingComboBox() {
            setEditor( new LightWeightComboBoxEditor() );
            setRenderer( new LightWeightComboBoxRenderer() );
            addPrompt();
            //Accept changes when enter key is pressed. fireEditingStopped commits the changes. 
            KeyAdapter keyListener = new KeyAdapter() {
                @Override
                public void keyTyped( KeyEvent e ) {
                    // The first keystroke in prompting mode clears the Prompt text and switches to
                    // black before the character is inserted, so the typed character begins the
                    // new name.
                    if( iPrompting ) {
                        ((JTextComponent)getEditor().getEditorComponent()).setText( "" );
                        getEditor().getEditorComponent().setForeground( Color.black );
                        iPrompting = false;
                    }
                }
                @Override
                public void keyPressed( KeyEvent e ) {
                    if(iCategoricalVariableEditor != null){
                        int keyCode = e.getKeyCode();
                        // Enter goes to the editor's fireEditingStopped, which may cancel instead
                        // of commit; consuming the event stops further default handling of the
                        // key.
                        if( keyCode == KeyEvent.VK_ENTER ) {
                            e.consume();
                            iCategoricalVariableEditor.fireEditingStopped();
                        }
                    }
                  
                }
            };
            if( PlatformInfo.isMacintosh() ) {
                // Use the basic combo box UI on the Mac
                setUI( new BasicComboBoxUI() );
            }
            iItemListener = new ItemListener() {
                @Override
                public void itemStateChanged( ItemEvent arg0 ) {
                    

                    // Selecting the Prompt when other items exist makes the box editable and
                    // starts prompting mode. Selecting a label, or the Prompt when it is the only
                    // item, makes the box non-editable.
                    if( arg0.getStateChange() == ItemEvent.SELECTED && getSelectedIndex() >= 0 ) {
                        if( getItemCount() > 1 && getSelectedItem() instanceof Prompt ) {
                            setEditable( true );
                            iPrompting = true;
                        } else {
                            setEditable( false );
                        }
                    }
                }
            };
            addItemListener( iItemListener );
            getEditor().getEditorComponent().addKeyListener( keyListener );
            addPopupMenuListener( new PopupMenuListener() {

                @Override
                public void popupMenuCanceled( PopupMenuEvent arg0 ) {
                    iCategoricalVariableEditor.fireEditingCanceled();

                }

                @Override
                public void popupMenuWillBecomeInvisible( PopupMenuEvent arg0 ) {
                    // Closing the popup with the Prompt selected leaves editing open so a new name
                    // can be typed; any other selection commits.
                    if( PROMPT.equals( getSelectedItem() ) ) {
                        return;
                    }
                    iCategoricalVariableEditor.fireEditingStopped();
                }

                @Override
                public void popupMenuWillBecomeVisible( PopupMenuEvent arg0 ) {

                }

            } );
        }
        void reset() {
            setKeySelectionManager( createDefaultKeySelectionManager() );
        }
        
        @Override
        public void addItem( Object item ) {
            
            // Keeps the Prompt last. The Prompt itself, or any item added while the last item is
            // not the Prompt, is appended; otherwise the item goes just before the Prompt, so
            // adding c to [a, b, Prompt] gives [a, b, c, Prompt]. On an empty box getItemAt(-1)
            // returns null, so the item is appended.
            if( item instanceof Prompt || !( getItemAt( getItemCount() - 1 ) instanceof Prompt ) ) {
                super.addItem( item );
            } else {
                insertItemAt( item, getItemCount() - 1 );
            }
        }
        
        @Override
        public void removeAllItems() {
            super.removeAllItems();
            // The Prompt is added back unless the box is protected.
            addPrompt();
        }

        void setCategoricalVariableEditor( CategoricalVariableEditor aCategoricalVariableEditor ) {
            iCategoricalVariableEditor = aCategoricalVariableEditor;
        }

        private static class LightWeightComboBoxRenderer extends BasicComboBoxRenderer {

            @Override
            public Component getListCellRendererComponent( JList list, Object value, int index,
                                                           boolean isSelected,
                                                           boolean cellHasFocus ) {
                Component retVal = super.getListCellRendererComponent( list, value, index,
                        isSelected, cellHasFocus );

                if( value instanceof Prompt ) {
                    retVal.setForeground( Color.lightGray );
                } else {
                    retVal.setForeground( Color.black );
                }
                return retVal;
            }
        }

        private static class LightWeightComboBoxEditor extends BasicComboBoxEditor {

            private LightWeightComboBoxEditor() {
                super();
                getEditorComponent().setName( "LightWeightComboBoxEditor" );
            }

            @Override
            public void setItem( Object anObject ) {
                super.setItem( anObject );
                

                if( anObject instanceof Prompt ) {
                    getEditorComponent().setForeground( Color.lightGray );
                    ((JTextComponent)getEditorComponent()).moveCaretPosition( 0 );
                    ((JTextComponent)getEditorComponent()).setCaretPosition( 0 );
                } else {
                    getEditorComponent().setForeground( Color.black );
                }
            }


        }

        /**
         * Switches prompting mode off first, so the keyTyped handler does not wipe the character
         * placed here.
         */
        private void typeCharIntoNewItem( String firstChar ) {
            iPrompting = false;
            setEditable( true );
            getEditor().getEditorComponent().setForeground( Color.black );
            ((JTextComponent)getEditor().getEditorComponent()).setText( firstChar );
        }
        void removePromptingListener(){
            removeItemListener( iItemListener );
        }
        void addPromptingListener(){
            // Removing first keeps the listener from being registered twice when this is called
            // repeatedly.
            removeItemListener( iItemListener );
            addItemListener( iItemListener );
        }

        private void selectNewItemRow( char keyChar ) {
            int selection = ((DefaultComboBoxModel)getModel()).getIndexOf( PROMPT );

            // Requiring an index above 0 means the Prompt row is entered only when at least one
            // label comes before it.
            if( selection > 0 ) {
                setSelectedIndex( selection );
                typeCharIntoNewItem( Character.toString( keyChar ) );
            }
        }
        private void addPrompt(){
            if( iIsProtected == false && ((DefaultComboBoxModel)getModel()).getIndexOf( PROMPT ) < 0 ) {
               addItem( PROMPT );
            }
        }
        public void setProtected( boolean isProtected ){
            iIsProtected = isProtected;
            // Protecting removes the Prompt and makes the box read-only; unprotecting appends the
            // Prompt if it is absent.
            if(isProtected){
                removeItem( PROMPT );
                setEditable( false );
            }else{
                addPrompt();
            }
        }

        @Override
        public void processKeyEvent( KeyEvent anEvent ) {
            // With no owning editor, every key, Enter included, gets the default combo box
            // handling.
            if(iCategoricalVariableEditor != null){
                int keyCode = anEvent.getKeyCode();
                if( keyCode == KeyEvent.VK_ENTER ) {
                    anEvent.consume();
                    iCategoricalVariableEditor.fireEditingStopped();
                }else {
                    super.processKeyEvent( anEvent );
                }
            }else{
                super.processKeyEvent( anEvent );
            }

        }
    }

    private static class CategoricalTextField extends MJTextField {

        /**
         * Set on each edit by getTableCellEditorComponent. While true, getCellEditorValue and
         * fireEditingStopped read the text field instead of the combo box.
         */
        private boolean fInUse = false;

        void setInUse( boolean in ) {
            fInUse = in;
        }

        boolean isInUse() {
            return fInUse;
        }
    }

    private static class Prompt {

        public Prompt()  {
        }

        @Override
        public String toString() {
            // The displayed text is looked up from resources on each call, so the Prompt renders
            // with the resource text rather than an object name.
            return ArrayUtils.getResource( "dataset.CategoryNewItem" );
        }

    }
}
