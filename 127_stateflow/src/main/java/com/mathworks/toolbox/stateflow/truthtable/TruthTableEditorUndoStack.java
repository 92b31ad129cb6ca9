/*
 * Keeps a bounded history of truth table edits and replays them forward or backward on the
 * predicate or action table editor. Callers record each edit through one of the register
 * overloads, which push an UndoElement and discard any redo entries above the pointer. undo
 * applies the element at the pointer in reverse and moves the pointer down; redo moves it up and
 * applies the element as stored. After each change the truth table editor's undo and redo buttons
 * are enabled from the pointer's place in the stack.
 */
package com.mathworks.toolbox.stateflow.truthtable;

import java.util.Vector;

//Maintains a stack with the last undo items. 
class TruthTableEditorUndoStack {
	//MODE_MANUAL marks a manual cell entry when registering;
	//MODE_UNDO and MODE_REDO give the direction of an action.
	public static final int MODE_MANUAL = 0;  //undo that is manual entry.
	/**
	 * MODE_UNDO makes doAction reverse an element first, while MODE_REDO replays it as registered;
	 * both are also passed on to the action table's paste and delete calls.
	 */
	public static final int MODE_UNDO  = 1; 
	public static final int MODE_REDO  = 2;
	
	/**
	 * Most elements kept; once exceeded, the oldest are dropped from the bottom.
	 */
	private static final int DEFAULT_CAPACITY = 99;

	private TruthTableEditor truthTable;
	
	private int capacity;
	
	/**
	 * Elements from oldest at index 0 to newest; entries above pointer form the redo history.
	 */
	private Vector stack;
	
	//position of last undo element
	private int pointer;

    //Records the change for the undo stack
	private class UndoElement{
		//what kind of change: 0 cell, 1 swap, 2 add, 3 delete,
		//4 compact, 5 uncompact
		public int mode;
		//which table: 0 condition, 1 action
		public int table;
		//what type of item: 0 row, 1 column, -1 none
		public int type;
		//first index (row of a changed cell, or the row or column changed)
		public int index_1;
		//second index (column of a changed cell, or target of a swap)
		public int index_2;
		//the data of the change; for a cell change the old and new values
		public String data[];
		/**
		 * Extra data for action table add and delete and for uncompact, where the predicate table
		 * uses its first two arrays and the action table its first array together with data.
		 */
		public String auxData[][];

		public UndoElement(int mode, int table, int type, int index_1, int index_2, 
						   String data[], String auxData[][]) {
			this.mode = mode;
			this.table = table;
			this.type = type;
			this.index_1 = index_1;
			this.index_2 = index_2;
			this.data = data;
			this.auxData = auxData;
		}

		/**
		 * Copies field by field, so the data arrays are shared with the original; reverseAction
		 * builds a new array for a cell change instead of swapping in place, which keeps the
		 * stored element unchanged for redo.
		 */
		public UndoElement(UndoElement othe) {
			mode = othe.mode;
			table = othe.table;
			type = othe.type;
			index_1 = othe.index_1;
			index_2 = othe.index_2;
			data = othe.data;
			auxData = othe.auxData;
		}

		/**
		 * Builds a readable dump of the element; EDIT_MODE_UNCOMPACT has no case here and prints
		 * as unknown_mode.
		 */
		public String toString() {
			String str;
			String mode_str;
			String table_str;
			String type_str;

			switch(mode){
			case TruthTableEditor.EDIT_MODE_CELL:
				mode_str = "cell";
				break;
			case TruthTableEditor.EDIT_MODE_SWAP:
				mode_str = "swap";
				break;
			case TruthTableEditor.EDIT_MODE_ADD:
				mode_str = "add";
				break;
			case TruthTableEditor.EDIT_MODE_DELETE:
				mode_str = "delete";
				break;
			case TruthTableEditor.EDIT_MODE_COMPACT:
				mode_str = "compact";
				break;
			default:
				mode_str = "unknown_mode";
				break;
			}
			switch(table){
			case TruthTableEditor.EDIT_TABLE_PREDICATE:
				table_str = "conditon";
				break;
			case TruthTableEditor.EDIT_TABLE_ACTION:
				table_str = "action";
				break;
			default:
				table_str = "unknown_table";
				break;
			}
			switch(type){
			case TruthTableEditor.EDIT_TYPE_ROW:
				type_str = "row";
				break;
			case TruthTableEditor.EDIT_TYPE_COLUMN:
				type_str = "column";
				break;
			default:
				type_str = "unknown_type";
				break;
			}
			str = mode_str + " " + table_str + " " + type_str + " " + index_1 + " " + index_2 + "\n";
			if(data != null){
				for(int i=0; i<data.length; i++){
					str += "-------------------------------\n";
					if(data[i] == null){
						str += "null\n";
					}
					else{
						str += data[i]+"\n";
					}
				}
			}
			if(auxData != null){
				str += "--------------AUX--------------\n";
				for(int i=0; i<auxData.length; i++){
					if(auxData[i] != null){
						for(int j=0; j<auxData[i].length; j++){
							if(auxData[i][j] == null)
								str += " | ";
							else
								str += auxData[i][j]+" | ";
						}
					}
					else
						str += "null";
					str += "\n";
				}
			}
			return str;
		}
	}

