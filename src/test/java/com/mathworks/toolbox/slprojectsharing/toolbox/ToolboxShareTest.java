package com.mathworks.toolbox.slprojectsharing.toolbox;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionFinder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.internal.InternalShareExtensionFactory;
import com.mathworks.toolbox.slprojectdependency.Utils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * Sharing a project as a toolbox: the extension in the Share menu writes the toolbox
 * packaging configuration at the project's root, tied to the project, and asks whether to add it to
 * the project; answered yes, the file is a project file.
 */
class ToolboxShareTest {

    @Test
    void theConfigurationIsWrittenAndAddedToTheProject(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the question is a dialog");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        ShareExtension extension = null;
        for (InternalShareExtensionFactory factory : ShareExtensionFinder.getFactories()) {
            if ("Toolbox".equals(factory.create().getCustomization().getName())) {
                extension = factory.create();
            }
        }
        assertNotNull(extension, "the Share menu lists Toolbox");

        File root = Files.createDirectory(dir.resolve("tbx")).toFile().getCanonicalFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Tbx").create(false);
        created.dispose();

        boolean ui = SingletonProjectStore.enableUIResponse(false);
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectManager project = Utils.getProjectManagementSet().getProjectManager();
            AtomicReference<Exception> handled = new AtomicReference<>();
            JPanel owner = new JPanel();
            extension.share(Utils.getProjectManagementSet(), new ShareExtension.FormManager() {
                public void display(ShareExtension.Form form) { }
                public void remove() { }
                public Component getComponent() { return owner; }
                public void handle(Exception e) { handled.set(e); }
            });

            File configuration = new File(root, "ToolboxPackagingConfiguration.prj");
            Properties settings = new Properties();
            try (InputStream in = new FileInputStream(configuration)) {
                settings.loadFromXML(in);
            }
            assertEquals("Tbx", settings.getProperty("matlabProject.name"));
            assertEquals(project.getUUID(), settings.getProperty("matlabProject.id"));
            assertTrue(settings.getProperty("excludeFilter").contains("**/*.prj"), settings.getProperty("excludeFilter"));

            String yes = DialogResources.getString("answer.yes");
            long end = System.currentTimeMillis() + 20000;
            boolean answered = false;
            while (!answered && System.currentTimeMillis() < end) {
                Thread.sleep(100);
                AtomicReference<AbstractButton> button = new AtomicReference<>();
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows()) {
                        if (window.isShowing() && button.get() == null) {
                            button.set(find(window, yes));
                        }
                    }
                });
                if (button.get() != null) {
                    SwingUtilities.invokeLater(button.get()::doClick);
                    answered = true;
                }
            }
            assertTrue(answered, "the question was asked");
            end = System.currentTimeMillis() + 20000;
            while (!project.isFileInProject(configuration) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            assertTrue(project.isFileInProject(configuration), "the configuration is added to the project");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
            SingletonProjectStore.enableUIResponse(ui);
        }
    }

    private static AbstractButton find(Component component, String text) {
        if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
            return (AbstractButton) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                AbstractButton found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
