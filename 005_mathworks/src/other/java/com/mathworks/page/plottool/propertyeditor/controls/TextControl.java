package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.im.InputContext;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Control for editing text properties. This is a long text field, useful for
 * editing object properties such as text labels.
 */
public class TextControl extends PropertyControl {
    
    /**
     * Swing component for text. The code currently handles only two classes
     * of text components, JTextField and JTextArea.
     */
    public JTextComponent fText = null;
    
    /**
     * Is this for multiline text?
     */
    protected boolean fIsMultiline = false;
    
    /**
     * Number format for double values
     */
    protected NumberFormat fNumberFormat;
    
    /**
     * Important: property editing occurs after focus is lost and after
     * the ENTER key is typed. This can lead to receiving two events when
     * the ENTER key is pressed (key press and focus lost events). Use
     * this flag to prevent processing the second event.
     */
    protected boolean fIgnoreEvents = false;
    
    /**
     * Last displayed text, restored when the entered text cannot be parsed.
     */
    private String fPrevText = "";
    
    /** Creates a new instance of TextControl */
    public TextControl() {
       this(false);
    }
    
    /** Creates a new instance of TextControl */
    public TextControl(boolean multiline) {
        constructorHelper(multiline);
    }
    
    /** Creates a new instance of TextControl */
    public TextControl(String propertyName, CellEditorListener lsnr) {
        super(propertyName, lsnr);
        constructorHelper(false);
    }
    
    /** Creates a new instance of TextControl */
    public TextControl(String propertyName, CellEditorListener lsnr, boolean multiline) {
        super(propertyName, lsnr);
        constructorHelper(multiline);
    }
    
    /**
     * Common constructor code.
     */
    private void constructorHelper(boolean multiline) {
        // Initialize control widgets.
        fIsMultiline = multiline;
        if (fIsMultiline) {
            MJTextArea textArea = new MJTextArea();
            // Use the TextField font for the text area.
            textArea.setFont(UIManager.getFont("TextField.font"));
            textArea.setLineWrap(false);
            // Always use 3 rows
            textArea.setRows(3);
            fText = textArea;
        } else {
            fText = new MJTextField();
        }
        
        // Put the text component in the cell editor.
        setCustomEditor(fText);
        
        // Make it possible to copy/cut/paste.
        fText.setTransferHandler(fTransferHandler);
        
        // Defaults
        fNumberFormat = NumberFormat.getInstance(Locale.US);
        // Locale.US and no grouping keep the output parseable by Double.valueOf in
        // getDisplayedValue: 12345.5 shows as "12345.5", not "12,345.5".
        fNumberFormat.setGroupingUsed(false);
        // With 6 digits, 1/3 shows as "0.333333" and 0.1234567 shows as "0.123457".
        setMaximumFractionDigits(6);
    }
    
    /**
     * Return the name of the component.
     */
    public String getName() {
        // The name is stored on the text component, not on this control.
        return fText.getName();
    }
    
    /**
     * Set the name of the component.
     */
    public void setName(String name) {
        fText.setName(name);
    }
    
    /**
     * Returns the maximum number of digits allowed after the decimal point.
     */
    public int getMaximumFractionDigits() {
        return(fNumberFormat.getMaximumFractionDigits());
    }
    
    /**
     * Sets the maximum number of digits allowed after the decimal point.
     */
    public void setMaximumFractionDigits(int nDigits) {
        fNumberFormat.setMaximumFractionDigits(nDigits);
    }
    
    /**
     * Returns number of rows for edit fields. Number of rows applies to multiline
     * fields only.
     */
    public int getRows() {
        // A single-line field always reports 1 row.
        return( (fText instanceof MJTextArea) ? ((MJTextArea) fText).getRows() : 1);
    }
    
    /**
     * Set number of rows for edit fields. Number of rows applies to multiline
     * fields only.
     */
    public void setRows(int n) {
        if (fText instanceof MJTextArea) {
            ((MJTextArea) fText).setRows(n);
        }
    }
    
    /*
     * Return the tooltiptext for the text component
     */
    public String getToolTipText() {
        return fText.getToolTipText();
    }
    
    /*
     * Set the tooltiptext for the text component.
     */
    public void setToolTipText(String toolTipText) {
        fText.setToolTipText(toolTipText);
    }
    
    /**
     * Set the property value to display within the control. This is the
     * value returned by the associated objects getXXX method where XXX
     * is the property name.
     */
    public void setDisplayedValue(Object obj) {
        String text = "";
        
        if (obj == null) {
            text = "";
        } else if (obj == MIXED_VALUES) {
            text = (String) MIXED_VALUES;
        } else if (obj instanceof String) {
            text = (String) obj;
        } else if (obj instanceof Integer) {
            text = Integer.toString(((Integer) obj).intValue());
        } else if (obj instanceof Float) {
            // The float is widened to double before formatting. The 6-digit limit hides the
            // widening error, so 0.1f shows as "0.1".
            text = fNumberFormat.format(((Float) obj).floatValue());
        } else if (obj instanceof Double) {
            text = fNumberFormat.format(((Double) obj).doubleValue());
        } else {
            String clsName = obj.getClass().getName();
            // String arrays are joined with newlines.
            if (clsName.startsWith("[L") && clsName.indexOf("String") > -1) {
                String[] split = (String[]) obj;
                StringBuffer joined = new StringBuffer();
                for (int i = 0; i < split.length; i++) {
                    if (i > 0) {
                        joined.append('\n');
                    }
                    joined.append(split[i]);
                }
                text = joined.toString();
            }
        }
        fText.setText(text);
        // Kept so that a failed parse in getDisplayedValue can put this text back.
        fPrevText = text;
    }

