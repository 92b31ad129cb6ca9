package com.mathworks.wizard.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The installation folder page's path rules. */
class AbstractFolderTest {

    @Test
    void pathsAreScrubbedAndBadCharactersRefused(@TempDir Path dir) throws Exception {
        String[] set = new String[1];
        AbstractFolder folder = new AbstractFolder() {
            protected void set(String p) { set[0] = p; }
            protected void create(String p) { }
            protected long getSpaceRequired(String p) { return 0; }
            public String getPath() { return set[0]; }
            public String getDefaultPath() { return dir.toString(); }
        };
        folder.setPath("  \"" + dir + "//install\"  ");
        assertEquals(dir + "/install/", set[0]);
        for (String bad : new String[] {"a+b", "a@b", "a'b", "a!b"}) {
            assertThrows(MalformedPathException.class, () -> folder.setPath(dir + "/" + bad));
        }
        assertThrows(MalformedPathException.class, () -> folder.setPath(dir + "/\u00e9t\u00e9"));
        assertEquals(dir.toString(), folder.getExistingParentFolderForPath(dir + "/x/y/z"));
    }
}
