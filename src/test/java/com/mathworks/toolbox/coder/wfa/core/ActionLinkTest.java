package com.mathworks.toolbox.coder.wfa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ActionLinkTest {

    private static void click(Component label) {
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    void clickingALinkAfterItWasDisabledDoesNothing() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                ActionLink link = new ActionLink("Run") {
                    @Override
                    protected void invoke() {
                        runs.incrementAndGet();
                    }
                };
                Component label = link.getComponent().getComponent(0);
                click(label);
                link.setEnabled(false);
                click(label);
            }
        });
        assertEquals(1, runs.get());
    }
}
