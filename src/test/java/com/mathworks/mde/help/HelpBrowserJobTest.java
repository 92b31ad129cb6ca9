package com.mathworks.mde.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchResult;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchExpressionBuilder;
import com.mathworks.mlwidgets.help.search.lucene.LuceneDocIndexer;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import host.HostLauncher;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help (run under Xvfb): an installation with the sample product of examples/helpdoc; Help > Help
 * opens the help browser on the product's page, and its Contents lists the pages of helptoc.xml;
 * the help indexer's main indexes the product's doc folder, and Search finds a word in that index,
 * lists the page and opens it; without the index, Search finds a word in the product's
 * helpsearch.db and opens the page; the Demos tab, whose scan finds no demos, ends with the
 * Introduction alone and is enabled again after Refresh; the indexer's index finds a word of one
 * page; without a docroot the indexer says so and indexes nothing.
 */
class HelpBrowserJobTest {

    @Test
    void helpMenuShowsTheProductsContentsAndItsFirstPage(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("root");
        copy(Paths.get("target/classes/host-root"), root);
        copy(Paths.get("examples/helpdoc"), root);
        Path demo = root.resolve("toolbox/demo");
        // a page that the shipped helpsearch.db does not know
        Files.write(demo.resolve("help/notes.html"),
            "<html><head><title>Notes</title></head><body><p>Mains hum stays.</p></body></html>".getBytes());
        LuceneDocIndexer.main(new String[] {"docroot=" + demo, "helploc=help"});
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        MLHelpServices.invoke();
        String[] location = new String[1];
        for (int i = 0; i < 100 && (location[0] == null || !location[0].endsWith("demo_product_page.html")); i++) {
            Thread.sleep(100);
            // on the event thread, after the browser that invoke() builds there
            SwingUtilities.invokeAndWait(() -> location[0] = MLHelpServices.getCurrentLocation());
        }
        String page = location[0];
        assertTrue(page.endsWith("toolbox/demo/help/demo_product_page.html"), page);

        HelpBrowser browser = HelpBrowser.createHelpBrowser(false);
        JTree[] contents = new JTree[1];
        SwingUtilities.invokeAndWait(() -> {
            contents[0] = find(browser, JTree.class);
            contents[0].expandRow(0);
        });
        TreeModel model = contents[0].getModel();
        Object product = model.getChild(model.getRoot(), 0);
        assertEquals("Demo Toolbox", product.toString());
        assertEquals(2, model.getChildCount(product));
        assertEquals("smooth", model.getChild(product, 1).toString());

        // Search tab on the product's Lucene index: the one page that holds the word is listed and opened
        JTable[] hits = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            Search search = find(browser, Search.class);
            ((JTabbedPane) search.getParent()).setSelectedComponent(search);
            search.doSearch("hum");
        });
        for (int i = 0; i < 100 && !location[0].endsWith("notes.html"); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> location[0] = MLHelpServices.getCurrentLocation());
        }
        SwingUtilities.invokeAndWait(() -> hits[0] = find(find(browser, Search.class), JTable.class));
        assertTrue(location[0].endsWith("toolbox/demo/help/notes.html"), location[0]);
        assertEquals(1, hits[0].getRowCount());
        assertEquals("Notes", hits[0].getValueAt(0, 0));
        assertEquals("Demo Toolbox", hits[0].getValueAt(0, 2));
        // the engine's reading of a search: words together, NOT, a phrase, a word's start, OR
        assertEquals(List.of("Getting Started"), titles("smooth noise"));
        assertEquals(List.of("smooth"), titles("smooth NOT noise"));
        assertEquals(List.of("Getting Started"), titles("\"remove the noise\""));
        assertEquals(List.of(), titles("\"noise remove\""));
        assertEquals(List.of("smooth"), titles("flat*"));
        assertEquals(List.of("Notes", "smooth"), titles("hum OR window"));

        // Search tab without that index: the product's helpsearch.db lists the page that holds the word; a click opens it
        try (Stream<Path> index = Files.walk(demo.resolve("help/helpsearch"))) {
            index.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
        JTable[] results = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            Search search = find(browser, Search.class);
            ((JTabbedPane) search.getParent()).setSelectedComponent(search);
            search.doSearch("window");
            results[0] = find(search, JTable.class);
        });
        assertEquals(1, results[0].getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            results[0].setRowSelectionInterval(0, 0);
            results[0].dispatchEvent(new MouseEvent(results[0], MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        });
        for (int i = 0; i < 100 && !location[0].endsWith("ref_smooth.html"); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> location[0] = MLHelpServices.getCurrentLocation());
        }
        assertTrue(location[0].endsWith("toolbox/demo/help/ref_smooth.html"), location[0]);

        // Demos tab: the scan ends, also after Refresh, which leaves the tab enabled
        Demos[] demos = new Demos[1];
        SwingUtilities.invokeAndWait(() -> {
            demos[0] = find(browser, Demos.class);
            ((JTabbedPane) demos[0].getParent()).setSelectedComponent(demos[0]);
        });
        assertEquals(List.of("Introduction"), demoRows(demos[0]));
        SwingUtilities.invokeAndWait(demos[0]::refresh);
        assertEquals(List.of("Introduction"), demoRows(demos[0]));
        assertTrue(demos[0].isEnabled());
    }

    /** The rows of the Demos tree, once only the Introduction is left (or after ten seconds). */
    private static List<String> demoRows(Demos demos) throws Exception {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100 && !rows.equals(List.of("Introduction")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                rows.clear();
                JTree tree = find(demos, JTree.class);
                for (int row = 0; row < tree.getRowCount(); row++) {
                    rows.add(tree.getPathForRow(row).getLastPathComponent().toString());
                }
            });
        }
        return rows;
    }

    @Test
    void indexerMainIndexesTheDocFolderAndTheIndexFindsAWord(@TempDir Path index) throws Exception {
        LuceneDocIndexer.main(new String[] {
            "docroot=" + new File("examples/helpdoc/toolbox/demo").getAbsolutePath(),
            "helploc=help", "indexroot=" + index });
        IndexSearcher searcher = new IndexSearcher(index.resolve("help/helpsearch").toString());
        Hits hits = searcher.search(new TermQuery(new Term("body", "flatter")));
        assertEquals(1, hits.length());
        assertEquals("ref_smooth.html", hits.doc(0).get("filename"));
        assertEquals("smooth", hits.doc(0).get("title"));
        searcher.close();
    }

    @Test
    void indexerMainWritesTheIndexUnderTheGivenIndexDirName(@TempDir Path dir) throws Exception {
        Path help = Files.createDirectories(dir.resolve("doc/help"));
        Files.write(help.resolve("tide.html"), "<html><head><title>Tide</title></head><body><p>Tide.</p></body></html>".getBytes());
        LuceneDocIndexer.main(new String[] {"docroot=" + dir.resolve("doc"), "helploc=help", "indexdir=myindex"});
        IndexSearcher searcher = new IndexSearcher(help.resolve("myindex").toString());
        assertEquals(1, searcher.search(new TermQuery(new Term("body", "tide"))).length());
        searcher.close();
    }

    @Test
    void indexerMainLeavesOutAPageWhoseMixedCaseNameTheExclusionsFileLists(@TempDir Path dir) throws Exception {
        Path help = Files.createDirectories(dir.resolve("doc/help"));
        Files.write(help.resolve("Keep.html"), "<html><head><title>Keep</title></head><body><p>Tide.</p></body></html>".getBytes());
        Files.write(help.resolve("Skip.html"), "<html><head><title>Skip</title></head><body><p>Tide.</p></body></html>".getBytes());
        Files.write(help.resolve("help_search_exclusions.txt"), "Skip.html\n".getBytes());
        LuceneDocIndexer.main(new String[] {"docroot=" + dir.resolve("doc"), "helploc=help"});
        IndexSearcher searcher = new IndexSearcher(help.resolve("helpsearch").toString());
        Hits hits = searcher.search(new TermQuery(new Term("body", "tide")));
        assertEquals(1, hits.length());
        assertEquals("Keep.html", hits.doc(0).get("filename"));
        searcher.close();
    }

    @Test
    void indexerMainIndexesTheTextOfATableBeforeATableNestedInIt(@TempDir Path dir) throws Exception {
        Path help = Files.createDirectories(dir.resolve("doc/help"));
        Files.write(help.resolve("tables.html"), ("<html><head><title>Tables</title></head><body><table><tr><td>Tide"
            + "<table><tr><td>Ebb</td></tr></table></td></tr></table></body></html>").getBytes());
        LuceneDocIndexer.main(new String[] {"docroot=" + dir.resolve("doc"), "helploc=help"});
        IndexSearcher searcher = new IndexSearcher(help.resolve("helpsearch").toString());
        assertEquals(1, searcher.search(new TermQuery(new Term("body", "tide"))).length());
        searcher.close();
    }

    @Test
    void indexerMainWithoutADocrootSaysSoAndIndexesNothing() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream console = System.out;
        System.setOut(new java.io.PrintStream(out, true));
        try {
            // without the stop it walks the whole file system from /
            assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> LuceneDocIndexer.main(new String[0]));
        } finally {
            System.setOut(console);
        }
        assertEquals("You must specify the docroot.", out.toString().trim());
    }

    private static List<String> titles(String search) throws Exception {
        SearchCriteria criteria = new SearchCriteria();
        SearchExpressionBuilder.buildExpression(search, criteria);
        List<String> titles = new ArrayList<>();
        for (Object result : DocSearchEngine.getInstance().search(criteria)) {
            titles.add(((DocSearchResult) result).getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }

    private static <T> T find(Container parent, Class<T> type) {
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
