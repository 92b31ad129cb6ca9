/*
 * Edits a property as text, in a single-line field or a three-row area. setDisplayedValue turns
 * numbers into text with a US-locale, ungrouped NumberFormat and joins string arrays with
 * newlines. getDisplayedValue parses the text back according to the property type. On a parse
 * error it shows a message, restores the last displayed text and returns null. A finished edit is
 * reported on focus loss, on Enter, or after a paste through the custom transfer handler.
 * fIgnoreEvents stops these reports from nesting.
 */
package com.mathworks.page.dtplottool.propertyeditor.controls;
import com.mathworks.page.plottool.propertyeditor.controls.PropertyControl;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.dtplottool.ErrorHandler;
import com.mathworks.page.dtplottool.propertyeditor.PropertyEditorResources;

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

public class TextControl extends PropertyControl
{
  public JTextComponent fText = null;
  protected boolean fIsMultiline = false;
  protected NumberFormat fNumberFormat;
  /**
   * This holds the text last set by setDisplayedValue, so a failed parse can go back to it.
   */
  private String fPrevText = "";
  /**
   * The listeners raise this flag while propertyEditStopped runs. A focus or key event that
   * arrives during that call therefore does not start a second stop.
   */
  protected boolean fIgnoreEvents = false;


  public TextControl()
  {
    constructorHelper(false);
  }

  public TextControl(boolean multiLine)
  {
    constructorHelper(multiLine);
  }

  public TextControl(String name, CellEditorListener propertyEditor)
  {
    super(name, propertyEditor);

    constructorHelper(false);
  }

  public TextControl(String pName, CellEditorListener propertyEditor,
                     boolean multiLine)
  {
    super(pName, propertyEditor);

    constructorHelper(multiLine);
  }

  private void constructorHelper(boolean multiLine)
  {
    fIsMultiline = multiLine;

    if (fIsMultiline) {
      MJTextArea ta = new MJTextArea();
      // The area takes the text-field font so that it matches the look of the single-line control.
      ta.setFont(UIManager.getFont("TextField.font"));
      ta.setLineWrap(false);
      fText = ta;
      ((MJTextArea) fText).setRows(3);
    }
    else {
      fText = new MJTextField();
    }
    setCustomEditor(fText);
    // fTransferHandler is already set here, because field initializers run before
    // constructorHelper.
    fText.setTransferHandler(fTransferHandler);
    // The US locale makes the decimal separator a period, which Double.valueOf and Float.valueOf
    // accept when the text is parsed back.
    fNumberFormat = NumberFormat.getInstance(Locale.US);
    // Without grouping, 12345.5 prints as "12345.5" rather than "12,345.5", which the parsers
    // would reject.
    fNumberFormat.setGroupingUsed(false);
    // With six fraction digits, 1.0/3 displays as "0.333333".
    setMaximumFractionDigits(6);
  }

  public String getName()
    {
        return fText.getName();
    }

  public void setName(String pName)
    {
        if (fText != null) // null while the base constructor names the control
            fText.setName(pName);
    }

  public int getMaximumFractionDigits()
  {
    return fNumberFormat.getMaximumFractionDigits();
  }

  public void setMaximumFractionDigits(int numDigits)
  {
    fNumberFormat.setMaximumFractionDigits(numDigits);
  }

  public int getRows()
  {
    // A single-line field always reports one row.
    int rows = 1;
    if (fText instanceof MJTextArea) {
      rows = ((MJTextArea) fText).getRows();
    }
    return rows;
  }

  public void setRows(int rows)
  {
    if (fText instanceof MJTextArea) {
      ((MJTextArea) fText).setRows(rows);
    }
  }

  public String getToolTipText()
  {
    return fText.getToolTipText();
  }

  public void setToolTipText(String text)
  {
    fText.setToolTipText(text);
  }

  public void setDisplayedValue(Object value)
  {
    String displayText = "";
    if (value == null) {
      displayText = "";
    }
    else if (value == PropertyControl.MIXED_VALUES) {
      displayText = (String) PropertyControl.MIXED_VALUES;
    }
    else if (value instanceof String) {
      displayText = (String) value;
    }
    else if (value instanceof Integer) {
      displayText = Integer.toString(((Integer) value).intValue());
    }
    else if (value instanceof Float) {
      displayText = fNumberFormat.format(((Float) value).floatValue());
    }
    else if (value instanceof Double) {
      displayText = fNumberFormat.format(((Double) value).doubleValue());
    }
    else {
      String cname = value.getClass().getName();
      // A String[] has the class name "[Ljava.lang.String;", which passes this test.
      if (cname.startsWith("[L") && cname.indexOf("String") > -1) {
        // Array of Strings
        String[] sa = (String[]) value;
        // The array {"a", "b"} becomes "a" and "b" on separate lines.
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < sa.length; i++) {
          if (i > 0) {
            buf.append('\n');
          }
          buf.append(sa[i]);
        }
        displayText = buf.toString();
      }
    }

