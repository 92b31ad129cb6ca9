package com.mathworks.toolbox.simulink.selectiondialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The engine asks the launcher for the signal selection dialog by its name: the dialog opens with its labels and buttons. */
class ObjectSelectorLauncherTest {

    @Test
    void opensTheSignalSelectionDialogByItsName() throws Exception {
        NativeMatlab.startEngine(false);
        ObjectSelectorLauncher launcher = new ObjectSelectorLauncher("Signal Selection", 1280, 1024);
        assertTrue(launcher.getSelectionDialog() instanceof SignalSelectionDialog);
        Frame[] shown = new Frame[1];
        try {
            for (int i = 0; i < 50 && shown[0] == null; i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Frame f : Frame.getFrames())
                        if (f.isShowing() && "Select Signals".equals(f.getTitle()))
                            shown[0] = f;
                });
            }
            List<String> texts = new ArrayList<String>();
            EventQueue.invokeAndWait(() -> collect(shown[0], texts));
            assertTrue(texts.contains("Signal name:") && texts.contains("Look in:"), texts.toString());
            assertEquals(List.of("OK", "Cancel", "Help"), texts.subList(texts.size() - 3, texts.size()));
        } finally {
            EventQueue.invokeAndWait(() -> launcher.getSelectionDialog().disposeSelectionDialog());
        }
    }

    private static void collect(Container c, List<String> texts) {
        for (Component child : c.getComponents()) {
            if (child instanceof MWLabel)
                texts.add(((MWLabel) child).getText());
            if (child instanceof MWButton && ((MWButton) child).getLabel() != null && !((MWButton) child).getLabel().isEmpty())
                texts.add(((MWButton) child).getLabel());
            if (child instanceof Container)
                collect((Container) child, texts);
        }
    }
}
