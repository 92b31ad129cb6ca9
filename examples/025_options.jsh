// The host's part for the control design options frame (025), and no more: the engine opens it for
// response optimisation (SRO) or parameter estimation (SPE) and wires its buttons itself.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dtype=SPE --class-path target/classes:$(cat cp.txt) examples/025_options.jsh
import com.mathworks.toolbox.control.settings.OptionsDialog;
import javax.swing.SwingUtilities;

OptionsDialog[] d = new OptionsDialog[1];
SwingUtilities.invokeAndWait(() -> { d[0] = new OptionsDialog(null, System.getProperty("type", OptionsDialog.SRO)); d[0].setVisible(true); });
System.out.println("options shown: " + d[0].getTitle() + " (" + System.getProperty("type", OptionsDialog.SRO) + ")");
Thread.sleep(Integer.getInteger("seconds", 4) * 1000);
/exit
