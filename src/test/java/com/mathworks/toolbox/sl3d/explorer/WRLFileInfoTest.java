package com.mathworks.toolbox.sl3d.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File browser plug-in: a .wrl world shows its type and its WorldInfo title, marked when it animates; a world with no title says so. */
class WRLFileInfoTest {

    private static EntryDecorations decorations(Path file) throws Exception {
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.addExtension(WRLFileInfoProvider.class.getName());
        return new EntryDecorations(RealFileSystem.getInstance().getEntry(new FileLocation(file.toFile())), registry);
    }

    @Test
    void worldShowsItsTitle(@TempDir Path dir) throws Exception {
        Path car = Files.writeString(dir.resolve("car.wrl"), "#VRML V2.0 utf8\nWorldInfo {\n  title \"Car on a road\"\n"
                + "  info [ \"made for the test\" ]\n}\nDEF Replay_control Group { }\n");
        EntryDecorations d = decorations(car);
        assertEquals("Virtual world file", d.get(CoreFileDecoration.TYPE_NAME));
        assertEquals("Car on a road (animated)", d.get(CoreFileDecoration.DESCRIPTION));

        Path bare = Files.writeString(dir.resolve("bare.wrl"), "#VRML V2.0 utf8\nShape { }\n");
        WRLFileInfoReader reader = new WRLFileInfoReader(RealFileSystem.getInstance().getEntry(new FileLocation(bare.toFile())));
        assertEquals(null, reader.getDescription());
        assertFalse(reader.canRun());
        assertTrue(decorations(bare).get(CoreFileDecoration.DESCRIPTION).toString().contains("No title"));
    }
}
