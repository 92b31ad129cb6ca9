// The host's part for the communication tool (006, 055, 131), and no more: the engine starts,
// two Bluetooth objects on the emulator stand for the objects made, and the host opens the tool.
// Run: xvfb-run -a jshell --class-path target/classes:$(cat cp.txt) examples/055_instrcomm.jsh
import com.mathworks.toolbox.instrument.*;
import com.mathworks.toolbox.instrument.instrcomm.InstrcommPanel;

com.mathworks.jmi.NativeMatlab.startEngine(false);
new Bluetooth("Emulator", 1);
new Bluetooth("Emulator", 2);
java.awt.EventQueue.invokeAndWait(() -> new InstrcommPanel().addToFrame());
Thread.sleep(Long.getLong("hold", 3000));
/exit
