package com.mathworks.toolbox.shared.computils.file.diffreader.fileextraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.shared.computils.file.resources.CancelledException;
import com.mathworks.toolbox.shared.computils.tasks.MutableCancellationStatus;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Conflict marker extraction, the work of the extraction dialog: a file with one conflict block
 * gives a mine, a theirs and a base file holding the shared lines and their own side only; the
 * mine version may be written over the conflicted file; a cancelled run stops.
 */
class ConflictMarkerExtractionTest {

    @Test
    void eachVersionKeepsItsOwnSide(@TempDir Path dir) throws Exception {
        Path conflicted = dir.resolve("x.m");
        Files.writeString(conflicted, "a\n<<<<<<< .mine\nmine line\n||||||| .r1\nbase line\n=======\n"
                + "theirs line\n>>>>>>> .r2\nz\n");
        MutableCancellationStatus status = new MutableCancellationStatus();

        new FileNotifyingConflictMarkerExtractor(parameters(conflicted, conflicted, dir.resolve("t.m"), dir.resolve("b.m")), status).extract();
        assertEquals("a\nmine line\nz\n", Files.readString(conflicted));
        assertEquals("a\ntheirs line\nz\n", Files.readString(dir.resolve("t.m")));
        assertEquals("a\nbase line\nz\n", Files.readString(dir.resolve("b.m")));

        status.cancel();
        assertThrows(CancelledException.class, () -> new FileNotifyingConflictMarkerExtractor(
                parameters(conflicted, dir.resolve("m2.m"), null, null), status).extract());
    }

    @Test
    void emptySidesKeepTheLinesAfterTheConflict(@TempDir Path dir) throws Exception {
        Path conflicted = dir.resolve("x.m");
        Files.writeString(conflicted, "a\n<<<<<<< .mine\n||||||| .r1\n=======\ntheirs line\n>>>>>>> .r2\nz\n");

        new FileNotifyingConflictMarkerExtractor(parameters(conflicted, conflicted, dir.resolve("t.m"), dir.resolve("b.m")),
                new MutableCancellationStatus()).extract();
        assertEquals("a\nz\n", Files.readString(conflicted));
        assertEquals("a\ntheirs line\nz\n", Files.readString(dir.resolve("t.m")));
        assertEquals("a\nz\n", Files.readString(dir.resolve("b.m")));
    }

    @Test
    void underlinesOfSixEqualsSignsStayInMineAndBase(@TempDir Path dir) throws Exception {
        Path conflicted = dir.resolve("notes.txt");
        Files.writeString(conflicted, "<<<<<<< .mine\nTitle\n======\nmine\n||||||| .r1\nTitle\n======\nbase\n"
                + "=======\ntheirs\n>>>>>>> .r2\n");

        new FileNotifyingConflictMarkerExtractor(parameters(conflicted, dir.resolve("m.txt"), dir.resolve("t.txt"), dir.resolve("b.txt")),
                new MutableCancellationStatus()).extract();
        assertEquals("Title\n======\nmine\n", Files.readString(dir.resolve("m.txt")));
        assertEquals("theirs\n", Files.readString(dir.resolve("t.txt")));
        assertEquals("Title\n======\nbase\n", Files.readString(dir.resolve("b.txt")));
    }

    @Test
    void versionsKeepTheFilesMode(@TempDir Path dir) throws Exception {
        Path conflicted = dir.resolve("x.m");
        Files.writeString(conflicted, "a\n<<<<<<< .mine\nmine line\n=======\ntheirs line\n>>>>>>> .r2\n");
        Files.setPosixFilePermissions(conflicted, PosixFilePermissions.fromString("rwxr-x---"));
        Path usual = Files.createFile(dir.resolve("usual.m"));
        MutableCancellationStatus status = new MutableCancellationStatus();

        new FileNotifyingConflictMarkerExtractor(parameters(conflicted, conflicted, dir.resolve("t.m"), null), status).extract();
        assertEquals(PosixFilePermissions.fromString("rwxr-x---"), Files.getPosixFilePermissions(conflicted));
        assertEquals(Files.getPosixFilePermissions(usual), Files.getPosixFilePermissions(dir.resolve("t.m")));
    }

    private static ConflictExtractionParameters parameters(Path conflicted, Path mine, Path theirs, Path base) {
        return new ConflictExtractionParameters() {
            public File getConflictedFile() {
                return conflicted.toFile();
            }

            public File getMineFile() {
                return mine == null ? null : mine.toFile();
            }

            public File getTheirsFile() {
                return theirs == null ? null : theirs.toFile();
            }

            public File getBaseFile() {
                return base == null ? null : base.toFile();
            }
        };
    }
}
