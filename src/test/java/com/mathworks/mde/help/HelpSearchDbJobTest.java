package com.mathworks.mde.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchExpressionBuilder;
import com.mathworks.mlwidgets.help.search.SearchResult;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mlwidgets.help.search.UnavailableProduct;
import com.mathworks.mwswing.MJTable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help > Search on an installation whose product has only its helpsearch.db (run under Xvfb): once the
 * doc search engine has read the products' indexes, Search lists the page that holds the word; a new
 * search waits for a header sort still running on the results.
 */
class HelpSearchDbJobTest {

    @Test
    void searchTabFindsAWordInHelpsearchDbAfterTheEngineReadTheIndexes(@TempDir Path dir) throws Exception {
        Path root = dir.resolve("root");
        copy(Paths.get("target/classes/host-root"), root);
        copy(Paths.get("examples/helpdoc"), root);
        System.setProperty("host.root", root.toString());
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        MLHelpServices.invoke();
        String[] location = new String[1];
        for (int i = 0; i < 100 && (location[0] == null || !location[0].endsWith("demo_product_page.html")); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> location[0] = MLHelpServices.getCurrentLocation());
        }
        // the engine's search waits until its reading of the indexes, which the help navigator started, is done
        SearchCriteria criteria = new SearchCriteria();
        SearchExpressionBuilder.buildExpression("window", criteria);
        DocSearchEngine.getInstance().search(criteria);

        HelpBrowser browser = HelpBrowser.createHelpBrowser(false);
        JTable[] results = new JTable[1];
        SwingUtilities.invokeAndWait(() -> {
            Search search = find(browser, Search.class);
            ((JTabbedPane) search.getParent()).setSelectedComponent(search);
            search.doSearch("window");
            results[0] = find(search, JTable.class);
        });
        assertTrue(results[0] != null);
        assertEquals(1, results[0].getRowCount());
    }

    @Test
    void newSearchWaitsForARunningHeaderSortBeforeDroppingTheRows() throws Exception {
        CountDownLatch sorting = new CountDownLatch(1);
        AtomicBoolean clearing = new AtomicBoolean();
        AtomicBoolean dropped = new AtomicBoolean();
        AtomicReference<Thread> edt = new AtomicReference<>();
        SingleSourceResultsPanel.ColumnValueMap map = new SingleSourceResultsPanel.ColumnValueMap() {
            public Object getColumnValue(SearchResult result, int col) {
                if (Thread.currentThread() != edt.get()) {
                    // the sort thread holds here until the rows are dropped or the new search waits for it
                    sorting.countDown();
                    while (!dropped.get() && !(clearing.get() && edt.get().getState() == Thread.State.WAITING)) {
                        Thread.onSpinWait();
                    }
                }
                return result.toString();
            }

            public String[] getAllColumnNames() {
                return new String[] {"Title"};
            }
        };
        SingleSourceResultsPanel[] panel = new SingleSourceResultsPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            edt.set(Thread.currentThread());
            panel[0] = new SingleSourceResultsPanel(null, map, "Results", "Search") {
                protected void setDefaultColumnWidths(MJTable table) {}

                protected void sendSelectedResultToBrowser() {}
            };
            panel[0].displayResults(results("b", "a", "c"));
            panel[0].getTable().getSearchResultsModel().addTableModelListener(e -> dropped.set(true));
            Component header = panel[0].getTable().getTableHeader();
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        sorting.await();
        int[] cursor = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            clearing.set(true);
            panel[0].clear();
            cursor[0] = panel[0].getCursor().getType();
        });
        assertEquals(Cursor.DEFAULT_CURSOR, cursor[0]);
    }

    private static SearchResults<SearchResult> results(String... titles) {
        List<SearchResult> list = new ArrayList<>();
        for (String title : titles) {
            list.add(new SearchResult() {
                public String toString() {
                    return title;
                }
            });
        }
        return new SearchResults<SearchResult>() {
            public SearchResult getResult(int i) {
                return list.get(i);
            }

            public int getNumResults() {
                return list.size();
            }

            public Iterator<SearchResult> iterator() {
                return list.iterator();
            }

            public void addUnavailableProduct(UnavailableProduct product) {}

            public Collection<UnavailableProduct> getUnavailableProducts() {
                return new ArrayList<>();
            }
        };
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
