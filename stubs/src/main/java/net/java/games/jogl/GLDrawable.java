package net.java.games.jogl;

/*
 * Stand-in for the JOGL 1.0 API's GLDrawable (the OpenGL renderer is the host's): called members
 * only. A drawable calls its listeners when it is shown and repainted; it renders nothing.
 */
public interface GLDrawable {
    void addGLEventListener(GLEventListener listener);

    GL getGL();
}
