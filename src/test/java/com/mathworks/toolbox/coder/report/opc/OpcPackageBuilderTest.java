package com.mathworks.toolbox.coder.report.opc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The report archive writer: one manifest and one resource make a zip with content types and relationships. */
class OpcPackageBuilderTest {

    @BeforeAll
    static void playAnEngineRelease() {
        System.setProperty("engine.version", "9.1.0.1 (R2016b)");
    }

    @AfterAll
    static void dropTheRelease() {
        System.clearProperty("engine.version");
    }

    private static OpcPackageBuilder.ContentSource text(final String s) {
        return new OpcPackageBuilder.ContentSource(false) {
            @Override
            public InputStream read() {
                return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private static String entry(ZipFile zip, String name) throws IOException {
        try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void writesPartsContentTypesAndRelationships(@TempDir Path dir) throws IOException {
        File file = dir.resolve("report.zip").toFile();
        OpcPackageBuilder builder = new OpcPackageBuilder(file);
        builder.getMathworksProperties().setContentType("application/test");
        builder.addPart("manifest.xml", "application/xml", text("<manifest/>"));
        builder.addPart("html/page.html", "text/html", text("<html>mag</html>"));
        builder.addInternalRelationship("manifest.xml", "http://example.test/manifest", "R1");
        builder.addInternalRelationship("manifest.xml", "html/page.html", "http://example.test/resource", null);
        builder.commit();

        try (ZipFile zip = new ZipFile(file)) {
            assertEquals("<html>mag</html>", entry(zip, "html/page.html"));
            String types = entry(zip, "[Content_Types].xml");
            assertTrue(types.contains("Types"), types);
            assertTrue(types.contains("text/html"), types);
            String rootRels = entry(zip, "_rels/.rels");
            assertTrue(rootRels.contains("Id=\"R1\"") && rootRels.contains("Target=\"/manifest.xml\""), rootRels);
            String partRels = entry(zip, "_rels/manifest.xml.rels");
            assertTrue(partRels.contains("Target=\"/html/page.html\""), partRels);
            assertTrue(entry(zip, zip.stream().filter(e -> e.getName().contains("core"))
                    .filter(e -> !e.getName().contains("mw") && !e.getName().contains("Ext"))
                    .findFirst().get().getName()).contains("created"));
        }
    }

    @Test
    void writesPartsInSameNamedFoldersToTheirOwnPaths(@TempDir Path dir) throws IOException {
        File file = dir.resolve("report.zip").toFile();
        OpcPackageBuilder builder = new OpcPackageBuilder(file);
        builder.addPart("html/img/a.png", "image/png", text("a"));
        builder.addPart("src/img/b.png", "image/png", text("b"));
        builder.commit();

        try (ZipFile zip = new ZipFile(file)) {
            assertEquals("a", entry(zip, "html/img/a.png"));
            assertEquals("b", entry(zip, "src/img/b.png"));
        }
    }

    @Test
    void refusesADuplicateRelationshipId(@TempDir Path dir) {
        OpcPackageBuilder builder = new OpcPackageBuilder(dir.resolve("r.zip").toFile());
        builder.addPart("a.xml", "application/xml", text("<a/>"));
        builder.addInternalRelationship("a.xml", "t", "R1");
        assertThrows(IllegalArgumentException.class, () -> builder.addInternalRelationship("a.xml", "t", "R1"));
    }
}
