// The driver editor (054_instrument, device.guiutil.midtool): a driver is made from a sub file as
// examples/054_instrument.jsh does, given a function, saved as a .mdd file, and the editor opens
// on that file (as the instrument browser's Edit Driver does): its tree shows the groups with
// their properties and functions; selecting the function shows its code and help. Then the help
// text and a command are edited and File > Save writes them to the driver file.
// Run: jshell --class-path target/classes:$(cat cp.txt) -R-Dhold=60000 examples/054_midtool.jsh
import com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub.*;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.*;
import com.mathworks.mwswing.*;
import java.nio.file.*;
import javax.swing.*;
import javax.swing.tree.*;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.table.*;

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
DriverFunction measure = model.createFunction("measure", model.getGroup("Measurement"));
measure.addCommand("MEAS:VOLT?", "ASCII", "numeric");
model.add(measure);
model.save(root.resolve("dmm34").toString());
String file = model.getFileName();
System.out.println("driver file: " + file);

<T> T find(java.awt.Component c, Class<T> type, String name) {
    if (type.isInstance(c) && (name == null || name.equals(c.getName())))
        return type.cast(c);
    if (c instanceof JMenu)
        c = ((JMenu) c).getPopupMenu();
    if (c instanceof java.awt.Container)
        for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
            T found = find(child, type, name);
            if (found != null)
                return found;
        }
    return null;
}
MIDTool[] tool = new MIDTool[1];
SwingUtilities.invokeAndWait(() -> tool[0] = MIDTool.openDocument(file));
JTree tree = find(tool[0].getContentPane(), JTree.class, "DriverTree");
SwingUtilities.invokeAndWait(() -> {
    for (int i = 0; i < tree.getRowCount(); i++) {
        System.out.println("  ".repeat(tree.getPathForRow(i).getPathCount() - 1) + tree.getPathForRow(i).getLastPathComponent());
        if (tree.getPathForRow(i).getLastPathComponent().toString().equals("measure()"))
            tree.setSelectionRow(i);
    }
});
// The help text and a new command, typed in as a user does, then File > Save.
SwingUtilities.invokeAndWait(() -> {
    find(tool[0].getContentPane(), JTextArea.class, null).setText("Measures the DC voltage.");
    JComboBox entry = find(find(tool[0].getContentPane(), MIDComboTablePanel.class, null), JComboBox.class, null);
    entry.getEditor().setItem("*TRG");
    find(tool[0].getContentPane(), JButton.class, "Add").doClick();
    find(tool[0].getJMenuBar(), JMenuItem.class, "Save").doClick();
});
System.out.println(tool[0].getTitle());
System.out.println(Files.readString(Path.of(file)).replaceAll("(?s).*(<Function.*</Function>).*", "$1"));
Thread.sleep(Long.getLong("hold", 3000));
/exit
