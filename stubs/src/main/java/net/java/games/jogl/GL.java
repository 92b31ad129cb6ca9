package net.java.games.jogl;

/*
 * Stand-in for the JOGL 1.0 API's GL (the OpenGL renderer is the host's): called members and
 * constants only, with OpenGL's values. It renders nothing: its calls do nothing.
 */
public class GL {
    public static final int GL_DEPTH_BUFFER_BIT = 0x0100;
    public static final int GL_COLOR_BUFFER_BIT = 0x4000;

    public void glClear(int mask) {
    }
}
