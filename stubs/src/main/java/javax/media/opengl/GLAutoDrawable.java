package javax.media.opengl;

/*
 * Stand-in for the JOGL 1.1 API's GLAutoDrawable (the OpenGL renderer is the host's): called
 * members only. A drawable calls its listeners when it is shown and repainted; it renders nothing.
 */
public interface GLAutoDrawable {
    void addGLEventListener(GLEventListener listener);

    void display();

    GL getGL();
}
