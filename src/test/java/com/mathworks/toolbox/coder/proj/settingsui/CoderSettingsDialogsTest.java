package com.mathworks.toolbox.coder.proj.settingsui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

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
}
