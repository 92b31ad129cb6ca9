package com.mathworks.appmanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.addons_common.InstalledAddon;
import com.mathworks.appmanagement.addons.InstalledAddOnConverter;
import com.mathworks.toolstrip.components.gallery.GalleryButton;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import jdk.jshell.JShell;
import jdk.jshell.Snippet;
import jdk.jshell.SnippetEvent;
import jdk.jshell.SourceCodeAnalysis;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** App management (002): installed apps in the My Apps gallery, and as the add-on manager's records. */
class UserAppsTest {

    private static File installApp(Path root, String guid, String name) throws Exception {
        Path folder = Files.createDirectories(root.resolve(guid).resolve("code").resolve("sub")).getParent().getParent();
        Files.writeString(folder.resolve("code/sub/foo.m"), "function foo\ndisp('O''Brien')\n");
        Files.writeString(folder.resolve("appmetadata.properties"), "guid=" + guid + "\nname=" + name
                + "\nentrypoint=sub/foo.m\nentries=sub/foo.m,x.png\nversion=1.0\nauthor=A\n");
        return folder.toFile();
    }

    @Test
    void installedAppsFillTheGalleryAndUninstallEmptiesIt(@TempDir Path root) throws Exception {
        installApp(root, "g1", "Foo");
        TSToolSetContents contents = new TSToolSetContents("apps_toolset");
        contents.addTool(new TSToolSetContents.ToolParameters("my_apps"));
        TSToolSet toolSet = new TSToolSet(contents);
        AppManagementApi api = new AppManagementApi(root.toFile());
        api.showInGallery(toolSet);
        api.showInGallery(toolSet);
        TSToolSetContents.Tool tool = waitFor(() -> contents.getTool("g1"));
        assertEquals("Foo", tool.getLabel());
        assertEquals("appinstall.internal.runapp('sub/foo.m','"
                + root.resolve("g1/code").toAbsolutePath() + "')", tool.getCode());
        assertEquals(1, contents.getTool("my_apps").getChildren().size());
        assertInstanceOf(RunAppAction.class, toolSet.getAction("g1"));

        api.uninstallAsynchronously("g1");
        waitFor(() -> contents.getTool("g1") == null ? "gone" : null);
        assertFalse(root.resolve("g1").toFile().exists());
        assertTrue(contents.getTool("my_apps").getChildren().isEmpty());
        assertEquals(0, api.getInstalledApps().length);
    }

    @Test
    void anAppRemovedRightAfterItsAddLeavesNoTile(@TempDir Path root) throws Exception {
        AppMetadata removed = new InstalledAppMetadata(installApp(root, "g1", "Foo"));
        AppMetadata later = new InstalledAppMetadata(installApp(root, "g2", "Bar"));
        TSToolSetContents contents = new TSToolSetContents("apps_toolset");
        contents.addTool(new TSToolSetContents.ToolParameters("my_apps"));
        java.util.concurrent.CountDownLatch removeAsked = new java.util.concurrent.CountDownLatch(1);
        // The add's folder lookup waits until the removal has been asked for.
        AppManagementApi api = new AppManagementApi(root.toFile()) {
            @Override
            public File getAppDir(AppMetadata metadata) throws java.io.IOException {
                try {
                    removeAsked.await();
                } catch (InterruptedException e) {
                    throw new java.io.IOException(e);
                }
                return super.getAppDir(metadata);
            }
        };
        UserAppToolSetFactory gallery = new UserAppToolSetFactory(new TSToolSet(contents));
        gallery.addApp(api, removed);
        gallery.removeAppSpecifiedByGuid("g1");
        removeAsked.countDown();
        gallery.addApp(api, later);
        waitFor(() -> contents.getTool("g2"));
        assertNull(contents.getTool("g1"));
    }

    @Test
    void addOnRecordListsOnlyTheCodeFiles(@TempDir Path root) throws Exception {
        File folder = installApp(root, "g2", "Bar");
        InstalledAddon addon = InstalledAddOnConverter.convertAppMetadataToInstalledApp(new InstalledAppMetadata(folder));
        assertEquals("app", addon.getType());
        assertEquals("App", addon.getDisplayType());
        assertTrue(addon.canUninstall());
        assertArrayEquals(new String[] {"/sub/foo.m"}, addon.getFileNames());
        assertArrayEquals(new String[] {new File(folder, "code/sub/foo.m").getAbsolutePath()}, addon.getAbsoluteFilePaths());
    }

    /** The example's Apps tab (examples/002_appmanagement.jsh, run up to its wait): a right-click on the app's tile
     * offers Uninstall, which deletes the app's folder and takes its tile out of the gallery. */
    @Test
    void theExampleGalleryTileUninstallsItsApp(@TempDir Path root) throws Exception {
        System.setProperty("apps.root", root.toString());
        String script = Files.readString(Path.of("examples/002_appmanagement.jsh"));
        try (JShell shell = JShell.builder().executionEngine("local").build()) {
            shell.addToClasspath(System.getProperty("java.class.path"));
            String rest = script.substring(0, script.indexOf("Thread.sleep(Long.getLong(\"seconds\""));
            while (!rest.isBlank()) {
                SourceCodeAnalysis.CompletionInfo snippet = shell.sourceCodeAnalysis().analyzeCompletion(rest);
                for (SnippetEvent event : shell.eval(snippet.source())) {
                    assertEquals(Snippet.Status.VALID, event.status(), event.snippet().source());
                    assertNull(event.exception(), event.snippet().source());
                }
                rest = snippet.remaining();
            }
            JComponent tile = waitFor(() -> tile());
            Robot robot = new Robot();
            Point at = waitFor(() -> tile.isShowing() ? tile.getLocationOnScreen() : null);
            robot.mouseMove(at.x + tile.getWidth() / 2, at.y + tile.getHeight() / 2);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            JMenuItem uninstall = waitFor(() -> {
                for (MenuElement menu : MenuSelectionManager.defaultManager().getSelectedPath()) {
                    for (MenuElement item : menu instanceof JPopupMenu ? menu.getSubElements() : new MenuElement[0]) {
                        if (item instanceof JMenuItem && "Uninstall".equals(((JMenuItem) item).getText())) {
                            return (JMenuItem) item;
                        }
                    }
                }
                return null;
            });
            SwingUtilities.invokeAndWait(uninstall::doClick);
            waitFor(() -> !root.resolve("magic-1").toFile().exists() && tile() == null ? "gone" : null);
            shell.eval("SwingUtilities.invokeAndWait(frame::dispose);");
        }
    }

    /** The showing tile of the example's app in its Apps window, or null. */
    private static JComponent tile() {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (window.isShowing() && window instanceof JFrame && "Apps".equals(((JFrame) window).getTitle())) {
                return find(window, "apps_toolset:magic-1");
            }
        }
        return null;
    }

    private static JComponent find(java.awt.Component component, String name) {
        if (component instanceof GalleryButton && name.equals(component.getName()) && component.isShowing()) {
            return (JComponent) component;
        }
        if (component instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) component).getComponents()) {
                JComponent found = find(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T waitFor(java.util.function.Supplier<T> value) throws Exception {
        for (int i = 0; i < 100; i++) {
            final Object[] box = new Object[1];
            SwingUtilities.invokeAndWait(() -> box[0] = value.get());
            if (box[0] != null) {
                @SuppressWarnings("unchecked")
                T t = (T) box[0];
                return t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
