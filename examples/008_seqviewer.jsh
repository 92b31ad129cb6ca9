// The host's part for the sequence viewer's desktop (008 bioinfo.sequence.viewer): the desktop
// made as the engine makes it, a sequence of your own shown in it as a client of its group; the
// frame takes the stored layout and the viewer's File, Edit, Window and Help menus.
// Run (under a display): jshell --class-path target/classes:$(cat cp.txt) examples/008_seqviewer.jsh
import com.mathworks.toolbox.bioinfo.sequence.viewer.BioinfoDesktop;
import com.mathworks.widgets.desk.*;
import javax.swing.*;

BioinfoDesktop[] d = new BioinfoDesktop[1];
JTextArea seq = new JTextArea(">my_sequence\nATGGCGTACGTTAGCCTAGGCTAACGTTAGCATCGATCGGATCCATGCA\n");
seq.setName("my_sequence");
seq.putClientProperty(DTClientProperty.GROUP, "Sequence Viewer");
SwingUtilities.invokeAndWait(() -> { d[0] = BioinfoDesktop.getInstance(); d[0].addClient(seq, "my_sequence"); });
Thread.sleep(1500);
SwingUtilities.invokeAndWait(() -> {
    JFrame f = d[0].getBioinfoFrame();
    System.out.println("frame: " + (f == null ? null : f.getTitle() + " " + f.getBounds()));
    if (f != null) {
        JMenuBar bar = f.getJMenuBar();
        for (int i = 0; bar != null && i < bar.getMenuCount(); i++) System.out.println("menu: " + bar.getMenu(i).getText());
    }
});
Thread.sleep(Integer.getInteger("seconds", 0) * 1000L);
/exit
