package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

class TruthTableCellEditor extends DefaultCellEditor {
	private JScrollPane scrollPane;
	private JTextArea textArea;
	private PopupListenerEdit listener;

	//A text area wrapped up in a scroll pane, with a popup listener
	//for its mouse events.
	//This scroll pane sits on a cell in the table's edit state.
	public TruthTableCellEditor() {
		// The JTextField only satisfies DefaultCellEditor's constructor. Editing happens in the
		// text area, which is what this editor returns and reads back.
		super(new JTextField());
		this.scrollPane = new JScrollPane();
		this. textArea = new JTextArea() {
			//When this editor is added, it requests focus and moves
			//the caret to the end of the text.
			public void addNotify() {
				super.addNotify();
				// Focus and an end-of-text caret let typing carry on after the existing text as
				// soon as the cell opens.
				requestFocus();
				setCaretPosition(getText().length());
			}};
		this.listener = new PopupListenerEdit();
		textArea.addMouseListener(listener);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
        textArea.setBorder(new LineBorder(Color.black, 2));
        scrollPane.setBorder(new LineBorder(Color.black, 0));
		scrollPane.getViewport().add(textArea);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
       	//Select the cell being edited
       	table.setColumnSelectionInterval(column, column);
       	// The table's selection follows the cell being edited.
       	table.setRowSelectionInterval(row, row);
	    
	    // The popup listener is pointed at the calling table each time an edit starts.
	    listener.setTable(table);
		// The value is cast to String, so a non-String cell value throws ClassCastException.
		textArea.setText((String) value);
		return scrollPane;
	}

	public Object getCellEditorValue() {
		return textArea.getText();
	}

	public void setCellEditorValue(Object value) {
		textArea.setText((String) value);
	}

	public void setKeyHandler(TruthTableCellKeyHandler keyHandler) {
		textArea.addKeyListener(keyHandler); 
	}

	public void unsetKeyHandler(TruthTableCellKeyHandler keyHandler) {
		textArea.removeKeyListener(keyHandler);
	}	
}
