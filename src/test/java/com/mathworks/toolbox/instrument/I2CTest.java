package com.mathworks.toolbox.instrument;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.testmeas.util.TMException;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An I2C object on the test adaptor (no library): it reads only while open; the bytes the
 * adaptor gives (0, 1, 2, ...) come back as values of the precision asked for, in the object's
 * byte order; the values written are counted; in index mode, recording moves on to the next
 * numbered file.
 */
class I2CTest {

    @Test
    void readGivesValuesOfThePrecisionOnlyWhileOpen() throws Exception {
        I2CTEST i2c = new I2CTEST("i2c", "test", 0, 80);
        assertEquals("I2C-0-50h", i2c.getName());
        assertThrows(TMException.class, () -> i2c.hexread(2, 1, 0));

        i2c.fopen();
        i2c.fwrite(new int[] {1, 2, 3}, 3, 0, 0, 0);
        assertEquals(3, i2c.getValuesSent());
        Object[] read = i2c.hexread(2, 1, 0);
        assertArrayEquals(new short[] {0x0100, 0x0302}, (short[]) read[0]);
        assertEquals(2, read[1]);
        i2c.fclose();
    }

    @Test
    void nonDefaultPairsListWhatDiffersFromTheDefaults() throws Exception {
        I2CTEST i2c = new I2CTEST("i2c", "test", 0, 80);
        i2c.setTag("bus");
        assertArrayEquals(new Object[] {"Tag", "bus"}, i2c.getNonDefaultPVPairs());
    }

    @Test
    void indexModeMovesADateStampedRecordFileOnToTheNextName(@TempDir Path dir) throws Exception {
        I2CTEST i2c = new I2CTEST("i2c", "test", 0, 80);
        i2c.setRecordName(dir.resolve("log20240131120000.txt").toString());
        i2c.setRecordMode(2);
        i2c.record(true);
        i2c.record(false);
        assertEquals(dir.resolve("log20240131120001.txt").toString(), i2c.getRecordName());
    }
}
