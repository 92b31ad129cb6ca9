package com.mathworks.mde.help;

import static com.mathworks.mde.help.HelpIndexJobTest.awaitEntry;
import static com.mathworks.mde.help.HelpIndexJobTest.copy;
import static com.mathworks.mde.help.HelpIndexJobTest.find;
import static com.mathworks.mde.help.HelpIndexJobTest.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTreeTable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help > Help, Index (run under Xvfb), with a second product before the sample doc's Demo Toolbox
 * whose help folder has the same name: Enter on Demo Toolbox's "getting started" opens Demo
 * Toolbox's page. Then typing "s" lists the entries of s of both products in order, Demo
 * Toolbox's "sort" after its heading "smoothing" and its sub-entries, before Birds' "sparrow".
 */
class HelpIndexProductsTest {

    @Test
    void anEntryOpensItsOwnProductsPage(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("root");
        copy(Paths.get("target/classes/host-root"), root);
        copy(Paths.get("examples/helpdoc"), root);
        Files.createDirectories(root.resolve("toolbox/birds/help"));
        Files.writeString(root.resolve("toolbox/birds/info.xml"), "<productinfo><name>Birds</name>"
            + "<type>toolbox</type><help_location>help</help_location></productinfo>");
        Files.writeString(root.resolve("toolbox/birds/help/helpindex.xml"), "<index version=\"1.0\">"
            + "<indexitem target=\"sparrow.html\">sparrow</indexitem>"
            + "<indexitem target=\"swallow.html\">swallow</indexitem></index>");
        Files.writeString(root.resolve("toolbox/demo/help/helpindex.xml"), "<index version=\"1.0\">"
            + "<indexitem target=\"getting_started.html\">getting started</indexitem>"
            + "<indexitem>smoothing<indexitem target=\"ref_smooth.html\">kernel</indexitem>"
            + "<indexitem target=\"ref_smooth.html#span\">span</indexitem>"
            + "<indexitem target=\"ref_smooth.html#window\">window length</indexitem></indexitem>"
            + "<indexitem target=\"ref_smooth.html#sort\">sort</indexitem></index>");
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        MLHelpServices.invoke();
        HelpBrowser browser = HelpBrowser.createHelpBrowser(false);
        Index[] index = new Index[1];
        MJTextField[] field = new MJTextField[1];
        for (int i = 0; i < 100 && field[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                index[0] = find(browser, Index.class);
                if (index[0] != null) {
                    // the tab builds its field and list when it is first shown
                    ((JTabbedPane) index[0].getParent()).setSelectedComponent(index[0]);
                    field[0] = find(index[0], MJTextField.class);
                }
            });
        }

        // the first letter loads its section; the rest is typed once the section shows, as a user sees it
        type(index[0], "g");
        awaitEntry(index[0], "getting started");
        type(index[0], "get");
        // Enter once the Index has selected the entry the typed text matches
        String[] selected = new String[1];
        for (int i = 0; i < 100 && !"getting started".equals(selected[0]); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                TreePath path = find(index[0], MJTreeTable.class).getTree().getSelectionPath();
                selected[0] = path == null ? null : path.getLastPathComponent().toString();
            });
        }
        assertEquals("getting started", selected[0]);
        SwingUtilities.invokeAndWait(field[0]::postActionEvent);
        String[] location = new String[1];
        for (int i = 0; i < 100 && (location[0] == null || !location[0].endsWith("getting_started.html")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> location[0] = HelpBrowser.getCurrentLocation());
        }
        assertTrue(String.valueOf(location[0]).endsWith("/toolbox/demo/help/getting_started.html"), location[0]);

        // the sub-entries show once the section has loaded
        type(index[0], "s");
        assertEquals(List.of("smoothing", "kernel", "span", "window length", "sort", "sparrow", "swallow"),
            awaitEntry(index[0], "window length"));
    }
}
