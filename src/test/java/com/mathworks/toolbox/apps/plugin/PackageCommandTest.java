package com.mathworks.toolbox.apps.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.api.WritableConfiguration;
import com.mathworks.project.impl.model.FileSetInstance;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Apps packager (011): packaging a project with a main file and a resource folder calls the engine's
 * packaging function, keeps a GUID in the project and reports the installer; a project without a
 * main file fails with the packager's message.
 */
class PackageCommandTest {

    @Test
    void packagingHandsTheEngineTheAppsFilesAndReportsTheInstaller(@TempDir Path dir) throws Exception {
        HostLauncher.startEngine();
        File main = Files.writeString(dir.resolve("myapp.m"), "function myapp\ndisp('hi')\n").toFile();
        Path data = Files.createDirectories(dir.resolve("data"));
        Files.writeString(data.resolve("table.csv"), "1,2\n");
        Project project = new Project();
        project.getFileSet("fileset.main").add(main);
        project.getFileSet("fileset.resources").add(data.toFile());
        project.setParamAsString("param.output", dir.toString());
        project.setParamAsString("param.appname", "MyApp");

        CommandStatus status = new CommandStatus();
        synchronized (PackageCommand.sObservationNotifier) {
            new PackageCommand(dir.toFile(), project, null).execute(status);
            PackageCommand.sObservationNotifier.wait(10000);
        }

        assertTrue(status.isFinished());
        assertEquals(List.of(), status.getErrorLines());
        String installer = dir.resolve("MyApp.mlappinstall").toString();
        assertTrue(status.getOutputLines().get(0).contains(installer), status.getOutputLines().toString());
        String call = NativeMatlab.evaluated().toString();
        assertTrue(call.contains("appcreate.internal.packageapp"), call);
        assertTrue(!project.getParamAsString("param.guid").isEmpty());

        CommandStatus noMain = new CommandStatus();
        new PackageCommand(dir.toFile(), new Project(), null).execute(noMain);
        assertTrue(noMain.isFinished());
        assertTrue(noMain.getErrorLines().get(0).startsWith("No main file"), noMain.getErrorLines().toString());
    }

    /** The host's project framework holding one apps project, as the packager reads it. */
    private static final class Project implements WritableConfiguration {
        private final Map<Object, FileSetInstance> fFileSets = new HashMap<>();
        private final Map<Object, Object> fParams = new HashMap<>();

        public void addPropertyChangeListener(Object listener) {
        }

        public FileSetInstance getFileSet(Object key) {
            return fFileSets.computeIfAbsent(key, k -> new FileSetInstance());
        }

        public boolean getParamAsBoolean(Object key) {
            return Boolean.TRUE.equals(fParams.get(key));
        }

        @SuppressWarnings("unchecked")
        public <R> R getParamAsFile(Object key) {
            return (R) fParams.get(key);
        }

        public List<File> getParamAsFileList(Object key) {
            return new ArrayList<>();
        }

        public int getParamAsInt(Object key) {
            return 0;
        }

        public String getParamAsString(Object key) {
            Object value = fParams.get(key);
            return value == null ? "" : value.toString();
        }

        public List<String> getParamAsStringList(Object key) {
            return new ArrayList<>();
        }

        public String getResourceString(Object key) {
            return key.toString();
        }

        public void setParamAsBoolean(Object key, Object value) {
            fParams.put(key, value);
        }

        public void setParamAsFile(Object key, Object value) {
            fParams.put(key, value);
        }

        public void setParamAsInt(Object key, Object value) {
            fParams.put(key, value);
        }

        public void setParamAsString(Object key, Object value) {
            fParams.put(key, value);
        }
    }
}
