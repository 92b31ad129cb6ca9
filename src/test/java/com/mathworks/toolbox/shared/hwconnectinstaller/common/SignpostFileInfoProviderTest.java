package com.mathworks.toolbox.shared.hwconnectinstaller.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Part 110: the file browser loads the support package installer file plug-in by its
 * class name; it takes .mlpkginstall files only, and a file that the engine cannot describe reads
 * as not valid.
 */
class SignpostFileInfoProviderTest {

    @Test
    void registeredByNameTakesInstallerFilesAndReportsAnUndescribedOneAsInvalid(@TempDir Path dir) throws Exception {
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.addExtension(SignpostFileInfoProvider.class.getName());
        FileInfoProvider provider = registry.getInfoProviders().get(0);
        assertEquals(provider, registry.getActionProviders().get(0));

        FileSystemEntry installer = entry(dir.resolve("board.mlpkginstall"));
        assertTrue(provider.isApplicable(installer));
        assertFalse(provider.isApplicable(entry(dir.resolve("board.m"))));
        assertTrue(SignpostFileInfoProvider.getLongDescription(new SignpostFileInfoReader(installer))
                .contains("not valid"));
    }

    private static FileSystemEntry entry(Path file) throws Exception {
        Files.write(file, new byte[] {'x'});
        return RealFileSystem.getInstance().getEntry(new FileLocation(file.toFile()));
    }
}
