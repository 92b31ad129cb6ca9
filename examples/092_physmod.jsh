// The host's part for the mechanical block dialogs (092_physmod), and no more: the engine's block
// support creates a ground block's data (its parameters as the model holds them) and opens its
// parameter dialog; a new location with OK goes back to the engine (mech_support('CleanSetParam', ...)).
// Then a joint block of two primitives, read through the engine's serializer (host.MechSerializer).
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/092_physmod.jsh
import com.mathworks.jmi.*;
import com.mathworks.mwt.*;
import com.mathworks.toolbox.physmod.pmsimulink.*;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;
NativeMatlab.startEngine(false);
BlockDialogData ground = GroundBlock.create(7.5, "Ground", "machine/Ground", "A fixed point of the machine.",
    new String[] {"CoordPosition", "CoordPositionUnits", "ShowEnvPort"}, new String[] {"[0 0 -2]", "m", "on"});
SwingUtilities.invokeAndWait(() -> { ground.createDialog(); ground.getParamDialog().setVisible(true); });
Thread.sleep(2000);
Component named(Container c, String n) { for (Component k : c.getComponents()) { if (n.equals(k.getName())) return k; if (k instanceof Container && named((Container) k, n) != null) return named((Container) k, n); } return null; }
System.out.println("location shown: " + ((MWTextField) named(ground.getParamDialog(), "Gnd.Edit.Pos")).getText());
Thread.sleep(Long.getLong("seconds", 5) * 1000 / 2);
MWButton ok = (MWButton) named(ground.getParamDialog(), "OK");
SwingUtilities.invokeAndWait(() -> {
    ((MWTextField) named(ground.getParamDialog(), "Gnd.Edit.Pos")).setText("[1 2 3]");
    ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
    ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
});
Thread.sleep(1000);
System.out.println("block's location: " + ground.getPropertyValue("CoordPosition") + "; engine got: " + NativeMatlab.evaluated());
Thread.sleep(Long.getLong("seconds", 5) * 1000 / 2);
PMSerializer.setSerializer(new host.MechSerializer());
JointBlock joint = (JointBlock) JointBlock.create(1.0342, "Joint", "machine/Joint1", "A joint of two primitives.",
    new String[] {"NumSAPorts", "CutJoint", "ConnectOrder", "PrimitiveProps"},
    new String[] {"0", "off", "Follower,Predecessor", "{R1!WORLD![0 0 1]!revolute}{P1!WORLD![1 0 0]!prismatic}"});
joint.setFrames(new String[] {"CS1", "CS2"});
SwingUtilities.invokeAndWait(() -> { joint.createDialog(); joint.getParamDialog().setVisible(true); });
Thread.sleep(1000);
for (JointPrimitive p : joint.getPrimitives()) System.out.println("primitive " + p.getName() + " (type " + p.getType() + ") along " + p.getAxes() + " in " + p.getReferenceFrame());
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
