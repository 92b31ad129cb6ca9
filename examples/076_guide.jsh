// GUIDE layout editor (hosted code): plays the host's guide command: it opens the layout file named by
// -Dguide.file (a window layout saved by the editor) or, with none there, a new untitled window layout;
// with -Dguide.type=figure it starts the engine and opens a new figure layout, as the host's guide does.
import com.mathworks.toolbox.matlab.guide.LayoutEditor;
import java.io.File;
import javax.swing.SwingUtilities;

File file = new File(System.getProperty("guide.file", "untitled.lay"));
boolean figure = "figure".equals(System.getProperty("guide.type"));
if (figure)
    host.HostLauncher.startEngine();
SwingUtilities.invokeAndWait(() -> {
    if (figure)
        LayoutEditor.newLayoutEditor(LayoutEditor.GOBJECT_TYPE);
    else if (file.exists())
        LayoutEditor.openLayoutEditor(file, LayoutEditor.STANDARD_TYPE);
    else
        LayoutEditor.newLayoutEditor(LayoutEditor.STANDARD_TYPE);
});
Thread.sleep(Long.getLong("wait", 600000));
/exit
