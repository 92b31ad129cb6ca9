package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;
import com.mathworks.mwswing.MJTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * An editable text uicontrol. While it has the focus it is the figure's current edit, so closing a
 * menu or clicking the figure commits what was typed; Enter or leaving the field commits too. A
 * commit of changed text is the control's action.
 */
public class EditTextPeer extends AbstractUicontrolPeer {
    private MJTextField fField;
    private String fCommitted = "";

    private final ActionListener fEnter = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            commitChange();
        }
    };

    private final FocusAdapter fFocus = new FocusAdapter() {
        public void focusGained(FocusEvent e) {
            FigurePeer.setCurrentEdit(EditTextPeer.this);
        }

        public void focusLost(FocusEvent e) {
            commitChange();
            if (FigurePeer.getCurrentEdit() == EditTextPeer.this)
                FigurePeer.clearCurrentEdit(EditTextPeer.this);
        }
    };

    public EditTextPeer() {
        fType = 4;
    }

    protected void createComponent() {
        fComponent = fField = new MJTextField();
    }

    protected void doSetString(String[] strings) {
        super.doSetString(strings);
        fCommitted = fField.getText();
    }

    public String getText() {
        return fCommitted;
    }

    /** Takes the typed text as the control's String; tells the engine when it changed. */
    void commitChange() {
        String text = fField.getText();
        if (!text.equals(fCommitted)) {
            fCommitted = text;
            fireUicontrolAction(new UicontrolEvent(this, fField));
        }
    }

    protected void addUicontrolActionListeners() {
        removeUicontrolActionListeners();
        fField.addActionListener(fEnter);
        fField.addFocusListener(fFocus);
    }

    protected void removeUicontrolActionListeners() {
        fField.removeActionListener(fEnter);
        fField.removeFocusListener(fFocus);
    }
}
