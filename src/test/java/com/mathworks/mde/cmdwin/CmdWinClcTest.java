package com.mathworks.mde.cmdwin;

import static com.mathworks.mde.cmdwin.CmdWinCommandTest.text;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.type;
import static com.mathworks.mde.cmdwin.CmdWinCommandTest.waitFor;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import java.nio.file.Path;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Clear Command Window (run under Xvfb): clc typed in the started desktop's Command Window (the
 * engine's clc, which Edit > Clear Command Window runs too) leaves only the new prompt.
 */
class CmdWinClcTest {

    @Test
    void clcClearsTheSession(@TempDir Path prefs) throws Exception {
        System.setProperty("prefdir", prefs.toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).equals(">> ") && !CmdWinMLIF.isInitializing());

        type(view, "disp hello\n");
        waitFor(() -> text(doc).equals(">> disp hello\n>> "));

        type(view, "clc\n");
        waitFor(() -> NativeMatlab.evaluated().contains("clc\n"));
        waitFor(() -> text(doc).equals(">> "));
    }
}
