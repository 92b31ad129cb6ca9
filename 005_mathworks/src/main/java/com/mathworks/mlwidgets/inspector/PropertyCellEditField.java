/*
 * Shows a property as a label and edits it in a text field, with formatting that depends on the
 * property. Properties named red, green or blue are clamped to the range 0 to 1 and formatted with
 * one to three fraction digits. For Double properties, the label's text is parsed and reformatted.
 * The constructor decides fIsDouble by comparing the cell's editor class with the editor
 * registered for Double. When the field loses focus, updateTarget formats the text, hands it to
 * the editor and then shows the editor's own text again.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.MWPropertyEditorUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

class PropertyCellEditField extends PropertyCell {

    private MJTextField fEditField;
    private NumberFormat fNumberFormat;
    private MJLabel fLabel;
    private MJPanel fRendererPanel;
    private MJPanel fEditorPanel;
    private MJButton fPencilButton;
    private boolean fIsDouble;
    /**
     * Caches the Double Class object in a field shared by all instances. It is filled on first
     * construction.
     */
    static Class doubleClass;

    PropertyCellEditField(JComponent table, 
			  PropertyTarget target, 
			  int row, int column,
                          NamedEditor editor) {
	
	super(table, target, row, column, editor);
	
	// PropertyEditorManager returns null when no editor is registered for Double, and the check
	// below handles that case.
	final PropertyEditor doubleEditor = 
	    PropertyEditorManager.findEditor((doubleClass == null) ?
					     (doubleClass = classForName("java.lang.Double")) :
					     doubleClass);
	
	// Only an exact class match counts. A subclass of the Double editor leaves fIsDouble false.
	if (doubleEditor != null && getEditor() != null &&
	    (getEditor().getClass().equals(doubleEditor.getClass()))) {
	    fIsDouble = true;
	}
	else {
	    fIsDouble = false;
	}
    }

    void updateComponent_EventThread() {
	// This must run on the event dispatch thread. The assert is checked only when assertions are
	// enabled.
	assert (SwingUtilities.isEventDispatchThread());
	
	if (fEditField != null) {
	    fEditField.setText(doFormat(getEditor().getAsText()));
	}
	if (fLabel != null) {
	    fLabel.setText(doNumberFormat(getEditor().getAsText()));
	}
    }
    
    MJPanel getRendererComponent() {
        if(fRendererPanel == null) {
            fRendererPanel = createRendererPanel();
        }
        return fRendererPanel;
    }

    /**
     * Editing needs both the editor to report itself top-level editable and the cell to be
     * editable. Otherwise the renderer panel is returned.
     */
    MJPanel getEditorComponent() {
        if(MWPropertyEditorUtils.isTopLevelEditable(getEditor()) && isEditable()) {
            if(fEditorPanel == null) {
                fEditorPanel = createEditorPanel();
            }
            return fEditorPanel;    
        }
        else {
            return getRendererComponent();
        }
    }

    private MJPanel createRendererPanel() {
        fLabel = new MJLabel();
        fLabel.setOpaque(false);
        if(!isEditable()) {
            fLabel.setForeground(InspectorUIResources.VALUE_DISABLED_COLOR);
        }
        fLabel.setText(doNumberFormat(getEditor().getAsText()));
        return createMainPanel(fLabel);
    }

    private MJPanel createEditorPanel() {
        fEditField = createTextField();
        fEditField.setBackground(InspectorUIResources.getEditTextBackground());
        fEditField.setHorizontalAlignment(SwingConstants.LEFT);
	
	fEditField.addFocusListener(new FocusAdapter() {
		public void focusLost(final FocusEvent e) {
		    updateTarget();
		}
		public void focusGained(final FocusEvent e) {
		}
	    });
        return createMainPanel(fEditField);
    }

    private MJButton getPencilButton() {
        return PropertyCell.createRightSideButton(InspectorUIResources.getEditIcon());
    }
    
    /**
     * Creates a panel with a gap on the left to make space for an icon, and an
     * optional "pencil" button to permit editing, plus the passed
     * component in the middle.
     * @param toAdd component to add in middle of panel. Required but not checked.
     * @return panel
     */
    private MJPanel createMainPanel(final JComponent toAdd) {
        final MJPanel p = new MJPanel(new BorderLayout());
        p.setOpaque(false);
        // Only editable cells get the pencil button. createMainPanel serves both panels, so the
        // most recent call decides which button fPencilButton refers to.
        if(isEditable()) {
            fPencilButton = getPencilButton();
            p.add(fPencilButton, BorderLayout.EAST);
        }
        p.add(toAdd, BorderLayout.CENTER);
        // A transparent spacer on the WEST side, as wide as the icon offset and as tall as a cell,
        // keeps the content lined up beside the icon gap.
        final int imageWidth = InspectorUIResources.getIconHorizontalOffset();
        final int height = InspectorUIResources.getCellHeight();
        final MJPanel westPanel = new MJPanel();
        westPanel.setBackground(InspectorUIResources.getEditTextBackground());
        westPanel.setOpaque(false);
        westPanel.setPreferredSize(new Dimension(imageWidth, height));
        p.add(westPanel, BorderLayout.WEST);
        return p;
    }

    private MJTextField createTextField() {
        final MJTextField newTextField = new MJTextField();
        newTextField.setBorder(null);    // Don't allow the border inside the panel
        newTextField.setOpaque(true);
        newTextField.setText(doFormat(getEditor().getAsText()));
        return newTextField;
    }

    /**
     * After setAsText, the field is rewritten from the editor. Input the editor rejects, whose
     * exception is swallowed, therefore goes back to the previous value. For example, a red value
     * typed as "1.7" becomes "1.0" through doFormat before it reaches the editor.
     */
    private void updateTarget() {
	if (fEditField != null) {
	    final String text = doFormat(fEditField.getText());
	    if (text == null) {
		fEditField.setText(getEditor().getAsText());
	    }
	    else {
		try {
		    getEditor().setAsText(text);
		}
		catch (final Exception ex) {}
		fEditField.setText(getEditor().getAsText());
	    }
	}
    }
    /**
     * Color properties are clamped by doFormat, and other non-Double values pass through
     * unchanged. Doubles are reformatted, so "2.50000" becomes "2.5", "3" becomes "3.0" and
     * "0.12345" becomes "0.123". If parsing fails, the text is kept as it was.
     */
    private String doNumberFormat(final String orig) {
	if (isColor()) {
	    return doFormat(orig);
	}
	else {
	    if (!fIsDouble) {
		return orig;
	    }
	    else {
	        String text = orig;
		final NumberFormat nf = getNumberFormat();
		try {
		    // NumberFormat.parse reads from the start and may stop early, so "12abc" parses as 12
		    // and is shown as "12.0".
		    final Number d = nf.parse(text);
		    text = nf.format(d);
		}
		catch (final Exception pex) { }
		return text;
	    }
	}
    }
    
    /**
     * Applies only to color properties. Text that cannot be parsed becomes 0.0, and the value is
     * clamped to the range 0 to 1. For example, "-0.2" becomes "0.0", "abc" becomes "0.0" and
     * "0.5" stays "0.5".
     */
    private String doFormat(final String orig) {
	String text = orig;
	if (isColor()) {

	    final NumberFormat nf = getNumberFormat();

	    double d;
	    try {
		d = nf.parse(text).doubleValue();
	    }
	    catch (final Exception ex) {
		d = 0.0;
	    }
	    if (d < 0.0) {
		d = 0.0;
	    }
	    else if (d > 1.0) {
		d = 1.0;
	    }
	    text = nf.format(d);
	}
	return text;
    }
    /**
     * The match is exact and case-sensitive, so "Red" does not count as a color.
     */
    private boolean isColor() {
	final String pname = getName();
	return (pname.equals("red") || pname.equals("blue") ||
		pname.equals("green"));
    }

    /**
     * Created once per instance. The US locale fixes '.' as the decimal point, and with grouping
     * off 1000 is formatted as "1000.0".
     */
    private NumberFormat getNumberFormat() {
	if (fNumberFormat == null) {
	    final int maxFrac = 3;
	    final int minFrac = 1;
	    fNumberFormat = NumberFormat.getInstance(Locale.US);
	    fNumberFormat.setParseIntegerOnly(false);
	    fNumberFormat.setMinimumFractionDigits(minFrac);
	    fNumberFormat.setMaximumFractionDigits(maxFrac);
	    fNumberFormat.setGroupingUsed(false);
	}
	return fNumberFormat;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the constructor can call this method inside an expression.
     */
    static Class classForName(final String pptypeName) {
        try {
            return Class.forName(pptypeName);
        } 
        catch (final ClassNotFoundException x) {
            throw new java.lang.NoClassDefFoundError(x.getMessage());
        }
    }
}
