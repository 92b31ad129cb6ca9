package com.mathworks.toolbox.slprojectdependency;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The dependency viewer's queries from engine code reach the
 * project open in the store, here for a file's label.
 */
class QueriesTest {

    @Test
    void aFilesLabelIsReadFromTheOpenProject(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("dep")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
        File other = Files.writeString(root.toPath().resolve("other.txt"), "x").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Dep").create(false);
        created.add(Collections.singleton(notes));
        created.dispose();

        boolean ui = SingletonProjectStore.enableUIResponse(false);
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            ProjectManager project = Utils.getProjectManagementSet().getProjectManager();
            Category type = project.getCategoryManager().getAllCategories().iterator().next();
            Label design = null;
            for (Label label : type.getLabels()) {
                if ("Design".equals(label.getName())) {
                    design = label;
                }
            }
            project.addLabels(Collections.singleton(notes), Collections.singleton(design));

            assertEquals("Design", Queries.getLabel(notes.getPath(), type.getName()));
            assertNull(Queries.getLabel(other.getPath(), type.getName()), "a file outside the project has no label");
            Map<String, Set<String>> used = Queries.getLabelsUsedByFiles(new HashSet<>(Collections.singleton(notes.getPath())));
            assertEquals(Collections.singleton("Design"), used.get(type.getName()));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
            SingletonProjectStore.enableUIResponse(ui);
        }
    }
}
