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
 * web and a bare edit typed into the Command Window (run under Xvfb): each opens its tool and the
 * prompt comes back, so the next command runs too.
 */
class CmdWinToolCommandTest {

    @Test
    void webAndEditGiveThePromptBack(@TempDir Path dir) throws Exception {
        Path page = Files.writeString(dir.resolve("page.html"), "<html><body>page</body></html>");
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        XCmdWndView view = XCmdWndView.getInstance();
        CmdWinDocument doc = CmdWinDocument.getInstance();
        waitFor(() -> text(doc).equals(">> ") && !CmdWinMLIF.isInitializing());

        String web = "web('" + page + "')";
        type(view, web + "\n");
        waitFor(() -> text(doc).equals(">> " + web + "\n>> "));
        type(view, "edit\n");
        waitFor(() -> text(doc).equals(">> " + web + "\n>> edit\n>> "));
    }
}
