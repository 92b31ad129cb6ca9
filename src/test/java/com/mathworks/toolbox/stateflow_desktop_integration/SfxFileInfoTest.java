package com.mathworks.toolbox.stateflow_desktop_integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.DetailPanel;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.EntryDecorations;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File browser plug-in: an .sfx chart shows its type and, in the details, the release it was saved in. */
class SfxFileInfoTest {

    private static void part(ZipOutputStream zip, String name, String xml) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static EntryDecorations decorations(Path file) throws Exception {
        ExtensionRegistry registry = new ExtensionRegistry();
        registry.addExtension(StateflowFileInfoProvider.class.getName());
        FileSystemEntry entry = RealFileSystem.getInstance().getEntry(new FileLocation(file.toFile()));
        return new EntryDecorations(entry, registry);
    }

    private static String details(EntryDecorations d) {
        DetailPanel panel = d.get(CoreFileDecoration.DETAIL_PANEL);
        return ((JEditorPane) panel.getComponent().getComponent(0)).getText();
    }

    @Test
    void chartShowsTypeAndRelease(@TempDir Path dir) throws Exception {
        Path chart = dir.resolve("chart.sfx");
        try (OutputStream out = Files.newOutputStream(chart); ZipOutputStream zip = new ZipOutputStream(out)) {
            // the parts come before the relationships that name them
            part(zip, "metadata/coreProperties.xml", "<?xml version=\"1.0\"?><cp:coreProperties"
                    + " xmlns:cp=\"urn:cp\" xmlns:dc=\"urn:dc\"><dc:description>Traffic light</dc:description>"
                    + "<cp:version>1.0</cp:version></cp:coreProperties>");
            part(zip, "metadata/mwcoreProperties.xml", "<?xml version=\"1.0\"?><mwcoreProperties>"
                    + "<release>R2019b</release></mwcoreProperties>");
            part(zip, "_rels/.rels", "<?xml version=\"1.0\"?><Relationships>"
                    + "<Relationship Id=\"a\" Type=\"http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties\" Target=\"/metadata/coreProperties.xml\"/>"
                    + "<Relationship Id=\"b\" Type=\"http://schemas.mathworks.com/package/2012/relationships/coreProperties\" Target=\"metadata/mwcoreProperties.xml\"/>"
                    + "</Relationships>");
        }
        EntryDecorations d = decorations(chart);
        assertEquals("State chart file", d.get(CoreFileDecoration.TYPE_NAME));
        assertTrue(details(d).contains("saved in release R2019b"), details(d));

        SFXFileInfoReader reader = new SFXFileInfoReader(
                RealFileSystem.getInstance().getEntry(new FileLocation(chart.toFile())));
        assertEquals("Traffic light", reader.getDescription());
    }

    @Test
    void notAPackageIsInvalidAndOtherFilesAreLeftAlone(@TempDir Path dir) throws Exception {
        Path broken = Files.writeString(dir.resolve("broken.sfx"), "not a zip");
        assertTrue(details(decorations(broken)).contains("not a valid state chart file"));
        Path text = Files.writeString(dir.resolve("notes.txt"), "x");
        assertFalse("State chart file".equals(decorations(text).get(CoreFileDecoration.TYPE_NAME)));
    }
}
