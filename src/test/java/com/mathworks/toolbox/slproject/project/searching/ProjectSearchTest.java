package com.mathworks.toolbox.slproject.project.searching;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: the project's file search finds a file by a part of its
 * name and a file by a word in its text, and no file for a term that is in neither.
 */
class ProjectSearchTest {

    @Test
    void aTermFindsTheFilesWhoseNameOrTextHoldsIt(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File byText = Files.writeString(root.toPath().resolve("alpha.m"), "x = 1;\ny = needle(x);\n").toFile();
        File byName = Files.writeString(root.toPath().resolve("needle_tool.m"), "z = 3;\n").toFile();
        File neither = Files.writeString(root.toPath().resolve("gamma.m"), "w = 4;\n").toFile();
        ProjectManager manager = new ProjectCreator().setProjectDirectory(root).setProjectName("Search").create(false);
        manager.add(List.of(byText, byName, neither));

        List<Exception> errors = new CopyOnWriteArrayList<>();
        Search<File> search = BasicFileSearchBuilder.create(manager, errors::add).build();
        try {
            assertEquals(Set.of(byText, byName), found(search, "needle"));
            assertEquals(Set.of(), found(search, "nowhere"));
            assertTrue(errors.isEmpty(), errors.toString());
        } finally {
            search.dispose();
            manager.dispose();
        }
    }

    private static Set<File> found(Search<File> search, String term) throws InterruptedException {
        search.getStringController().setParameter(term, false);
        Set<File> files = new TreeSet<>();
        // The searchers run on their own threads: wait until the results settle.
        for (int i = 0, stable = 0; i < 100 && stable < 5; i++) {
            Thread.sleep(100);
            Set<File> now = new TreeSet<>();
            for (SearchData<File> data : search.getFacetChainCollator().getResults()) {
                now.add(data.getResult());
            }
            stable = now.equals(files) ? stable + 1 : 0;
            files = now;
        }
        return files;
    }
}
