package com.mathworks.toolbox.compiler.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.project.api.CommandStatus;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Packaging (020): the zip command puts the files that exist, by their names, into a new archive
 * with the installation's zip tool (here the system's, where the host keeps its own), and leaves
 * out a file that is gone.
 */
class ZipCommandTest {

    @Test
    void zipsTheFilesThatExistByTheirNames(@TempDir Path dir) throws Exception {
        if (System.getProperty("host.root") == null) {
            System.setProperty("host.root", Files.createDirectories(dir.resolve("host")).toString());
        }
        Path tool = Paths.get(ZipCommand.ZIP_COMMAND);
        if (!Files.exists(tool)) {
            Files.createDirectories(tool.getParent());
            Files.createSymbolicLink(tool, Paths.get("/usr/bin/zip"));
        }
        Path sub = Files.createDirectories(dir.resolve("src/sub"));
        File main = Files.writeString(dir.resolve("src/magicsquare.m"), "function magicsquare(n)\n").toFile();
        File data = Files.writeString(sub.resolve("data.txt"), "1 2 3\n").toFile();
        File gone = dir.resolve("src/gone.m").toFile();
        File target = dir.resolve("out/app.zip").toFile();
        Files.createDirectories(target.toPath().getParent());
        Files.writeString(target.toPath(), "an old archive");

        CommandStatus status = new CommandStatus();
        new ZipCommand(target, List.of(main, data, gone)).execute(status);

        assertTrue(status.isFinished());
        assertEquals(List.of(), status.getErrorLines());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(target)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        assertEquals(List.of("data.txt", "magicsquare.m"), names);
    }
}
