package com.mathworks.hg.peer;

import com.mathworks.hg.util.MPrintJob;
import com.mathworks.util.ImageUtil;
import com.mathworks.util.PlatformInfo;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLException;
import javax.media.opengl.GLJPanel;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class uses JOGL internally for the OpenGL rendering.
 * This class directly creates JOGL data (either a GLCanvas or
 * a GLJPanel) and paints into them, or falls back to plain
 * Java painting when JOGL is not used.
 * The native (C++) code expects this class to do the creation
 * and setup.
 * If we're supposed to print, we'll grab a buffered image off of the GL context.
 */
public class JavaSceneServerPeer extends FigureComponentProxy implements CommandTarget {

    private boolean fUseJogl = true;
    private int fGrabCDataWidth; // set during reshape
    private int fGrabCDataHeight; // set during reshape
    private BufferedImage fCDataImage = null;

    public static final String ORIENT_PORTRAIT = "portrait";
    public static final String ORIENT_LANDSCAPE = "landscape";
    public static final String ORIENT_ROTATED = "rotated";

    // Switch to false if you don't want double-buffering in the Java
    // path.
    private boolean fDoubleBuffer = true;

    // We will use this buffer (as a static) to write into the Java path
    // Static to minimize available memory problems.
    private static Image fOffscreenBuffer = null;

    private static boolean sLibraryInitialized = false;
    // Handles the GL event listener of the current JOGL drawable; null in the painters path.
    private GLEventListenerHandler fGLEventListenerHandler = null;

    private long fServerProxyHandle = 0;

    private long fCurrentlyOver = 0;
    private boolean fEnterExitEnabled = false;

    private static int RENDERING_HINT_GLOBAL_ANTIALIAS = 1;
    private static int RENDERING_HINT_LIGHTWEIGHT = 2;

    private boolean fGlobalAntialias = true;
    private boolean fUseLightweight = false;


    /**
     * This method remembers what the current hint setting is and if
     * it's changed, will return true when it's set the new value.
     */
    private boolean change_hint(int which_one, boolean value) {
        boolean have_changed = false;

        if (which_one == RENDERING_HINT_GLOBAL_ANTIALIAS) {
            if (fUseJogl && fGlobalAntialias != value)
                have_changed = true;
            fGlobalAntialias = value;
        } else if (which_one == RENDERING_HINT_LIGHTWEIGHT) {
            if (fUseLightweight != value)
                have_changed = true;
            fUseLightweight = value;
        }

        return have_changed;
    }


    // UTILITY PROVIDERS

    /**
     * Implemented by the FigureComponents that have GL contexts on them
     * (GLCanvas or GLJPanel) and can therefore grab image data.
     */
    private interface CDataGrabberProvider {
        CDataGrabber getCDataGrabber();
    }

    /**
     * The capabilities are fixed when a drawable is built, so changing antialiasing requires a new
     * canvas (see setRenderingHint). doCreateCanvas may turn hardware acceleration off on this
     * object when it retries in software.
     */
    private GLCapabilities getCaps() {

        GLCapabilities caps = new GLCapabilities();

        caps.setHardwareAccelerated(true);

        if (fGlobalAntialias) {
            // Multisampling for antialiasing
            caps.setSampleBuffers(true);
            caps.setNumSamples(8);
        }

        return caps;
    }


    /**
     * This class handles the listener for the canvas.
     */
    private class GLEventListenerHandler {

        // Public API

        public GLEventListenerHandler(final GLAutoDrawable glAutoDrawable) {

            // The listener starts with the drawable's current grab state. A freshly created
            // drawable makes a new grabber, which is not grabbing.
            fGLAutoDrawable = glAutoDrawable;

            boolean grabbing_data = false;
            
            if (glAutoDrawable instanceof CDataGrabberProvider) {
                CDataGrabber grabber = ((CDataGrabberProvider)glAutoDrawable).getCDataGrabber();
                grabbing_data = grabber.getGrabCData();
            }
            GLEventListenerWithReset listenerWithReset = new GLEventListenerWithReset(grabbing_data);

            fGLAutoDrawable.addGLEventListener(listenerWithReset);

            // Because there is no possibility of the listener being referenced before this assignment is made, 
            // we don't have to set fGLEventListener to null and then re-set it in this method.
            fGLEventListener = listenerWithReset;
        }

        /**
         * Must run on the EDT. display() runs the listener synchronously, so doRestart happens
         * before this returns, and nothing is drawn until readyListener().
         */
        public void resetListener() {
            DebugUtilities.logMessage(32768,
                                      "resetListener", this);
            assert SwingUtilities.isEventDispatchThread();
            try {
                fGLEventListener.reset();
                fGLAutoDrawable.display(); // force the listener to mark up the context
            } catch (GLException e) {
                reportGLException(e);
            }
        }

        /**
         * this tells the event listener it can go again
         */
        public void readyListener() {
            fGLEventListener.setReady();
        }

        public GLAutoDrawable getAutoDrawable() {
            return fGLAutoDrawable;
        }

        public void setGrabCData(boolean grabCData) {
            // If we are grabbing cData then the listener must not forward
            // resizes to the native code.
            fGLEventListener.fWantToGrabCData = grabCData;
        }

        public void repaintImmediately() {
            // the null test should not be necessary, 
            // but it's good to ensure that we don't
            // get an NPE on the unlikely possiblility we're on 
            // a race condition.
            if (null != fGLAutoDrawable) {
                fGLAutoDrawable.display();
            }
        }

        // PRIVATE

        private GLAutoDrawable fGLAutoDrawable;
        private GLEventListenerWithReset fGLEventListener;
    }


    /**
     * The helper class in charge of setting up an off-screen
     * frame buffer object and reading the rendered image back from it.
     */
    private class CDataGrabber {

        public CDataGrabber() {
            // noop
        }

        public void setGrabCData(boolean grabCData, GL gl) {
            // Tells the rendering pipeline whether the next frame is
            // rendered for grabbing cdata.
            fGrabCData = grabCData;			 
        }

        public boolean getGrabCData() {
            return fGrabCData;
        }

        /**
         * Needs the GL context to be current, as it is inside display(). On success the
         * framebuffer object stays bound, drawing goes to its colour texture, and the previous
         * draw and read buffers are saved for stopGrabbingCData. On any failure the error is
         * reported, the objects created so far are deleted, the grab flag is cleared and false is
         * returned.
         */
        public boolean setupCDataGrabber(GL gl, int width, int height) {

            // handle OpenGL implementations without framebuffer objects
            if (!gl.isExtensionAvailable("GL_EXT_framebuffer_object")) {
                reportError("MATLAB:HG:Java:NoFramebufferSupport",
                            "No Framebuffer support in this OpenGL");
                releaseCDataGrabberData(gl);
                return false;
            }

            // because we read buffers as ubyte's they are always the same size on all platforms
            fGLFormat = GL.GL_RGB;
            fWidth = width;
            fHeight = height;


            int max_texture_size[] = new int[1];
            gl.glGetIntegerv(GL.GL_MAX_RENDERBUFFER_SIZE_EXT, IntBuffer.wrap(max_texture_size));
            // Both sides are checked against the renderbuffer limit. With a limit of 8192, a 10000
            // x 600 request is rejected before any GL object exists, so the release that follows
            // only clears the grab flag.
            if (fWidth > max_texture_size[0] || fHeight > max_texture_size[0]) {
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed:TooLarge",
                            "The requested width or height is too large. Neither can be larger than " + max_texture_size[0] + " pixels.");
                releaseCDataGrabberData(gl);
                return false;
            }

            // Create a new "framebuffer" object 
            int frameBufferID[] = new int[1];
            gl.glGenFramebuffersEXT(1, frameBufferID, 0);
            fFboId = frameBufferID[0];

            gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, fFboId);

            // Set up the depth buffer

            // Create the render buffer (this is for storing our depth buffer)
            int depthBufferID[] = new int[1];
            gl.glGenRenderbuffersEXT(1, depthBufferID, 0);
            fDepthId = depthBufferID[0];
            gl.glBindRenderbufferEXT(GL.GL_RENDERBUFFER_EXT, fDepthId);

