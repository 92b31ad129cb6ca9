package com.mathworks.toolbox.apps.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.apps.plugin.PackageCommand;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Package an app (011), as a script does it: a new apps project with a main file and a resource,
 * refused while its output folder is missing, then packaged through the apps target's build (the
 * engine's packaging function); the saved project opens again with its files and GUID.
 */
class AppsPackagingServiceTest {

    @Test
    void aScriptedAppsProjectIsValidatedPackagedAndSaved(@TempDir Path dir) throws Exception {
        HostLauncher.startEngine();
        File main = Files.writeString(dir.resolve("myapp.m"), "function myapp\ndisp('hi')\n").toFile();
        File data = Files.writeString(dir.resolve("table.csv"), "1,2\n").toFile();

        String app = AppsPackagingService.createAppsProject(dir.toString(), "myapp");
        AppsPackagingService.addMainFile(app, main.getPath());
        AppsPackagingService.addResourceFile(app, data.getPath());
        AppsPackagingService.setAuthorName(app, "Ann");
        AppsPackagingService.setOutputFolder(app, dir.resolve("out").toString());
        assertFalse(AppsPackagingService.validateProject(app).isSuccess());
        assertTrue(AppsPackagingService.validateProject(app).getMessage().contains("does not exist"));

        Files.createDirectories(dir.resolve("out"));
        assertTrue(AppsPackagingService.validateProject(app).isSuccess(),
                AppsPackagingService.validateProject(app).getMessage());
        int before = NativeMatlab.evaluated().size();
        synchronized (PackageCommand.sObservationNotifier) {
            AppsPackagingService.packageProject(app);
            PackageCommand.sObservationNotifier.wait(10000);
        }
        assertTrue(NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size())
                .contains("appcreate.internal.packageapp"), NativeMatlab.evaluated().toString());

        String guid = AppsPackagingService.getGUID(app);
        String projectFile = AppsPackagingService.getProjectFileLocation(app);
        AppsPackagingService.closeProject(app);
        assertTrue(AppsPackagingService.doesContainGUID(projectFile, guid));
        assertTrue(AppsPackagingService.doesProjectContainMainFile(projectFile, main.getPath()));

        String reopened = AppsPackagingService.openAppsProject(projectFile);
        assertEquals("Ann", AppsPackagingService.getAuthorName(reopened));
        assertEquals(Set.of(data.getAbsoluteFile()), AppsPackagingService.getResourceFiles(reopened));
        AppsPackagingService.closeProject(reopened, false);
    }
}
