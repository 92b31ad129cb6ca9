package javax.media.opengl;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/*
 * Stand-in for the JOGL 1.1 API's lightweight GLJPanel (the OpenGL renderer is the host's): called
 * members only. It renders nothing, but calls its listeners as a drawable does: when it is
 * displayed while on the screen, init the first time after it is shown, reshape when its size
 * changed, then display; Swing's paint clears it to its background and displays it.
 */
public class GLJPanel extends JPanel implements GLAutoDrawable {
    private final List<GLEventListener> fListeners = new ArrayList<GLEventListener>();
    private final GL fGL = new GL();
    private boolean fInitialized;
    private int fWidth = -1;
    private int fHeight = -1;

    public GLJPanel(GLCapabilities capabilities) {
    }

    public void addGLEventListener(GLEventListener listener) {
        fListeners.add(listener);
    }

    public GL getGL() {
        return fGL;
    }

    public void display() {
        if (!isDisplayable())
            return;
        List<GLEventListener> listeners = new ArrayList<GLEventListener>(fListeners);
        if (!fInitialized) {
            fInitialized = true;
            fWidth = -1;
            for (GLEventListener l : listeners)
                l.init(this);
        }
        if (getWidth() != fWidth || getHeight() != fHeight) {
            fWidth = getWidth();
            fHeight = getHeight();
            for (GLEventListener l : listeners)
                l.reshape(this, 0, 0, fWidth, fHeight);
        }
        for (GLEventListener l : listeners)
            l.display(this);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        display();
    }

    public void removeNotify() {
        fInitialized = false;
        super.removeNotify();
    }
}
