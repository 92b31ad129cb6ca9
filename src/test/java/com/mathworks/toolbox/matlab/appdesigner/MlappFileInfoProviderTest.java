package com.mathworks.toolbox.matlab.appdesigner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** App designer (072): the file browser, given the plug-in by its class name, labels .mlapp files as apps. */
class MlappFileInfoProviderTest {

    @Test
    void fileBrowserLabelsAppFilesOnly(@TempDir Path dir) throws Exception {
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.addExtension(MlappFileInfoProvider.class.getName());
        FileInfoProvider provider = registry.getInfoProviders().get(0);

        FileSystemEntry app = entry(dir.resolve("x.mlapp"));
        assertTrue(provider.isApplicable(app));
        assertFalse(provider.isApplicable(entry(dir.resolve("x.m"))));
        Files.createDirectory(dir.resolve("folder.mlapp"));
        assertFalse(provider.isApplicable(RealFileSystem.getInstance().getEntry(new FileLocation(dir.resolve("folder.mlapp").toFile()))));
        assertEquals("App Designer App", new EntryDecorations(app, registry).get(CoreFileDecoration.TYPE_NAME));
    }

    private static FileSystemEntry entry(Path file) throws Exception {
        Files.write(file, new byte[] {'x'});
        return RealFileSystem.getInstance().getEntry(new FileLocation(file.toFile()));
    }
}
