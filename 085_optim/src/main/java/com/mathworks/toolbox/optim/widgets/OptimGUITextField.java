package com.mathworks.toolbox.optim.widgets;

import com.mathworks.mwswing.MJTextField;

import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

/**
 * The text field of the optimization tool's problem and option widgets. cleanup detaches the
 * document listeners that the widgets put on it; it may run more than once.
 */
public class OptimGUITextField extends MJTextField {

    public OptimGUITextField() {
        super();
    }

    public void cleanup() {
        if (getDocument() instanceof AbstractDocument) {
            AbstractDocument doc = (AbstractDocument) getDocument();
            for (DocumentListener l : doc.getDocumentListeners())
                if (l.getClass().getName().startsWith("com.mathworks.toolbox.optim."))
                    doc.removeDocumentListener(l);
        }
    }
}
