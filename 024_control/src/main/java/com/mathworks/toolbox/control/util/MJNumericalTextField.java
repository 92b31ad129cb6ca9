/*
 * Shows a complex scalar in a text field that also serves as a table cell renderer and editor, and
 * commits typed text by having MATLAB evaluate it. The field keeps one stored value and redraws it
 * in one of two modes: a view format, right-aligned with the caret hidden, or an edit format,
 * left-aligned and fully selected. Clicks and key presses enter edit mode. Enter, focus loss and
 * mouse exit send the text to updateValue, whose asynchronous callback stores the result, leaves
 * edit mode and notifies cell editor listeners. The public setters meant for MATLAB hand their
 * work to the event thread through the shared utilities object.
 */
package com.mathworks.toolbox.control.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlwidgets.array.MatlabFormatFactory;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarDouble;
import com.mathworks.widgets.spreadsheet.data.ComplexScalarFactory;
import com.mathworks.widgets.spreadsheet.data.PolymorphicNumberFormat;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Numerical text field for display and editing of complex scalar numbers.
 */
public class MJNumericalTextField extends MJTextField implements MouseListener, FocusListener, KeyListener, TableCellRenderer, TableCellEditor {
	/**
	 * One MATLAB interface is held in a static field and shared by every instance of this field.
	 */
	private static Matlab fMatlab = new Matlab();	
	private ExplorerUtilities utils = ExplorerUtilities.getInstance();

	/**
	 * Is changed only through setEditState, which keeps it false while the field is disabled.
	 */
	private boolean isEditState = false;
	/**
	 * Starts at 0 and is never set to null by this class, so the format calls and the
	 * imaginary-part checks below can rely on it.
	 */
	private ComplexScalarDouble storedValue;
	private PolymorphicNumberFormat renderFormat, editFormat;
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on the first notification and then reused, with this field as its source.
	 */
	protected transient ChangeEvent changeEvent = null;

	public MJNumericalTextField() {
		
		super();

		storedValue = ComplexScalarFactory.valueOf(0.0);
		renderFormat = MatlabFormatFactory.getInstance(MatlabFormatFactory.VIEW,MatlabFormatFactory.SHORT);
		editFormat = MatlabFormatFactory.getInstance(MatlabFormatFactory.EDIT,MatlabFormatFactory.SHORT);

		// The field listens to its own mouse, focus and key events, so the edit state follows user
		// input without outside wiring.
		addMouseListener(this);
		addFocusListener(this);
		addKeyListener(this);

		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateValue(getText());
			}
		});

// remove context menu
		removeContextMenu();
	}

///////////////////////////////
// MouseListener Interface
///////////////////////////////
	public void mouseClicked(MouseEvent event)	{setEditState(true);}
	public void mousePressed(MouseEvent event)	{}
	public void mouseReleased(MouseEvent event)	{}
	public void mouseEntered(MouseEvent event)	{}
	/**
	 * Leaving the field with the mouse while editing commits the typed text, just as losing focus
	 * does.
	 */
	public void mouseExited(MouseEvent event)
	{
		if (getEditState())
			updateValue(getText());
	}

////////////////////////////////
// FocusListener interface
//////////////////////////////
	public void focusLost(FocusEvent event)	{
		if (getEditState())
			updateValue(getText());
	}
	public void focusGained(FocusEvent event)	{}

///////////////////////////////
// KeyListener interface
///////////////////////////////
	
	public void keyTyped(KeyEvent event) {}
	/**
	 * The first key pressed outside edit mode only enters edit mode. Escape leaves it, and
	 * updateText then redraws the stored value, so the typed text is discarded.
	 */
	public void keyPressed(KeyEvent event) {
		if (!isEditState)
			setEditState(true);
		else
			if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
				setEditState(false);
}
	public void keyReleased(KeyEvent event) {}

///////////////////////////////
// Renderer interface
///////////////////////////////
	public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {

		tableCellComponent(value, false);
		return (this);
	}

///////////////////////////////
// TableCellEditor interface
///////////////////////////////
	public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {

		tableCellComponent(value, true);
		return (this);
	}

	/**
	 * A Double or ComplexScalarDouble is stored at once, and the edit state is set to match the
	 * caller. Any other type leaves the stored value unchanged.
	 */
	private void tableCellComponent(Object value, boolean edit) {
// input may be a Double, a ComplexScalarDouble or a String
		if (value instanceof Double) {
			storedValue = ComplexScalarFactory.valueOf(((java.lang.Double)value).doubleValue());
			setEditState(edit);
		}

		if (value instanceof ComplexScalarDouble) {
			storedValue = (ComplexScalarDouble)value;
			setEditState(edit);
		}

		// A String is not stored directly. It is evaluated through updateValue, so the cell
		// changes only when the MATLAB callback runs.
		if (value instanceof String) {
			updateValue((String) value);
		}
	}

