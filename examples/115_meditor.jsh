// The host editor's part for the .wrl code editor language (115 meditor), and no more: the file's
// language is found through the registered editor languages (by its extension), and the file is
// shown in a SyntaxTextPane with that language's default kit; a second tab shows the language's
// preferences page (colours, preview, smart indenting, file extensions). Close the window to end.
// Run (under a display): jshell -R-Dfile=/tmp/wrl/box.wrl --class-path target/classes:$(cat cp.txt) examples/115_meditor.jsh
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.toolbox.sl3d.meditor.VRMLPreferencesPanel;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.EditorLanguageUtils;
import java.io.File;
import javax.swing.*;

File file = new File(System.getProperty("file", "box.wrl"));
String type = EditorLanguageUtils.getMimeTypeFromFilename(file.getName());
EditorLanguage language = EditorLanguageUtils.findLanguage(type);
System.out.println(file.getName() + ": " + type + " -> " + (language == null ? "no language" : language.getName()));
java.util.concurrent.CountDownLatch closed = new java.util.concurrent.CountDownLatch(1);
SwingUtilities.invokeAndWait(() -> {
    try {
        SyntaxTextPane pane = new SyntaxTextPane();
        pane.registerEditorKit(type, language.createDefaultKit());
        pane.setContentType(type);
        pane.setText(new String(java.nio.file.Files.readAllBytes(file.toPath())));
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(file.getName() + " (" + pane.getContentType() + ")", new JScrollPane(pane));
        tabs.addTab("Preferences: " + language.getName(), new VRMLPreferencesPanel().createPanel());
        JFrame frame = new JFrame("Editor: " + file.getName());
        frame.add(tabs);
        frame.setSize(800, 500);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent e) { closed.countDown(); }
        });
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    } catch (Exception e) {
        e.printStackTrace();
    }
});
closed.await();
/exit
