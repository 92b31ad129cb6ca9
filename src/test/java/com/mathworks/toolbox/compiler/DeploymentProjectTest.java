package com.mathworks.toolbox.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Deployment project manager (005): a new standalone project with a main file, saved and opened again. */
class DeploymentProjectTest {

    @Test
    void savedProjectOpensWithItsTargetFilesAndOutput(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("magicsquare.m"), "function m = magicsquare(n)\nm = magic(n);\n");
        ProjectDefinitions.getInstance();
        Project prj = new Project("magic.prj", dir.toString(), Target.getTarget("main"));
        Category main = prj.getCategory(0);
        assertTrue(main.addFile(dir.resolve("magicsquare.m").toString()));
        assertTrue(prj.checkFileValidity());
        prj.save();

        Project back = XML2Project.convert(dir.resolve("magic.prj").toString());
        assertEquals("main", back.getFlags().getWrapperType());
        assertEquals("magic", back.getFlags().get_outputName());
        assertEquals("distrib", back.getFlags().get_outputDir());
        assertEquals(dir.resolve("magicsquare.m").toString(), back.getCategory(0).getChildren().get(0));

        Files.delete(dir.resolve("magicsquare.m"));
        assertFalse(back.checkFileValidity());
    }
}
