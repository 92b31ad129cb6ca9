package javax.media.opengl;

/*
 * Stand-in for the JOGL 1.1 API's GLCapabilities (the OpenGL renderer is the host's, and this one
 * renders nothing): called members only; it keeps what is asked for.
 */
public class GLCapabilities {
    private boolean fHardwareAccelerated = true;
    private boolean fSampleBuffers;
    private int fNumSamples = 2;

    public void setHardwareAccelerated(boolean hardwareAccelerated) {
        fHardwareAccelerated = hardwareAccelerated;
    }

    public void setSampleBuffers(boolean sampleBuffers) {
        fSampleBuffers = sampleBuffers;
    }

    public void setNumSamples(int numSamples) {
        fNumSamples = numSamples;
    }

    public String toString() {
        return "GLCapabilities [hardware accelerated " + fHardwareAccelerated + ", sample buffers "
                + fSampleBuffers + ", samples " + fNumSamples + "]";
    }
}