	public TruthTableEditorUndoStack(TruthTableEditor truthTable) {
		this.capacity = DEFAULT_CAPACITY;
		this.truthTable = truthTable;
		initializeUndoStack();
	}

	public TruthTableEditorUndoStack(TruthTableEditor truthTable, int capacity) {
		this.truthTable = truthTable;
		this.capacity = capacity;
		initializeUndoStack();
	}

	/**
	 * truthTable must already be set, since setButtonStatus calls it; both constructors assign it
	 * first.
	 */
	private void initializeUndoStack() {
		stack = new Vector();
		pointer = -1;
        setButtonStatus();
	}

	//remove unnecessary undo elements
	private void pop() {
		// With 5 elements and pointer 2 this removes indices 4 and 3, so a new edit made after
		// undos drops the redo history.
		while(stack.size()-1 > pointer) {
			stack.removeElementAt(stack.size()-1);
		}
	}
	
	//add element to undo stack
	private void push(UndoElement element) {
		pop();
		stack.addElement(element);
		// At capacity 99 the 100th element removes index 0, and the pointer then ends at 98.
		while(stack.size() > capacity) {
			stack.removeElementAt(0);
		}
		pointer = stack.size()-1;
	}
	
	//For a manual entry, type and index_1 hold the row and column of the cell.
	public void register(int mode, int table, int type, int index_1, 
					   String data[]) {
		UndoElement element;
		// A manual entry stores the cell's row and column, passed as type and index_1, in index_1
		// and index_2 with type -1; doAction's cell case reads them from there.
		if(mode == MODE_MANUAL) { //manual
			element = new UndoElement(mode, table, -1, type, index_1, data, null);
		}
		else { //row or column
			element = new UndoElement(mode, table, type, index_1, -1, data, null);
		}
		push(element);
    	setButtonStatus();
	}
	
	public void register(int mode, int table, int type, int index_1, 
						 String data[], String auxData[][]) {
		// Row or column change that also carries auxData; index_2 is unused and set to -1.
		UndoElement element = new UndoElement(mode, table, type, index_1, -1, data, auxData);
		push(element);
    	setButtonStatus();
	}
	
	public void register(int mode, int table, String data[], String auxData[][]) {
		// Change with every index set to -1, carrying only data and auxData.
		UndoElement element = new UndoElement(mode, table, -1, -1, -1, data, auxData);
		push(element);
    	setButtonStatus();
	}
	
	public void register(int mode, int table, int type, int index_1, int index_2) {
		// Change carrying only indices, such as a swap's source and target.
		UndoElement element = new UndoElement(mode, table, type, index_1, index_2, null, null);
		push(element);
    	setButtonStatus();
	}
	
	public void reset() {
		// Clears undo and redo history alike.
		stack.removeAllElements();
		pointer = -1;
    	setButtonStatus();
	}

