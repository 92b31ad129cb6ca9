package com.mathworks.toolbox.apps.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.project.api.CommandStatus;
import com.mathworks.project.impl.model.Configuration;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Apps packager (011): a project without a main file fails with the packager's message before any
 * engine call (packaging itself: AppsPackagingServiceTest).
 */
class PackageCommandTest {

    @Test
    void aProjectWithoutMainFileFailsWithThePackagersMessage(@TempDir Path dir) {
        CommandStatus noMain = new CommandStatus();
        new PackageCommand(dir.toFile(), new Configuration(), null).execute(noMain);
        assertTrue(noMain.isFinished());
        assertTrue(noMain.getErrorLines().get(0).startsWith("No main file"), noMain.getErrorLines().toString());
    }
}
