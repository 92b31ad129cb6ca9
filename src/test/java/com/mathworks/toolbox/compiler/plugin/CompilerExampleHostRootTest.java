package com.mathworks.toolbox.compiler.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.ProjectApi;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.compiler.desktop.ApplicationCompilerClient;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The compiler example (020, under Xvfb) on a host root made as the README makes it, from the installation
 * stand-in: the client shows the project and the build copies the installation's default splash screen, and
 * nothing is written to the error stream.
 */
class CompilerExampleHostRootTest {

    @Test
    void exampleShowsAndBuildsItsProjectWithoutAnError(@TempDir Path dir) throws Exception {
        Path host = dir.resolve("host");
        Path root = Paths.get("target/classes/host-root");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Files.copy(from, host.resolve(root.relativize(from).toString()));
            }
        }
        Files.copy(Paths.get("stubs/bin/mcc"), host.resolve("bin/mcc")).toFile().setExecutable(true);
        System.setProperty("host.root", host.toString());
        File main = Files.writeString(dir.resolve("magicsquare.m"), "function magicsquare(n)\ndisp(magic(n))\n").toFile();
        File projectFile = dir.resolve("magicsquare.prj").toFile();
        Project project = ProjectManager.create(projectFile, PluginManager.getTarget("target.ezdeploy.standalone"));
        Configuration config = project.getConfiguration();
        config.getFileSet("fileset.main").add(main);
        config.setParamAsString("param.appname", "magicsquare");
        config.setParamAsString("param.target.type", "subtarget.standalone");
        config.setParamAsFile("param.intermediate", dir.resolve("for_testing").toFile());

        List<String> lines = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            ((DeploytoolToolstripClient) ApplicationCompilerClient.getInstance()).loadingFinished(project);
            EventQueue.invokeAndWait(() -> { });
            DeploymentProcess build = ProjectApi.getInstance().createBuildProcess(config, projectFile);
            build.addMonitor(new DeploymentProcessMonitor() {
                public void commandStarted(String command) { }
                public void commandOutput(String line) { }
                public void commandError(String line) { lines.add(line); }
                public void subProcessStarted(SubProcessType type) { }
                public void finished() { done.countDown(); }
                public void failed() { done.countDown(); }
                public void canceled() { done.countDown(); }
            });
            build.start();
            assertTrue(done.await(30, TimeUnit.SECONDS));
        } finally {
            System.setErr(stderr);
        }
        assertEquals("", err.toString());
        assertEquals(List.of(), lines);
        assertTrue(dir.resolve("for_testing/splash.png").toFile().isFile());
    }
}
