package com.mathworks.toolbox.coder.proj.settingsui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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

import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.app.CoderRegistry;
import com.mathworks.toolbox.coder.app.HardwareImplementationDialog;
import com.mathworks.toolbox.coder.hardware.CoderHardwareModel;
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

    /** Setting the same hardware (once the hardware model is ready) gives the test side the production side's
     * values: its sizes and, from the engine's device details, its byte order. */
    @Test
    void theSameHardwareGivesTheTestSideTheProductionValues(@TempDir Path dir) throws Exception {
        Project project = project(dir, "<param.HardwareVendor.Production>Acme</param.HardwareVendor.Production>"
                + "<param.HardwareEndianness.Production>option.HardwareEndianness.Big</param.HardwareEndianness.Production>"
                + "<param.HardwareSizeInt.Target>16</param.HardwareSizeInt.Target>");
        CountDownLatch answered = new CountDownLatch(1);
        project.getConfiguration().addPropertyChangeListener((java.beans.PropertyChangeListener) e -> {
            if (e.getPropertyName().equals("param.HardwareEndianness.Target") && "option.HardwareEndianness.Big".equals(e.getNewValue())) {
                answered.countDown();
            }
        });
        CoderHardwareModel[] model = new CoderHardwareModel[1];
        EventQueue.invokeAndWait(() -> model[0] = new CoderHardwareModel(project.getConfiguration()));
        model[0].whenInitialized(m -> m.setUseSameHardware(true));
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        EventQueue.invokeAndWait(() -> model[0].dispose());
        for (String size : new String[] {"Char", "Short", "Int", "Long", "LongLong", "Float", "Double", "Pointer", "SizeT", "PtrDiffT", "Word"}) {
            String production = project.getConfiguration().getParamAsString("param.HardwareSize" + size + ".Production");
            assertTrue(production != null && production.equals(project.getConfiguration().getParamAsString("param.HardwareSize" + size + ".Target")), size);
        }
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
