// The host's part for the array editor (027_dastudio), and no more: the engine's object opens the
// editor on a parameter's values and takes the grid back when OK is pressed.
// Run: xvfb-run -a -s "-screen 0 1280x1024x24" jshell -R-Dseconds=60 --class-path target/classes:$(cat cp.txt) examples/027_dastudio.jsh
import com.mathworks.toolbox.dastudio.arrayEditor.*;
DAArrayEditor[] e = new DAArrayEditor[1];
java.awt.EventQueue.invokeAndWait(() -> {
    e[0] = new DAArrayEditor(values -> System.out.println("owner got: " + java.util.Arrays.deepToString(values)));
    e[0].populate(new double[][] {{1, 2, 3, 4, 5}, {6, 7, 8, 9, 10}});
    e[0].setVisible(true);
});
System.out.println("editor shown: " + e[0].isShowing() + "; edit cells and press OK");
Thread.sleep(Long.getLong("seconds", 5) * 1000);
/exit
