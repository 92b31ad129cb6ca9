/*
 * Base for a table cell that both renders and edits one bean property, with rows located through a
 * JTree path. Subclasses install an editor widget with setCustomEditor and implement
 * getDisplayedValue, setDisplayedValue and addEditStoppedSupport. initialize records the
 * descriptor, pushes the value through setValue into the table model, editor and screen, and
 * disables the editor for read-only properties. Edits end in propertyEditStopped, reached from the
 * shared adapters or stopCellEditing. applyChanges writes changed values to beans, and reflected
 * or UDD listeners feed outside changes back through setValue.
 */
package com.mathworks.page.propertyexplorer;

import com.mathworks.jmi.bean.UDDListener;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.page.plottool.propertyeditor.BeanManager;
import com.mathworks.page.plottool.propertyeditor.controls.ValueStringVector;
import com.mathworks.util.QueueEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.beans.VetoableChangeListener;
import java.lang.reflect.Method;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Uses PropertyEditorSupport to do most of the work plus implements
 * TableCellEditor, TableCellRenderer, PropertyChangeListener and
 * VetoableChangeListener.
 */
public abstract class PropertyComponent extends PropertyEditorSupport
	implements TableCellRenderer, TableCellEditor,
		PropertyChangeListener, VetoableChangeListener {

	/**
	 * Only the first fNCellListeners slots are live, and ensureCapacity grows the array. The field
	 * is transient, so listeners are not serialized.
	 */
	protected transient CellEditorListener fCellListeners[] =
		new CellEditorListener[0];
	protected int fNCellListeners;

	private PropertyDescriptor fProperty = null;
	/**
	 * The committed value. propertyEditStopped and applyChanges compare it with getDisplayedValue
	 * to detect an edit.
	 */
	private Object fValue = null;

	protected AbstractTableModel fTableModel = null;
	protected JTable fTable = null;
	protected JTree fTree = null;
	/**
	 * Once a path is set, isCellInTable is true, and setValue and propertyChange then use fTree
	 * and fTableModel. Both must be set before a value arrives, or a NullPointerException follows.
	 */
	protected TreePath fPath = null;

	protected JPanel fPanel = new JPanel();
	protected JButton fbtnDialog = null;
	protected JComponent fEditor = null;
	/**
	 * When true, the dialog button is placed before the editor; when false, after it.
	 * setCustomEditor(editor) keeps the current setting.
	 */
	protected boolean fLeftOfEditor = true;
	protected ValueStringVector fValueString = new ValueStringVector();

	/**
	 * A FocusAdapter whos focusLost method calls propertyEditStopped.
	 */
	protected FocusAdapter focus = new FocusAdapter() {
		public void focusLost(FocusEvent e) {
			propertyEditStopped();
		}
	};

	/**
	 * A KeyAdapter whos keyPressed method calls propertyEditStopped
	 * when Enter is pressed.
	 */
	protected KeyAdapter enterKey = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				propertyEditStopped();
			}
		}
	};

	/**
	 * A MouseAdapter whos mouseClicked method calls propertyEditStopped.
	 */
	protected MouseAdapter mouse = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			propertyEditStopped();
		}
	};

	/**
	 * An ActionListener whos actionPerformed method calls propertyEditStopped.
	 */
	protected ActionListener action = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			propertyEditStopped();
		}
	};

	protected void initialize(Object bean, String propertyName, Object value) {
		initialize(BeanManager.getProperty(bean, propertyName), value);
	}

	/**
	 * The string mapping is stored first, so it is already in place when setValue reaches
	 * setDisplayedValue.
	 */
	public void initialize(PropertyDescriptor propertyDescriptor,
			Object value, String stringValue) {
		fValueString.putValueString(stringValue, value);
		initialize(propertyDescriptor, value);
	}

	/**
	 * setValue runs before the read-only check, and the editor is disabled only if setCustomEditor
	 * was already called. The final initialize() lets the subclass attach its edit-stopped
	 * listeners.
	 */
	public void initialize(PropertyDescriptor propertyDescriptor, Object value) {
		fProperty = propertyDescriptor;
		setValue(value);

		if ((fEditor != null) && (fProperty != null)
				&& (fProperty.getWriteMethod() == null)) {
			fEditor.setEnabled(false);
		}
		initialize();
	}

	/**
	 * Call after a PropertyComponent subclass is done initializing. Right now
	 * this simply calls addEditStoppedSupport.
	 */
	protected void initialize() {
		addEditStoppedSupport();
	}

	/**
	 * The arrays are parallel: each string maps to the value at the same index. values must be at
	 * least as long as StringValues, or ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setValueStrings(String[]StringValues, Object[] values) {
		for (int i=0; i<StringValues.length; i++)
			putValueString(StringValues[i], values[i]);
	}

	public void putValueString(String StringValue, Object value) {
		fValueString.putValueString(StringValue, value);
	}

	public Object stringToValue(String sValue) {
		return fValueString.stringToValue(sValue);
	}

	public String valueToString(Object value) {
		return fValueString.valueToString(value);
	}

	public void setTreePath(TreePath path) {
		fPath = path;
	}

	public void setTable(JTable table) {
		fTable = table;
		// Casts the table's model, so a model not derived from AbstractTableModel throws
		// ClassCastException here.
		fTableModel = (AbstractTableModel) fTable.getModel();
	}

	public void setTree(JTree tree) {
		fTree = tree;
	}

	public TreePath getTreePath() {
		return fPath;
	}

	/**
	 * True once a tree path is set, whatever table is attached; the path supplies the model row.
	 */
	protected boolean isCellInTable() {
		return (fPath != null);
	}

	public String getPropertyName() {
		String propertyName = null;

		if (fProperty != null)
			propertyName = fProperty.getName();

		return propertyName;
	}

	public abstract Object getDisplayedValue();

	public abstract void setDisplayedValue(Object value);

	/**
	 * Order matters: the value is stored, written to column 0 of the path's row, shown in the
	 * editor by the subclass, and then the table is repainted.
	 */
	public void setValue(Object value) {
		fValue = value;
		int row;

		if (isCellInTable()) {
			row = fTree.getRowForPath(fPath);
			fTableModel.setValueAt(value, row, 0);

		}

		setDisplayedValue(value);

		if (fTable != null) {
			fTable.repaint();
		}
	}

	public Object getValue() {
		return fValue;
	}

	public JButton getDialogButton() {
		return fbtnDialog;
	}

	public Component getCustomEditor() {
		return fEditor;
	}

	public void setCustomEditor(JComponent editor) {
		setCustomEditor(editor, null, fLeftOfEditor);
	}

	public void setCustofEditor(JComponent editor, JButton dialogButton) {
		setCustomEditor(editor, dialogButton, fLeftOfEditor);
	}

	/**
	 * Sets a 20 by 20 preferred size on the dialog button. It then rebuilds the panel, removing
	 * any widgets added before.
	 */
	public void setCustomEditor(JComponent editor, JButton dialogButton,
			boolean leftOfEditor) {
		fEditor = editor;
		fbtnDialog = dialogButton;
		fLeftOfEditor = leftOfEditor;

		if (fbtnDialog != null) {
			fbtnDialog.setPreferredSize(new Dimension(20, 20));
		}

		initComponentPanel();
	}

	public JPanel getComponentPanel() {
		return fPanel;
	}

	/**
	 * Lays out one GridBag row. The editor stretches horizontally with weight 1. The button, added
	 * by addDialogButton before or after the editor, takes no extra width but fills its cell.
	 */
	public void initComponentPanel() {
		GridBagConstraints c = new GridBagConstraints();

		fPanel.removeAll();
		fPanel.setLayout(new GridBagLayout());

		if (fLeftOfEditor) {
			addDialogButton(c);
		}

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = GridBagConstraints.RELATIVE;
		c.weightx = 1;
		fPanel.add(fEditor, c);

		if (!fLeftOfEditor) {
			addDialogButton(c);
		}

	}

	protected void addDialogButton(GridBagConstraints c) {
		if (fbtnDialog != null) {
			c.weightx = 0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.BOTH;
			fPanel.add(fbtnDialog, c);
		}
	}

	protected void propertyEditCanceled() {
	}

	/**
	 * Listeners are called newest first. fValue is left unchanged here, so committing the value is
	 * up to the listeners or applyChanges.
	 */
	protected void propertyEditStopped() {
		Object oldValue = getValue();
		Object newValue = getDisplayedValue();

		// Listeners are notified only when the values differ by equals, or when exactly one of
		// them is null.
		if ((oldValue != null) ? !oldValue.equals(newValue)
				: (newValue != null)) {
			ChangeEvent changeEvent = new ChangeEvent(this);

			for (int i = fNCellListeners - 1; i >= 0; i--) {
				fCellListeners[i].editingStopped(changeEvent);
			}
		}
	}

	/**
	 * Writes the incoming value into the table and returns the same fPanel the renderer returns,
	 * so one widget set serves both roles.
	 */
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int col) {

		table.setValueAt(value, row, col);

		return fPanel;
	}

	/**
	 * Removes only the most recently added listener equal to l, shifting later slots down. For [A,
	 * B, C], removing B finds n = 1, copies C into slot 1 and leaves the count at 2. An unknown
	 * listener changes nothing.
	 */
	public void removeCellEditorListener(CellEditorListener l) {
		int n;

		for (n = fNCellListeners - 1; n >= 0 && !l.equals(fCellListeners[n]); n--)
			;
		if (n >= 0) {
			if (n < fNCellListeners - 1) {
				System.arraycopy(fCellListeners, n + 1, fCellListeners, n,
						fNCellListeners - n - 1);
			}

			fNCellListeners--;
		}
	}

	public void addCellEditorListener(CellEditorListener l) {
		ensureCapacity(fNCellListeners + 1);
		fCellListeners[fNCellListeners++] = l;
	}

	/**
	 * Grows to 1 + i + i/2 slots. The first add asks for 1 and gets 2, the second asks for 2 and
	 * gets 4, and the fifth asks for 5 and gets 8.
	 */
	protected void ensureCapacity(int i) {
		if (i >= fCellListeners.length) {
			CellEditorListener nArray[] =
				new CellEditorListener[1 + i + i / 2];
			System.arraycopy(fCellListeners, 0, nArray, 0, fNCellListeners);
			fCellListeners = nArray;
		}
	}

	public void cancelCellEditing() {
		propertyEditCanceled();
	}

	/**
	 * Always returns true, so a stop request is never refused.
	 */
	public boolean stopCellEditing() {
		propertyEditStopped();

		return true;
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public Object getCellEditorValue() {
		return getValue(); // Don't return the fEditor's value.
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// The renderer also pushes the value into the table before painting the panel and editor
		// in the inspector's table colour.
		table.setValueAt(value, row, column);

		fPanel.setBackground(Inspector.sTableColor);

		if (fEditor != null) {
			fEditor.setBackground(Inspector.sTableColor);
		}

		return fPanel;
	}

	public abstract void addEditStoppedSupport();

	//  Class declarations to be used in reflection
	static private Class stringClass = null;
	/**
	 * Class objects cached on first use by the conditional expressions in the registration
	 * methods, each loaded through loadClass.
	 */
	static private Class propertyChangeListenerClass = null;
	static private Class vetoableChangeListenerClass = null;

	/**
	 * Never throws PropertyVetoException, so no change is vetoed. It only shows the proposed new
	 * value in a message dialog over the editor.
	 */
	public void vetoableChange(PropertyChangeEvent evt) {

		if (evt != null) {
			JOptionPane.showMessageDialog(fEditor, evt.getNewValue());
		}
	}

	/**
	 * Applies the bean's new value. If a table model is set, it then fires an update for column 0
	 * of the path's row, which needs fTree and fPath.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		if (evt != null) {
			setValue(evt.getNewValue());

			if (fTableModel != null) {
				fTableModel.fireTableCellUpdated(fTree.getRowForPath(fPath), 0);
			}
		}
	}

	/**
	 * Uses the same change test as propertyEditStopped. Every bean receives the new value before
	 * setValue commits it, so a repeat call with an unchanged editor does nothing; an empty array
	 * still commits.
	 */
	public void applyChanges(Object[] beans) {
		Object oldValue = getValue();
		Object newValue = getDisplayedValue();

		if ((oldValue != null) ? !oldValue.equals(newValue)
				: (newValue != null)) {
			for (int i = 0; i < beans.length; i++) {
				BeanManager.setPropertyValue(beans[i], fProperty, newValue);
			}

			setValue(newValue);
		}
	}

	public void addPropertyComponentListeners(Object[] beans) {

		for (int i = 0; i < beans.length; i++) {
			addPropertyChangeListener(getPropertyName(), beans[i]);
			addVetoableChangeListener(beans[i]);
		}
	}

	public void addPropertyChangeListener(String propertyName, Object bean) {
		Method method = null;
		Object[] args = null;

		// Tries the named form addPropertyChangeListener(String, PropertyChangeListener) first,
		// then the one-argument form.
		method = BeanManager.getMethod(bean, "addPropertyChangeListener",
				new Class[] {
					(stringClass == null) ? stringClass =
						loadClass("java.lang.String") : stringClass,
					(propertyChangeListenerClass == null) ? propertyChangeListenerClass =
							loadClass("java.beans.PropertyChangeListener")
							: propertyChangeListenerClass });

		if (method != null) {
			args = new Object[2];
			args[0] = propertyName;
			args[1] = this;
		} else {
			method =
				BeanManager
						.getMethod(bean, "addPropertyChangeListener",
								new Class[] { (propertyChangeListenerClass == null) ? propertyChangeListenerClass =
										loadClass("java.beans.PropertyChangeListener")
										: propertyChangeListenerClass });
			args = new Object[1];
			args[0] = this;
		}

		// Taken when neither method exists, since args is always set by then. The bean is cast to
		// UDDObject, which throws ClassCastException for other types.
		if (method == null || args == null) {
			// No bean listener method: fall back to a UDD property listener
			UDDObject own = (UDDObject) bean;
			UDDPropertyChangeListener listener;

			UDDObject property = own.findProperty(propertyName);
			listener = new UDDPropertyChangeListener(own, property);
			listener.setPropertyComponent(this);

		} else {

			try {
				method.invoke(bean, args);

			} catch (Exception e) {
				// Invocation failures are printed and not rethrown, so the component stays
				// unregistered for that bean.
				e.printStackTrace();
			}
		}
	}

	public class UDDPropertyChangeListener extends UDDListener {
		PropertyComponent fpc = null;
		Object fbean = null;
		/**
		 * Holds the latest value read in execute, read again by the queued dispatch. If two sets
		 * arrive before a dispatch runs, both dispatches apply the latest value.
		 */
		Object fVal = null;

		public UDDPropertyChangeListener(UDDObject udd, UDDObject property) {
			super(udd, property, "PropertyPostSet");
			fbean = udd;

		}

		public void setPropertyComponent(PropertyComponent pc) {
			fpc = pc;        	
		}

		public void execute(UDDObject o, UDDObject property) {
			// Reads through the enclosing component's fProperty, not the property argument.
			fVal = BeanManager.getPropertyValue(fbean, fProperty);

			//  This queue event ensures that our property component is 
			//  updated on the correct thread.
			QueueEvent.postQueueEvent(new QueueEvent() {
				public void dispatch () {
					fpc.setValue(fVal);        	
				}
			});

		}
	}

	/**
	 * Only the two-argument form is tried; a bean without it gets no vetoable listener.
	 */
	public void addVetoableChangeListener(Object bean) {
		Method method = null;
		Object[] args = new Object[2];

		method = BeanManager.getMethod(bean, "addVetoableChangeListener",
				new Class[] {
					(stringClass == null) ? stringClass =
						loadClass("java.lang.String") : stringClass,
					(vetoableChangeListenerClass == null) ? vetoableChangeListenerClass =
							loadClass("java.beans.VetoableChangeListener")
							: vetoableChangeListenerClass });
		args[0] = getPropertyName();
		args[1] = this;

		if ((method != null) && (args != null)) {

			try {
				method.invoke(bean, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the callers
	 * need no throws clause or try block.
	 */
	static private Class loadClass(String className) {
		Class returnClass = null;

		try {
			returnClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

		return returnClass;
	}
}
