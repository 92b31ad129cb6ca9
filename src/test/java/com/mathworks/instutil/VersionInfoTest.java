package com.mathworks.instutil;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update level an installation reports to the download service. */
class VersionInfoTest {

    private static String levelFor(Path dir, String release, String description) throws Exception {
        Files.write(dir.resolve("VersionInfo.xml"), List.of("<productinfo>", "<release>" + release + "</release>",
                "<description>" + description + "</description>", "</productinfo>"));
        return VersionInfo.getUpdateLevelForDWS(dir.toString());
    }

    @Test
    void updateLevelOnlyForThisReleaseAndNoPrerelease(@TempDir Path dir) throws Exception {
        assertEquals("R1_Update_3", levelFor(dir, "R1", "Update 3"));
        assertEquals(3, VersionInfo.getCurrentUpdateLevelNumber(dir.toString()));
        assertEquals("default", levelFor(dir, "R1", "Prerelease"));
        assertEquals("default", levelFor(dir, "R0", "Update 3"));
        assertEquals("default", VersionInfo.getUpdateLevelForDWS(dir.resolve("none").toString()));
    }

    @Test
    void theBareReleaseWhenThereIsNoDescription(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("VersionInfo.xml"), List.of("<productinfo>", "<release>R1</release>", "</productinfo>"));
        assertEquals("R1", VersionInfo.getUpdateLevelForDWS(dir.toString()));
    }
}
