package com.mathworks.appmanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.addons_common.InstalledAddon;
import com.mathworks.appmanagement.addons.InstalledAddOnConverter;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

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
    void addOnRecordListsOnlyTheCodeFiles(@TempDir Path root) throws Exception {
        File folder = installApp(root, "g2", "Bar");
        InstalledAddon addon = InstalledAddOnConverter.convertAppMetadataToInstalledApp(new InstalledAppMetadata(folder));
        assertEquals("app", addon.getType());
        assertEquals("App", addon.getDisplayType());
        assertTrue(addon.canUninstall());
        assertArrayEquals(new String[] {"/sub/foo.m"}, addon.getFileNames());
        assertArrayEquals(new String[] {new File(folder, "code/sub/foo.m").getAbsolutePath()}, addon.getAbsoluteFilePaths());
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
