package com.mathworks.toolbox.coder.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.toolbox.coder.model.BuildError;

import org.junit.jupiter.api.Test;

/** A build run through the engine stand-in, which hands back the build function's arguments as its outputs. */
class AbstractMexBuildManagerTest {

    /** A build whose success flag is false tells the build notifier only of failure. */
    @Test
    void failedBuildIsNotReportedAsSuccess() throws Exception {
        TabbedOutputContext output = (TabbedOutputContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {TabbedOutputContext.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("runWith")) {
                        for (Object arg : args) {
                            if (arg instanceof DeploymentProcess) {
                                ((DeploymentProcess) arg).start();
                            }
                        }
                    }
                    return null;
                });
        BlockingQueue<Boolean> notified = new LinkedBlockingQueue<>();
        AbstractMexBuildManager manager = new AbstractMexBuildManager(null, output, "buildMex", 2, 0, 1,
                "Building", "Updating", notified::add, () -> { }, null) {
            @Override
            protected Object[] getBuildArguments() {
                return new Object[] {new boolean[] {false}, ""};
            }

            @Override
            protected List<BuildError> handleBuildOutput(Object[] buildOutput, boolean canceled) {
                return null;
            }

            @Override
            public File getMexFile() {
                return null;
            }

            @Override
            protected String getLastMexInputChecksum() {
                return null;
            }

            @Override
            protected String generateMexInputChecksum() {
                return null;
            }

            @Override
            protected void updateMexInputChecksum() {
            }
        };
        manager.unifiedForceBuild();
        // the result is told once when the output is read and once more when the failure is handled
        Boolean first = notified.poll(20, TimeUnit.SECONDS);
        Boolean second = notified.poll(20, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(false, false), Arrays.asList(first, second));
    }
}
