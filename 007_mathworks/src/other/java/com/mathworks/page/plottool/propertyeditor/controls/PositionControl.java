/*
 * Edits a three-component position as three text fields in one row, X, Y and Z. Each field's name
 * ends in .X, .Y or .Z, and doEventResponse uses that suffix to decide which slot of
 * fCurrentPosition a parsed number goes into. getDisplayedValue builds an HGPoint3 from that
 * array. setDisplayedValue fills the fields from an HGPoint3 or the mixed marker and remembers the
 * shown text. That text is put back when a field is emptied or holds text that does not parse. The
 * commit path from addEditStoppedSupport is skipped while any field still shows mixed values.
 */
package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.hg.types.HGPoint3;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.page.plottool.ErrorHandler;
import com.mathworks.page.plottool.propertyeditor.PropertyEditorResources;

import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;

public class PositionControl extends AbstractMultiFieldControl {

    protected MJTextField fXTF = new MJTextField();
    protected MJTextField fYTF = new MJTextField();
    protected MJTextField fZTF = new MJTextField();
    /**
     * Last accepted coordinates, indexed 0 for X, 1 for Y and 2 for Z. Both setDisplayedValue and
     * per-field edits update it, so it can combine values from different sources.
     */
    protected double[] fCurrentPosition = new double[3];
    /**
     * Text last shown by setDisplayedValue for each field, used to restore a field after empty or
     * unparsable input.
     */
    private String fPrevXText;
    private String fPrevYText;
    private String fPrevZText;

    public PositionControl(String propName,
                           CellEditorListener cellListener,
                           String uistringspath) {
        super(propName, cellListener);
        constructorHelper();
        setName(uistringspath + "." + propName);
    }

    public void setName(String name) {
        // The fields come from field initializers, which run only after the superclass
        // constructor. The null check keeps any setName call made before then from throwing.
        if (fXTF != null && fYTF != null && fZTF != null) {
            // For example, the name "ui.Position" gives "ui.Position.X", and doEventResponse
            // relies on these suffixes.
            fXTF.setName(name + ".X");
            fYTF.setName(name + ".Y");
            fZTF.setName(name + ".Z");
        }
    }

    private void constructorHelper() {
        fXTF.addFocusListener(focusLsnr);
        fYTF.addFocusListener(focusLsnr);
        fZTF.addFocusListener(focusLsnr);

        fXTF.addActionListener(actionLsnr);
        fYTF.addActionListener(actionLsnr);
        fZTF.addActionListener(actionLsnr);

        fXTF.addKeyListener(enterLsnr);
        fYTF.addKeyListener(enterLsnr);
        fZTF.addKeyListener(enterLsnr);

        // One row and three columns, with 5 pixel gaps.
        GridLayout grid = new GridLayout(1, 3, 5, 5);
        MJPanel jp = new MJPanel(grid);
        jp.add(fXTF);
        jp.add(fYTF);
        jp.add(fZTF);

        setCustomEditor(jp);

        fXTF.setToolTipText("X");
        fYTF.setToolTipText("Y");
        fZTF.setToolTipText("Z");

    }

