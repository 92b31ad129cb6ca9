package net.java.games.jogl;

/*
 * Stand-in for the JOGL 1.0 API's GLCapabilities (the OpenGL renderer is the host's, and this one
 * renders nothing): called members only; it keeps what is asked for.
 */
public class GLCapabilities {
    private boolean fHardwareAccelerated = true;

    public void setHardwareAccelerated(boolean hardwareAccelerated) {
        fHardwareAccelerated = hardwareAccelerated;
    }

    public String toString() {
        return "GLCapabilities [hardware accelerated " + fHardwareAccelerated + "]";
    }
}
