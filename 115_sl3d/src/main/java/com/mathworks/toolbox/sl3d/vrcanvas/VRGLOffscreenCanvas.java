/*
 * Renders a 3D world into an offscreen JOGL drawable that is paired with a native canvas object
 * held as a long handle. create builds the capabilities, constructs the drawable and native
 * canvas, and shares the GL context with the world's shared drawable from VRGLCanvas. capture
 * calls display, requests a native capture, then runs nativeDisplay with the context current and
 * the native scene lock held, and returns a copy of capturedImage. Resizing, disposal and texture
 * or display-list deletion all act on both the drawable and the native handle. loadNativeLibrary
 * must run before any native method is called.
 */
package com.mathworks.toolbox.sl3d.vrcanvas;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesChooser;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import java.awt.EventQueue;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Wrapper around a GLOffscreenAutoDrawable.
 * This class is used for handling offscreen rendering.
 */
public  class VRGLOffscreenCanvas{

    /**
     * World identifier handed to the native canvas and used to look up the shared drawable.
     */
    private int world;

    /**
     * Width and height in pixels, copied element by element so the caller's array is never held.
     */
    private int[] pixelSize = {1,1};

    private GLOffscreenAutoDrawable offscreenDrawable;

    /**
     * Handle returned by nativeCreateCanvas; every native call takes it, and dispose unregisters
     * it.
     */
    private long pointerToNativeCanvas;

    /**
     * Tightly packed RGB bytes, three per pixel, in glReadPixels order, which starts at the bottom
     * row.
     */
    private byte[] capturedImage;

    /**
     * When false, requestRedraw, removeTexture and removeDisplayList return without touching GL.
     */
    private boolean GLcontextAvailable;

    private boolean redrawRequested;

    /**
     * Decides which half of the native handle comes first in getPointerToNativeCanvas.
     */
    private static boolean bigendian = (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN);

    public static void loadNativeLibrary(final String libPath) {
        System.load(libPath);

        // This is itself a native method of this class, so it can only be called after the library
        // is loaded.
        nativeInitializeJNIMethods();
    }

    public static VRGLOffscreenCanvas create(final int world, final int[] pixelSize) {
        final boolean onlySwinWithSwGlJChooser = VRGLCanvas.issoftwareopengl && VRGLCanvas.iswin; // software OpenGl on Windows

        // Software OpenGL on Windows uses the GL2 profile; every other case uses JOGL's default
        // profile.
        final GLProfile profile = onlySwinWithSwGlJChooser ? GLProfile.get(GLProfile.GL2) : GLProfile.getDefault();
        final GLCapabilities caps = VRGLCanvas.defaultCaps(profile, onlySwinWithSwGlJChooser);

        caps.setOnscreen(false);

        final GLAutoDrawable sharedContext = VRGLCanvas.getSharedDrawable(world, profile, caps);

        final VRGLOffscreenCanvas canvas =
                new VRGLOffscreenCanvas(world, pixelSize, profile, caps) ;

        // Sharing the context lets this drawable use textures and display lists created in the
        // world's shared drawable.
        canvas.offscreenDrawable.setSharedAutoDrawable(sharedContext);

        return canvas ;
    }

    private VRGLOffscreenCanvas(final int world, final int[] pixelSize, final GLProfile profile,
            final GLCapabilities caps) {

        this.world = world;

        this.pixelSize[0] = pixelSize[0];
        this.pixelSize[1] = pixelSize[1];

        // On Wayland no custom chooser is passed, so JOGL's own selection applies.
        offscreenDrawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(
                null,
                caps,
                VRGLCanvas.iswayland ? null : (GLCapabilitiesChooser) new VRGLCapabilitiesChooser(),
                pixelSize[0], pixelSize[1]);

        pointerToNativeCanvas = nativeCreateCanvas(world, pixelSize);

        // Registration follows creation because it needs the handle just returned.
        nativeRegisterCanvas(pointerToNativeCanvas);
    }

    public void prepareCaptureBuffer(){
        final int numBytes = 3; // RGB

        final int pixelCount = offscreenDrawable.getSurfaceWidth()* offscreenDrawable.getSurfaceHeight();

        // Reallocates when no buffer exists yet or the surface size changed; a zero-area surface
        // keeps the old buffer. For example, 640x480 needs 640*480*3 = 921600 bytes.
        if(capturedImage == null || (pixelCount>0 && pixelCount*numBytes != capturedImage.length)){
            capturedImage = new byte[pixelCount*numBytes];
        }
    }

    public byte[] capture(final boolean doRender) throws Throwable {
        if(doRender){
            offscreenDrawable.display();

            final long ptrToCanvas = pointerToNativeCanvas;

            nativeRequestCapture(ptrToCanvas);

            final GLContext context =  offscreenDrawable.getContext();
            // nativeDisplay issues GL calls, so the context must be current on this thread first.
            context.makeCurrent();

            if (offscreenDrawable.getGL() != null) {
                // acquireSceneLock briefly releases this context while waiting for the lock and
                // makes it current again, so the later release still applies.
                acquireSceneLock();
                nativeDisplay(ptrToCanvas);
                releaseSceneLock();

                redrawRequested = false;
            }

            context.release();
        }

        // On the event dispatch thread with a context available, the buffer is returned as is;
        // otherwise it is first sized to the current surface.
        if(EventQueue.isDispatchThread() && GLcontextAvailable) {
            // do nothing.
        } else {
            prepareCaptureBuffer();
        }

        // return a copy of the captured image
        return Arrays.copyOf(capturedImage, capturedImage.length);
    }

