// The host's part for the syntax text panes (006/041 text widgets), and no more: a window with one
// SyntaxTextPane per file given, each in the language of its file. The pane's own lookup
// (SyntaxTextPane.read) picks M, C/C++, Java, XML, HTML or plain by extension; a TLC, VHDL or
// Verilog file gets its editor language's default kit. Close the window to end.
// Run (under a display): jshell -R-Djava.library.path=target/native -R-Dfiles=a.m:b.c:c.tlc \
//     --class-path target/classes:$(cat cp.txt) examples/041_text.jsh
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.matlab.api.editor.EditorLanguage;
import java.io.File;
import javax.swing.*;

EditorLanguage[] languages = {
    com.mathworks.widgets.text.tlc.TLCLanguage.INSTANCE,
    com.mathworks.widgets.text.vhdl.VHDLLanguage.INSTANCE,
    com.mathworks.widgets.text.verilog.VerilogLanguage.INSTANCE };

SyntaxTextPane paneFor(File file) throws Exception {
    SyntaxTextPane pane = new SyntaxTextPane();
    String name = file.getName();
    String ext = name.substring(name.lastIndexOf('.') + 1);
    for (EditorLanguage language : languages) {
        if (language.isMatchingExtension(ext)) {
            pane.registerEditorKit(language.getMimeType(), language.createDefaultKit());
            pane.setContentType(language.getMimeType());
            pane.setText(new String(java.nio.file.Files.readAllBytes(file.toPath())));
            return pane;
        }
    }
    pane.read(file);
    return pane;
}

String[] files = System.getProperty("files", "").split(File.pathSeparator);
java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
SwingUtilities.invokeAndWait(() -> {
    JFrame frame = new JFrame("Syntax text panes");
    JTabbedPane tabs = new JTabbedPane();
    for (String f : files) {
        if (f.isEmpty()) continue;
        try {
            SyntaxTextPane pane = paneFor(new File(f));
            tabs.addTab(new File(f).getName() + " (" + pane.getContentType() + ")", new JScrollPane(pane));
        } catch (Exception e) {
            System.out.println(f + ": " + e);
        }
    }
    frame.add(tabs);
    frame.setSize(800, 500);
    frame.addWindowListener(new java.awt.event.WindowAdapter() {
        public void windowClosed(java.awt.event.WindowEvent e) { closed.countDown(); }
    });
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frame.setVisible(true);
});
closed.await();
/exit
