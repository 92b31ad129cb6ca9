// The host's part for the control-point selection tool (052_images), and no more: the engine
// opens it on two images (here two drawn ones: the moving one shifted by 10 pixels).
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/052_images.jsh
import com.mathworks.toolbox.images.cpselect.*;
import java.awt.*;
import java.awt.image.BufferedImage;
import javax.swing.*;
BufferedImage img(Color c, int shift) { BufferedImage b = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB); Graphics2D g = b.createGraphics(); g.setColor(Color.white); g.fillRect(0, 0, 200, 150); g.setColor(c); g.fillRect(40 + shift, 30 + shift, 60, 40); g.fillOval(120 + shift, 80 + shift, 30, 30); g.dispose(); return b; }
ControlPointSelectionTool[] t = new ControlPointSelectionTool[1];
SwingUtilities.invokeAndWait(() -> t[0] = new ControlPointSelectionTool("moving", "fixed", img(Color.blue, 10), img(Color.red, 0)));
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
