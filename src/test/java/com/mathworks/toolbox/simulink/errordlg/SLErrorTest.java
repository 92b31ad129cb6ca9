package com.mathworks.toolbox.simulink.errordlg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mwt.MWTList;
import com.mathworks.mwt.MWTextArea;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

/** The engine reports a model update's errors: the dialog lists them, shows the first one's message, and a new batch replaces the list. */
class SLErrorTest {

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void listsErrorsThenStartsANewBatch() throws Exception {
        EventQueue.invokeAndWait(() -> {
            SLError.addToErrorList("errsys", "errsys/Gain", "Gain k is undefined");
            SLError.addToErrorList("errsys", "errsys/Sum", "Sum inputs do not match");
            SLError.doneWithErrors("errsys");
        });
        try {
            SLError dialog = SLError.getNewOrExistingErrorDialog("errsys");
            MWTList blocks = onEdt(() -> find(dialog, MWTList.class));
            assertEquals("errsys/Gain", blocks.getItemString(0));
            assertEquals("errsys/Sum", blocks.getItemString(1));
            assertEquals(0, blocks.getFirstSelectedItem());
            assertTrue(onEdt(() -> find(dialog, MWTextArea.class)).getText().startsWith("Gain k"));
            EventQueue.invokeAndWait(() -> {
                SLError.addToErrorList("errsys", "errsys/Out", "Out is not connected");
                SLError.doneWithErrors("errsys");
            });
            assertEquals("errsys/Out", blocks.getItemString(0));
            assertNull(blocks.getItemString(1));
        } finally {
            EventQueue.invokeAndWait(() -> SLError.closeDialog("errsys"));
        }
    }

    @Test
    void aWordWiderThanTheMessageAreaKeepsTheMessageIntact() throws Exception {
        StringBuilder path = new StringBuilder("Error: ");
        for (int i = 0; i < 40; i++) {
            path.append("subsystem").append(i);
        }
        String message = path.toString();
        EventQueue.invokeAndWait(() -> {
            SLError.addToErrorList("widesys", "widesys/Gain", message);
            SLError.doneWithErrors("widesys");
        });
        try {
            SLError dialog = SLError.getNewOrExistingErrorDialog("widesys");
            // wrapped only at the space; the word that does not fit stays whole
            String shown = onEdt(() -> find(dialog, MWTextArea.class).getText());
            assertEquals(message.replace(' ', '\n'), shown);
        } finally {
            EventQueue.invokeAndWait(() -> SLError.closeDialog("widesys"));
        }
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
