package com.mathworks.mde.cmdwin;

import static com.mathworks.mde.cmdwin.CmdWinCommandTest.text;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.type;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.waitFor;

import com.mathworks.mde.desk.MLDesktop;
import java.nio.file.Files;
import java.nio.file.Path;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A cd typed into the Command Window (run under Xvfb): cd with a folder changes to it quietly, a
 * bare cd prints the current folder.
 */
class CmdWinCdCommandTest {

    @Test
    void bareCdPrintsTheCurrentFolder(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        String harbour = Files.createDirectory(dir.resolve("harbour")).toFile().getPath();
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).equals(">> ") && !CmdWinMLIF.isInitializing());

        type(view, "cd " + harbour + "\n");
        waitFor(() -> text(doc).equals(">> cd " + harbour + "\n>> "));
        type(view, "cd\n");
        waitFor(() -> text(doc).equals(">> cd " + harbour + "\n>> cd\n" + harbour + "\n>> "));
    }
}
