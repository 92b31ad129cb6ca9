package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The driver editor's model: a property added to a driver is saved to its file and read back. */
class DefaultDriverModelTest {

    @Test
    void savesAnAddedPropertyAndReadsItBack(@TempDir Path dir) throws Exception {
        DefaultDriverModel model = new DefaultDriverModel();
        DriverProperty p = model.createProperty("Voltage", model.getGroup("parent"));
        p.setConfigureCommand("VOLT");
        p.setQueryCommand("VOLT?");
        model.add(p);
        assertTrue(model.isDirty());

        String name = dir.resolve("supply").toString();
        model.save(name);
        File file = new File(name + ".mdd");
        assertTrue(file.exists());
        assertFalse(model.isDirty());
        assertEquals("supply", model.getDocumentName(false));

        DefaultDriverModel read = new DefaultDriverModel(file.getPath(), 0);
        assertFalse(read.isDirty());
        assertEquals("VOLT?", read.getProperty("voltage", "parent").getQueryCommand());
        assertEquals("*IDN?", read.getIdentifyCommand());
    }

    @Test
    void saveAsANameWithAnExtensionMovesTheModelToThatFile(@TempDir Path dir) {
        DefaultDriverModel model = new DefaultDriverModel();
        model.save(dir.resolve("first.mdd").toString());
        File second = dir.resolve("second.mdd").toFile();
        model.save(second.getPath());
        model.save();
        assertEquals(second.getAbsolutePath(), model.getFileName());
        assertTrue(second.exists());
    }

    @Test
    void refusesPropertyNamesTheDeviceOrTheGroupHolds() {
        DefaultDriverModel model = new DefaultDriverModel();
        DriverGroup parent = model.getGroup("parent");
        DriverGroup channel = model.createGroup("Channel");
        model.add(channel);
        model.add(model.createProperty("Offset", channel));

        assertEquals(2, model.isValidPropertyName("timeout", parent));
        assertEquals(2, model.isValidPropertyName("HwIndex", channel));
        assertEquals(6, model.isValidPropertyName("channel", parent));
        assertEquals(1, model.isValidPropertyName("OFFSET", channel));
        assertEquals(3, model.isValidPropertyName("2nd", channel));
        assertEquals(4, model.isValidPropertyName("Gain", new DriverGroup("Trigger")));
        assertEquals(0, model.isValidPropertyName("Gain", channel));
    }
}
