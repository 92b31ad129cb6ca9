/*
 * Edits a string property in an editable combo box that tells apart three cases: unset (null), the
 * empty string, and a custom value. The three items sit at the fixed indexes given by Selection.
 * updateComboBox classifies typed text: it either replaces the third item with that text and
 * selects it, or selects the unset or empty item when the text matches their labels. That routine
 * runs on item selection, when the popup opens, and when the editor loses focus. getValue maps the
 * selected index back to null, an empty string, or the custom text.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJComboBox;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A swing component for choosing strings among a choice of unset,
 * custom value, or empty string.
 *
 */
public class ExplicitStringValue implements PropertyValue {

	/**
	 * Indexes of the fixed items in the combo box; UNSET, EMPTY and CUSTOMVALUE fill items 0 to 2.
	 */
	private enum Selection {
		NEW_VALUE(-1),
		UNSET(0),
		EMPTY(1),
		CUSTOMVALUE(2);
		
		private final int fIndex;
		
		Selection(int selection) {
			fIndex = selection;
		}
		
		int getIndex() {
			return fIndex;
		}
	}
	
	private static final String UNSET_LABEL = Res.sRes
			.getString("property.stringvalue.unset"); //$NON-NLS-1$;

	private static final String CUSTOMVALUE_LABEL = Res.sRes
			.getString("property.stringvalue.customvalue"); //$NON-NLS-1$;

	private final MJComboBox fComboBox;
	private final boolean fTrimString;
	private final String fEmptyLabel;
	private final ItemListener fItemListener;
	
	public ExplicitStringValue(String emptyLabel,
			boolean trimString,
			String name) {
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		fEmptyLabel = emptyLabel;
		String[] items = new String[3];
		items[Selection.UNSET.getIndex()] = UNSET_LABEL;
		items[Selection.EMPTY.getIndex()] = fEmptyLabel;
		items[Selection.CUSTOMVALUE.getIndex()] = CUSTOMVALUE_LABEL;
		
		fTrimString = trimString;
		// Reclassifies each newly selected item with editDone false, so choosing the custom-value
		// label keeps the custom slot selected instead of resetting to unset.
		fItemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					String val = (String) fComboBox.getSelectedItem();
					updateComboBox(val, false);
				}
			}
		};
		fComboBox = new MJComboBox(items);
		fComboBox.setEditable(true);
		fComboBox.addItemListener(fItemListener);
		fComboBox.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent e) {
				/* Don't care */
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				/* Don't care */
			}

			// Opening the popup first folds any text typed in the editor into the items, so the
			// list shows it as the custom entry.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				String val = (String) fComboBox.getEditor().getItem();
				updateComboBox(val, false);
			}
		});
		fComboBox.getEditor().getEditorComponent().addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				/* Don't care */
			}

			// Losing focus counts as a finished edit, so editDone is true here.
			public void focusLost(FocusEvent e) {
				String val = (String) fComboBox.getEditor().getItem();
				updateComboBox(val, true);
			}
		});
		fComboBox.setName(name);
	}

	public void setValue(Object value) {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		if (value == null) {
			fComboBox.setSelectedIndex(Selection.UNSET.getIndex());
		} else {
			assert (value instanceof String) : "ImplicitStringValue can only handle strings.";
			// Non-null values go through the same classification as a finished edit. For example,
			// "  " selects the empty item, and the custom-value label selects unset.
			updateComboBox((String) value, true);
		}
	}

	public Object getValue() {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		int selectedIdx = fComboBox.getSelectedIndex();
		if (selectedIdx == Selection.UNSET.getIndex()) {
			return null;
		} else if (selectedIdx == Selection.EMPTY.getIndex()) {
			return ""; //$NON-NLS-1$
		} else {
			// Any index other than 0 or 1 is treated as the custom value. The text is trimmed for
			// the label checks but returned trimmed only when fTrimString is set.
			String selectedItem = (String) fComboBox.getSelectedItem();
			String trimmed = selectedItem.trim();
			assert (!CUSTOMVALUE_LABEL.equalsIgnoreCase(trimmed) && 
					!UNSET_LABEL.equalsIgnoreCase(trimmed) && 
					!fEmptyLabel.equalsIgnoreCase(trimmed)) : 
				"getValue method should never see custom edits that equal any of the labels.";
			
			if (fTrimString) {
				return trimmed;
			} else {
				return selectedItem;
			}
		}
	}

	public boolean isRowGrowable() { return false; }

	public boolean isColGrowable() { return true;  }

	public JComponent getJComponent() {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		return fComboBox;
	}
	
	/**
	 * Checks text from the editable combo box and updates the items as well as
	 * the current selection.
	 */
	private void updateComboBox(String value, boolean editDone) {
		
    	assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
		
		// Need to remove the item listener to prevent an infinite recursion of
		// item listener on a change of selection
		fComboBox.removeItemListener(fItemListener);
		try {
			if (value == null) {
				fComboBox.setSelectedIndex(Selection.UNSET.getIndex());
				return;
			} else {
				String text = value.trim();
				// Blank text, or text matching the empty label while ignoring case and surrounding
				// spaces, selects the empty item.
				if (text.length() == 0 || fEmptyLabel.equalsIgnoreCase(text)) {
					fComboBox.setSelectedIndex(Selection.EMPTY.getIndex());
				} else if (CUSTOMVALUE_LABEL.equalsIgnoreCase(text)) {
					// While editing, the custom-value label only selects the placeholder slot. A
					// finished edit that still shows just that label resets to unset.
					if (editDone) {
						fComboBox.setSelectedIndex(Selection.UNSET.getIndex());
					} else  {
						fComboBox.setSelectedIndex(Selection.CUSTOMVALUE.getIndex());
					}
				} else if (UNSET_LABEL.equalsIgnoreCase(text)) {
					fComboBox.setSelectedIndex(Selection.UNSET.getIndex());
				} else {
					// Remove old CUSTOMVALUE item
					fComboBox.removeItemAt(Selection.CUSTOMVALUE.getIndex()); 
					// The third item is replaced rather than added, so the box keeps three items.
					// With trimming on, "  abc " is stored as "abc".
					fComboBox.insertItemAt(fTrimString ? text : value, Selection.CUSTOMVALUE.getIndex());
					fComboBox.setSelectedIndex(Selection.CUSTOMVALUE.getIndex());
				}
			}
		} finally {
			// Re-added in finally so the listener returns even after the early return for null.
			fComboBox.addItemListener(fItemListener);
		}
	}
}
