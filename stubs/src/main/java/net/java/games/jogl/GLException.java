package net.java.games.jogl;

/*
 * Stand-in for the JOGL 1.0 API's GLException (the OpenGL renderer is the host's, and this one
 * renders nothing, so it never throws it).
 */
public class GLException extends RuntimeException {
}
