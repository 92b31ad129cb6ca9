package net.java.games.jogl;

/*
 * Stand-in for the JOGL 1.0 API's GLEventListener (the OpenGL renderer is the host's), which
 * renders nothing: what a drawable calls when it is made ready, resized and drawn.
 */
public interface GLEventListener {
    void init(GLDrawable drawable);

    void display(GLDrawable drawable);

    void reshape(GLDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
