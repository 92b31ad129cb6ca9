package com.mathworks.toolbox.simulink.databrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeWorkspace;
import com.mathworks.mwt.table.LabeledImageResource;
import com.mathworks.toolbox.simulink.selectiondialog.customcomponents.CustomMWListbox;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

/**
 * The engine opens the data browser: its object list shows the base workspace's variables with their
 * classes, each its own when the list sorts the names; a second launch finds the open window and brings it back.
 */
class DataBrowserLauncherTest {

    @Test
    void listsTheWorkspaceAndASecondLaunchReusesTheOpenBrowser() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.assign("gain", 2.5);
        NativeWorkspace.assign("label", "plant");
        DataBrowserLauncher[] first = new DataBrowserLauncher[1];
        EventQueue.invokeAndWait(() -> first[0] = new DataBrowserLauncher(800, 500));
        DataBrowser browser = first[0].getDataBrowser();
        try {
            for (int i = 0; i < 50 && !browser.isShowing(); i++) {
                Thread.sleep(100);
            }
            assertTrue(browser.isShowing());
            assertEquals(DataBrowser.DIALOG_TITLE, browser.getTitle());
            CustomMWListbox list = onEdt(() -> find(browser, CustomMWListbox.class));
            Map<String, Object> rows = new HashMap<>();
            for (int i = 0; i < 50 && !rows.containsKey("label"); i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (int r = 0; r < list.getData().getHeight(); r++) {
                        Object name = list.getData().getData(r, 0);
                        if (name instanceof LabeledImageResource) {
                            rows.put(((LabeledImageResource) name).getLabel(), list.getData().getData(r, 1));
                        }
                    }
                });
            }
            assertEquals("double", rows.get("gain"));
            assertEquals("char", rows.get("label"));
            DataBrowserLauncher[] second = new DataBrowserLauncher[1];
            EventQueue.invokeAndWait(() -> second[0] = new DataBrowserLauncher(400, 300));
            assertSame(browser, second[0].getDataBrowser());
        } finally {
            EventQueue.invokeAndWait(browser::dispose);
        }
    }

    @Test
    void eachVariableShowsItsOwnClassWithNamesNotInAlphabeticalOrder() throws Exception {
        NativeMatlab.startEngine(false);
        NativeWorkspace.clear();
        NativeWorkspace.assign("zeta", "plant");
        NativeWorkspace.assign("alpha", 2.5);
        DataBrowserLauncher[] launcher = new DataBrowserLauncher[1];
        EventQueue.invokeAndWait(() -> launcher[0] = new DataBrowserLauncher(800, 500));
        DataBrowser browser = launcher[0].getDataBrowser();
        try {
            CustomMWListbox list = onEdt(() -> find(browser, CustomMWListbox.class));
            Map<String, Object> rows = new HashMap<>();
            for (int i = 0; i < 50 && !(rows.containsKey("alpha") && rows.containsKey("zeta")); i++) {
                Thread.sleep(100);
                EventQueue.invokeAndWait(() -> {
                    for (int r = 0; r < list.getData().getHeight(); r++) {
                        Object name = list.getData().getData(r, 0);
                        if (name instanceof LabeledImageResource) {
                            rows.put(((LabeledImageResource) name).getLabel(), list.getData().getData(r, 1));
                        }
                    }
                });
            }
            // the list sorts the names (alpha before zeta); each keeps its own class
            assertEquals("double", rows.get("alpha"));
            assertEquals("char", rows.get("zeta"));
        } finally {
            // closed as the window's close does, which takes it out of the launcher's registry
            EventQueue.invokeAndWait(() -> browser.dispatchEvent(new WindowEvent(browser, WindowEvent.WINDOW_CLOSING)));
        }
    }

    private static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
