package net.java.games.jogl;

import java.awt.Canvas;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the JOGL 1.0 API's GLCanvas (the OpenGL renderer is the host's): called members
 * only, made by GLDrawableFactory. It renders nothing, but calls its listeners as a drawable does:
 * when it is displayed while on the screen, init the first time after it is shown, reshape when
 * its size changed, then display; AWT's paint displays it.
 */
public class GLCanvas extends Canvas implements GLDrawable {
    private final List<GLEventListener> fListeners = new ArrayList<GLEventListener>();
    private final GL fGL = new GL();
    private boolean fInitialized;
    private int fWidth = -1;
    private int fHeight = -1;

    GLCanvas() {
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

    public void paint(Graphics g) {
        display();
    }

    public void removeNotify() {
        fInitialized = false;
        super.removeNotify();
    }
}
