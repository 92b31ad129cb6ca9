package com.mathworks.toolbox.coder.proj.settingsui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.app.HardwareImplementationDialog;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host's calls of the coder's settings windows on a loaded project (under Xvfb): the settings pages, the older
 * tabbed dialog and the hardware table show the project's values from the coder's settings files, and a value changed
 * in a window is kept in the project and written with it. */
class CoderSettingsDialogsTest {

    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            Component found = child instanceof Container ? find((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Frame frame(String name) {
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && name.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    @Test
    void settingsWindowsShowAndKeepTheProjectsValues(@TempDir Path dir) throws Exception {
        File file = dir.resolve("mag.prj").toFile();
        Files.writeString(file.toPath(), "<deployment-project><configuration name=\"mag\" target=\"target.unifiedcoder\">"
                + "<param.TargetLang>option.TargetLang.C</param.TargetLang>"
                + "<param.HardwareSizeInt.Production>32</param.HardwareSizeInt.Production>"
                + "<param.HardwareSizeInt.Target>16</param.HardwareSizeInt.Target>"
                + "<param.SameHardware>false</param.SameHardware></configuration></deployment-project>");
        Project project = CoderRegistry.getInstance().loadAndRegisterProject(file);
        List<String> hardwareRow = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            NewSettingsDialog.invoke(project);
            Frame settings = frame("settings.dialog");
            @SuppressWarnings("unchecked")
            JComboBox<String> language = (JComboBox<String>) find(settings, "param.TargetLang");
            assertEquals("C", language.getSelectedItem());
            language.setSelectedItem("C++");
            settings.dispose();

            ProjectSettingsDialog.invoke(project);
            JTabbedPane tabs = (JTabbedPane) find(frame("settings.dialog"), "settings.tabs");
            assertTrue(tabs.indexOfTab("Hardware") >= 0);
            ProjectSettingsDialog.close();

            HardwareImplementationDialog.invoke(project);
            Frame hardware = frame("hardwareImplementation.dialog");
            PropertyTable<?> table = (PropertyTable<?>) ((JComponent) find(hardware, "hardware.table"))
                    .getClientProperty(PropertyTable.TABLE_CLIENT_PROPERTY);
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                if (table.getModel().getColumnText(row, 0).equals("Size of int (bits)")) {
                    hardwareRow.add(table.getModel().getColumnText(row, 1));
                    hardwareRow.add(table.getModel().getColumnText(row, 2));
                }
            }
            ((AbstractButton) find(hardware, "param.SameHardware")).doClick();
            hardware.dispose();
        });
        assertEquals(List.of("32", "16"), hardwareRow);
        assertEquals("option.TargetLang.CPP", project.getConfiguration().getParamAsString("param.TargetLang"));
        assertTrue(project.getConfiguration().getParamAsBoolean("param.SameHardware"));
        ProjectManager.forceSave(project);
        String saved = Files.readString(file.toPath());
        assertTrue(saved.contains("option.TargetLang.CPP") && saved.contains("<param.SameHardware>true<"), saved);
    }

    private static Project project(Path dir, String params) throws Exception {
        File file = dir.resolve("mag.prj").toFile();
        Files.writeString(file.toPath(), "<deployment-project><configuration name=\"mag\" target=\"target.unifiedcoder\">"
                + params + "</configuration></deployment-project>");
        return CoderRegistry.getInstance().loadAndRegisterProject(file);
    }

    private static PropertyTable<?> hardwareTable() {
        return (PropertyTable<?>) ((JComponent) find(frame("hardwareImplementation.dialog"), "hardware.table"))
                .getClientProperty(PropertyTable.TABLE_CLIENT_PROPERTY);
    }