    protected void doEventResponse(JTextField theTF) {
        String theText = theTF.getText();
        // The axis is taken from the field's name, so this depends on setName having run. A name
        // ending in none of X, Y or Z leaves all three flags false, and the value is dropped.
        boolean isX = theTF.getName().endsWith("X");
        boolean isY = theTF.getName().endsWith("Y");
        boolean isZ = theTF.getName().endsWith("Z");
        // Empty input is not treated as zero: the previous text comes back and focus returns to
        // the field.
        if (theText == null || theText.length() == 0) {
            if (isX) {
                fXTF.setText(fPrevXText);
                fXTF.requestFocus();
            } else if (isY) {
                fYTF.setText(fPrevYText);
                fYTF.requestFocus();
            } else if (isZ) {
                fZTF.setText(fPrevZText);
                fZTF.requestFocus();
            }
            // Empty text string
            return;
        }
        if (theText.equals(MIXED_VALUES)) {
            // Mixed text string
            // Eat the action event without parsing the text value.
            return;
        }
        double theDouble;
        // Parse the new number
        try {
            // Double.parseDouble trims surrounding whitespace and accepts forms such as "1e3" or
            // "NaN".
            theDouble = Double.parseDouble(theText);
        } catch (NumberFormatException nfe) {
            // The resource pattern gets the rejected text as its argument. After the error the
            // field reverts and keeps focus.
            String errorMessage = MessageFormat.format(PropertyEditorResources.getBundle()
                    .getString("PropertyControl.error.parse"), theText);
            ErrorHandler.showSimpleError(errorMessage, getTopLevelAncestor());
            if (isX) {
                fXTF.setText(fPrevXText);
                fXTF.requestFocus();
            } else if (isY) {
                fYTF.setText(fPrevYText);
                fYTF.requestFocus();
            } else if (isZ) {
                fZTF.setText(fPrevZText);
                fZTF.requestFocus();
            }
            return;
        }

        // Only the edited coordinate changes. For example, typing "2.5" into the Y field sets
        // fCurrentPosition[1] to 2.5 and leaves X and Z as they were.
        if (isX) {
            fCurrentPosition[0] = theDouble;
        } else if (isY) {
            fCurrentPosition[1] = theDouble;
        } else if (isZ) {
            fCurrentPosition[2] = theDouble;
        }
    }

    /** Sets the displayed value of the position boxes. */
    public void setDisplayedValue(Object obj) {
        String theXString = null;
        String theYString = null;
        String theZString = null;
        // A null value redisplays the remembered text unchanged.
        if (obj == null) {
            theXString = fPrevXText;
            theYString = fPrevYText;
            theZString = fPrevZText;
        } else if (obj == MIXED_VALUES) {
            theXString = (String) MIXED_VALUES;
            theYString = (String) MIXED_VALUES;
            theZString = (String) MIXED_VALUES;
        } else if (obj instanceof HGPoint3) {
            HGPoint3 thePoint = (HGPoint3) obj;
            fCurrentPosition[0] = thePoint.getX();
            fCurrentPosition[1] = thePoint.getY();
            fCurrentPosition[2] = thePoint.getZ();
            // Add coordinates to the text fields
            theXString = fNumberFormat.format(thePoint.getX());
            theYString = fNumberFormat.format(thePoint.getY());
            theZString = fNumberFormat.format(thePoint.getZ());
        }

        // Set the text
        fPrevXText = theXString;
        fPrevYText = theYString;
        fPrevZText = theZString;
        fXTF.setText(theXString);
        fYTF.setText(theYString);
        fZTF.setText(theZString);
    }

    public Object getDisplayedValue() {
        return new HGPoint3(fCurrentPosition[0],
                fCurrentPosition[1],
                fCurrentPosition[2]);
    }

    /**
     * Attaches the inherited commit listeners to all three fields, in addition to the listeners
     * constructorHelper added.
     */
    public void addEditStoppedSupport() {
        fXTF.addActionListener(action);
        fXTF.addFocusListener(focus);
        fXTF.addKeyListener(enterKey);

        fYTF.addActionListener(action);
        fYTF.addFocusListener(focus);
        fYTF.addKeyListener(enterKey);

        fZTF.addActionListener(action);
        fZTF.addFocusListener(focus);
        fZTF.addKeyListener(enterKey);
    }

    public void setEnabled(boolean isEnabled) {
        fXTF.setEnabled(isEnabled);
        fYTF.setEnabled(isEnabled);
        fZTF.setEnabled(isEnabled);
    }

    /**
     * propertyEditStopped:
     * Commits the edit only when none of the fields shows mixed values.
     */
    protected void propertyEditStopped() {
        // Otherwise the commit would read fCurrentPosition, where an axis still showing mixed
        // holds an older coordinate rather than a value the user entered.
        if (fXTF.getText().equals(MIXED_VALUES) || fYTF.getText().equals(MIXED_VALUES) || fZTF.getText().equals(MIXED_VALUES)) {
            return;
        }
        super.propertyEditStopped();
    }

}
