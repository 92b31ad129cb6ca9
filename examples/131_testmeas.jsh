// The host's part for the test and measurement property editor (131_testmeas), and no more: start
// the engine (the stand-in), hand the editor an object's properties and the widget map, and put
// its panel in a window, as the engine's property inspector does.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/131_testmeas.jsh
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.testmeas.propertyeditor.*;
import java.util.Arrays;
import javax.swing.*;

NativeMatlab.startEngine(false);
Property property(String name, Object value, ReadStatus status) {
    Property p = new Property();
    p.setName(name);
    p.setValue(value);
    p.setReadStatus(status);
    p.setHelp("Help for " + name + ".");
    return p;
}
Object device = "tcpip-127.0.0.1";
Property baudRate = property("BaudRate", "9600", ReadStatus.WRITABLE);
baudRate.setType(PropertyType.DOUBLE);
PropertyEditor[] editor = new PropertyEditor[1];
SwingUtilities.invokeAndWait(() -> {
    editor[0] = new PropertyEditor(device, Arrays.asList(
        property("ObjectName", "dev1", ReadStatus.WRITABLE),
        property("RemoteHost", "127.0.0.1", ReadStatus.WHILE_RUNNING),
        property("Status", "closed", ReadStatus.READ_ONLY), baudRate),
        p -> new TextFieldWidget(device, p));
    JFrame f = new JFrame("Property editor");
    f.add(editor[0].getEditor());
    f.pack();
    f.setVisible(true);
});
System.out.println("editor shown");
Thread.sleep(Long.getLong("hold", 3000));
/exit
