/*
 * Builds on the formatted cell editor but replaces its component with a word-wrapping
 * CustomTextArea with a 1-pixel empty border. Its delegate loads null as an empty string and
 * returns the raw text. The superclass's document, focus and key listeners and the submit shortcut
 * are attached to this text area.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

class TreeItemTableCellTextAreaEditor extends FormatedTreeItemTableCellEditor{

    public TreeItemTableCellTextAreaEditor(TreeItem item, TreeItemTable itemTable){
	
	super(item, itemTable);
	
	final JTextArea textArea =   new CustomTextArea();
	textArea.setWrapStyleWord(true);
	textArea.setLineWrap(true);
	textArea.setBorder(new EmptyBorder(1,1,1,1));
	
	editorComponent = textArea;
	
	delegate = new DefaultCellEditor.EditorDelegate() {
	    public void setValue(Object value) {
		textArea.setText((value != null) ? value.toString() : "");
	    }
	    
	    public Object getCellEditorValue() {
		    return textArea.getText();
	    }
	};
	textArea.getDocument().addDocumentListener(this);
	textArea.addFocusListener(this);
	textArea.addKeyListener(this);
	
	jtc = textArea;
	
	itemTable.addSubmitActionKeyStrokeToComponent(jtc);
	
    }

}