///////////////////////////////
// CellEditor interface
///////////////////////////////
	public Object getCellEditorValue() {return storedValue;}
	public boolean isCellEditable(EventObject anEvent)
	{
		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}
	/**
	 * While editing, this only starts the evaluation and returns true right away. The callback
	 * later clears edit mode and calls back in, and that second call fires editingStopped.
	 */
	public boolean stopCellEditing()  {
		if (getEditState())
			updateValue(getText());
		else
			fireEditingStopped();

		return true;
	}
	public void cancelCellEditing()
	{
		fireEditingCanceled();
	}

	public void addCellEditorListener(CellEditorListener l)
	{
		// The listener class is looked up by name once, then cached in the static field.
		listenerList.add(cellEditorListenerClass != null ? cellEditorListenerClass : (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")), l);
	}

	public void removeCellEditorListener(CellEditorListener l)
	{
		listenerList.remove(cellEditorListenerClass != null ? cellEditorListenerClass : (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")), l);
	}

	public CellEditorListener[] getCellEditorListeners()
	{
		return (CellEditorListener[]) listenerList.getListeners(cellEditorListenerClass != null ? cellEditorListenerClass : (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")));
	}

	protected void fireEditingStopped()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			// The listener list holds class and listener pairs, so the loop steps by two from the
			// end and reads each listener at i+1.
			if (listeners[i] == (cellEditorListenerClass != null ? cellEditorListenerClass : (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")))) {
				if (changeEvent == null) changeEvent = new ChangeEvent(this);
				((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
			}
		}
	}

	protected void fireEditingCanceled() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == (cellEditorListenerClass != null ? cellEditorListenerClass : (cellEditorListenerClass = classForName("javax.swing.event.CellEditorListener")))) {
				if (changeEvent == null) changeEvent = new ChangeEvent(this);
				((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
			}
		}
	}

	/**
	 * Every call redraws the text from the stored value, which drops any typed text that has not
	 * been committed.
	 */
	protected void setEditState(boolean inValue) {
		if (isEnabled())
			isEditState = inValue;
		else
			isEditState = false;

		updateText();
	}

	/**
	 * Builds a MATLAB call for the base workspace. For the text "1+2i" it evaluates
	 * ctrluis.createJavaComplexNumber(1+2i), so the text must be a valid MATLAB argument
	 * expression.
	 */
	protected void updateValue(String newString) {
		Object[] nested = new Object[2];
		nested[0] = (Object) new String("base");

		StringBuffer sb = new StringBuffer();
		sb.append("ctrluis.createJavaComplexNumber(");
		sb.append(newString);
		sb.append(")");
		
		nested[1] = sb.toString();

		fMatlab.feval("evalin", nested, 1, 
			new MatlabListener() {
				public void matlabEvent(MatlabEvent eventData) {
					// The result is stored, with a property change, only when the execution status
					// is 0 and MATLAB returns a ComplexScalarDouble. Otherwise the old value
					// stays.
					if ((Matlab.getExecutionStatus(eventData.getStatus()) == 0) && (eventData.getResult() instanceof ComplexScalarDouble))
						setNumValue((ComplexScalarDouble)eventData.getResult(), true);
					// This runs whether or not evaluation succeeded, so a failed entry reverts the
					// display to the stored value and still ends cell editing.
					setEditState(false);
					stopCellEditing();
				}
		});
	}

	/**
	 * A purely real old value is reported as a Double. For example, going from 2+0i to 3 reports
	 * 2.0 to 3.0, and no event is fired if the old and new values are equal.
	 */
	protected void setNumValue(double newValue, boolean doPropertyChange) {
		Object oldValue;

		if (storedValue.doubleValueImaginary() == 0)
			oldValue = new Double(storedValue.doubleValueReal());
		else
			oldValue = (Object)storedValue;

		storedValue = ComplexScalarFactory.valueOf(newValue);

		if (doPropertyChange)
			firePropertyChange("numValue", oldValue, new Double(newValue));
	}

	/**
	 * The old value follows the same Double rule, but the new value is always reported as the
	 * ComplexScalarDouble object.
	 */
	protected void setNumValue(ComplexScalarDouble newValue, boolean doPropertyChange) {
		Object oldValue;

		if (storedValue.doubleValueImaginary() == 0)
			oldValue = new Double(storedValue.doubleValueReal());
		else
			oldValue = (Object)storedValue;

		storedValue = newValue;

		if (doPropertyChange)
			firePropertyChange("numValue", oldValue, (Object)storedValue);
	}

	private void updateText() {
		if (isEditState) {
			// Calls super.setText because this class's own setText sends text through MATLAB
			// evaluation, which would start another update.
			super.setText(editFormat.format(storedValue));
			setHorizontalAlignment(javax.swing.JTextField.LEFT);
			selectAll();
			getCaret().setVisible(true);
		} else {
			super.setText(renderFormat.format(storedValue));
			setHorizontalAlignment(javax.swing.JTextField.RIGHT);
			getCaret().setVisible(false);
		}
	}


	////////////////////////////////////////////////
	// Interfaces visible to Java Bean Property   //
	////////////////////////////////////////////////
	public Object getValue() {
		// A value with a zero imaginary part is returned as a Double, so callers get a plain
		// number for real input.
		if (storedValue.doubleValueImaginary() == 0)
			return new Double(storedValue.doubleValueReal());
		else
			return storedValue;
	}

	public boolean getEditState() {
		return isEditState;
	}


	////////////////////////////////////////////////
	// Interfaces visible to MATLAB                       //
	////////////////////////////////////////////////
	public void setValue(final double newValue) {
		// Each setter runs on the event thread through the utilities object, so the stored value
		// and the text change together on that thread.
		Runnable newRunner = new Runnable() {
			public void run() {
				setNumValue(newValue, false);
				updateText();
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	public void setValue(final double newValue, final boolean doPropertyChange) {
		Runnable newRunner = new Runnable() {
			public void run() {
				setNumValue(newValue, doPropertyChange);
				updateText();
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	public void setValue(final ComplexScalarDouble newValue) {
		Runnable newRunner = new Runnable() {
			public void run() {
				setNumValue(newValue, false);
				updateText();
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	public void setValue(final ComplexScalarDouble newValue, final boolean doPropertyChange) {
		Runnable newRunner = new Runnable() {
			public void run() {
				setNumValue(newValue, doPropertyChange);
				updateText();
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	/**
	 * Overrides the Swing setter, so text passed in is evaluated by MATLAB and stored, rather than
	 * shown as given.
	 */
	public void setText(final String newValue) {
		Runnable newRunner = new Runnable() {
			public void run() {
				updateValue(newValue);
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	public void setFontSize(final float newValue) {
		Runnable newRunner = new Runnable() {
			public void run() {
				setFont(getFont().deriveFont(newValue));
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	public void setFontWeight(final String newValue) {
		Runnable newRunner = new Runnable() {
			public void run() {
				// Starts from plain style and keeps italic. Bold is added only for the exact
				// string "bold", so any other value removes bold.
				int newStyle = Font.PLAIN;

				if (getFont().isItalic())
					newStyle |= Font.ITALIC;

				if (newValue.equals("bold"))
					newStyle |= Font.BOLD;
				
				setFont(getFont().deriveFont(newStyle));
			}
		};

		utils.invokeInEventThread(newRunner);
	}

	public void setFontAngle(final String newValue) {
		Runnable newRunner = new Runnable() {
			public void run() {
				// Keeps bold, and adds italic only for the exact string "italic". Any other value
				// clears italic.
				int newStyle = Font.PLAIN;

				if (getFont().isBold())
					newStyle |= Font.BOLD;

				if (newValue.equals("italic"))
					newStyle |= Font.ITALIC;
				
				setFont(getFont().deriveFont(newStyle));
			}
		};

		utils.invokeInEventThread(newRunner);
	}



	/**
	  * Looks up a class by name, rethrowing a missing class as NoClassDefFoundError.
	  */
	static Class classForName(String c)   {
		// Converts a checked ClassNotFoundException into an unchecked error, so callers need no
		// try block.
		Class collectionClass;
		try {collectionClass = Class.forName(c);}
		catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
		return (collectionClass);
	}

	/**
	 * Stays null until the first listener operation or notification assigns it through
	 * classForName.
	 */
	static Class cellEditorListenerClass;
}
