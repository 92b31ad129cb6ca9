package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Action;

/**
 * A flat button that shows its content only while the mouse is over its parent item.
 */
class DisappearingButton extends MJButton {
    DisappearingButton(Action action) {
        super(action);
        setHideActionText(true);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                setContentAreaFilled(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                setContentAreaFilled(false);
            }
        });
    }
}
