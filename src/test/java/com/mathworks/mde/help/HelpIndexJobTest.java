package com.mathworks.mde.help;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTreeTable;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help > Help, Index (run under Xvfb), on the sample doc of examples/helpdoc with a second entry of
 * w: typing "win" lists the entries of w and selects "window length", then typing "get" over it
 * lists those of g, "getting started" among them.
 */
class HelpIndexJobTest {

    @Test
    void typingAnotherFirstLetterListsItsEntries(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("root");
        copy(Paths.get("target/classes/host-root"), root);
        copy(Paths.get("examples/helpdoc"), root);
        // a second entry of w, so that "window length" is not the first row
        Files.writeString(root.resolve("toolbox/demo/help/helpindex.xml"), "<index version=\"1.0\">"
            + "<indexitem target=\"getting_started.html\">getting started</indexitem>"
            + "<indexitem target=\"ref_smooth.html\">weights</indexitem>"
            + "<indexitem target=\"ref_smooth.html#window\">window length</indexitem></index>");
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);
        MLHelpServices.invoke();
        HelpBrowser browser = HelpBrowser.createHelpBrowser(false);
        Index[] index = new Index[1];
        for (int i = 0; i < 100 && index[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> index[0] = find(browser, Index.class));
        }
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) index[0].getParent()).setSelectedComponent(index[0]));
        // the tab builds its field and list when it is first shown
        MJTextField[] field = new MJTextField[1];
        for (int i = 0; i < 100 && field[0] == null; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> field[0] = find(index[0], MJTextField.class));
        }

        type(index[0], "win");
        awaitEntry(index[0], "window length");
        type(index[0], "get");
        assertTrue(awaitEntry(index[0], "getting started").contains("getting started"));
    }

    /** Types the text over the Index's field, a key at a time (the first letter loads its entries). */
    static void type(Index index, String text) throws Exception {
        for (int i = 1; i <= text.length(); i++) {
            String typed = text.substring(0, i);
            SwingUtilities.invokeAndWait(() -> {
                MJTextField field = find(index, MJTextField.class);
                field.setText(typed);
                char last = typed.charAt(typed.length() - 1);
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                    KeyEvent.getExtendedKeyCodeForChar(last), last));
            });
        }
    }

    /** The entries the Index lists, once the entry is among them (or after ten seconds). */
    static List<String> awaitEntry(Index index, String entry) throws Exception {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < 100 && !entries.contains(entry); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                entries.clear();
                JTree tree = find(index, MJTreeTable.class).getTree();
                for (int row = 0; row < tree.getRowCount(); row++) {
                    entries.add(tree.getPathForRow(row).getLastPathComponent().toString());
                }
            });
        }
        return entries;
    }

    static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else if (!Files.exists(target)) {
                    Files.copy(p, target);
                }
            }
        }
    }

    static <T> T find(Container parent, Class<T> type) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
