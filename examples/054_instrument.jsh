// The VXIplug&play driver import (054_instrument) and the driver editor's model: a driver's sub
// file (with its C header in the Include folder beside Drivers) is read, its attributes become
// properties of a new driver, and the driver is saved as a .mdd file, which is then read back.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/054_instrument.jsh
import com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub.*;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.*;
import java.nio.file.*;

Path root = Files.createTempDirectory("vxipnp");
Files.createDirectories(root.resolve("Include"));
Files.createDirectories(root.resolve("Drivers/dmm34"));
Files.writeString(root.resolve("Include/dmm34.h"),
    "#define DMM34_ATTR_BASE (1000000L + 500L)\n"
    + "#define DMM34_ATTR_RANGE (DMM34_ATTR_BASE + 1L)\n"
    + "#define DMM34_ATTR_AUTO_ZERO (DMM34_ATTR_BASE + 2L)\n");
Files.writeString(root.resolve("Drivers/dmm34/dmm34.sub"),
    "FPAttributeValueFile\n"
    + "n SubType = \"IVI\"\n"
    + "n SubVersion = \"1.0\"\n"
    + "v Ranges DataType=\"d\" DMM34_VAL_1V 1.0 \"1 V\" DMM34_VAL_10V 10.0 \"10 V\"\n"
    + "1 \"Measurement\" \"Measurement settings\"\n"
    + "1 \"Range\" DMM34_ATTR_RANGE ViReal64 RW Ranges \"The measurement range in volts.\"\n"
    + "1 \"Auto Zero\" DMM34_ATTR_AUTO_ZERO ViBoolean R \"Whether the meter zeroes itself.\"\n");

SubFileParser sfp = new SubFileParser(root.resolve("Drivers/dmm34/dmm34.sub").toString());
sfp.parse();
DefaultDriverModel model = new DefaultDriverModel();
new DefaultAttributeParser().parseAttributes(sfp, model);
System.out.println("groups: " + model.getGroupNames() + ", properties of Measurement: "
    + model.getPropertyNames("Measurement"));
model.save(root.resolve("dmm34").toString());
System.out.println("saved " + model.getFileName() + ", dirty: " + model.isDirty());
DefaultDriverModel read = new DefaultDriverModel(model.getFileName(), 0);
System.out.println("read back: Auto_Zero read-only " + read.getProperty("Auto_Zero", "Measurement").getReadOnly());
System.out.println(Files.readString(Path.of(model.getFileName())));
/exit