	private void doAction(UndoElement element, int undo_mode) {
		// Activates the element's table before changing it.
		truthTable.setActiveTable(element.table);
		if(undo_mode == MODE_UNDO)
			element = reverseAction(element);
		switch(element.mode) {
			case TruthTableEditor.EDIT_MODE_CELL:
				// Writes data[1]: the new value on redo, and the old one on undo after
				// reverseAction has swapped the pair.
				if(element.table == TruthTableEditor.EDIT_TABLE_PREDICATE)
					truthTable.getPredicateTableEditor().setCellValue(element.data[1],element.index_1,element.index_2,false,true);
				else
					truthTable.getActionTableEditor().setCellValue(element.data[1],element.index_1,element.index_2,false,true);
				break;
			case TruthTableEditor.EDIT_MODE_SWAP:
				if(element.table == TruthTableEditor.EDIT_TABLE_PREDICATE) {
					if(element.type == TruthTableEditor.EDIT_TYPE_ROW) {
						truthTable.getPredicateTableEditor().moveRow(element.index_1, element.index_2,false);
					}
					else {
						truthTable.getPredicateTableEditor().moveColumn(element.index_1, element.index_2,false);
					}
				}
				else {
					// On the action table only row swaps are replayed; a column swap does nothing.
					if(element.type == TruthTableEditor.EDIT_TYPE_ROW)
						truthTable.getActionTableEditor().moveRow(element.index_1, element.index_2,false);
				}
				break;
			case TruthTableEditor.EDIT_MODE_ADD:
				if(element.table == TruthTableEditor.EDIT_TABLE_PREDICATE){
					if(element.type == TruthTableEditor.EDIT_TYPE_ROW)
						truthTable.getPredicateTableEditor().pasteRow(element.data, element.index_1,false);
					else
						truthTable.getPredicateTableEditor().pasteColumn(element.data, element.index_1, false);
				}
				else {
					if(element.type == TruthTableEditor.EDIT_TYPE_ROW)
						truthTable.getActionTableEditor().pasteRow(element.data, element.index_1, undo_mode, element.auxData);
				}
				break;
			case TruthTableEditor.EDIT_MODE_DELETE:
				if(element.table == TruthTableEditor.EDIT_TABLE_PREDICATE){
					if(element.type == TruthTableEditor.EDIT_TYPE_ROW)
						truthTable.getPredicateTableEditor().deleteRow(element.index_1, false);
					else
						truthTable.getPredicateTableEditor().deleteColumn(element.index_1, false);
				}
				else {
					if(element.type == TruthTableEditor.EDIT_TYPE_ROW)
						truthTable.getActionTableEditor().deleteRow(element.index_1, undo_mode, element.auxData);
				}
				break;
			case TruthTableEditor.EDIT_MODE_COMPACT:
				if(element.table == TruthTableEditor.EDIT_TABLE_PREDICATE)
					truthTable.getPredicateTableEditor().makeCompact(false);
				else
					truthTable.getActionTableEditor().makeCompact(false);
				break;
			// Restores the table from the arrays saved with the compaction.
			case TruthTableEditor.EDIT_MODE_UNCOMPACT:
				if(element.table == TruthTableEditor.EDIT_TABLE_PREDICATE)
					truthTable.getPredicateTableEditor().unCompact(element.auxData[0], element.auxData[1]);
				else
					truthTable.getActionTableEditor().unCompact(element.auxData[0], element.data);
					break;
			default:
				System.out.println("Unknown undo mode!");
		}
	}

	private UndoElement reverseAction(UndoElement element){
		UndoElement new_element = new UndoElement(element);
		switch(element.mode) {
			// Swaps old and new: a cell changed from T to F has data {T, F}, the reversed element
			// has {F, T}, and doAction writes T back.
			case TruthTableEditor.EDIT_MODE_CELL:
				String new_data [] = new String[2];
				new_data[0] = element.data[1];
				new_data[1] = element.data[0];
				new_element.data = new_data;
				break;
			case TruthTableEditor.EDIT_MODE_SWAP:
				// Exchanging source and target moves the row or column back where it was.
				new_element.index_1 = element.index_2;
				new_element.index_2 = element.index_1;
				break;
			case TruthTableEditor.EDIT_MODE_ADD:
				// Add and delete are each other's reverse, and compact reverses to uncompact.
				new_element.mode = TruthTableEditor.EDIT_MODE_DELETE;
				break;
			case TruthTableEditor.EDIT_MODE_DELETE:
				new_element.mode = TruthTableEditor.EDIT_MODE_ADD;
				break;
			case TruthTableEditor.EDIT_MODE_COMPACT:
				new_element.mode = TruthTableEditor.EDIT_MODE_UNCOMPACT;
				break;
			default:
				System.out.println("Unknown undo mode!");
		}
		return new_element;
	}

    //Enable undo button only when appropriate, there is stuff to undo
	private void setButtonStatus() {
    	// Undo is available while an element is at or below the pointer, and redo while any lies
    	// above it. With 3 elements and pointer 1 both are on; after undoing all, pointer -1 turns
    	// undo off.
    	if(pointer < 0) 
    		truthTable.setUndoButtonEnable(false);
    	else
    		truthTable.setUndoButtonEnable(true);
    		
    	if(pointer >= stack.size()-1) 
    		truthTable.setRedoButtonEnable(false);
    	else
    		truthTable.setRedoButtonEnable(true);
    }
	
	//Does the undo action
	public void undo() {
		// The element at the pointer is the latest applied edit; after undoing it the pointer
		// drops, so it becomes the first redo.
		if(pointer < 0) return;
		doAction((UndoElement)stack.elementAt(pointer), MODE_UNDO);
		pointer--;
    	setButtonStatus();
	}

	//Does the redo action
	public void redo() {
		// Moves up before replaying, the opposite order to undo, so the pointer again marks the
		// latest applied edit.
		if(pointer >= stack.size()-1) return;
		pointer++;
		doAction((UndoElement)stack.elementAt(pointer), MODE_REDO);
    	setButtonStatus();
	}
}
