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
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.compiler.desktop.ApplicationCompilerClient;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilderFactory;
import com.mathworks.toolbox.compiler.desktop.toolstrip.StandaloneClientBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deployment project of the compiler's standalone target (020) on a host root made as the README makes it, from the
 * installation stand-in: a new project in the application compiler's client, its main file and settings, saved; its
 * build copies the installation's default splash screen and runs the compiler with the project's arguments and files.
 */
class CompilerProjectBuildTest {

    @Test
    void standaloneProjectIsSavedAndBuiltByTheCompiler(@TempDir Path dir) throws Exception {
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
        File output = dir.resolve("for_testing").toFile();

        Target standalone = PluginManager.getTarget("target.ezdeploy.standalone");
        File projectFile = dir.resolve("magicsquare.prj").toFile();
        Project project = ProjectManager.create(projectFile, standalone);
        DeploytoolToolstripClient client = (DeploytoolToolstripClient) ApplicationCompilerClient.getInstance();
        client.loadingFinished(project);
        Configuration config = project.getConfiguration();
        config.getFileSet("fileset.main").add(main);
        config.setParamAsString("param.appname", "magicsquare");
        config.setParamAsString("param.target.type", "subtarget.standalone");
        config.setParamAsFile("param.intermediate", output);
        assertTrue(client.saveOperation());

        Configuration saved = ProjectManager.load(projectFile, null, null).getConfiguration();
        assertEquals("magicsquare", saved.getParamAsString("param.appname"));
        assertTrue(saved.getFileSet("fileset.main").getFiles().contains(main));
        // The file keeps the settings set, not the defaults of those left unset (the installers folder).
        assertTrue(!Files.readString(projectFile.toPath()).contains("param.output"));

        List<String> lines = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        DeploymentProcess build = ProjectApi.getInstance().createBuildProcess(config, projectFile);
        build.addMonitor(new DeploymentProcessMonitor() {
            public void commandStarted(String command) { }
            public void commandOutput(String line) { lines.add(line); }
            public void commandError(String line) { lines.add("error: " + line); }
            public void subProcessStarted(SubProcessType type) { }
            public void finished() { lines.add("finished"); done.countDown(); }
            public void failed() { lines.add("failed"); done.countDown(); }
            public void canceled() { lines.add("canceled"); done.countDown(); }
        });
        build.start();
        assertTrue(done.await(30, TimeUnit.SECONDS));

        String arguments = lines.stream().filter(l -> l.startsWith("Argument: ")).map(l -> l.substring(10))
                .reduce((a, b) -> a + " " + b).orElse("");
        assertTrue(arguments.startsWith("mcc -o magicsquare -W main:magicsquare -T link:exe -d " + output), lines.toString());
        assertTrue(arguments.endsWith(" " + main.getAbsolutePath()), arguments);
        assertTrue(lines.contains("finished"), lines.toString());
        assertTrue(new File(output, "splash.png").isFile());
    }

    @Test
    void deploytoolListsTheCompilerToolsThatTheRegisteredFactoryDefines() throws Exception {
        List<String> tools = DeploytoolClientBuilderFactory.getRegisteredTargets().stream().map(Target::getName)
                .collect(Collectors.toList());
        assertEquals(List.of("Application Compiler", "Hadoop Compiler", "Library Compiler"), tools);
        assertTrue(DeploytoolClientBuilderFactory.isRegisteredSubtarget("target.ezdeploy.library", "subtarget.ex.addin"));
        assertTrue(!DeploytoolClientBuilderFactory.isRegisteredSubtarget("target.ezdeploy.standalone", "subtarget.hadoop"));
        assertTrue(DeploytoolClientBuilderFactory.getClientBuilder(PluginManager.getTarget("target.ezdeploy.standalone"))
                instanceof StandaloneClientBuilder);
    }
}
