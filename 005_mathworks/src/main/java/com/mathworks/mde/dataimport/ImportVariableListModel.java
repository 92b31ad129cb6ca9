package com.mathworks.mde.dataimport;

import com.mathworks.mlwidgets.workspace.VariableRecordlistModel;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.WorkspaceResources;
import com.mathworks.widgets.recordlist.IEditingObserver;
import com.mathworks.widgets.recordlist.IRecordEditor;
import com.mathworks.widgets.recordlist.RecordlistModelEvent;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class controls the data flow of values in the VariableList used for importing
 * new variables into the MATLAB Workspace.<p>
 *
 */
class ImportVariableListModel extends VariableRecordlistModel implements IRecordEditor {
		
	protected String[] fNames;
	protected String[] fSizes;
	protected Long[] fBytes;
	protected String[] fClasses;
	
	protected Boolean[] fChecked;
	/**
	 * Maps each original variable name to the name currently shown. Keys stay original names, and
	 * setData maps every loaded name to itself.
	 */
	protected Hashtable fRenamedVariables = new Hashtable();
	
	static Class booleanClass;
	
	/**
	 * The checkbox column is inserted at index 0, so every inherited field index shifts by one.
	 * For example, if super.NAME() is 0, NAME() returns 1.
	 */
	protected int CHECKED() { return 0; }
	public int NAME() { return super.NAME() + 1; }
	public int SIZE() { return super.SIZE() + 1; }
	public int BYTES() { return super.BYTES() + 1; }
	public int CLASS() { return super.CLASS() + 1; }
	
	/**
	* Constructor method that creates and empty variable list with no parameters.
	*/
	public ImportVariableListModel() {
		// Empty arrays rather than null, so every row-indexed array exists from construction on.
		this(new String[] {}, new String[] {}, new long[] {}, new String[] {});	
	}
	
	/**
	* Constructor method that creates a new ImportVariableListModel.
	*
	* @param names the variable names of the variable
	* @param sizes the sizes of the variables (in MATLAB array form)
	* @param bytes the size (in bytes) of the variable
	* @param classes the MATLAB classes of the variables
	*/
	public ImportVariableListModel(String[] names, String[] sizes, long[] bytes, String[] classes) {
		setData(names, sizes, bytes, classes);
	}
	
	/**
	* Populates the ImportVariableListModel with data.
	*
	* @param names the variable names of the variable
	* @param sizes the sizes of the variables (in MATLAB array form)
	* @param byteLongs the size (in bytes) of the variable (long form)
	* @param classes the MATLAB classes of the variables
	*/
	public void setData(String[] names, String[] sizes, long[] byteLongs, String[] classes) {
		// Each row index is used across names, sizes, bytes and classes, so the other arrays must
		// be at least as long as names.
		Long[] bytes = new Long[byteLongs.length];
		for (int i = 0; i < byteLongs.length; i++) {
			bytes[i] = new Long(byteLongs[i]);
		}
		setData(names, sizes, bytes, classes);
	}
	
	/**
	* Populates the ImportVariableListModel with data.
	*
	* @param names the variable names of the variable
	* @param sizes the sizes of the variables (in MATLAB array form)
	* @param bytes the size (in bytes) of the variable (Long form)
	* @param classes the MATLAB classes of the variables
	*/
	public void setData(String[] names, String[] sizes, Long[] bytes, String[] classes) {
		fNames = names;
		fSizes = sizes;
		fBytes = bytes;
		fClasses = classes;
		
		// initially, all variables will be checked (approved):
		Boolean[] defaultChecked = new Boolean[fNames.length];
		fRenamedVariables.clear();
		for (int i = 0; i < defaultChecked.length; i++) {
			defaultChecked[i] = Boolean.TRUE;
			fRenamedVariables.put(fNames[i], fNames[i]);
		}
		fChecked = defaultChecked;
		refreshUIs();
	}
	
