package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The VISA vendors offered are those whose adaptor library loads from the adaptor folder: on a
 * machine without vendor VISA libraries none is, and a missing folder gives none at all.
 */
class VisaAdaptorTest {

    @Test
    void adaptorsThatDoNotLoadAreNotOffered(@TempDir Path folder) throws Exception {
        Files.write(folder.resolve(AdaptorInfo.VISA_ADAPTORS[1] + Instrument.extension()), new byte[] {1, 2, 3});
        assertArrayEquals(new String[0], VISA.findValidAdaptors(folder.toString()));
        assertNull(VISA.findValidAdaptors(folder + File.separator + "missing"));
    }
}
