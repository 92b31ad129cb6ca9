package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.DefaultDriverModel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverGroup;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverProperty;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A VXIplug&play sub file, with its driver's header, becomes properties of a driver. */
class SubFileParserTest {

    @TempDir
    Path dir;

    private String write(String header, String sub) throws Exception {
        Files.createDirectories(dir.resolve("Include"));
        Files.write(dir.resolve("Include/tkscope.h"), header.getBytes());
        Path subFile = dir.resolve("Drivers/tkscope/tkscope.sub");
        Files.createDirectories(subFile.getParent());
        Files.write(subFile, sub.getBytes());
        return subFile.toString();
    }

    @Test
    void importsAttributesAsDriverProperties() throws Exception {
        String sub = write(
                "#define TKSCOPE_ATTR_BASE (1000000L + 0x100)\n"
                + "#define TKSCOPE_ATTR_TRIGGER_SLOPE (TKSCOPE_ATTR_BASE + 1L)\n"
                + "#define TKSCOPE_ATTR_TRIGGER_LEVEL (TKSCOPE_ATTR_BASE + 2L)\n",
                "FPAttributeValueFile\n"
                + "n SubType = \"IVI\"\n"
                + "n SubVersion = \"1.0\"\n\n"
                + "v TriggerSlope DataType=\"i\" TKSCOPE_VAL_POSITIVE 0 \"Rising\"\n"
                + "    TKSCOPE_VAL_NEGATIVE 1 \"Falling\"\n"
                + "0 \"Initialize\" tkscope_init \"Opens a session.\"\n"
                + "1 \"Trigger\" \"Trigger settings\"\n"
                + "1 \"Slope\" TKSCOPE_ATTR_TRIGGER_SLOPE ViInt32 RW TriggerSlope \"The edge \"\n"
                + "    \"that triggers.\"\n"
                + "1 \"Level\" TKSCOPE_ATTR_TRIGGER_LEVEL ViReal64 R \"Trigger level.\"\n");
        SubFileParser sfp = new SubFileParser(sub);
        sfp.parse();
        assertEquals("1.0", sfp.getSubVersion());
        assertTrue(sfp.getFunctionIdentifiers().containsKey("\"Initialize\""));
        AttributeIdentifier slope = sfp.getAttributeIdentifiers().get("\"Slope\"");
        assertEquals(1000257, slope.getAttributeID());
        assertEquals("Trigger", slope.getFlattenedClassName());

        DefaultDriverModel model = new DefaultDriverModel();
        DriverGroup parent = model.getGroup("parent");
        model.add(model.createFunction("getattributevistring", parent));
        model.add(model.createFunction("setattributevistring", parent));
        new DefaultAttributeParser().parseAttributes(sfp, model);

        DriverProperty p = model.getProperty("Slope", "Trigger");
        assertEquals("The edge that triggers.", p.getDescription());
        assertTrue(p.isEnumeratedProperty());
        assertEquals(2, p.getPropertyTypes().get(0).getDoubleEnums().size());
        assertTrue(p.getSetCodeToEvaluate().contains(
                "get(deviceobj, 'parent')") && p.getSetCodeToEvaluate().contains(
                "'setattributeviint32',RepCapIdentifier, 1000257"), p.getSetCodeToEvaluate());
        DriverProperty level = model.getProperty("Level", "Trigger");
        assertEquals("always", level.getReadOnly());
        assertEquals("", level.getSetCodeToEvaluate());

        File mdd = dir.resolve("tkscope.mdd").toFile();
        model.save(mdd.getPath());
        assertFalse(model.isDirty());
        DefaultDriverModel read = new DefaultDriverModel(mdd.getPath(), 0);
        assertEquals(p.getGetCodeToEvaluate(),
                read.getProperty("Slope", "Trigger").getGetCodeToEvaluate());
    }

    @Test
    void refusesAFileThatIsNoSubFile() throws Exception {
        String head = "FPAttributeValueFile\nn SubType = \"IVI\"\nn SubVersion = \"1.0\"\n";
        for (String sub : new String[] {head.replace("IVI", "VXI"), head + "8 \"Deep\" \"help\"\n",
                head + "x \"Odd\"\n"}) {
            String file = write("", sub);
            TMException e = assertThrows(TMException.class, () -> new SubFileParser(file).parse());
            assertEquals("File does not comply with the VXIplug&play sub file format.", e.getMessage());
        }
    }

    @Test
    void renamesAGroupThatWouldHideADeviceProperty() throws Exception {
        String sub = write("#define TK_ATTR_STATE 77\n",
                "FPAttributeValueFile\nn SubType = \"IVI\"\nn SubVersion = \"1.0\"\n"
                + "1 \"Status\" \"help\"\n"
                + "1 \"State\" TK_ATTR_STATE ViString R \"The state.\"\n");
        SubFileParser sfp = new SubFileParser(sub);
        sfp.parse();
        DefaultDriverModel model = new DefaultDriverModel();
        new DefaultAttributeParser().parseAttributes(sfp, model);
        DriverProperty p = model.getProperty("State", "InstrumentStatus");
        assertTrue(p.getGetCodeToEvaluate().endsWith(
                "'getattributevistring',RepCapIdentifier, 77, 512);"), p.getGetCodeToEvaluate());
    }
}
