package com.mathworks.toolbox.cmlinkutils.file.diffreader;

import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ConflictMarkerExtractor;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui.UserDefinedConflictExtractionParameters;
import com.mathworks.toolbox.cmlinkutils.tasks.MutableCancellationStatus;
import com.mathworks.toolbox.shared.computils.file.resources.FileException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: a file with conflict markers is split into mine, theirs and base. */
class ConflictMarkerExtractionTest {

    @Test
    void conflictedFileSplitsIntoMineTheirsAndBase(@TempDir File dir) throws Exception {
        File conflicted = new File(dir, "model.m");
        Files.writeString(conflicted.toPath(), String.join("\n",
                "x = 1;",
                "<<<<<<< .mine",
                "y = 2;",
                "||||||| .base",
                "y = 0;",
                "=======",
                "y = 3;",
                ">>>>>>> .theirs",
                "z = 4;", ""));

        UserDefinedConflictExtractionParameters params = new UserDefinedConflictExtractionParameters(conflicted);
        MutableCancellationStatus status = new MutableCancellationStatus();
        new ConflictMarkerExtractor(params, status).extract();
        File base = new File(dir, "model_base.m");
        ConflictMarkerExtractor.extractToFile(conflicted, base,
                new ConflictMarkerExtractor.DefaultBaseInputStreamFactory(), status);

        assertEquals("x = 1;\ny = 2;\nz = 4;\n", Files.readString(params.getMineFile().toPath()));
        assertEquals("x = 1;\ny = 3;\nz = 4;\n", Files.readString(params.getTheirsFile().toPath()));
        assertEquals("x = 1;\ny = 0;\nz = 4;\n", Files.readString(base.toPath()));
    }

    @Test
    void aFileWithoutExtensionAndEmptySidesKeepsItsLines(@TempDir File dir) throws Exception {
        File conflicted = new File(dir, "Makefile");
        Files.writeString(conflicted.toPath(), String.join("\n",
                "x = 1;", "<<<<<<< .mine", "||||||| .base", "=======", "y = 3;", ">>>>>>> .theirs", "z = 4;", ""));

        UserDefinedConflictExtractionParameters params = new UserDefinedConflictExtractionParameters(conflicted);
        MutableCancellationStatus status = new MutableCancellationStatus();
        new ConflictMarkerExtractor(params, status).extract();
        File base = new File(dir, "Makefile_base");
        ConflictMarkerExtractor.extractToFile(conflicted, base,
                new ConflictMarkerExtractor.DefaultBaseInputStreamFactory(), status);

        assertEquals(new File(dir, "Makefile_mine"), params.getMineFile());
        assertEquals("x = 1;\nz = 4;\n", Files.readString(params.getMineFile().toPath()));
        assertEquals("x = 1;\ny = 3;\nz = 4;\n", Files.readString(new File(dir, "Makefile_theirs").toPath()));
        assertEquals("x = 1;\nz = 4;\n", Files.readString(base.toPath()));
    }

    @Test
    void underlinesOfSixEqualsSignsStayInMineAndBase(@TempDir File dir) throws Exception {
        File conflicted = new File(dir, "notes.txt");
        Files.writeString(conflicted.toPath(), String.join("\n",
                "<<<<<<< .mine", "Title", "======", "mine", "||||||| .base", "Title", "======", "base",
                "=======", "theirs", ">>>>>>> .theirs", ""));

        UserDefinedConflictExtractionParameters params = new UserDefinedConflictExtractionParameters(conflicted);
        MutableCancellationStatus status = new MutableCancellationStatus();
        new ConflictMarkerExtractor(params, status).extract();
        File base = new File(dir, "notes_base.txt");
        ConflictMarkerExtractor.extractToFile(conflicted, base,
                new ConflictMarkerExtractor.DefaultBaseInputStreamFactory(), status);

        assertEquals("Title\n======\nmine\n", Files.readString(params.getMineFile().toPath()));
        assertEquals("Title\n======\nbase\n", Files.readString(base.toPath()));
        assertEquals("theirs\n", Files.readString(params.getTheirsFile().toPath()));
    }

    @Test
    void aClosingMarkerWithoutALabelEndsTheTheirsSide(@TempDir File dir) throws Exception {
        File conflicted = new File(dir, "model.m");
        Files.writeString(conflicted.toPath(), String.join("\n",
                "x = 1;", "<<<<<<< .mine", "y = 2;", "=======", "y = 3;", ">>>>>>>", "z = 4;", ""));

        UserDefinedConflictExtractionParameters params = new UserDefinedConflictExtractionParameters(conflicted);
        new ConflictMarkerExtractor(params, new MutableCancellationStatus()).extract();

        assertEquals("x = 1;\ny = 2;\nz = 4;\n", Files.readString(params.getMineFile().toPath()));
        assertEquals("x = 1;\ny = 3;\nz = 4;\n", Files.readString(params.getTheirsFile().toPath()));
    }

    @Test
    void onlyTheTheirsSideIsExtractedWhenNoMineFileIsGiven(@TempDir File dir) throws Exception {
        File conflicted = new File(dir, "model.m");
        Files.writeString(conflicted.toPath(), String.join("\n",
                "x = 1;", "<<<<<<< .mine", "y = 2;", "=======", "y = 3;", ">>>>>>> .theirs", ""));
        UserDefinedConflictExtractionParameters params = new UserDefinedConflictExtractionParameters(conflicted);
        params.setMineFile(null);

        new ConflictMarkerExtractor(params, new MutableCancellationStatus()).extract();

        assertEquals("x = 1;\ny = 3;\n", Files.readString(params.getTheirsFile().toPath()));
        assertFalse(new File(dir, "model_mine.m").exists());
    }

    @Test
    void aMissingConflictedFileIsReportedWithItsPath(@TempDir File dir) {
        File missing = new File(dir, "gone.m");
        FileException e = assertThrows(FileException.class, () -> new ConflictMarkerExtractor(
                new UserDefinedConflictExtractionParameters(missing), new MutableCancellationStatus()).extract());
        assertTrue(e.getMessage().contains(missing.getAbsolutePath()), e.getMessage());
    }
}
