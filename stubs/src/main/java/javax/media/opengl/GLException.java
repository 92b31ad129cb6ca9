package javax.media.opengl;

/*
 * Stand-in for the JOGL 1.1 API's GLException (the OpenGL renderer is the host's, and this one
 * renders nothing, so it never throws it).
 */
public class GLException extends RuntimeException {
}