    private byte[] captureRoutine(final byte[] captureBuffer){
        final int w = offscreenDrawable.getSurfaceWidth();
        final int h = offscreenDrawable.getSurfaceHeight();

        final GL gl = offscreenDrawable.getGL();

        // An alignment of 1 keeps rows unpadded: a width of 5 gives 15-byte rows rather than 16,
        // matching the 3*w*h buffer size.
        gl.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
        gl.glPixelStorei(GL2.GL_PACK_ROW_LENGTH, 0);
        gl.glPixelStorei(GL2.GL_PACK_SKIP_ROWS, 0);
        gl.glPixelStorei(GL2.GL_PACK_SKIP_PIXELS, 0);

        final ByteBuffer buffer = ByteBuffer.allocate(captureBuffer.length);
        // The read starts at the lower-left corner and covers the whole surface, so the buffer
        // must already be sized by prepareCaptureBuffer.
        gl.glReadPixels(0, 0, w, h, GL2.GL_RGB, GL.GL_UNSIGNED_BYTE, buffer);
        buffer.get(captureBuffer);
        return captureBuffer;
    }

    public void captureImage(){
        final GL gl = offscreenDrawable.getGL();
        final int[] oldVal = new int[1];

        if (gl == null)  {
            return;
        }

        gl.glGetIntegerv(GL2.GL_READ_BUFFER, oldVal, 0);
        prepareCaptureBuffer();
        captureRoutine(capturedImage);
    }

    /**
     * For a handle of 0x100000002, little-endian yields {2, 1} and big-endian yields {1, 2}.
     */
    public int[] getPointerToNativeCanvas() {
        // Pack pointer in two ints in native word order
        return new int[] {(int)(bigendian ? pointerToNativeCanvas >> 32 : pointerToNativeCanvas),
                (int)(bigendian ? pointerToNativeCanvas : pointerToNativeCanvas >> 32) };
    }

    public void dispose() {
        // The native canvas is unregistered before the drawable and its context are destroyed.
        nativeUnregisterCanvas(pointerToNativeCanvas);

        offscreenDrawable.destroy();
    }

    public void resizeCanvas(final int[] pixelSize) {
        this.pixelSize[0] = pixelSize[0];
        this.pixelSize[1] = pixelSize[1];
        offscreenDrawable.setSurfaceSize(pixelSize[0], pixelSize[1]);

        // The native side receives the stored copy, which now holds the new size.
        nativeResizeCanvas(pointerToNativeCanvas, this.pixelSize);
    }

    public void requestRedraw() {
        if (GLcontextAvailable) {
            // The flag is only set here; capture clears it after a native display.
            redrawRequested = true;
        }
    }

    public void redrawImmediately() throws Throwable {
    }

    public void removeTexture(final int texId) throws Throwable {
        if (!GLcontextAvailable) {
            return;
        }

        try {
            final GLContext ctx =  offscreenDrawable.getContext();
            if (ctx != null) {
                // make the context current on this thread
                ctx.makeCurrent();
                final GL gl = offscreenDrawable.getGL();
                if (gl!= null && gl.glIsTexture(texId)) {
                    gl.glDeleteTextures(1, new int[]{texId}, 0);
                }

                // makeCurrent can leave the context not current, so release is done only when it
                // actually is.
                if (ctx == GLContext.getCurrent()) {
                    // release the context if current
                    ctx.release();
                }
            }
        } catch (com.jogamp.opengl.GLException ex) {
            // GL errors during cleanup are ignored
        }
    }

    public void removeDisplayList(int displayListId) throws Throwable {
        if (!GLcontextAvailable) {
            return;
        }

        try {
            final GLContext ctx = offscreenDrawable.getContext();
            if (ctx != null) {
                // make the context current on this thread
                ctx.makeCurrent();
                final GL gl = offscreenDrawable.getGL();
                // glIsList guards the deletion so that only an existing display list is freed.
                if (gl!= null && gl.getGL2().glIsList(displayListId) ) {
                    gl.getGL2().glDeleteLists(displayListId, 1);
                }

                if (ctx == GLContext.getCurrent()) {
                    // release the context if current
                    ctx.release();
                }
            }
        } catch (com.jogamp.opengl.GLException ex) {
            // GL errors during cleanup are ignored
        }
    }

    /**
     * Acquire the native scene lock of this canvas.
     * If the context of offscreenDrawable is current on the calling thread, it is released
     * while waiting for the lock and made current again afterwards.
     */
    public void acquireSceneLock() {
        GLContext currentGLContext = GLContext.getCurrent();
        boolean contextCurrent = false;

        // check if the context of offscreenDrawable is current
        if (currentGLContext != null && currentGLContext == offscreenDrawable.getContext()) {
            contextCurrent = true;
            currentGLContext.release();
        }

        nativeAcquireSceneLock(pointerToNativeCanvas);

        // make the context current again
        if (contextCurrent) {
            currentGLContext.makeCurrent();
        }
    }

    public void releaseSceneLock() {
        nativeReleaseSceneLock(pointerToNativeCanvas);
    }

    private native static void nativeInitializeJNIMethods();

    private native int nativeDisplay(final long pointerToNativeCanvas);

    private native long nativeCreateCanvas(final int world, final int[] pixelSize);

    private native void nativeResizeCanvas(final long pointerToNativeCanvas, final int[] pixelSize);

    private native void nativeRegisterCanvas(final long pointerToNativeCanvas);

    private native void nativeUnregisterCanvas(final long pointerToNativeCanvas);

    private native void nativeAcquireSceneLock(final long pointerToNativeCanvas);

    private native void nativeReleaseSceneLock(final long pointerToNativeCanvas);

    private native void nativeRequestCapture(final long pointerToNativeCanvas);
}
