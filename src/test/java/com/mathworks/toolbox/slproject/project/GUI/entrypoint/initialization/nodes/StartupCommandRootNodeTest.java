package com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.nodes;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The startup list of the Startup Shutdown view (and of the set-up's step 2) names each startup
 * file by its path in the project (issue 85).
 */
class StartupCommandRootNodeTest {

    @Test
    void startupFilesAreListedByTheirPathInTheProject(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("marsh")).toFile().getCanonicalFile();
        File open = Files.writeString(root.toPath().resolve("open_marsh.m"), "disp('marsh')\n").toFile();
        File tide = Files.writeString(Files.createDirectory(root.toPath().resolve("tides")).resolve("set_tide.m"), "function set_tide\nend\n").toFile();
        ProjectManager project = new ProjectCreator().setProjectDirectory(root).setProjectName("Marsh").create(false);
        project.add(List.of(open, tide));
        EntryPointUtils.setInitializationType(open, EntryPointType.STARTUP, null, project.getEntryPointManager());
        EntryPointUtils.setInitializationType(tide, EntryPointType.STARTUP, null, project.getEntryPointManager());

        EntryPointCommandSpecification specification = new EntryPointCommandSpecification(project.getEntryPointManager());
        specification.reset();
        StartupCommandRootNode startup = new StartupCommandRootNode(specification, project.getProjectRoot());
        startup.updateList();
        List<String> labels = startup.getChildren().stream().map(HierarchicalNode::getName).sorted().toList();
        project.dispose();

        assertEquals(List.of("open_marsh.m", "tides/set_tide.m"), labels);
    }
}
