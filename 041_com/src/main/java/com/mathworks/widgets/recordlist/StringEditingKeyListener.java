package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJTextField;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Key listener for MJTextField objects that inserts a right arrow character for Tab
 * and a return symbol character for Alt+Enter or Shift+Enter at the caret.
 */
public class StringEditingKeyListener implements KeyListener {
    @Override
    public void keyTyped(KeyEvent e) {
        // Nothing.
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Consuming the event keeps the text field from also handling the key itself. The event
        // source must be an MJTextField, or the cast throws.
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            e.consume();
            insertCharAtCaret('\u2192', (MJTextField) e.getSource());
        }
        else if (e.getKeyCode() == KeyEvent.VK_ENTER && (e.isAltDown() || e.isShiftDown())) {
            e.consume();
            insertCharAtCaret('\u21b5', (MJTextField) e.getSource());
        }
    }

    /**
     * Splices c in at the caret and moves the caret past it. For example, text "ab" with the caret
     * at 1 becomes "a" + c + "b" with the caret at 2.
     */
    private static void insertCharAtCaret(char c, MJTextField textField) {
        int ipos = textField.getCaretPosition();
        String text = textField.getText();
        String left = text.substring(0, ipos);
        String right = text.substring(ipos, text.length());

        StringBuilder sb = new StringBuilder();
        sb.append(left).append(c).append(right);
        textField.setText(sb.toString());
        textField.setCaretPosition(ipos + 1);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Nothing
    }
}
