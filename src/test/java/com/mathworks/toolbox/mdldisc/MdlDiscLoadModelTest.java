package com.mathworks.toolbox.mdldisc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Load model: the discretizer's chooser lists the models of a folder and nothing else. */
class MdlDiscLoadModelTest {

    @Test
    void chooserListsTheModelsOfTheFolder(@TempDir Path dir) throws Exception {
        for (String name : new String[] {"vdp.mdl", "f14.MDL", "notes.txt", "run.m"}) {
            Files.createFile(dir.resolve(name));
        }
        MdlDiscFileChooser chooser = new MdlDiscFileChooser("open", dir.toFile());
        List<String> listed = new ArrayList<String>();
        for (File f : dir.toFile().listFiles()) {
            if (chooser.getFileFilter().accept(f)) {
                listed.add(f.getName());
                assertNotNull(chooser.getFileView().getIcon(f));
            }
        }
        Collections.sort(listed);
        assertEquals(List.of("f14.MDL", "vdp.mdl"), listed);
        assertEquals("vdp", Util.getModelName(dir.resolve("vdp.mdl").toString()));
    }
}
