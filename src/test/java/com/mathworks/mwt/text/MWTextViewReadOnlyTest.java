package com.mathworks.mwt.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.jupiter.api.Test;

/** The older toolkit's text view: a key that deletes text leaves a read-only model alone. */
class MWTextViewReadOnlyTest {

    private static Component withKeys(Container c) {
        for (Component k : c.getComponents()) {
            if (k.getKeyListeners().length > 0) return k;
            if (k instanceof Container) {
                Component found = withKeys((Container) k);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    void ctrlDeleteDoesNotEditAReadOnlyText() throws Exception {
        final String[] text = new String[1];
        EventQueue.invokeAndWait(() -> {
            MWTextModel model = new MWTextModel();
            model.setText("alpha beta");
            model.setEditable(false);
            MWTextView view = new MWTextView(model);
            view.setSel(0);
            // Ctrl+Delete deletes the word right of the caret in the default key bindings
            Component canvas = withKeys(view);
            KeyEvent press = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_MASK, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
            for (KeyListener l : canvas.getKeyListeners()) l.keyPressed(press);
            text[0] = model.getText();
        });
        assertEquals("alpha beta", text[0]);
    }
}