    /** Clicks the production cell of the row, then answers the cell's editor once it has the focus. */
    private static JTextField editSize(String row) throws Exception {
        CountDownLatch focused = new CountDownLatch(1);
        java.beans.PropertyChangeListener listener = e -> {
            if (e.getNewValue() instanceof JTextField) {
                focused.countDown();
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", listener);
        EventQueue.invokeAndWait(() -> {
            PropertyTable<?> table = hardwareTable();
            for (int r = 0; r < table.getModel().getRowCount(); r++) {
                if (table.getModel().getColumnText(r, 0).equals(row)) {
                    Rectangle cell = table.getCellRect(r, 1);
                    table.getTableComponent().dispatchEvent(new MouseEvent(table.getTableComponent(), MouseEvent.MOUSE_PRESSED,
                            System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
                }
            }
        });
        assertTrue(focused.await(30, TimeUnit.SECONDS));
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", listener);
        JTextField[] field = new JTextField[1];
        EventQueue.invokeAndWait(() -> field[0] = (JTextField) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        return field[0];
    }

    /** Selects the field's text, types the keys over it and presses Enter. */
    private static void type(JTextField field, String keys) throws Exception {
        EventQueue.invokeAndWait(() -> {
            long when = System.currentTimeMillis();
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, when, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a'));
            for (char c : keys.toCharArray()) {
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
            }
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_ENTER, '\n'));
        });
    }

    /** A size cell of the hardware window edits: it keeps a number of the size's range, refuses a key that takes
     * the number over the range and an Enter on a number under it. */
    @Test
    void aSizeCellKeepsANumberOfItsRange(@TempDir Path dir) throws Exception {
        Project project = project(dir, "<param.HardwareSizeInt.Production>32</param.HardwareSizeInt.Production>");
        EventQueue.invokeAndWait(() -> HardwareImplementationDialog.invoke(project));
        type(editSize("Size of int (bits)"), "24");
        assertEquals(24, project.getConfiguration().getParamAsInt("param.HardwareSizeInt.Production"));
        type(editSize("Size of int (bits)"), "129");
        assertEquals(12, project.getConfiguration().getParamAsInt("param.HardwareSizeInt.Production"));
        type(editSize("Size of int (bits)"), "4");
        EventQueue.invokeAndWait(() -> {
            assertTrue(hardwareTable().isEditing());
            frame("hardwareImplementation.dialog").dispose();
        });
        assertEquals(12, project.getConfiguration().getParamAsInt("param.HardwareSizeInt.Production"));
    }

    /** The hardware window keeps the user's sizes: opening it leaves the test side as it was (the engine's details of
     * the device that both sides name are the same whichever side asks), and ticking the same hardware writes the
     * device both sides already have, which is no device change, so the single column shows the production sizes. */
    @Test
    void theHardwareWindowKeepsTheUsersSizes(@TempDir Path dir) throws Exception {
        Project project = project(dir, "<param.HardwareSizeChar.Production>16</param.HardwareSizeChar.Production>");
        Configuration configuration = project.getConfiguration();
        EventQueue.invokeAndWait(() -> HardwareImplementationDialog.invoke(project));
        // the engine's answers are in once both sides' byte order is written
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !(configuration.isParamExplicitlySet("param.HardwareEndianness.Target")
                && configuration.isParamExplicitlySet("param.HardwareEndianness.Production")); ) {
            Thread.sleep(50);
        }
        assertEquals(8, configuration.getParamAsInt("param.HardwareSizeChar.Target"));
        List<String> shared = new ArrayList<>();
        EventQueue.invokeAndWait(() -> {
            ((AbstractButton) find(frame("hardwareImplementation.dialog"), "param.SameHardware")).doClick();
            PropertyTable<?> table = hardwareTable();
            for (int row = 0; row < table.getModel().getRowCount(); row++) {
                if (table.getModel().getColumnText(row, 0).equals("Size of char (bits)")) {
                    shared.add(table.getModel().getColumnText(row, 1));
                }
            }
            frame("hardwareImplementation.dialog").dispose();
        });
        assertEquals(List.of("16"), shared);
        assertEquals(16, configuration.getParamAsInt("param.HardwareSizeChar.Production"));
    }

    /** The settings window's Hardware page keeps a size to a number of its range, as the All table does, and shows
     * the value that the table sets. */
    @Test
    void aSizeFieldKeepsANumberOfItsRangeAndShowsTheTablesValue(@TempDir Path dir) throws Exception {
        Project project = project(dir, "<param.HardwareSizeInt.Production>24</param.HardwareSizeInt.Production>");
        CountDownLatch focused = new CountDownLatch(1);
        EventQueue.invokeAndWait(() -> {
            NewSettingsDialog.invoke(project);
            if (frame("settings.dialog").isFocused()) {
                focused.countDown();
            }
            frame("settings.dialog").addWindowFocusListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowGainedFocus(java.awt.event.WindowEvent e) {
                    focused.countDown();
                }
            });
        });
        assertTrue(focused.await(30, TimeUnit.SECONDS));
        NewSettingsDialog.invokeAndSelect("paramset.c.hardware");
        JTextField[] field = new JTextField[1];
        EventQueue.invokeAndWait(() -> field[0] = (JTextField) find(frame("settings.dialog"), "param.HardwareSizeInt.Production"));
        type(field[0], "abc");
        assertEquals("24", project.getConfiguration().getParamAsString("param.HardwareSizeInt.Production"));
        type(field[0], "200");
        assertEquals("20", project.getConfiguration().getParamAsString("param.HardwareSizeInt.Production"));
        type(field[0], "6");
        assertEquals("20", project.getConfiguration().getParamAsString("param.HardwareSizeInt.Production"));
        // as the All table's cell commits a size
        project.getConfiguration().setParamAsObject("param.HardwareSizeInt.Production", 40);
        String[] shown = new String[1];
        EventQueue.invokeAndWait(() -> {
            shown[0] = field[0].getText();
            frame("settings.dialog").dispose();
        });
        assertEquals("40", shown[0]);
    }

    /** Asking twice for a project's temporary settings window shows one window, and closing the project's settings
     * closes it. */
    @Test
    void aTemporarySettingsWindowOpensOnceAndClosesWithItsProject(@TempDir Path dir) throws Exception {
        Project project = project(dir, "");
        EventQueue.invokeAndWait(() -> {
            NewSettingsDialog first = NewSettingsDialog.invokeTemporaryProject(project, null, null, null);
            assertSame(first, NewSettingsDialog.invokeTemporaryProject(project, null, null, null));
            NewSettingsDialog.close(project);
            assertNull(frame("settings.dialog"));
        });
    }

    /** Both settings windows fit the screen, buttons and all, however long a page of settings is. */
    @Test
    void theSettingsWindowsFitTheScreen(@TempDir Path dir) throws Exception {
        Project project = project(dir, "");
        List<Rectangle> windows = new ArrayList<>();
        EventQueue.invokeAndWait(() -> NewSettingsDialog.invoke(project));
        EventQueue.invokeAndWait(() -> {
            windows.add(frame("settings.dialog").getBounds());
            frame("settings.dialog").dispose();
            ProjectSettingsDialog.invoke(project);
        });
        EventQueue.invokeAndWait(() -> {
            windows.add(frame("settings.dialog").getBounds());
            ProjectSettingsDialog.close();
        });
        Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
        for (Rectangle window : windows) {
            assertFalse(window.isEmpty());
            assertTrue(screen.contains(window), window + " on " + screen);
        }
    }
}