	public Object getValueAt(int row, int col) {
		if (col == CHECKED()) {
			return fChecked[row];
		} else if (col == NAME()) {
			// The name column shows the current, possibly renamed, name, looked up by original
			// name.
			return fRenamedVariables.get(fNames[row]);
		} else if (col == SIZE()) {
			return fSizes[row];
		} else if (col == BYTES()) {
			return fBytes[row];
		} else if (col == CLASS()) {
			return fClasses[row];
		} else {
			return "";
		}
	}
	
	/**
	* Returns the number of recordlist rows in this model.
	*
	* @return 		the number of recordlist rows in this model
	*/
	public int getRecordCount() {
		if (fNames != null) {
			return fNames.length;
		} else {
			return 0;
		}
	}
	
	/**
	* Indicates the total number of fields represented by this model.
	*
	* @return number of fields built into this model
	*/
	public int getFieldCount() {
		// The checkbox column plus the four inherited name, size, bytes and class fields.
		return 5;
	}

	/**
	* Returns the name of the field at the requested index.
	*
	* @param index a field index
	* @return 		the name of the requested field
	*/
	public String getFieldName(int index) {
		if (index == 0) {
			return ImportUtils.getResource("ivlm.importField");
		}
		return super.getFieldName(index);
	}
	
	/**
	* Returns the a <code>Class</code> object that is a superclass of allowable field values.
	* When requesting the field at <code>CHECKED</code>, this method returns a non-null <code>Class</code> object.
	* For other fields, <code>super.getFieldClass(field)</code> is returned.
	*/
	public Class getFieldClass(int field) {
		if (field == CHECKED()) {
			return booleanClass==null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass;
		}
		return super.getFieldClass(field);
	}
	
	/**
	* Provides a description of the action to be taken by each checkbox-column field of a model.
	*
	* @return 		an array of Strings reperesenting the actions to be taken by the tagged editable fields
	* @see #getEditableFields()
	*/
	public String[] getEditingDescriptions() {
		return new String[] {
			ImportUtils.getResource("ivlm.importDescription"),
			ImportUtils.getResource("ivlm.renameDescription")
		};
	}

	/**
	* Provides the field indices for each checkbox-column field of the model.
	*
	* @return an array of integers as field indices corresponding to the model's editabble fields
	* @see #getEditingDescriptions()
	*/
	public int [] getEditableFields() {
		// Order matches getEditingDescriptions(): import for CHECKED, rename for NAME.
		int[] i = new int[2];
		i[0] = CHECKED();
		i[1] = NAME();
		return i;
	}
	
	/**
	* Indicates whether the records represented by 'rows' for the field 'field' are editable or not.
	*
	* @param rows an array of integers representing the positional indices of records within a recordlist
	* @param field the field index of the record
	* @return 		<code>true</code> if a single record is given and the field is the 'checked' or name field
	*/
	public boolean areRecordsEditable(int [] rows, int field) {
		// Only single-row edits are allowed, and only for the checkbox and name fields.
		return rows.length == 1 && (field == CHECKED() || field == NAME());
	}
	