    fText.setText(displayText);
    // The text is saved after setText so that a later parse failure can restore exactly what was
    // shown.
    fPrevText = displayText;
  }

  public void addEditStoppedSupport()
  {
    fText.addFocusListener(focusLsnr);
    fText.addKeyListener(enterLsnr);
  }

  /**
   * This one shared empty array is returned whenever a String-array property has blank text.
   */
  private String fNullTitle[] = new String[]{}; // 0-length string array
  public Object getDisplayedValue()
  {
    String displayText = fText.getText();
    // Types not matched below, such as String, get the raw text back.
    Object value = displayText;
    String type = getPropertyType().getName();

    try {
      if (type.equals("double")) {
        value = Double.valueOf(displayText);
      }
      else if (type.equals("float")) {
        value = Float.valueOf(displayText);
      }
      else if (type.equals("int")) {
        // Integer.valueOf rejects "2.5", so fractional input to an int property takes the error
        // path.
        value = Integer.valueOf(displayText);
      }
      else if (type.startsWith("[L") && type.indexOf("String") > -1) {
        // Type is String array.
        if (displayText == null || displayText.length() == 0) {
          value = fNullTitle;
        }
        else {
          // The whole text becomes one element, with any newlines inside it.
          value = new String[]{displayText};
        }
      }

      return value;
    }
    catch (java.lang.NumberFormatException e) {
      // The error message names the text that failed to parse.
      ErrorHandler.showSimpleError(MessageFormat.format(PropertyEditorResources.getBundle().getString("PropertyControl.error.parse"), displayText),
                                   getTopLevelAncestor());

      // Revert to stored value and continue
      fText.setText(fPrevText);
      // Null tells the caller that no usable value was read.
      value = null;

      // Ensure that offending value is selected
      fText.requestFocus();
    }

    return value;
  }

  protected FocusListener focusLsnr = new FocusAdapter()
  {
    public void focusLost(FocusEvent evt)
    {
      if (!fIgnoreEvents) {
        fIgnoreEvents = true;
        propertyEditStopped();
        fIgnoreEvents = false;
      }
    }
  };

  protected KeyAdapter enterLsnr = new KeyAdapter()
  {
    public void keyPressed(KeyEvent evt)
    {
      if (!fIgnoreEvents && evt.getKeyCode() == KeyEvent.VK_ENTER) {
        //If a text area then 'enter' is a valid editing key.
        if (fEditor instanceof JTextArea) {
          return;
        }
        fIgnoreEvents = true;
        propertyEditStopped();
        // Consuming the key keeps Enter from reaching any other handler once the edit has been
        // committed.
        evt.consume();
        fIgnoreEvents = false;
      }
    }
  };

  private TransferHandler fTransferHandler = new TextControlTransferHandler();

  /**
   * Clipboard and drag transfers are limited to plain strings, and a successful paste commits the
   * edit at once.
   */
  class TextControlTransferHandler extends TransferHandler
  {
    public boolean importData(JComponent comp, Transferable t)
    {
      DataFlavor flavor = getFlavor(t.getTransferDataFlavors());
      if (flavor != null) {
        InputContext ic = comp.getInputContext();
        if (ic != null) {
          // Any input-method composition still in progress is ended before the pasted text
          // replaces the selection.
          ic.endComposition();
        }
        try {
          String s = (String) t.getTransferData(flavor);
          ((JTextComponent) comp).replaceSelection(s);
          propertyEditStopped();
          return true;
        }
        catch (UnsupportedFlavorException ufe) {}
        catch (IOException ieo) {}
      }
      // False is returned when no string flavor is offered or when reading the transfer data
      // threw.
      return false;
    }

    public boolean canImport(JComponent comp, DataFlavor[] flavors)
    {
      JTextComponent tc = (JTextComponent) comp;
      // A read-only or disabled component accepts no import, whatever the data flavor.
      if (!(tc.isEditable() && tc.isEnabled())) {
        return false;
      }
      return ((getFlavor(flavors) != null) ? true : false);
    }

    //Used for the copy and cut commands
    public void exportToClipboard(JComponent comp, Clipboard clip, int action)
    {
      if (comp instanceof JTextComponent) {
        JTextComponent text = (JTextComponent) comp;
        int p0 = text.getSelectionStart();
        int p1 = text.getSelectionEnd();
        // With an empty selection the clipboard is left unchanged, even for a cut.
        if (p0 == p1) {
          return;
        }
        try {
          Document doc = text.getDocument();
          String srcData = doc.getText(p0, p1 - p0);
          StringSelection contents = new StringSelection(srcData);

          // set the clipboard contents
          clip.setContents(contents, null);

          // A cut (MOVE) removes the selected text from the document only after it has been placed
          // on the clipboard.
          if (action == TransferHandler.MOVE) {
            doc.remove(p0, p1 - p0);
          }
        }
        catch (BadLocationException ble) {}
      }
    }

    /**
     * The first flavor equal to the plain string flavor is returned, or null when there is none or
     * the array is null.
     */
    private DataFlavor getFlavor(DataFlavor[] flavors)
    {
      if (flavors != null) {
        for (int i = 0; i < flavors.length; i++) {
          if (flavors[i].equals(DataFlavor.stringFlavor)) {
            return flavors[i];
          }
        }
        return null;
      }
      return null;
    }
  }

}
