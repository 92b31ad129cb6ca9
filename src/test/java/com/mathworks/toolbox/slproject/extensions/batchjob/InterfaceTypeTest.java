package com.mathworks.toolbox.slproject.extensions.batchjob;

import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.InterfaceType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Reporting's custom tasks: a function file with one input and one output, read through the M parse tree (the
 * host's parser stand-in), is a valid (informal) custom task.
 */
class InterfaceTypeTest {

    @Test
    void aFunctionOfOneInputAndOneOutputIsAnInformalTask(@TempDir Path dir) throws Exception {
        File task = Files.writeString(dir.resolve("count_feathers.m"),
                "function result = count_feathers(file)\n% Counts the feathers.\nresult = numel(file);\n").toFile();
        assertEquals(InterfaceType.INFORMAL, InterfaceType.determineType(task));
    }
}