    /**
     * Register the listeners that notify us when editing stops (focus lost
     * or ENTER pressed).
     */
    public void addEditStoppedSupport() {
        // Each call registers both listeners again, so a second call runs propertyEditStopped
        // twice per event.
        fText.addFocusListener(focusLsnr);
        fText.addKeyListener(enterLsnr);
    }
    
    private String[] fNullTitle = new String[0];

    /**
     * Get the property value displayed within the control. This value
     * may be used to set the associated objects property via a call to
     * the setXXX method where XXX is the property name.
     * If the text cannot be parsed, an error is shown, the control state
     * is reset and null is returned.
     */
    public Object getDisplayedValue() {
        String strValue = fText.getText();
        Object obj = strValue;
        
        // Update the data property if allowed
        String propType = getPropertyType().getName();
        
        // NOTE: currently expects numeric or string value.
        try {
            if (propType.equals("double")) {
                // Double.valueOf ignores leading and trailing whitespace. It also accepts forms
                // such as "1e3", "NaN" and "Infinity".
                obj = Double.valueOf(strValue);
            } else if (propType.equals("float")) {
                obj = Float.valueOf(strValue);
            } else if (propType.equals("int")) {
                // Integer.valueOf rejects "3.5", surrounding spaces and values outside the int
                // range, all with NumberFormatException.
                obj = Integer.valueOf(strValue);
            } else if (propType.startsWith("[L") && propType.indexOf("String") > -1) {
                // Wrap the text in a one-element string array
                if (strValue == null || strValue.length()==0) {
                    // Empty text yields the shared zero-length array, the same instance on every
                    // call.
                    obj = fNullTitle;
                } else {
                    // The text is not split on newlines. An array ["a","b"] displays as "a\nb" but
                    // reads back as the single element "a\nb".
                    obj = new String[1];
                    ((String[])obj)[0] = strValue;
                }
            }
        } catch (NumberFormatException e) {
            // Report this one but do it in a safe way.
            Object args[] = { strValue };
            ErrorHandler.showSimpleError(
                    MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), args),
                    getTopLevelAncestor());
            // Reset and return null.
            fText.setText(fPrevText);
            fText.requestFocus();
            obj = null;
        }
        
        return(obj);
    }
    
    
    //-------------------------------
    // Event listeners
    //-------------------------------
    
    protected FocusListener focusLsnr = new FocusAdapter() {
        public void focusLost(FocusEvent evt) {
            // The flag drops any focus-lost or ENTER event that arrives while propertyEditStopped
            // is still running, so one edit is applied only once.
            if (fIgnoreEvents == false) {
                fIgnoreEvents = true;
                propertyEditStopped();
                fIgnoreEvents = false;
            }
        }
    };
    
    protected KeyAdapter enterLsnr = new KeyAdapter() {
        public void keyPressed(KeyEvent evt) {
            if (fIgnoreEvents == false  &&  evt.getKeyCode() == KeyEvent.VK_ENTER) {
                // Ignore this if the component is a multiline text
                // component (JTextArea) since the ENTER key is used to
                // end lines.
                if (fEditor instanceof JTextArea) {
                    return;
                }
                fIgnoreEvents = true;
                propertyEditStopped();
                // Consuming the key stops later handlers that honor consumed events, such as key
                // bindings, from also acting on this ENTER.
                evt.consume();
                fIgnoreEvents = false;
            }
        }
    };
    
	/**
	 * This class overrides default behavior and propagates user-invoked
	 * edit actions.
	 */
	private TransferHandler fTransferHandler = new TextControlTransferHandler();

	class TextControlTransferHandler extends TransferHandler {
		public boolean importData(JComponent c, Transferable t) {
			DataFlavor[] flavors = t.getTransferDataFlavors();
			DataFlavor flavor = getFlavor(flavors);
			if (flavor == null)
				return false;
			// Any unfinished input-method composition is committed first, so composed text does
			// not mix with the pasted string.
			InputContext ic = c.getInputContext();
			if (ic != null)
				ic.endComposition();
			try {
				final Object data = t.getTransferData(flavor);
				((JTextComponent) c).replaceSelection((String) data);
				// A paste ends the edit at once, whereas typed text is applied only on ENTER or
				// focus loss.
				propertyEditStopped();
				return true;
			} catch (UnsupportedFlavorException uFE) {
				return false;
			} catch (IOException ioe) {
				return false;
			}
		}

		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			JTextComponent tc = (JTextComponent) c;
			// Read-only or disabled fields refuse paste and drop.
			if (!(tc.isEditable() && tc.isEnabled()))
				return false;
			return (getFlavor(flavors) != null);
		}

		public void exportToClipboard(JComponent c, Clipboard clip, int action) {
			if ((c instanceof JTextComponent)) {
				JTextComponent text = (JTextComponent) c;
				int p0 = text.getSelectionStart();
				int p1 = text.getSelectionEnd();
				// An empty selection copies nothing and leaves the clipboard unchanged.
				if (p0 != p1) {
					try {
						Document doc = text.getDocument();
						String srcData = doc.getText(p0, p1 - p0);
						StringSelection contents = new StringSelection(srcData);
						clip.setContents(contents, null);
						// Cut (MOVE) removes the text only after the clipboard holds it. Unlike
						// paste, it does not end the edit.
						if (action == MOVE) {
							doc.remove(p0, p1 - p0);
						}
					} catch (BadLocationException ble) {
					}
				}
			}
		}

		/**
		 * Returns the first plain-string flavor. A null array or no match gives null, so only text
		 * can be imported.
		 */
		private DataFlavor getFlavor(DataFlavor[] flavors) {
			if (flavors != null) {
				for (int i = 0; i < flavors.length; i++) {
					if (flavors[i].equals(DataFlavor.stringFlavor))
						return flavors[i];
				}
				return null;
			}
			return null;
		}

	}
}
