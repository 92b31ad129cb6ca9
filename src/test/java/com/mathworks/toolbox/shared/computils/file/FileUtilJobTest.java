package com.mathworks.toolbox.shared.computils.file;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The common folder of a set of files.
 */
class FileUtilJobTest {

    @Test
    void relativeFilesWithNoSharedFolderHaveNoCommonRoot() throws Exception {
        assertNull(FileUtil.getCommonRoot(Arrays.asList(new File("a", "x.m"), new File("b", "y.m"))));
    }
}
