package com.mathworks.toolbox.simulink.selectiondialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeSimulink;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.mwt.table.Table;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWChoice;
import com.mathworks.toolbox.simulink.util.state.ObjectState;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The signal selection dialog, opened as the host does, lists the current system's signals and hands back one typed by name. */
class SignalSelectionDialogTest {

    @Test
    void listsTheModelsSignalsAndHandsBackOneTypedByName(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("reservoir.mdl"), ("Model { Name \"reservoir\" System {\n"
            + "  Block { BlockType SubSystem Name \"Drive\" System { Line { SrcBlock \"In\" SrcPort 1 DstBlock \"K\" DstPort 1 Name \"torque\" } } }\n"
            + "  Line { SrcBlock \"Source\" SrcPort 1 DstBlock \"Drive\" DstPort 1 Name \"speed\" }\n"
            + "  Line { SrcBlock \"Drive\" SrcPort 1 DstBlock \"Out\" DstPort 1 Name \"flow\" } } }\n").getBytes("UTF-8"));
        System.setProperty("models", dir.toString());
        NativeMatlab.startEngine(false);
        NativeSimulink.loadSystem("reservoir");
        ObjectSelectorLauncher launcher = new ObjectSelectorLauncher("Signal Selection", 1280, 1024);
        Frame[] shown = new Frame[1];
        List<String> names = new ArrayList<String>();
        double[] flow = new double[1];
        try {
            // The reply thread fills the list; wait until it shows the current system's subsystem and signals.
            for (int i = 0; i < 100 && !names.equals(List.of("Drive", "flow", "speed")); i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    names.clear();
                    for (Frame f : Frame.getFrames())
                        if (f.isShowing() && "Select Signals".equals(f.getTitle()))
                            shown[0] = f;
                    Table list = shown[0] == null ? null : find(shown[0], Table.class);
                    for (int c = 0; list != null && c < list.getData().getWidth(); c++)
                        for (int r = 0; r < list.getData().getHeight(); r++)
                            if (list.getData().getData(r, c) instanceof LabeledImageResource)
                                names.add(list.getData().getData(r, c).toString());
                });
            }
            assertEquals(List.of("Drive", "flow", "speed"), names);
            EventQueue.invokeAndWait(() -> {
                // The handle the list holds for "flow" (selected, as the dialog's selection state), then the name typed and OK.
                Table list = find(shown[0], Table.class);
                for (int c = 0; c < list.getData().getWidth(); c++)
                    for (int r = 0; r < list.getData().getHeight(); r++)
                        if (String.valueOf(list.getData().getData(r, c)).equals("flow"))
                            list.select(r, c);
                flow[0] = ((double[]) ((Object[]) ((ObjectState) find(shown[0], NavigationListWidget.class).getState(-502)).getValue())[0])[0];
                list.deselectAll();
                find(shown[0], MWCombobox.class).setText("flow");
                launcher.getSelectionDialog().doCommand(11);
            });
            // OK closes the dialog once the engine has the selection.
            for (int i = 0; i < 100 && shown[0].isDisplayable(); i++)
                Thread.sleep(100);
            assertFalse(shown[0].isDisplayable());
            assertArrayEquals(new double[] {flow[0]}, launcher.getSelectionDialog().getSelectionData());
        } finally {
            EventQueue.invokeAndWait(() -> launcher.getSelectionDialog().disposeSelectionDialog());
        }
    }

    @Test
    void pickingTheShownSystemAgainInLookInKeepsItsSignals(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("pump.mdl"), ("Model { Name \"pump\" System {\n"
            + "  Line { SrcBlock \"Source\" SrcPort 1 DstBlock \"Out\" DstPort 1 Name \"pressure\" } } }\n").getBytes("UTF-8"));
        System.setProperty("models", dir.toString());
        NativeMatlab.startEngine(false);
        NativeSimulink.loadSystem("pump");
        ObjectSelectorLauncher launcher = new ObjectSelectorLauncher("Signal Selection", 1280, 1024);
        Frame[] shown = new Frame[1];
        List<String> names = new ArrayList<String>();
        try {
            for (int i = 0; i < 100 && !names.equals(List.of("pressure")); i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (Frame f : Frame.getFrames())
                        if (f.isShowing() && "Select Signals".equals(f.getTitle()))
                            shown[0] = f;
                    names.clear();
                    if (shown[0] != null)
                        names.addAll(listed(shown[0]));
                });
            }
            assertEquals(List.of("pressure"), names);
            EventQueue.invokeAndWait(() -> {
                // The Look in list reports the pick of the system it already shows.
                CustomMWChoice lookIn = find(find(shown[0], LevelControlGroup.class), CustomMWChoice.class);
                lookIn.itemStateChanged(new ItemEvent(lookIn, ItemEvent.ITEM_STATE_CHANGED, lookIn.getSelectedItem(), ItemEvent.SELECTED));
                names.clear();
                names.addAll(listed(shown[0]));
            });
            assertEquals(List.of("pressure"), names);
        } finally {
            EventQueue.invokeAndWait(() -> launcher.getSelectionDialog().disposeSelectionDialog());
        }
    }

    /** The names the dialog's list shows. */
    private static List<String> listed(Frame dialog) {
        List<String> names = new ArrayList<String>();
        Table list = find(dialog, Table.class);
        for (int c = 0; list != null && c < list.getData().getWidth(); c++)
            for (int r = 0; r < list.getData().getHeight(); r++)
                if (list.getData().getData(r, c) instanceof LabeledImageResource)
                    names.add(list.getData().getData(r, c).toString());
        return names;
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
