package com.mathworks.page.propertyeditor.propeditwidgets;

import com.mathworks.mwt.MWTextArea;
import com.mathworks.mwt.text.MWTextComponent;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class EditareaWidget extends EditfieldWidget {

    public static final int SCROLLBAR_ALWAYS = 2;
    public static final int SCROLLBAR_NEVER = 1;

    public EditareaWidget(String functionName) {
        this(functionName, SCROLLBAR_ALWAYS);
    }

    /**
     * dataType selects the conversion that EditfieldWidget.convertFromText applies.
     */
    public EditareaWidget(String functionName, int dataType) {
        super(functionName, dataType);
    }

    /**
     * No action listener is added, so plain Enter does not apply the text; only Ctrl+Enter does.
     */
    protected MWTextComponent makeTextComponent() {
        MWTextArea ee = new MWTextArea();
        ee.addKeyListener(new ControlEnterKeyListener());
        return ee;
    }

    public void setVScrollStyle(int style) {
        fControl.setVScrollStyle(style);
    }

    public void setHScrollStyle(int style) {
        fControl.setHScrollStyle(style);
    }

    /**
     * The cast holds because makeTextComponent here always creates an MWTextArea.
     */
    public void setNumColumns(int nn) {
        ((MWTextArea)fControl).setColumns(nn);
    }

    public void setNumRows(int nn) {
        ((MWTextArea)fControl).setRows(nn);
    }

    // Ctrl+Enter applies the text, so that someone typing into a text area
    // can get out of it without changing focus
    private class ControlEnterKeyListener extends KeyAdapter {
        // every time a key is pressed, this method is called
        public void keyPressed(KeyEvent ee) {
            // Plain Enter is left to the text area; the text is applied only while Ctrl is held.
            if (ee.isControlDown() && ee.getKeyCode() == 10) {
                updateFromText();
            }
        }
    }
}
