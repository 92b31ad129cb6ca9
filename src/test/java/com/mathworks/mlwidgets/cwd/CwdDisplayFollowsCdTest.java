package com.mathworks.mlwidgets.cwd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Current folder: a cd at the engine makes the folder current in the desktop's folder
 * box and in the file utilities' current folder.
 */
class CwdDisplayFollowsCdTest {

    @Test
    void cdAtTheEngineShowsInTheFolderBoxAndTheFileUtilities(@TempDir Path dir) throws Exception {
        File harbour = Files.createDirectory(dir.resolve("harbour")).toFile();
        HostLauncher.startEngine();
        CwdDisplay[] box = new CwdDisplay[1];
        SwingUtilities.invokeAndWait(() -> box[0] = new CwdDisplay());
        CountDownLatch boxShown = new CountDownLatch(1);
        // added after the box's own listener, so it hears the change once the box has shown it
        MatlabPath.addActionListener(e -> {
            if (harbour.getPath().equals(MatlabPath.getCWD())) {
                boxShown.countDown();
            }
        });
        CountDownLatch fileUtilities = new CountDownLatch(1);
        com.mathworks.fileutils.MatlabPath.addActionListener(e -> {
            if (harbour.equals(com.mathworks.fileutils.MatlabPath.getCurrentDirectory())) {
                fileUtilities.countDown();
            }
        });

        new Matlab().evalConsoleOutput("cd " + harbour.getPath());

        assertTrue(boxShown.await(20, TimeUnit.SECONDS), "the bridge hears of the new folder");
        Object[] shown = new Object[1];
        SwingUtilities.invokeAndWait(() -> shown[0] = box[0].getSelectedItem());
        assertEquals(harbour.getPath(), shown[0]);
        assertTrue(fileUtilities.await(20, TimeUnit.SECONDS), "the file utilities hear of the new folder");
    }
}
