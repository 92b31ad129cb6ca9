package com.mathworks.toolbox.rptgencore.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The engine opens the book dialog for a system: its options card names its choices; Create turns
 * it to the run card, whose message list shows the start of the book.
 */
class SLBookDialogTest {

    @Test
    void opensForASystemAndCreateShowsItsMessages() throws Exception {
        NativeMatlab.startEngine(false);
        SLBookDialog[] book = new SLBookDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            book[0] = new SLBookDialog();
            book[0].frameify();
            book[0].setCurrentSystem("vdp", 0, 0);
        });
        JFrame frame = onEdt(() -> (JFrame) SwingUtilities.windowForComponent(book[0]));
        try {
            assertEquals("Model Book - vdp", onEdt(frame::getTitle));
            List<String> texts = new ArrayList<String>();
            AbstractButton[] create = new AbstractButton[1];
            SwingUtilities.invokeAndWait(() -> {
                for (AbstractButton b : all(frame, AbstractButton.class)) {
                    texts.add(b.getText());
                    if ("Create".equals(b.getText()))
                        create[0] = b;
                }
            });
            assertTrue(texts.contains("All systems") && texts.contains("Current folder"), texts.toString());
            SwingUtilities.invokeAndWait(create[0]::doClick);
            JList list = onEdt(() -> all(frame, JList.class).get(0));
            assertEquals("Starting the book...", onEdt(() -> list.getModel().getElementAt(0).toString().trim()));
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