	/**
	* Submits new field values for the records represented by 'rows' and field reprensted
	* by 'field'.
	* @param rows the array of row indices representing the records to be edited
	* @param field the index of the field to be edited
	* @param values the values to which the fields will be set
	* @param observer the IEditingObserver specifying actions to be taken when editing is complete
	* @throws ArrayIndexOutOfBoundsException if the submitted row indices are outside the range of row data that exists
	*/
	public void setRecordValues(int[] rows, int field, Object values[], IEditingObserver observer) {
		// values[i] is applied to rows[i]. The values must be Booleans, and there must be at least
		// as many as rows.
		if (field == CHECKED()) {
			for (int i = 0; i < rows.length; i++) {
				fChecked[rows[i]] = (Boolean)values[i];
			}
		}
		if (field == NAME() && rows.length == 1) {
			if (values.length == 1) {
				Object newValue = values[0];
				// An unchanged name returns early, without notifying the observer or refreshing.
				if (newValue.equals(getValueAt(rows[0], NAME()))) return;
				// An invalid name is rejected through the observer. The message is the pre-message
				// with the name substituted, followed by the addendum.
				if (!WorkspaceCommands.isValidVariableName((String)newValue)) {
					String msg1 = WorkspaceResources.getBundle().getString("dialog.badname.pre.message");
					String msg2 = WorkspaceResources.getBundle().getString("dialog.badname.message.addendum");
					Object[] args = new Object[]{newValue};
					String msg = MessageFormat.format(msg1, args) + msg2;
					observer.editingCompleted(2, msg);
					return;
				}
				Object currName = getValueAt(rows[0], field);
				
				// Rejects a name already shown for any variable, so shown names stay unique.
				if (fRenamedVariables.containsValue(newValue)) {
					observer.editingCompleted(2, MessageFormat.format(ImportUtils.getResource("ivlm.renameConflict"), new Object[] { newValue }));
					return;
				} else if (fRenamedVariables.containsValue(currName)) {
					// find key for target name:
					for (Enumeration e = fRenamedVariables.keys(); e.hasMoreElements();) {
						// Because shown names are unique, only one original maps to currName, and
						// that entry is repointed. For example, with x shown as y, renaming y to z
						// gives x mapped to z.
						Object key = e.nextElement();
						if (fRenamedVariables.get(key).equals(currName)) {
							fRenamedVariables.put(key, newValue);
						}
					}
				} else {
					fRenamedVariables.put(currName, newValue);
				}
			}
		}
		refreshUIs();
	}
	
	private void refreshUIs() {
		fireRecordlistModelEvent(new RecordlistModelEvent());
	}
	
	/**
	 * This method retrieves an array of variable names determined by the
	 * user to be imported into MATLAB.<p>
	 *
	 * @return A String array (of possible zero length) listing the approved variable names
	 */
	String[] getApprovedVariables() {
		Vector approvedVector = new Vector();
		
		for (int i = 0; i < fChecked.length; i++) {
			// Collects original names, not renamed ones. Order follows the rows.
			if (fChecked[i]) {
				approvedVector.add(fNames[i]);
			}
		}
		
		String[] approved = new String[approvedVector.size()];
		for (int i = 0; i < approved.length; i++) {
			approved[i] = (String)approvedVector.elementAt(i);
		}
		return approved;
	}
	
	/**
	 * This method retrieves an array of NEW variable names determined by the
	 * user to be imported into MATLAB.<p>
	 *
	 * @return A String array (of possible zero length) listing the approved variable names
	 */
	String[] getApprovedNewVariables() {
		String[] oldVars = getApprovedVariables();
		String[] newVars = new String[oldVars.length];
		for (int i = 0; i < newVars.length; i++) {
			// Parallel to getApprovedVariables(). For example, approved {"a","b"} with a renamed
			// to c gives {"c","b"}.
			newVars[i] = (String)fRenamedVariables.get(oldVars[i]);
		}
		return newVars;
	}
	
	/**
	* Looks up the original name of a possibly renamed variable.
	*
	* @param targetName the current (possibly renamed) variable name
	* @return the originalName
	*/
	String getTrueName(String targetName) {
		String originalName = targetName;
		// Reverse lookup by scanning the values. A name not currently shown is returned unchanged.
		// For example, with x shown as z, "z" gives "x" and "q" gives "q".
		if (fRenamedVariables.containsValue(targetName)) {
			// find key for target name:
			for (Enumeration e = fRenamedVariables.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (fRenamedVariables.get(key).equals(targetName)) {
					originalName = (String)key;
				}
			}
			return originalName;
		} else {
			return originalName;
		}
	}
	
	public int getPresortFieldIndex() {
		return -1;
	}
	public int getPresortFieldOrder() {
		return 0;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exception) {
			// Rethrown as an unchecked error so getFieldClass needs no try block.
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}

}
