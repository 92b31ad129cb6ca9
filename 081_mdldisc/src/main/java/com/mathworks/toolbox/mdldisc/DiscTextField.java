/*
 * Text field that intercepts key events with key code D, S or P and no modifier, consuming them
 * instead of passing them to the superclass; all other key events are handled normally.
 */
package com.mathworks.toolbox.mdldisc;

import com.mathworks.mwswing.MJTextField;

import java.awt.event.KeyEvent;

class DiscTextField extends MJTextField {

    public DiscTextField(int cols) {

        super(cols);

    }

    public void processKeyEvent(KeyEvent evt) {

        if ((evt.getKeyCode() == KeyEvent.VK_D || evt.getKeyCode() == KeyEvent.VK_S
                || evt.getKeyCode() == KeyEvent.VK_P)
                && evt.getModifiers() == 0) {

            // Only a KEY_TYPED event of this kind changes the text, by appending its character to
            // the current content.
            if (evt.getID() == KeyEvent.KEY_TYPED) {

                StringBuffer buffer = new StringBuffer(getText());

                char charTemp[] = { evt.getKeyChar() };

                String str = new String(charTemp);

                buffer.append(str);

                setText(buffer.toString());

            }

            evt.consume();

        } else
            super.processKeyEvent(evt);

    }

}
