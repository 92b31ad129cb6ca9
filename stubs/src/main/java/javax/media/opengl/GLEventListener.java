package javax.media.opengl;

/*
 * Stand-in for the JOGL 1.1 API's GLEventListener (the OpenGL renderer is the host's), which
 * renders nothing: what a drawable calls when it is made ready, resized and drawn.
 */
public interface GLEventListener {
    void init(GLAutoDrawable drawable);

    void display(GLAutoDrawable drawable);

    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
