package com.mathworks.toolbox.shared.computils.searching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.shared.computils.filtering.Filter;
import com.mathworks.toolbox.shared.computils.filtering.filters.FileNameFilter;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainSearchDataCollator;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.chain.RootFacet;
import com.mathworks.toolbox.shared.computils.searching.controller.BasicFacetController;
import com.mathworks.toolbox.shared.computils.searching.provider.AbstractSearchProvider;
import com.mathworks.toolbox.shared.computils.searching.provider.CachingSearchProviderWrapper;
import com.mathworks.toolbox.shared.computils.searching.filteringfacets.AbstractFilteringFacet;
import com.mathworks.toolbox.shared.computils.searching.searchers.BasicFileNameSearcherHandler;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.ModelSearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.TextFileSubstringSearchDataMatch;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Faceted search over files: the root facet searches a file list, a name facet narrows it, and the
 * results reach the collator; a new name, or a disabled facet, searches again.
 */
class FacetChainSearchTest {

    @Test
    void aNameFacetNarrowsTheFilesAndSearchesAgainWhenChanged(@TempDir Path dir) throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : new String[] {"alpha.m", "beta.m", "alphabet.txt"}) {
            files.add(Files.writeString(dir.resolve(name), "").toFile());
        }
        BasicFacetController<String> name = new BasicFacetController<>("alpha");
        FacetChainSearchDataCollator<SearchData> results = new FacetChainSearchDataCollator<>();
        List<Exception> errors = new CopyOnWriteArrayList<>();
        ExecutorService executor = Executors.newCachedThreadPool();
        RootFacet<File, RuntimeException> root = new RootFacet<>(
                () -> files, new BasicProgressController(), results, executor, errors::add, List.of(name));
        AbstractFilteringFacet<File, Void, String, SearchData, RuntimeException> byName =
                new AbstractFilteringFacet<File, Void, String, SearchData, RuntimeException>(name, null) {
                    protected Filter<File, Void, RuntimeException> buildFilter(String pattern) {
                        return new FileNameFilter<>(pattern);
                    }

                    protected Filter<File, Void, RuntimeException> parameterChangedNotification(String pattern) {
                        return new FileNameFilter<>(pattern);
                    }
                };
        root.registerChildFacet(byName);
        byName.registerChildFacet(new AbstractFacet<File, File, SearchData, RuntimeException>() {
            protected Collection<File> process(Collection<File> found, FacetChainCollator<SearchData> collator) {
                List<SearchData> data = new ArrayList<>();
                for (File file : found) {
                    data.add(new BasicFileNameSearcherHandler().create(file, name.getParameter()));
                }
                collator.addAll(data);
                return found;
            }

            public String getDescription() {
                return "";
            }
        });
        try {
            root.refresh();
            assertEquals(Set.of("alpha.m", "alphabet.txt"), await(results, Set.of("alpha.m", "alphabet.txt")));
            name.setParameter("*.m", false);
            assertEquals(Set.of("alpha.m", "beta.m"), await(results, Set.of("alpha.m", "beta.m")));
            name.setEnabled(false);
            Set<String> all = Set.of("alpha.m", "alphabet.txt", "beta.m");
            assertEquals(all, await(results, all));
            assertTrue(errors.isEmpty(), errors.toString());
        } finally {
            root.dispose();
            executor.shutdownNow();
        }
    }

    @Test
    void aCachedProviderWhoseContentsChangeWhileReadIsReadAgain() {
        List<String> contents = new ArrayList<>(List.of("alpha.m"));
        AbstractSearchProvider<String> files = new AbstractSearchProvider<String>() {
            public Collection<String> create() {
                List<String> read = new ArrayList<>(contents);
                if (!contents.contains("beta.m")) {
                    // a file comes in while the list is being read
                    contents.add("beta.m");
                    broadcastUpdated();
                }
                return read;
            }

            public int getSize() {
                return contents.size();
            }

            public void dispose() {
            }
        };
        CachingSearchProviderWrapper<String> cache = new CachingSearchProviderWrapper<>(files);
        assertEquals(List.of("alpha.m"), cache.create());
        assertEquals(List.of("alpha.m", "beta.m"), cache.create());
        assertEquals(2, cache.getSize());
    }

    @Test
    void matchesWithoutALocationAreKeptWhenResultsForOneFileMerge(@TempDir Path dir) throws Exception {
        File model = Files.writeString(dir.resolve("model.dat"), "").toFile();
        ModelSearchData first = new ModelSearchData(model, "gain");
        first.addMatch(new TextFileSubstringSearchDataMatch("x = gain;", "gain", 4, 8), null);
        ModelSearchData second = new ModelSearchData(model, "gain");
        second.addMatch(new TextFileSubstringSearchDataMatch("y = gain2;", "gain", 4, 8), null);
        FacetChainSearchDataCollator<SearchData> results = new FacetChainSearchDataCollator<>();
        results.addAll(List.of(first, second));
        assertEquals(1, results.getResults().size());
        assertEquals(2, results.getResults().iterator().next().getMatchData().size());
    }

    /** The search runs on pool threads: the names found once they equal the expected ones, or after 10 s. */
    private static Set<String> await(FacetChainCollator<SearchData> results, Set<String> expected)
            throws InterruptedException {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < 200 && !names.equals(expected); i++) {
            Thread.sleep(50);
            names = new TreeSet<>();
            for (SearchData data : results.getResults()) {
                names.add(data.getFile().getName());
            }
        }
        return names;
    }
}
