package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.text.MWTextComponent;
import com.mathworks.page.utils.MatlabData;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

public class EditfieldWidget extends PropEditWidget
    implements ActionListener, FocusListener {

    // create a protected static ResourceBundle that can initialize strings
    // used in this class
    static protected ResourceBundle fRes =
        ResourceBundle.getBundle("com.mathworks.page.propertyeditor.propeditwidgets.resources.RES_WidGroup");

    /**
     * Chooses the branch in convertFromText; any value other than the five constants below makes
     * every conversion fail.
     */
    private int fDataType = TYPE_STRING_SINGLE;   // string_single
    public static final int TYPE_STRING_SINGLE = 1;
    public static final int TYPE_STRING_VECTOR = 2;
    public static final int TYPE_NUMBER_SCALAR = 3;
    public static final int TYPE_NUMBER_VECTOR = 4;
    public static final int TYPE_MATLAB_VECTOR = 5;

    protected MWTextComponent fControl = null;
    private MWLabel fPrompt = null;
    private String fPrevString = "";  // the last accepted text
    private boolean fPromptMode = true;

    private Matlab fMatlab = null; // created on first MATLAB evaluation

    public EditfieldWidget(String functionName) {
        this(functionName, TYPE_STRING_SINGLE);
    }

    public EditfieldWidget(String functionName, int dataType) {
        super(functionName);
        setDataType(dataType);
        makeControls();
        makeToolTip(fControl);
        // setHasPrompt also calls fillPanel, so it must come after makeControls has created the
        // control and prompt.
        setHasPrompt(fPromptMode);
    }

    protected void makeControls() {
        fControl = makeTextComponent();
        fControl.setFont(CONTROL_FONT);
        fControl.addMouseListener(new TextfieldMouseHandler());
        fControl.addFocusListener(this);
        fPrompt = MakeLabel();
    }

    // the control is a MWTextField, returned as a MWTextComponent
    protected MWTextComponent makeTextComponent() {
        MWTextField ee = new MWTextField();
        ee.addActionListener(this);
        return ee;
    }

    public void setPromptString(String str) {
        // set the label string
        fPrompt.setText(str);
    }

    // PUBLIC METHODS

    public Component getWidget() { return fControl; }

    public Component getPrompt() { return fPrompt; }

    public void setDataType(int value) {
        fDataType = value;
    }

    public boolean isHasPrompt() { return fPromptMode; }
    public void setHasPrompt(boolean val) {
        fPromptMode = val;
        fillPanel();
    }

    public void initialize(Object vals) {
        initialize(MatlabData.convertToText(vals));
    }
    public void initializeMultiple(Object[] vals) {
        initialize("-- mixed values --");
    }
    // EXTRA METHODS FOR INITIALIZING THE WIDGET
    public void initialize(String text) {
        // Stores the text as fPrevString, so applying the same text again does nothing. The view
        // is scrolled back to the start.
        fControl.setText(text);
        (fControl).getView().scrollLineToTop(0);
        (fControl).getView().setHScrollAmount(0);
        fPrevString = text;
    }
    public void initialize(int val) {
        initialize(MatlabData.convertToText(val));
    }
    public void initialize(double val) {
        initialize(MatlabData.convertToText(val));
    }
    public void initialize(double[] val) {
        initialize(MatlabData.convertToText(val));
    }

    private void hiliteText() {
        fControl.selectAll();
    }


    // apply the current text unless it is the mixed-value string or unchanged;
    // on a conversion error the previous text is restored
    public void updateFromText() {
        String newText = fControl.getText();
        if (newText.equals("-- mixed values --")) return;
        // Unchanged text is not converted again, so Enter followed by focus loss does not repeat
        // the change.
        if (newText.equals(fPrevString)) return;

        try {
            Object converted = convertFromText(newText);
            // Reached only after conversion succeeded; a failure from propertyChanged is caught
            // below as well.
            setStatusText();
            propertyChanged(converted);
            fPrevString = newText;
        } catch (Throwable pp) {
            // in case of an error, set the status text
            setStatusText(pp.getMessage());
            // Restores and re-remembers the last accepted text, discarding the rejected input.
            initialize(fPrevString);
        }
    }

    public void actionPerformed(ActionEvent ee) {updateFromText();}
    public void focusGained(FocusEvent ee) {
    }
    // if someone changes the contents of the text edit field and then clicks
    // in another object, the current edits will be applied
    public void focusLost(FocusEvent ee) {updateFromText();}

    protected Object convertFromText(String text) throws Exception{
        Object matlabVersion = null;
        switch (fDataType) {
            case TYPE_STRING_SINGLE:
                matlabVersion = text;
                break;
            case TYPE_STRING_VECTOR:
                matlabVersion = MatlabData.makeStringArray(text);
                break;
            case TYPE_NUMBER_SCALAR:
                // Non-numeric text throws NumberFormatException, which updateFromText catches.
                matlabVersion = new Double(text);
                break;
            case TYPE_NUMBER_VECTOR:
                matlabVersion = MatlabData.str2num(text);
                break;
            case TYPE_MATLAB_VECTOR:
            // show a wait cursor on the enclosing window while MATLAB evaluates the text
            Component parent = this;
            // Walks up to the enclosing Window so the wait cursor covers the whole window.
            while (!(parent instanceof Window)) {
                parent = parent.getParent();
            }
            // Saved so the finally block can put back the cursor even when eval throws.
            Cursor cursor = parent.getCursor();
            parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String[] params = new String[1];
            params[0] = text;
            // Created on the first MATLAB-vector conversion and reused afterwards.
            if (fMatlab == null) {
                fMatlab = new Matlab();
            }
            try {

                matlabVersion = fMatlab.feval("eval", params, 1);
            } finally {
                //always try to reset cursor
                parent.setCursor(cursor);
            }
            break;
            default:
                // An unknown data type fails like a bad conversion, so the previous text is
                // restored.
                throw new Exception(fRes.getString("editfield.error.convert"));
        }
        return matlabVersion;
    }


    // -------------------------------------------------------------------
    // clicking into the mixed-value text selects it
    // -------------------------------------------------------------------
    private class TextfieldMouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent ee) {
            if (fControl.getText().equals("-- mixed values --")) hiliteText();
        }
    }
}
