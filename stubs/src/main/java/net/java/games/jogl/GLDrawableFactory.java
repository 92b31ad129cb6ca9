package net.java.games.jogl;

/*
 * Stand-in for the JOGL 1.0 API's GLDrawableFactory (the OpenGL renderer is the host's): called
 * members only; it makes canvases that render nothing.
 */
public class GLDrawableFactory {
    private static final GLDrawableFactory sFactory = new GLDrawableFactory();

    public static GLDrawableFactory getFactory() {
        return sFactory;
    }

    public GLCanvas createGLCanvas(GLCapabilities capabilities) {
        return new GLCanvas();
    }
}