            // Use a 32-bit depth buffer
            gl.glRenderbufferStorageEXT(GL.GL_RENDERBUFFER_EXT, GL.GL_DEPTH_COMPONENT32, fWidth, fHeight);

            // Attach the depth buffer to the "framebuffer" 
            gl.glFramebufferRenderbufferEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_DEPTH_ATTACHMENT_EXT, GL.GL_RENDERBUFFER_EXT, fDepthId);

            // Set up the texture (this is for outputting colour information)
            int textureId[] = new int[1];
            gl.glGenTextures(1, textureId, 0);
            fTextureId = textureId[0];
            gl.glBindTexture(GL.GL_TEXTURE_RECTANGLE_ARB, fTextureId);

            gl.glTexImage2D(GL.GL_TEXTURE_RECTANGLE_ARB, 0, fGLFormat, fWidth, fHeight, 0, fGLFormat, GL.GL_UNSIGNED_BYTE, null);

            int filter = GL.GL_LINEAR;
            gl.glTexParameteri(GL.GL_TEXTURE_RECTANGLE_ARB, GL.GL_TEXTURE_MIN_FILTER, filter);
            gl.glTexParameteri(GL.GL_TEXTURE_RECTANGLE_ARB, GL.GL_TEXTURE_MAG_FILTER, filter);

            // Attach our texture as the colour buffer of the "framebuffer"
            gl.glFramebufferTexture2DEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_RECTANGLE_ARB, fTextureId, 0);

            // The old buffers are saved before redirecting. stopGrabbingCData treats a saved value
            // of 0 as nothing to restore and resets each slot to 0 after restoring it.
            gl.glGetIntegerv(GL.GL_DRAW_BUFFER, IntBuffer.wrap(fOldDrawBuffer));
            gl.glGetIntegerv(GL.GL_READ_BUFFER, IntBuffer.wrap(fOldReadBuffer));
            gl.glDrawBuffer(GL.GL_COLOR_ATTACHMENT0_EXT);
            // The pixels are later read from the texture with glGetTexImage, so no read buffer is
            // needed while the framebuffer object is bound.
            gl.glReadBuffer(GL.GL_NONE);

            // Double-check to make sure our FBO is setup correctly
            int result = gl.glCheckFramebufferStatusEXT(GL.GL_FRAMEBUFFER_EXT);

            boolean success = false;
            switch(result) {
              // A status of 0 is accepted as success, the same as GL_FRAMEBUFFER_COMPLETE_EXT.
              case 0:
              case GL.GL_FRAMEBUFFER_COMPLETE_EXT:
                success = true;
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Incomplete attachment (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Missing attachment (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_DUPLICATE_ATTACHMENT_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Duplicate attachment (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Incomplete dimensions (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Incomplete formats (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Incomplete drawbuffer attachment (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Incomplete readbuffer attachment (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              case GL.GL_FRAMEBUFFER_UNSUPPORTED_EXT:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! Framebuffer configuraiton not supported (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
              default:
                reportError("MATLAB:HG:Java:CreateFrameBufferFailed","Framebuffer initialization error! (" + result + ")");
                releaseCDataGrabberData(gl);
                break;
            }
            return success;
        }

        /**
         * Rebinding framebuffer 0 sends rendering back to the window before the texture, depth
         * buffer and framebuffer object are deleted. The grab flag is off after every grabbed
         * frame.
         */
        public void stopGrabbingCData(GL gl) {
            // restore the default framebuffer and the previous draw/read buffers
            gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, 0);
            if (fOldDrawBuffer[0] != 0) {
                gl.glDrawBuffer(fOldDrawBuffer[0]);
                fOldDrawBuffer[0] = 0;
            }
            if (fOldReadBuffer[0] != 0) {
                gl.glReadBuffer(fOldReadBuffer[0]);
                fOldReadBuffer[0] = 0;
            }
            releaseCDataGrabberData(gl);
        }

        /**
         * This is called at the end of a pass for grabbing cdata.  This will clear out the state
         * so we don't have leaks.
         * @param gl GL context to release the data from
         */
        private void releaseCDataGrabberData(GL gl) {
            // Each id is zeroed after deletion, so a second call deletes nothing. It only clears
            // the grab flag.
            int param[];

            if (fTextureId != 0) {
                param = new int[1];
                param[0] = fTextureId;
                gl.glDeleteTextures(1, param, 0);
                fTextureId = 0;
            }

            if (fDepthId != 0) {
                param = new int[1];
                param[0] = fDepthId;
                gl.glDeleteRenderbuffersEXT(1, param, 0);
                fDepthId = 0;
            }

            if (fFboId != 0) {
                param = new int[1];
                param[0] = fFboId;
                gl.glDeleteFramebuffersEXT(1, param, 0);
                fFboId = 0;
            }

            fGrabCData = false;
        }

        /**
         * Needs a current context and a texture filled by the preceding doDisplay. Returns width x
         * height ARGB pixels, top row first. Example: a 640 x 480 GL_RGB grab reads 921,600 bytes
         * and yields 307,200 ints with alpha 0.
         */
        public BufferedImage doGrabBufferedImage(GLAutoDrawable drawable) {

            BufferedImage     image = null;

            // Formats other than GL_RGB and GL_RGBA are read as one byte per pixel.
            int		  pixbytes = 1;

            switch (fGLFormat) {
              case GL.GL_RGB:
                pixbytes = 3;
                break;
              case GL.GL_RGBA:
                pixbytes = 4;
                break;
            }

            int[] type_int_buf = null;
            byte[] type_byte_buf = null;
            Buffer  pixel_buffer = null;
            int     gl_type;

            // Unsigned bytes are read back on every platform; the integer path is never taken.
            int platform_format = 0;
            PlatformInfo.isLinux64();

            if (platform_format != 0) {
                gl_type = GL.GL_INT;
                type_int_buf = new int[fWidth * fHeight * pixbytes];
                pixel_buffer = IntBuffer.wrap(type_int_buf);
            } else {
                gl_type = GL.GL_UNSIGNED_BYTE;
                type_byte_buf = new byte[fWidth * fHeight * pixbytes];
                pixel_buffer = ByteBuffer.wrap(type_byte_buf);
            }
            pixel_buffer.rewind();

            GL gl = drawable.getGL();
            // We should already be "current" on this drawable.
            gl.glFinish();

            // Make sure pixel store is packed for maximum readback speed
            gl.glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);

            // Read the pixels into the buffer.
            gl.glGetTexImage(GL.GL_TEXTURE_RECTANGLE_ARB, 0, fGLFormat, gl_type, pixel_buffer);
            // An error from the read-back is reported and no image is returned.
            int err = gl.glGetError();
            if (err != 0) {
                reportError("MATLAB:HG:Java:GrabCData:GLGetCData","OpenGL error (" + err +
                                               ") reading cdata from context");
                return null;
            }

            // Do we get any errors?
            err = gl.glGetError();
            if (err != 0) {
                reportError("MATLAB:HG:Java:GrabCData:GLGetCData","OpenGL error (" + err +
                                               ") grabbing the cdata");
                return null;
            }

            // Copy the pixels into an ARGB integer array.
            pixel_buffer.rewind();

            int byte_array[] = new int[fWidth * fHeight];

            int src_index;
            int dest_index;

            // OpenGL rows are bottom-up, so Y flip and go backwards.
            int src_width = fWidth;
            int src_height = fHeight;
            int pixel_type = gl_type;

            int src_row_t;
            int dest_row_idx = 0;
            int r = 0, g = 0, b = 0, a = 0, pixel = 0;

            // OpenGL row 0 is the bottom of the image, so the last source row fills the first
            // destination row. With a height of 480, source row 479 becomes output row 0.
            for (src_row_t = (src_height - 1); src_row_t >= 0; src_row_t--) {

                dest_index = dest_row_idx;
                dest_row_idx += src_width;

                for (int src_col_t = 0; src_col_t < src_width; src_col_t++) {
                    // The index assumes rows packed with no padding, which GL_PACK_ALIGNMENT 1
                    // guarantees. For a 101-wide RGB image a row is 303 bytes, not 304, so pixel
                    // (col 2, row 1) starts at 101*1*3 + 2*3 = 309.
                    src_index = src_width * src_row_t * pixbytes;
                    src_index += src_col_t * pixbytes;
                    if (pixel_type == GL.GL_UNSIGNED_BYTE) {
                        r = (0x0FF & type_byte_buf[src_index++]);
                        g = (0x0FF & type_byte_buf[src_index++]);
                        b = (0x0FF & type_byte_buf[src_index++]);
                        a = 0;
                        if (fGLFormat == GL.GL_RGBA) {
                            a = (0x0FF & type_byte_buf[src_index]);
                        }
                    } else {
                        r = (type_int_buf[src_index++] & 0xFF000000) >>> 24;
                        g = (type_int_buf[src_index++] & 0x00FF0000) >>> 16;
                        b = (type_int_buf[src_index++] & 0x0000FF00) >>> 8;
                        a = 0;
                        if (fGLFormat == GL.GL_RGBA) {
                            a = (0x000000FF & type_int_buf[src_index]);
                        }
                    }
                    // Packed as 0xAARRGGBB. With GL_RGB the alpha byte stays 0, and makeImage is
                    // told there is no alpha.
                    pixel = (a << 24) | (r << 16) | (g << 8) | b;
                    byte_array[dest_index++] = pixel;
                }
            }

            image = ImageUtil.makeImage(fWidth, fHeight,
                                        byte_array, fGLFormat == GL.GL_RGBA);

            if (image == null) {
                reportError("MATLAB:HG:Java:GrabCData:NoImage","Image data is null");
                return null;
            }

            return image;
        }

        // VARIABLES

        private int fFboId = 0;
        private int fTextureId = 0; // colour texture of the framebuffer
        private int fDepthId = 0;
        private int fGLFormat; // for glGetTexImage
        private boolean fGrabCData = false;
        private int fOldDrawBuffer[] = new int[1];
        private int fOldReadBuffer[] = new int[1];
        private int fWidth = 0;
        private int fHeight = 0;

    }

    /**
     * GLEventListener that forwards reshape and display to the native
     * scene server, restarts the context after a reset and grabs cdata when requested.
     */
    private class GLEventListenerWithReset implements GLEventListener {

        // Public API
        public GLEventListenerWithReset(boolean grab_CData) {
            // The id stays -1 until init(). display() reports an error instead of calling the
            // native side while it is negative.
            fWantToGrabCData = grab_CData;
            fInitialized = false;
            fNeedsReset = false;
            fListenerId = -1;
        }

        public void init(GLAutoDrawable drawable) {
            DebugUtilities.logMessage(512,
                                      "GLEventListenerWithReset.init", this);
            fInitialized = true;
            fNeedsReset = false;
            // The counter is static and starts at -1, so the first context gets id 0. Every new
            // context, across all peers, gets a fresh id, and that id is passed to doRestart and
            // doDisplay.
            fListenerId = ++fListenerCounter;
        }

        public void reshape(GLAutoDrawable drawable, int x, int y,
                            int width, int height) {
            DebugUtilities.logMessage(512,
                                      "GLEventListenerWithReset.reshape", this);
            // While grabbing cdata the image is rendered into an off-screen
            // buffer, so the native side is not reshaped; the size is
            // still tracked for the next grab.
            if (!fWantToGrabCData) {
                doReshape(x, y, width, height, fServerProxyHandle);
            }
            
            // These get used by setupForGrabbingCDataIfNeeded during the display() call.
            fGrabCDataWidth = width;
            fGrabCDataHeight = height;
        }

        public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
            DebugUtilities.logMessage(512,
                                      "GLEventListenerWithReset.displayChanged", this);
            // A display change is reported as a fatal error. Nothing else is done.
            reportError(true,"MATLAB:HG:Java:DisplayChanged","Got displayChanged() call");
        }

        /**
         * Restart always comes before drawing. A restart leaves fInitialized false, so the same
         * call draws nothing. Drawing resumes only after setReady(), which is why
         * generateAndGrabBufferedImage calls readyListener after resetListener.
         */
        public void display(GLAutoDrawable drawable) {
            DebugUtilities.logMessage(512,
                                      "GLEventListenerWithReset.display", this);
            boolean setup_frame_buffer = false;

            if (fNeedsReset) {
                // Restart First
                if (fListenerId >= 0) {
                    doRestart(fServerProxyHandle, fListenerId);
                } else {
                    reportError("MATLAB:HG:Java:RestartContext","No context ID defined during restart");
                }
                fNeedsReset = false;
                fInitialized = false;
            }

            if (fInitialized) {
                // Display Second
                if (fListenerId >= 0) {
                    // The framebuffer must be bound before doDisplay so that the native rendering
                    // lands in the off-screen texture. The read-back and the stop follow the draw.
                    setup_frame_buffer = setupForGrabbingCDataIfNeeded(drawable);
                    doDisplay(fServerProxyHandle, fListenerId);
                } else {
                    reportError("MATLAB:HG:Java:DisplayContext","No context ID defined during display");
                }
                // This is false when grabbing was not requested or setup failed. fCDataImage then
                // keeps whatever the caller set, which is null during a grab.
                if (setup_frame_buffer) {
                    // The cast holds because setupForGrabbingCDataIfNeeded returns true only for
                    // CDataGrabberProvider drawables.
                    CDataGrabber grabber = ((CDataGrabberProvider)drawable).getCDataGrabber();
                    fCDataImage = grabber.doGrabBufferedImage(drawable);
                    // disable drawing to the framebuffer object, back to normal buffering.
                    stopGrabbingCData(drawable);
                }
            }
        }

        /*
         * this tells the event listener it can go again after a reset.
         */
        public void setReady() {
            DebugUtilities.logMessage(512,
                                      "GLEventListenerWithReset.setReady", this);
            fInitialized = true;
        }

        /**
         * Marks the context for a restart on the next display() call.
         */
        public void reset() {
            DebugUtilities.logMessage(512,
                                      "GLEventListenerWithReset.reset", this);
            fInitialized = false;
            fNeedsReset = true;
        }

        // PRIVATE

        private boolean fInitialized;
        private boolean fNeedsReset;
        private boolean fWantToGrabCData;
        private int fListenerId;
    }

    static private int fListenerCounter = -1;

    /**
     * This listener is added only to painters components. In JOGL mode reshape() forwards the size
     * instead.
     */
    private class MyComponentListener extends ComponentAdapter {
        // This is here to support the non-JOGLified version only.
        public void componentResized(ComponentEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyComponentListener.componentResized", this);
            Rectangle r = evt.getComponent().getBounds();
            if (r != null)
                doReshape(r.x, r.y, r.width, r.height, fServerProxyHandle);
        }
    }


    /**
     * Clicks, enters and exits are only logged. Enter and exit are detected through
     * doEnterExitTest on moves and drags.
     */
    private class MyMouseListener implements MouseListener, 
                            MouseMotionListener {
        public void mouseClicked(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mouseClicked", this);
        }

        public void mouseEntered(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mouseEntered", this);
        }

        public void mouseExited(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mouseExited", this);

        }

        public void mousePressed(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mousePressed", this);
            doFireMousePressed(evt);
        }

        public void mouseReleased(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mouseReleased", this);
            doFireMouseReleased(evt);
        }

        public void mouseMoved(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mouseMoved", this);
            doFireMouseMoved(evt);
        }

        public void mouseDragged(MouseEvent evt) {
            DebugUtilities.logMessage(512,
                                      "MyMouseListener.mouseDragged", this);
            doFireMouseDragged(evt);
        }
    }



    // METHODS for NON-JOGL canvases


    private void setHints(Graphics2D g2d) {
        // quality rendering
        g2d.setRenderingHints(
                    new RenderingHints(RenderingHints.KEY_RENDERING,
                           RenderingHints.VALUE_RENDER_QUALITY));
    }


    /**
     * The off-screen buffer is static and shared by every peer. It is recreated whenever the
     * requested size differs, so painting a 568 x 500 figure after a 600 x 500 one allocates a new
     * image.
     */
    private void call_doPaint(Graphics g, boolean doubleBuffer) {

        // Called it with TRUE to use internal double buffering
        // or call it with FALSE to have it draw directly into 
        // the window.
        int width = getComponent().getWidth();
        int height = getComponent().getHeight();

        if (doubleBuffer) {
            if (fOffscreenBuffer == null ||
                fOffscreenBuffer.getWidth(null) != width||
                fOffscreenBuffer.getHeight(null) != height) {
                // Create a new buffer
                fOffscreenBuffer = getComponent().createImage(width, height);
            }

            // Get the graphics object attached to the image
            // and do the painting.
            Graphics g2 = fOffscreenBuffer.getGraphics();
            setHints((Graphics2D)g2);
            doJavaPaint(g2, fServerProxyHandle);
            g2.dispose();

            // When you're done painting into the offscreen buffer,
            // copy that buffer over to the Graphics object you
            // were passed for painting
            g.drawImage(fOffscreenBuffer, 0, 0, null);
        } else {
            // A copy of the Graphics is used so that the hints do not stay set on the caller's
            // Graphics.
            Graphics2D g2d = (Graphics2D)g.create();
            setHints(g2d);
            doJavaPaint(g2d, fServerProxyHandle);
            g2d.dispose();
        }

    }



    private class JavaSceneServerCanvas extends Canvas
	implements FigureComponent {

        public JavaSceneServerCanvas() {
            super();
        }

        /**
         * This skips AWT's default update(), which clears the background before painting.
         * Everything is redrawn by paint().
         */
        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
            call_doPaint(g, fDoubleBuffer);
        }

	public boolean isComponentLightweight() {
	    return false;
	}

        public Component getComponent() {
            return this;
        }

        public void print(Graphics g) {
            // No internal double buffering when printing.
            call_doPaint(g, false);
        }
    }



    private class JavaSceneServerPanel extends JPanel  
	    implements FigureComponent {
        public JavaSceneServerPanel() {
            super();
        }

        /**
         * A Swing panel that is already double buffered does not need the shared off-screen
         * buffer.
         */
        public void paintComponent(Graphics g) {
            // If the underlying panel is double buffered, then we
            // don't do the internal double buffering.
            call_doPaint(g, !isDoubleBuffered());
        }

	public boolean isComponentLightweight() {
	    return true;
	}

        public Component getComponent() {
            return this;
        }

        public void print(Graphics g) {
            // We don't do double buffering in print mode regardless.
            call_doPaint(g, false);
        }
    }


    // METHODS for JOGL

    private class JavaSceneServerGLCanvas extends GLCanvas 
	implements FigureComponent, CDataGrabberProvider  {

        public JavaSceneServerGLCanvas(GLCapabilities caps) {
            super(caps);
        }

        /**
         * The reset runs display(), which needs the GL context still attached.
         * super.removeNotify() destroys that context, so it has to come after.
         */
        public void removeNotify() {
            DebugUtilities.logMessage(32,
                                      "JavaSceneServerGLCanvas.removeNotify", this);
            if (fGLEventListenerHandler != null) {
                // Erase the context immediately
                fGLEventListenerHandler.resetListener();
            }

            // In either case, this has to happen last.
            super.removeNotify();			
        }

	public boolean isComponentLightweight() {
	    return false;
	}

        public CDataGrabber getCDataGrabber() {
            if (null == fCDataGrabber) {
                fCDataGrabber = new CDataGrabber();
            }
            return fCDataGrabber;
        }

        public Component getComponent() {
	    return this;
	}

        public void print(Graphics g) {
            // Render off-screen and draw the grabbed image.
            BufferedImage bi = generateAndGrabBufferedImage();
            if (bi != null) {
                ((Graphics2D)g).drawImage(bi, 0, 0, null);
            }
        }

        private CDataGrabber fCDataGrabber = null;
    }


    private class JavaSceneServerGLJPanel extends GLJPanel 
	implements FigureComponent, CDataGrabberProvider {

        public JavaSceneServerGLJPanel(GLCapabilities caps) {
            super(caps);
        }

        /**
         * Same ordering as the canvas: restart the native context while the panel still has its GL
         * context.
         */
        public void removeNotify() {
            DebugUtilities.logMessage(32,
                                      "JavaSceneServerGLJPanel.removeNotify", this);
            if (fGLEventListenerHandler != null) {
                // erase the context immediately
                fGLEventListenerHandler.resetListener();
            }
            super.removeNotify();
        }

	public boolean isComponentLightweight() {
	    return true;
	}

        public Component getComponent() {
	    return this;
	}

        public CDataGrabber getCDataGrabber() {
            if (null == fCDataGrabber) {
                fCDataGrabber = new CDataGrabber();
            }
            return fCDataGrabber;
        }

        public void print(Graphics g) {
            // Render off-screen and draw the grabbed image.
            BufferedImage bi = generateAndGrabBufferedImage();
            if (bi != null) {
                ((Graphics2D)g).drawImage(bi, 0, 0, null);
            }
        }

        private CDataGrabber fCDataGrabber = null;
    }



    // CONSTRUCTOR

    public JavaSceneServerPeer() {

        // The flag is static, so the libraries are loaded once per JVM. A failed load is reported
        // but not recorded, so the next peer tries again, and the canvas is still created.
        if (!sLibraryInitialized) {

            try {

                // On Windows, jawt is loaded before nativehg.
                if (PlatformInfo.isWindows()) {
                    System.loadLibrary("jawt");
                }

                System.loadLibrary("nativehg");
                sLibraryInitialized =  true;
            } catch (UnsatisfiedLinkError t) {
                reportError("MATLAB:HG:Java:FailedLoadNativeHG", "Failed to load nativehg");
            }
        }
        // Start with hardware canvas
        try {
            createCanvas(fUseJogl);
        } catch (GLException g) {
            reportGLException(g);
        }
    }

    // NATIVE SECTION

    private native void doRestart(long handle, int listenerId);
    
    private native void doReshape(int x, int y, int width, int height,
                                  long handle);

    private native void doDisplay(long handle, int listenerId);

    private native void doJavaPaint(Graphics g, long handle);

    private native boolean doHitTest(int x, int y, MouseEvent evt,
                                     long handle);

    private native boolean doEnterExitTest(int x, int y, long handle);

    private native void doMouseEvent(MouseEvent evt, long handle);

    private native void doKeyEvent(KeyEvent evt, long handle);

    private native void doExecuteCommand(int cmd_id, long targetHandle,
                                          long serverHandle);

    private native void doReportError(long handle, boolean fatal, String id,
                                      String message);


    // END NATIVE



    private void reportError(String s1, String s2) {
        reportError(false, s1, s2);
    }

    /**
     * The main entry point for those who want to connect to our error reporting API
     */
    private void reportError(boolean fatal, String s1, String s2) {
        
        // Errors are only passed to the native side from the EDT.
        if (SwingUtilities.isEventDispatchThread()) {
            doReportError(fServerProxyHandle, fatal, s1, s2);
        } else {
            System.out.println("JavaSceneServerPeer problem not to UI thread: " + s2);
        }
        
    }

    public void setSceneServerProxyHandle(long proxy) {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.setSceneServerProxyHandle", this);
        fServerProxyHandle = proxy;
    }

    /**
     * Repaints the component; must be called from the event dispatch thread.
     */
    public void causeExpose() {
        // In JOGL mode the frame is drawn synchronously through display(). In painters mode a
        // repaint is only queued.
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call causeExpose from event dispatch thread");
        }
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.causeExpose", this);
        assert(getComponent() != null);
        if (fGLEventListenerHandler != null) {
            fGLEventListenerHandler.repaintImmediately();
        } else {
            getComponent().repaint();
        }
    }

    /**
     * Set whether we are using JOGL or Java
     */
    public void setUseJogl(boolean val) {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.setUseJogl", this);
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Expected to call setUseJogl from EDT");
        }
        // When leaving JOGL, the native context is restarted before the GL component is replaced.
        // When turning JOGL on there is no handler yet, so there is nothing to reset.
        // doCreateCanvas may fall back to painters, so fUseJogl can still be false afterwards.
        if (val != fUseJogl) {
            if (!val) {
                fGLEventListenerHandler.resetListener();
            }
            doCreateCanvas(val);
        }
    }

    void hide() {
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call hide from event dispatch thread");
        }
        if (getComponent() != null) {
            getComponent().setVisible(false);
        }
    }

    /**
     * Changes a rendering hint and recreates the canvas if the hint changed.
     */
    public void setRenderingHint(int which_one, boolean value) {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.setRenderingHint", this);
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Expected to call setRenderingHint from EDT");
        }
        // Any effective change rebuilds the component, because capabilities and heavy- or
        // lightweight choice are fixed at creation. In JOGL mode the old context is restarted
        // first.
        if (change_hint(which_one, value)) {
            if (fUseJogl) {
                fGLEventListenerHandler.resetListener();
            }
            doCreateCanvas(fUseJogl);
        }
    }

    /**
     * Turns cdata grabbing on or off for both the drawable's grabber
     * and the GL event listener installed on the GL context.
     */
    private void setGrabCData(GLAutoDrawable glAutoDrawable, boolean enabled) {
        // The grabber's flag makes the next display() set up the framebuffer. The listener's flag
        // stops reshape() from forwarding sizes while grabbing.
        if (glAutoDrawable instanceof CDataGrabberProvider) {
            ((CDataGrabberProvider)glAutoDrawable).getCDataGrabber().setGrabCData(enabled, glAutoDrawable.getGL());
        }
        fGLEventListenerHandler.setGrabCData(enabled);
    }

    /**
     * Sets up the off-screen framebuffer if cdata grabbing is requested.
     */
    private boolean setupForGrabbingCDataIfNeeded(GLAutoDrawable glAutoDrawable) {

        // Uses the size from the last reshape(). Before any reshape it is 0 x 0.
        CDataGrabber grabber = null;

        // Ignore non-interface provider "drawables".
        if (glAutoDrawable instanceof CDataGrabberProvider) {
            grabber = ((CDataGrabberProvider)glAutoDrawable).getCDataGrabber();
            if (grabber.getGrabCData()) {
                // The width and height were set during reshape.
                return grabber.setupCDataGrabber(glAutoDrawable.getGL(), fGrabCDataWidth, fGrabCDataHeight);
            }
        }
        return false;
    }

    private void stopGrabbingCData(GLAutoDrawable glAutoDrawable) {

        CDataGrabber grabber = null;
        // Ignore non-interface provider "drawables".
        if (glAutoDrawable instanceof CDataGrabberProvider) {
            grabber = ((CDataGrabberProvider)glAutoDrawable).getCDataGrabber();
            grabber.stopGrabbingCData(glAutoDrawable.getGL());
        }

    }

    /**
     * This function will generate an image from JOGL by rendering one
     * frame into an off-screen framebuffer.
     */    
    private BufferedImage generateAndGrabBufferedImage() {
        // Renders one frame off-screen and returns it, or null. The order matters. resetListener
        // restarts the native context through display(). Grabbing is switched on and the listener
        // made ready, and then display() runs doDisplay into the framebuffer object and stores the
        // image in fCDataImage. Grabbing is switched off and the listener made ready again, and a
        // last display() draws normally, so reshapes reach the native side again.
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.generateAndGrabBufferedImage", this);
        BufferedImage image = null;
        boolean grab_buffer = true;

        try {
            GLAutoDrawable drawable = null;

            Component comp = getComponent();
            if (comp instanceof GLCanvas) {
                drawable = (GLCanvas)comp;
            } else if (comp instanceof GLJPanel) {
                drawable = (GLJPanel)comp;
            } else {
                DebugUtilities.logMessage(16,
                    "in gemerateAmdGrabBufferedImage with a Drawable that isn't a GLCanvas or a GLJPanel", this);
                return null;
            }
            
            if (!(drawable instanceof CDataGrabberProvider)) {
                DebugUtilities.logMessage(16,
                    "in generateAndGrabBufferedImage with a Drawable that doesn't support getting iamge data", this);
                return null;
            }

            // reinit and repaint the context
            fGLEventListenerHandler.resetListener();

            // Toggle grab cdata ON 
            fCDataImage = null;
            setGrabCData(drawable, grab_buffer);
            fGLEventListenerHandler.readyListener();

            // GLEventListener.display does the actual grabbing into the buffer
            drawable.display();

            image = fCDataImage;
            fCDataImage = null;
            
            // Toggle grab cdata OFF
            setGrabCData(drawable, false);
            fGLEventListenerHandler.readyListener();
            drawable.display();	// And snap back to normal when this frame is up

            return image;
        } catch (Exception exc) {
            reportError("MATLAB:HG:Java:GeneratingImageException", "Caught an exception while generating the image");
            return null;
        }
    }

    /**
     * Prints exactly one page. In JOGL mode the image is grabbed on the first call for page 0 and
     * reused when the print system asks for that page again.
     */
    private class PrintServiceHelper implements Printable {
        PrintServiceHelper(MPrintJob pjob) {
            fPrintJob = pjob;
            fPrintDebugInfo = fPrintJob.isDebugMode();
        }

        public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
            if (pageIndex == 0) {
                if (fPrintDebugInfo) {
                    String orientName;
                    switch(pageFormat.getOrientation()) {
                      case PageFormat.LANDSCAPE:
                        orientName = "landscape";
                        break;
                      case PageFormat.PORTRAIT:
                        orientName = "portrait";
                        break;
                      case PageFormat.REVERSE_LANDSCAPE:
                        orientName = "reverse landscape";
                        break;
                      default:
                        orientName = "unknown";
                        break;
                    }
                    // PageFormat values are in points, so dividing by 72 gives inches. 612 points
                    // is 8.5 in.
                    DebugUtilities.logMessage(8192,
                        "Imageable X: " + pageFormat.getImageableX()/72.0 +
                        " Y: " + pageFormat.getImageableY()/72.0 +
                        " W: " + pageFormat.getImageableWidth()/72.0 +
                        " H: " + pageFormat.getImageableHeight()/72.0 +
                        "\nPW: " + pageFormat.getWidth()/72.0 +
                        " PH: " + pageFormat.getHeight()/72.0 +
                        " Orientation: " + orientName + "\n  ", 
                        this);
                }

                Frame tempFrame = null;
                // If we're not already displayable, then create a temporary invisible
                // frame in which we can render the image for potential scaling.
                if (!getComponent().isDisplayable()) {
                    tempFrame = new Frame();
                    Component c = getComponent();
                    // Use the original figure size, if known
                    int width = 0;
                    int height = 0;
                    if (fPrintJob != null) {
                        width = fPrintJob.getOriginal_Width();
                        height = fPrintJob.getOriginal_Height();

                    }
                    if (width != 0 && height != 0) {
                        c.setPreferredSize(new Dimension(width, height));
                    }
                    tempFrame.add(c);
                    tempFrame.pack();
                }
                int nativeWidth = getComponent().getWidth();
                int nativeHeight = getComponent().getHeight();

                // Grab the image once if we're using JOGL.
                if (fUseJogl) {
                    if (fBufImg == null) {
                        fBufImg = generateAndGrabBufferedImage();
                    }
                }

                // If we're JOGL, then we draw the grabbed image scaled to the imageable area.
                if (fUseJogl && fBufImg != null) {
                    ((Graphics2D)g).drawImage(fBufImg, (int)pageFormat.getImageableX(), (int)pageFormat.getImageableY(), (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight(), null);

                } else {

                    // This maps component pixels onto the imageable area. A 468-point-wide area
                    // and a 568-pixel-wide component give a scale of about 0.824.
                    double scaleX = pageFormat.getImageableWidth() / nativeWidth;
                    double scaleY = pageFormat.getImageableHeight() / nativeHeight;

                    // Paint through the Java path, scaled to the imageable area.
                    Graphics2D g2d = (Graphics2D)g;
                    g2d.translate((int)pageFormat.getImageableX(),
                                  (int)pageFormat.getImageableY());
                    g2d.scale(scaleX, scaleY);
                    call_doPaint(g2d, false);

                }

                // The component is taken out of the temporary frame before the frame is disposed.
                if (tempFrame != null) {
                    tempFrame.remove(getComponent());
                    tempFrame.dispose();
                    tempFrame = null;
                }

                // Only print debug info for the first call
                fPrintDebugInfo = false;

                return PAGE_EXISTS;
            } else {
                return NO_SUCH_PAGE;
            }
        }

        private BufferedImage fBufImg = null;
        private MPrintJob fPrintJob = null;
        private boolean fPrintDebugInfo = false;
    }

    public void doPrint() {
        doPrint(new MPrintJob());
    }

    // If no parameters are set in the PrintJob object, then you will just get a
    // PrintDialog with no option pre-specified.

    public void doPrint(MPrintJob pJob) {
        // The renderer switch stays in effect after printing. Renderer names other than "painters"
        // and "opengl" leave the mode as it is.
        PrintServiceHelper helper = new PrintServiceHelper(pJob);

        // See if we need to reset the renderer
        String pjobRendString = pJob.getRenderer().toLowerCase();
        if (fUseJogl) {
            if (pjobRendString.equals("painters")) {
                setUseJogl(false);
            }
        } else {
            if (pjobRendString.equals("opengl")) {
                setUseJogl(true);
            }
        }

        // This attribute set controls the printed result
        PrintRequestAttributeSet attrSet = new HashPrintRequestAttributeSet();

        // Always 1 copy
        attrSet.add(new Copies(1));

        // FIXME: add the real document/figure name here
        attrSet.add(new JobName("MATLAB", null));

        // Set the orientation for the paper size and position
        String pjobOrient = (pJob.getOutputOrientation()).toLowerCase();

        // Orientation names are compared in lower case. Any unrecognised name prints portrait.
        if (pjobOrient.equals(ORIENT_PORTRAIT)) {
            attrSet.add(OrientationRequested.PORTRAIT);
        } else if (pjobOrient.equals(ORIENT_LANDSCAPE)) {
            attrSet.add(OrientationRequested.LANDSCAPE);
        } else if (pjobOrient.equals(ORIENT_ROTATED)) {
            attrSet.add(OrientationRequested.REVERSE_LANDSCAPE);
        } else {
            // Add portrait by default
            attrSet.add(OrientationRequested.PORTRAIT);
        }

        // Set the paper size

        String pjobPaperType = pJob.getPaperType().toLowerCase();
        if (pjobPaperType.equals("usletter")) {
            attrSet.add(MediaSizeName.NA_LETTER);
        } else if (pjobPaperType.equals("uslegal")) {
            attrSet.add(MediaSizeName.NA_LEGAL);
        } else if (pjobPaperType.equals("a0")) {
            attrSet.add(MediaSizeName.ISO_A0);
        } else if (pjobPaperType.equals("a1")) {
            attrSet.add(MediaSizeName.ISO_A1);
        } else if (pjobPaperType.equals("a2")) {
            attrSet.add(MediaSizeName.ISO_A2);
        } else if (pjobPaperType.equals("a3")) {
            attrSet.add(MediaSizeName.ISO_A3);
        } else if (pjobPaperType.equals("a4")) {
            attrSet.add(MediaSizeName.ISO_A4);
        } else if (pjobPaperType.equals("a5")) {
            attrSet.add(MediaSizeName.ISO_A5);
        } else if (pjobPaperType.equals("b0")) {
            attrSet.add(MediaSizeName.JIS_B0);
        } else if (pjobPaperType.equals("b1")) {
            attrSet.add(MediaSizeName.JIS_B1);
        } else if (pjobPaperType.equals("b2")) {
            attrSet.add(MediaSizeName.JIS_B2);
        } else if (pjobPaperType.equals("b3")) {
            attrSet.add(MediaSizeName.JIS_B3);
        } else if (pjobPaperType.equals("b4")) {
            attrSet.add(MediaSizeName.JIS_B4);
        } else if (pjobPaperType.equals("b5")) {
            attrSet.add(MediaSizeName.JIS_B5);
        } else if (pjobPaperType.equals("a")) {
            attrSet.add(MediaSizeName.A);
        } else if (pjobPaperType.equals("b")) {
            attrSet.add(MediaSizeName.B);
        } else if (pjobPaperType.equals("c")) {
            attrSet.add(MediaSizeName.C);
        } else if (pjobPaperType.equals("d")) {
            attrSet.add(MediaSizeName.D);
        } else if (pjobPaperType.equals("e")) {
            attrSet.add(MediaSizeName.E);
        } else if (pjobPaperType.equals("tabloid")) {
            attrSet.add(MediaSizeName.TABLOID);
        } else if (pjobPaperType.equals("arch-a")) {
            // "arch-a" is mapped to the 9 x 12 inch envelope size.
            attrSet.add(MediaSizeName.NA_9X12_ENVELOPE);
        } else {
            // Look up the closest media for the paper size, given in inches.
            MediaSizeName sizeName = MediaSize.findMedia(pJob.getPaperSize_Width(), 
                                                         pJob.getPaperSize_Height(), 
                                                         Size2DSyntax.INCH);
            // findMedia picks the closest standard size. When it finds none, no media attribute is
            // added.
            if (sizeName != null) {
                attrSet.add(sizeName);
            }
        }

        float pWidth = pJob.getPaperSize_Width();
        float pHeight =  pJob.getPaperSize_Height();

        float sizeX;
        float sizeY;
        float offsetX;
        float offsetY;

        // Only "portrait", ignoring case, uses the unswapped layout. Every other value swaps the
        // position's width and height and its x and y.
        String orientation = pJob.getOutputOrientation();
        float oX, oY;
        if (orientation.equalsIgnoreCase("portrait")) {
            // sizeX == pos_width
            sizeX = pJob.getPaperPosition_Width();
            // sizeY == pos_height
            sizeY = pJob.getPaperPosition_Height();
            // posX == offset_X
            offsetX = pJob.getPaperPosition_X();
            // posY == offset_Y            
            offsetY = pJob.getPaperPosition_Y();

            // MediaPrintableArea measures y from the top edge. With 11 in paper, a 0.25 in offset
            // and a 9 in height, oY = 11 - 0.25 - 9 = 1.75.
            oX = offsetX;
            // y is measured down from the top of the page rather than up
            oY = pHeight - offsetY - sizeY;

        } else {

            sizeX = pJob.getPaperPosition_Height();
            sizeY = pJob.getPaperPosition_Width();
            // posX == offset_X
            offsetX = pJob.getPaperPosition_Y();
            // posY == offset_Y            
            offsetY = pJob.getPaperPosition_X();

            // Example with paper width 11 and height 8.5, and position x 0.25, y 0.5, width 10,
            // height 7.5: sizeX = 7.5, oX = 8.5 - 0.5 - 7.5 = 0.5, oY = 11 - 0.25 - 10 = 0.75.
            oX = pHeight - offsetX - sizeX;
            oY = pWidth - offsetY - sizeY;
        }

        // MediaPrintableArea throws IllegalArgumentException for a negative origin, so negative
        // values are clamped to a small positive one.
        if (oX < 0) {
            oX = 0.001f;
        }

        if (oY < 0) {
            oY = 0.001f;
        }

        if (pJob.isDebugMode()) {
            DebugUtilities.logMessage(8192,
                                      "origin X: " + oX +
                                      " Y: " + oY +
                                      " paper W: " + pWidth +
                                      " H: " + pHeight +
                                      "\npos.  W: " + sizeX +
                                      " H: " + sizeY +
                                      "\noffsetX: " + offsetX +
                                      " Y: " + offsetY +
                                      "\n  ", this);
        }

        // MediaPrintableArea (float x, float y, float w, float h, int units)
        attrSet.add(new MediaPrintableArea(oX, oY, sizeX, sizeY, Size2DSyntax.INCH));

        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(helper);

        PrintService selectedService = null;
        
        // Search for any printers by specific name
        PrintService[] printers = null;
        String printerName = pJob.getPrinterName();
        if (printerName != null && printerName.length() > 0) {
            PrinterName pname = new PrinterName(printerName, null);
            HashPrintServiceAttributeSet pset = new HashPrintServiceAttributeSet();
            pset.add(pname);
            printers = PrintServiceLookup.lookupPrintServices(null, pset);
            if (printers == null || printers.length == 0) {
                // Each backslash in the name is doubled in the message, so \\srv\p appears as
                // \\\\srv\\p.
                String escapedPrinterName = printerName.replaceAll("\\\\", "\\\\\\\\");
                reportError("MATLAB:HG:Java:UnknownPrinter", "The specified printer '" + escapedPrinterName + "' was not found");
                // An unknown printer name stops the print with a non-fatal error.
                return;
            }
        }

        // Without a printer name, use the default printer.
        // If there is none, fall back to the first printer found in the list. 
        if (printers == null || printers.length == 0) {
            selectedService = PrintServiceLookup.lookupDefaultPrintService();

            if (selectedService == null) {
                printers = PrintServiceLookup.lookupPrintServices(null, null);
                if (printers.length > 0) {
                    selectedService = printers[0];
                }
            }
        } else if (printers.length > 0) {
            selectedService = printers[0];
        }

        if (selectedService != null) {
            try {
                printJob.setPrintService(selectedService);

                boolean reallyPrint = true;
                if (pJob.isShowDialog()) {
                    // A cancelled dialog prints nothing and reports nothing.
                    reallyPrint = printJob.printDialog(attrSet);
                }
                
                if (reallyPrint) {
                    printJob.print(attrSet);
                }
            } catch (PrinterException printEx) {
                // Printer failures are reported as fatal.
                reportError(true, "MATLAB:HG:Java:PrintAccess", "Problem using printer: " + printEx);
            }
        } else {
            reportError(true, "MATLAB:HG:Java:PrintSetup", "No printers are setup");
            return;
        }
    }

    /**
     * Grabs an image of the scene, temporarily switching to JOGL if needed.
     */
    public BufferedImage grabBufferedImage() {
        // Switches to JOGL only for the grab and switches back only if it made the switch. If JOGL
        // could not be created, fUseJogl stays false and null is returned.
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.grabBufferedImage", this);
        boolean need_to_toggle = false;

        // Grabbing requires a GL context, so change to JOGL,
        // take a shot and switch back afterwards.

        if (!fUseJogl) {
            setUseJogl(true);
            need_to_toggle = true;
        }

        if (fUseJogl) {
            BufferedImage b = generateAndGrabBufferedImage();
            if (need_to_toggle) {
                setUseJogl(false);
            }
            return b;
        } else {
            reportError("MATLAB:HG:Java:NoJOGLSwitch", "Couldn't switch to JOGL to grab image");
            return null;
        }
    }


    /**
     * Returns null in headless mode, after reporting a fatal error. A component without a
     * configuration falls back to the default screen.
     */
    private GraphicsConfiguration getGraphicsConfiguration(Component c) {

        GraphicsConfiguration gc = null;

        try {

            if (!GraphicsEnvironment.isHeadless()) { 

                if (c != null) {
                    gc = c.getGraphicsConfiguration();
                }

                if (gc == null) {
                    if (c != null) {
                        DebugUtilities.logMessage(16,
                            "JavaSceneViewerPeer.getGraphicsConfiguration null graphics configuration for component", c);
                    }
                    gc = getDefaultGraphicsConfiguration();
                }

            } else {
                reportError(true,"MATLAB:HG:Java:UnsupportedHeadlessGraphicsOperation","Unable to perform graphics operations in headless mode");
            }

        } catch (HeadlessException e) {
            reportError(true,"MATLAB:HG:Java:UnsupportedHeadlessGraphicsOperation","Unable to perform graphics operations in headless mode");
        }
        if (gc == null) {
            DebugUtilities.logMessage(16,
                        "JavaSceneViewerPeer.getGraphicsConfiguration is null", this);            
        }
        return gc;
    }


    public int getScreenWidth() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getScreenWidth", this);
        GraphicsConfiguration gc = getGraphicsConfiguration(getComponent());
        if (gc == null) {
            return 0;
        } else {
            return (int)gc.getBounds().getWidth();
        }
    }

    public int getScreenHeight() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getScreenHeight", this);
        GraphicsConfiguration gc = getGraphicsConfiguration(getComponent());
        if (gc == null) {
            return 0;
        } else {
            return (int)gc.getBounds().getHeight();
        }
    }

    public int getScreenResolution() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getScreenResolution", this);
        if (getComponent() != null) {
            return getComponent().getToolkit().getScreenResolution();
        } else {
            return getDefaultScreenResolution();
        }
    }


    private static GraphicsConfiguration getDefaultGraphicsConfiguration() {

        GraphicsConfiguration gc = null;
        try {
            if (!GraphicsEnvironment.isHeadless()) { 

                gc = GraphicsEnvironment.getLocalGraphicsEnvironment().
                    getDefaultScreenDevice().getDefaultConfiguration();
            }
        } catch (HeadlessException e) {
            // NOOP
        }

        if (gc == null) {
            DebugUtilities.logMessage(16,
                        "JavaSceneViewerPeer.getDefaultGraphicsConfiguration is null", null);            
        }
        return gc;

    }

    /**
     * Returns the width of the default screen configuration, or 0 if there is none.
     */
    public static int getDefaultScreenWidth() {

        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getDefaultScreenWidth", null);
        GraphicsConfiguration gc = getDefaultGraphicsConfiguration();
        if (gc == null) {
            DebugUtilities.logMessage(16,
                                      "JavaSceneViewerPeer.getDefaultScreenWidth invalid GraphicsConfiguration", null);
            return 0;
        } else {
            return (int)gc.getBounds().getWidth();
        }

    }

    /**
     * Returns the height of the default screen configuration, or 0 if there is none.
     */
    public static int getDefaultScreenHeight() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getDefaultScreenHeight", null);
        GraphicsConfiguration gc = getDefaultGraphicsConfiguration();
        if (gc == null) {
            DebugUtilities.logMessage(16,
                                      "JavaSceneViewerPeer.getDefaultScreenHeight invalid GraphicsConfiguration", null);
            return 0;
        } else {
            return (int)gc.getBounds().getHeight();
        }
    }

    public static int getDefaultScreenResolution() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getDefaultScreenResolution", null);
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * Returns 0 in headless mode.
     */
    public static int getNumberOfScreens() {
        GraphicsEnvironment graphEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        int total = 0;
        try {
            assert graphEnv != null;
            total = graphEnv.getScreenDevices().length;
        } catch (HeadlessException he) {
            DebugUtilities.logMessage(16,
                "JavaSceneViewerPeer.getNumberOfScreens cannot operate in headless mode", null); 
        }
        return total;
    }


    /**
     * @param ith_screen index of the screen device
     * @return the bounds of the screen's default configuration, or null in headless mode
     */
    public static Rectangle getMonitorRectangle(int ith_screen) {

        // ith_screen must be in the range [0, getNumberOfScreens()). Only HeadlessException is
        // caught here.
        GraphicsEnvironment graphEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Rectangle bounds = null;
 
        try {
            assert graphEnv != null;
            bounds = graphEnv.getScreenDevices()[ith_screen].getDefaultConfiguration().getBounds();

        } catch (HeadlessException he) {
            DebugUtilities.logMessage(16,
                "JavaSceneViewerPeer.getMonitorRectangle cannot operate in headless mode", null); 
        }
        return bounds;
    }


    /**
     * @return the last screen whose origin is at 0,0, or the first screen if none is.
     */
    public static Rectangle getPrimaryScreenRect() { 
        // If several screens have their origin at 0,0, the last one wins. In headless mode the
        // result is null.
        int num = getNumberOfScreens();

        Rectangle bestmon = getMonitorRectangle(0);
        for (int i = 0; i < num; i++) {
            Rectangle rect = getMonitorRectangle(i);
            if ((rect.getX() == 0) && (rect.getY() == 0)) {
                bestmon = rect;
            }
        }
        return bestmon;
    }

    /*
     * Get the screen depth from the default screen device.
     *   If DisplayMode.getBitDepth() returns BIT_DEPTH_MULTI, the pixel size
     *   of the default configuration's color model is used instead.
     */
    public static int getScreenDepth() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        assert(ge != null);

        // Stays -1 in headless mode.
        int  bit_depth = -1; 

        try {
            GraphicsDevice gd = ge.getDefaultScreenDevice();
            GraphicsConfiguration gc = gd.getDefaultConfiguration();

            bit_depth = gd.getDisplayMode().getBitDepth(); 
            if (bit_depth == -1) {                   // DisplayMode.BIT_DEPTH_MULTI
                bit_depth = gc.getColorModel().getPixelSize();
            } 
        } catch (HeadlessException he) {
            DebugUtilities.logMessage(16,
                "JavaSceneViewerPeer.getMonitorRectangle cannot operate in headless mode", null); 
        }
        return bit_depth; 
    }



    public int getViewportWidth() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getViewportWidth", this);
        int width = 0;
        assert(getComponent() != null);
        Rectangle r = getComponent().getBounds();
        if (r != null) {
            width = r.width;
        }

        return width;
    }

    public int getViewportHeight() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getViewportHeight", this);

        int height = 0;

        assert(getComponent() != null);
        Rectangle r = getComponent().getBounds();

        if (r != null) {
            height = r.height;
        }
        return height;
    }

    public void setEnterExitEnabled(boolean enabled) {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.setEnterExitEnabled", this);
        fEnterExitEnabled = enabled;
    }

    public boolean getEnterExitEnabled() {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.getEnterExitEnabled", this);
        return fEnterExitEnabled;
    }

    /**
     * Must be called off the EDT. The component is built later on the EDT, so getComponent() may
     * still be null when this returns.
     */
    private void createCanvas(final boolean jogl) {
        DebugUtilities.logMessage(32768, "createCanvas", this);
        // ensure we're not on the EDT
        assert(!SwingUtilities.isEventDispatchThread());

        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    doCreateCanvas(jogl);
                }
            });
    }

    /**
     * Creates the single canvas for this peer, either JOGL or painters.
     */
    private void doCreateCanvas(boolean jogl) {

        // Must run on the EDT. It tries hardware JOGL, then software JOGL, then painters. fUseJogl
        // is assigned last so that it records the mode actually built, not the mode requested.
        // Each new component gets the mouse listeners, a 568 x 500 preferred size and an "added"
        // notification (type 1).
        DebugUtilities.logMessage(32768, "doCreateCanvas", this);
        if (!SwingUtilities.isEventDispatchThread()) {
            throw new Error("Must call JavaSceneServerPeer.createCanvas " +
                            "from the EDT.");
        }

        FigureComponent c = null;
        setFigureComponent(null);

        if (jogl) {

            GLCanvas glc = null;
            GLJPanel glp = null;

            GLCapabilities caps = getCaps();
            DebugUtilities.logMessage(32768,
                                      "caps = " + caps, this);

            // Try with hardware first
            try {
                if (fUseLightweight) {
                    DebugUtilities.logMessage(32768,
                                              "try lightweight with hardware", this);
                    glp = new JavaSceneServerGLJPanel(caps);
                } else {
                    DebugUtilities.logMessage(32768,
                                              "try heavyweight with hardware", this);
                    glc = new JavaSceneServerGLCanvas(caps);
                }
            } catch (GLException g) {
                DebugUtilities.logMessage(32784,
                                          "caught GLException", this);
                glp = null;
                glc = null;
            }

            // If that fails, try without hardware
            if (glp == null && glc == null) {
                DebugUtilities.logMessage(16,
                                          "Couldn't create hardware accelerated JOGL canvas--trying software", this);

                reportError(true, "MATLAB:HG:Java:NoHardwareOpenGL",
                             "Couldn't create hardware accelerated JOGL canvas--trying software");
                // Only acceleration is dropped. Multisampling stays as getCaps() set it.
                caps.setHardwareAccelerated(false);

                try {
                    if (fUseLightweight) {
                        DebugUtilities.logMessage(32768,
                                                  "try lightweight without hardware", this);
                        glp = new JavaSceneServerGLJPanel(caps);
                    } else {
                        DebugUtilities.logMessage(32768,
                                                  "try heavyweight without hardware", this);
                        glc = new JavaSceneServerGLCanvas(caps);
                    }
                } catch (GLException g) {
                    DebugUtilities.logMessage(32784,
                                              "caught GLException", this);
                    glp = null;
                    glc = null;
                }
            }

            // If that fails, fall back
            if (glp == null && glc == null) {
                DebugUtilities.logMessage(32784,
                                          "Couldn't create JOGL canvas--using painters", this);
                reportError("MATLAB:HG:Java:FailedOpenGL", "Couldn't create JOGL canvas--using painters");
                // This makes the painters block below build the component instead.
                jogl = false;
            } else {
                if (null != glp) {
                    c = (FigureComponent)glp;
                }
                if (null != glc) {
                    c = (FigureComponent)glc;
                }
                GLAutoDrawable glad = (null != glp) ? glp : glc;
                if (null != glad) {
                    fGLEventListenerHandler = new GLEventListenerHandler(glad);
                } else {
                    DebugUtilities.logMessage(32784,
                                              "trying to set a listener when we don't have a drawable", this);
                }
            }

        }

        if (!jogl) {
            if (fUseLightweight) {
                DebugUtilities.logMessage(32768,
                                          "try lightweight painters", this);
                c = new JavaSceneServerPanel();
            } else {
                DebugUtilities.logMessage(32768,
                                          "try heavyweight painters", this);
                c = new JavaSceneServerCanvas();
            }
            // Without a handler, causeExpose falls back to repaint() and removeNotify skips the
            // context reset.
            fGLEventListenerHandler = null;
            
            ((Component)c).addComponentListener(new MyComponentListener());
        }

        // Add the mouse listener for both modes
        MyMouseListener ml = new MyMouseListener();
        ((Component)c).addMouseListener(ml);
        ((Component)c).addMouseMotionListener(ml);

        // Also set the initial size of this thing
        ((Component)c).setPreferredSize(new Dimension(568, 500));

        // Set the newly created component here to the super class.
        setFigureComponent(c);

        // Notify listeners that the component was added.
        fNotificationHandler.handleNotification(new FigureComponentNotification(1, getComponent(),fUseLightweight));
        fUseJogl = jogl;
    }

    // This is the true "on first click" hit test call.
    private void doFireMousePressed(MouseEvent evt) {
        // A press that the hit test handles is not forwarded as an ordinary mouse event.
        if (doHitTest(evt.getX(), evt.getY(), evt, fServerProxyHandle)) {
            // Nothing.
        } else {
            doMouseEvent(evt, fServerProxyHandle);
        }
    }

    private void doFireMouseReleased(MouseEvent evt) {
        doMouseEvent(evt, fServerProxyHandle);
    }

    private void doFireMouseDragged(MouseEvent evt) {
        // The enter/exit test runs before the event is forwarded, and its result is not used.
        if (fEnterExitEnabled)
            doEnterExitTest(evt.getX(), evt.getY(), fServerProxyHandle);
        doMouseEvent(evt, fServerProxyHandle);
    }

    private void doFireMouseMoved(MouseEvent evt) {
        if (fEnterExitEnabled)
            doEnterExitTest(evt.getX(), evt.getY(), fServerProxyHandle);
        doMouseEvent(evt, fServerProxyHandle);
    }

    public void executeCommand(int commandID, long dataHandle) {
        DebugUtilities.logMessage(32,
                                  "JavaSceneViewerPeer.executeCommand", this);
        doExecuteCommand(commandID, dataHandle, fServerProxyHandle);
    }

    private void reportGLException(GLException g) {
        reportError("MATLAB:HG:GLException", "An OpenGL exception occurred: " + g.getMessage());
    }
    
    public void dispose() {
        DebugUtilities.logMessage(32768, "dispose", this);
        // Given that we're possibly a render thread, and not the edt,
        // we have to let things die in the event dispatch thread
        assert(!SwingUtilities.isEventDispatchThread());
        // Must be called off the EDT. The removal notification (type 2) is sent only if the
        // component still has a parent, and super.dispose() then runs on the EDT.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getComponent().getParent() != null) {
                        fNotificationHandler.handleNotification(new FigureComponentNotification(2, getComponent(),fUseLightweight));
                    }
                    JavaSceneServerPeer.super.dispose();
                }
            });
    }

    public void handleNotification(FigureNotification note) {
        // Key events go only to the native side. Every other notification goes to the superclass.
        if (note instanceof FigureJavaEventNotification) {
            AWTEvent event = ((FigureJavaEventNotification)note).getEvent();
            if (event instanceof KeyEvent) {
                doKeyEvent((KeyEvent)event, fServerProxyHandle);
                return;
            }
        }
        super.handleNotification(note);
    }
    
}
