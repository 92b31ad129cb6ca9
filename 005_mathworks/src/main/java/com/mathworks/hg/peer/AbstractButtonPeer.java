package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.UicontrolEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

/**
 * A uicontrol that is a button: its String is the button's text, its CData an image on it, and a
 * press is the control's action.
 */
public abstract class AbstractButtonPeer extends AbstractUicontrolPeer {
    protected AbstractButton fAbstractButton;

    private final ActionListener fActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            fireUicontrolAction(new UicontrolEvent(AbstractButtonPeer.this, e.getSource()));
            refreshUicontrol();
        }
    };

    protected void addUicontrolActionListeners() {
        fAbstractButton.removeActionListener(fActionListener);
        fAbstractButton.addActionListener(fActionListener);
    }

    protected void removeUicontrolActionListeners() {
        fAbstractButton.removeActionListener(fActionListener);
    }

    protected void doSetCData(BufferedImage cData) {
        fAbstractButton.setIcon(cData == null ? null : new ImageIcon(cData));
    }
}
