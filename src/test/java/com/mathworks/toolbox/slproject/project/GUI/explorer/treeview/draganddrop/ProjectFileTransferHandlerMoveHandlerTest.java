package com.mathworks.toolbox.slproject.project.GUI.explorer.treeview.draganddrop;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Manage files: a file copied into its own folder gets a numbered copy name, and a copy of a copy
 * gets the next free number rather than a second prefix.
 */
class ProjectFileTransferHandlerMoveHandlerTest {

    @Test
    void aCopyOfACopyGetsTheNextNumber(@TempDir Path dir) throws Exception {
        File folder = dir.toFile();
        Files.writeString(dir.resolve("report.m"), "x = 1;");
        Files.writeString(dir.resolve("Copy_of_report.m"), "x = 1;");
        File copy = Files.writeString(dir.resolve("Copy_2_of_report.m"), "x = 1;").toFile();

        assertEquals(new File(folder, "Copy_3_of_report.m"), ProjectFileTransferHandlerMoveHandler.getTargetFile(folder, copy));
    }

    @Test
    void aCopyOfACopySkipsTheNumbersInUse(@TempDir Path dir) throws Exception {
        File folder = dir.toFile();
        Files.writeString(dir.resolve("report.m"), "x = 1;");
        Files.writeString(dir.resolve("Copy_of_report.m"), "x = 1;");
        File copy = Files.writeString(dir.resolve("Copy_2_of_report.m"), "x = 1;").toFile();
        Files.writeString(dir.resolve("Copy_3_of_report.m"), "x = 1;");

        assertEquals(new File(folder, "Copy_4_of_report.m"), ProjectFileTransferHandlerMoveHandler.getTargetFile(folder, copy));
    }
}
