package com.mathworks.toolbox.slproject.project.integrity;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.jobrunner.AbstractJobRunnerListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: the project's checks, run on a loaded project whose file
 * was deleted from disk, fail "all project files exist" and name the file, while the folders check passes.
 */
class ProjectCheckerTest {

    @Test
    void aDeletedProjectFileFailsTheFilesExistCheck(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File kept = Files.writeString(root.toPath().resolve("kept.m"), "x = 1;").toFile();
        File gone = Files.writeString(root.toPath().resolve("gone.m"), "y = 2;").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Checked").create(false);
        created.add(List.of(kept, gone));
        created.dispose();
        assertTrue(gone.delete());

        ProjectControlSet controlSet = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet();
        try {
            ProjectChecker checker = new ProjectChecker(controlSet);
            Map<String, ProjectCheckStatus> statuses = new LinkedHashMap<>();
            List<File> reported = new ArrayList<>();
            checker.addListener(new AbstractJobRunnerListener<Boolean, ProjectCheck, ProjectCheckResult>() {
                @Override
                public void completed(ProjectCheck check, ProjectCheckResult result) {
                    statuses.put(check.getID(), result.getStatus());
                    if (check.getID().equals("Project:Checks:ProjectFilesExist")) {
                        reported.addAll(check.getUnfixableFiles());
                    }
                }
            });
            checker.init(false);
            checker.run();

            assertEquals(ProjectCheckStatus.FAILED, statuses.get("Project:Checks:ProjectFilesExist"), statuses.toString());
            assertEquals(Collections.singletonList(gone), reported);
            assertEquals(ProjectCheckStatus.SUCCESS, statuses.get("Project:Checks:ProjectFoldersExist"), statuses.toString());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }
}
