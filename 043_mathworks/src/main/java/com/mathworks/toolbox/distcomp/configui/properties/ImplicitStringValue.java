package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJTextField;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Field for implicit strings (unquoted strings) that can
 * optionally be trimmed and validated.
 */
public class ImplicitStringValue implements PropertyValue {
  private MJTextField fTextField;
  private Border fOrgBorder;
  private FieldValidator fValidator;
  private boolean fTrimValue;
  private FieldValidator.ValidationObserver fValidationObserver;

  /**
   * Constructor for this string value field
   * @param pTrimValue If true, trim this string by default (setting
   * and getting values).
   * @param pName Name of the field.
   */
  public ImplicitStringValue(final boolean pTrimValue,
                             final String pName) {
    this(pTrimValue, null, pName);
  }

  /**
   * Constructor for this string value field
   * @param pTrimValue If true, trim this string by default (setting
   * and getting values).
   * @param pValidator Validator for the field's text, may be null.
   * @param pName Name of the field.
   */
  public ImplicitStringValue(final boolean pTrimValue,
                             final FieldValidator pValidator,
                             final String pName) {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    
    fTextField = new MJTextField();
    // Kept before any border change so updateValidState can put back the look the field had before
    // an error border was set.
    fOrgBorder = fTextField.getBorder();
    fValidator = pValidator;
    fTrimValue = pTrimValue;
    
    // Validation observer that can update the validity state.
    if (null != fValidator) {
      // A validation observer just calls updateValidState().
      fValidationObserver = new FieldValidator.ValidationObserver() {
        public void setIsValid(final boolean pIsValid) {
          updateValidState(pIsValid);
        }
      };
    } else {
      fValidationObserver = null;
    }
    
    // If we are to trim this field, or if we have a validator,
    // register for focus lost events that trim and validate.
    if (fTrimValue || null != fValidator) {
      // Without trimming or a validator no listener is added, and losing focus leaves the text
      // untouched.
      fTextField.addFocusListener(new FocusListener() {
          public void focusGained(FocusEvent pFocusEvent) {
            // we don't care
          }
            
          public void focusLost(FocusEvent pFocusEvent) {
            trimAndValidate();
          }
        }
      );
    }
    fTextField.setName(pName);
  }
  
  public void setValue(final Object p) {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    
    // Null is shown as empty text. Anything else must already be a String, or the cast below
    // fails.
    final Object value = p == null ? "" : p;
    assert value instanceof String : "ImplicitStringValue can only handle strings.";

    fTextField.setText((String)value);

    // Trim and validate the new value; validation calls
    // updateValidState(), which in turn sets the field's border.
    trimAndValidate();
  }
  
  public boolean isRowGrowable() {
    return false;
  }
  
  public boolean isColGrowable() {
    // The field may widen with the panel but keeps one line of height.
    return true;
  }
  
  public Object getValue() {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    
    // If the field is empty, return null.
    // Note that we define empty here to include when it only contains whitespace.
    String value = fTextField.getText();
    
    // Whitespace-only text counts as empty and returns null, even when trimming is off.
    final String trimmedValue = value.trim();
    if (trimmedValue.length() == 0) {
      return null; // String was empty
    }
    
    // The String isn't empty and is not just whitespace.
    // Trim the value if we should trim this field
    if (fTrimValue) {
      // With trimming off, surrounding spaces are kept: "  a " is returned as "  a ".
      value = trimmedValue;
    }
    
    return value;
  }

  public JComponent getJComponent() {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";

    return fTextField;
  }

  /**
   * Trim string if needed, and validate the text with the
   * fValidator.
   */
  private void trimAndValidate() {
    String value = fTextField.getText();
    if (fTrimValue) {
      value = value.trim();
      // Writes the trimmed text back, so the field shows what getValue will return.
      fTextField.setText(value);
    }
    
    // If we have a validator, check if the current field
    // value is valid.
    if (fValidator != null) {
      // When trimming is on, the validator sees the trimmed text.
      fValidator.validate(value, fValidationObserver);
    }
  }

  /**
   * Updates the field's border according to its validity state.
   * @param pValid If true, the field is in a valid state, otherwise
   * it isn't.
   */
  private void updateValidState(final boolean pValid) {
    if (pValid) {
      // Set the original border of the text field
      fTextField.setBorder(fOrgBorder);
    } else {
      // The field doesn't have a valid value - set the error border.
      fTextField.setBorder(Utils.getErrorBorder());
    }
  }
}
