// GUIDE layout editor (hosted code): plays the host's guide command: it opens the layout file named by
// -Dguide.file (a window layout saved by the editor) or, with none there, a new untitled window layout.
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import java.io.File;
import javax.swing.SwingUtilities;

File file = new File(System.getProperty("guide.file", "untitled.lay"));
SwingUtilities.invokeAndWait(() -> {
    if (file.exists())
        LayoutEditor.openLayoutEditor(file, LayoutEditor.STANDARD_TYPE);
    else
        LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
});
Thread.sleep(Long.getLong("wait", 600000));
/exit
