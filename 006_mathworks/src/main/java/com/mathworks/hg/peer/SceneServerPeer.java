package com.mathworks.hg.peer;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLDrawableFactory;
import net.java.games.jogl.GLEventListener;
import net.java.games.jogl.GLException;

/**
 * Class that provides a Canvas and hooks to native methods
 * so that a native class can draw into that native GDI/OpenGL 
 * Canvas through jawt. 
 */
public class SceneServerPeer extends JPanel implements CommandTarget {
	public boolean fUseJogl = false;
	public boolean fDoubleBuffer = true;

	// Indicate whether the peer's native library has been loaded
    private static boolean sLibraryInitialized = false;
    
	private Canvas fCanvas = null;
	private long fServerProxyHandle = 0;
	private long fCurrentlyOver = 0;
	private boolean fEnterExitEnabled = false;

	/**
	 * GLEventListener that just issues the native calls
	 * for resize and painting. The JOGL framework handles
	 * the creation of the context and method of swapping.
	 */
	class MyGLEventListener implements GLEventListener {
		
		public void init(GLDrawable drawable) {
		}
		
		public void reshape(GLDrawable drawable, int arg1, int arg2, int arg3, int arg4) {
			SceneServerPeer.this.doReshape(arg1, arg2, arg3, arg4, fServerProxyHandle);
		}

		public void displayChanged(GLDrawable drawable, boolean arg1, boolean arg2) {
		}

		public void display(GLDrawable drawable) {
			GL gl = drawable.getGL();
			// Color and depth buffers are cleared here, so the native display call starts from an
			// empty frame.
			gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT); 
			SceneServerPeer.this.doDisplay(fServerProxyHandle);
		}
	}
	
	/**
	 * Use to detect resize events and use them to issue a native
	 * reshape method call so that the OpenGL context can be updated. 
	 */
	class MyComponentListener extends ComponentAdapter {
		public void componentResized(ComponentEvent event) {
			// Uses the canvas's size, with the viewport at the canvas's own origin.
			Rectangle bounds = event.getComponent().getBounds();
			if (bounds != null) {
				SceneServerPeer.this.doReshape(0, 0, bounds.width, bounds.height, fServerProxyHandle);
			}
		}
	}
	
	/**
	 * Mouse Listener for the canvas. This listener just issues the appropriate
	 * native callbacks and the native code must convert them into Scene
	 * events.
	 */
	class MyMouseListener implements MouseListener, MouseMotionListener {
		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
			doFireMousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			doFireMouseReleased(e);
 		}

		public void mouseMoved(MouseEvent e) {
			doFireMouseMoved(e);
		}

		public void mouseDragged(MouseEvent e) {
			doFireMouseDragged(e);
		}
	}
	
	// The off-screen buffer as a backup for Java (Non OpenGL) drawing
	static Image fOffscreenBuffer = null;
	
	/**
	 * Java Canvas simply does Java painting 
	 */
	class MyCanvas extends Canvas {
		/**
		 * Overridden so AWT's default update does not clear the background first; paint clears the
		 * area itself, so the extra clear would only add flicker.
		 */
		public void update(Graphics g) {
			this.paint(g);
		};
		
		public void paint(Graphics g) {
			// Paints through the off-screen buffer when double buffering is on
			int width = getWidth();
			int height = getHeight();
			
            if (fDoubleBuffer) {
                // The buffer is static and so shared by every peer. It is rebuilt whenever its
                // size differs from this canvas, so peers of different sizes rebuild it on each
                // other's paints.
                if (fOffscreenBuffer == null || 
                    fOffscreenBuffer.getWidth(null) != width || 
                    fOffscreenBuffer.getHeight(null) != height)
                    fOffscreenBuffer = createImage(width, height);

                Graphics offscreenGraphics = fOffscreenBuffer.getGraphics();

                // The reused buffer still holds the previous frame, so it must be cleared before
                // the native code draws into it.
                offscreenGraphics.clearRect(0, 0, width, height);
                doJavaPaint(offscreenGraphics, fServerProxyHandle);
                offscreenGraphics.dispose();
                // Only the finished image is copied to the screen, so partial native drawing is
                // never visible.
                g.drawImage(fOffscreenBuffer, 0, 0, null);
            } else {
                g.clearRect(0, 0, width, height);
                doJavaPaint(g, fServerProxyHandle);
            }
        }
	}
	
	/**
	 * Constructs a scene server peer that will create its owner canvas
	 * for either Java2D or JOGL drawing.
	 *
	 */
	public SceneServerPeer() {
		// Load the native library once per process
		if (!sLibraryInitialized) {
			// The flag is set only when both libraries load. After a failure the next constructor
			// tries again, and every native call on this peer throws UnsatisfiedLinkError.
			try {
				System.loadLibrary("jawt");
				System.loadLibrary("nativehg");
				sLibraryInitialized = true;
			} catch (UnsatisfiedLinkError e) {
				System.out.println("Failed to load nativehg");
			}
		}
		
        setLayout(new BorderLayout());

		// fUseJogl is still false here, so a new peer always starts with the Java canvas.
		createCanvas(fUseJogl);
        
        setSize(568, 500);
        show();
	}

	/**
	 * Native method called whenever the canvas is resized.
	 * @param serverProxyHandle Pointer to the server proxy in the server layer.
	 */
	public native void doReshape(int x, int y, int w, int h, long serverProxyHandle);

	/**
	 * Native method called whenever the JOGL canvas is displayed, after the
	 * color and depth buffers are cleared.
	 * @param serverProxyHandle Pointer to the server proxy in the server layer.
	 */
	public native void doDisplay(long serverProxyHandle);

	/**
	 * Native method called whenever Java (non OpenGL) drawing is needed.
	 * 
	 * @param g Graphics object to draw into.
	 * @param serverProxyHandle Pointer to the server proxy in the server layer.
	 */
	public native void doJavaPaint(Graphics g, long serverProxyHandle);

	/**
	 * Native method triggered when the mouse is pressed, to detect a hit.
	 * 
	 * @param x Mouse x position. Mouse Pointer
	 * @param y Mouse y position. Mouse Pointer.
	 * @param mouseEvent The mouse event.
	 * @param serverProxyHandle Pointer to the server proxy in the server layer.
	 * 
	 * @return true If the event causes a selection of some object.
	 */
	private native boolean doHitTest(int x, int y, MouseEvent mouseEvent, long serverProxyHandle);

	/**
	 * Native method triggered when certain events occur. Such as the mouse
	 * entering a child of the root of the scene. 
	 * 
	 * @param x Mouse x position. Mouse Pointer
	 * @param y Mouse y position. Mouse Pointer.
	 * @param serverProxyHandle Pointer to the server proxy in the server layer.
	 * @return true if something handles the event.
	 */
	private native boolean doEnterExitTest(int x, int y, long serverProxyHandle);

	// Pass the mouse events off to the native layer 
	private native void doMouseEvent(MouseEvent e, long serverProxyHandle);
	
	private native void doExecuteCommand(int command, long commandArg, long serverProxyHandle);

	/**
	 * Gives this peer the pointer in native memory to the native SceneServerProxyHighLevel.
	 *  
	 * @param serverProxyHandle Address of the native SceneServerProxyHighLevel object.
	 */
	public void setSceneServerProxyHandle(long serverProxyHandle) {
		// Until this is called the handle is 0, and every native call receives 0.
		this.fServerProxyHandle = serverProxyHandle;
	}
	
	/**
	 * Causes an expose event on the component, ultimately triggering the repaint method.
	 */
	public void causeExpose() {
		// fCanvas is set by the constructor, so it is never null here.
		fCanvas.repaint();
	}
	
	public void setUseJogl(boolean useJogl) {
		// The canvas is rebuilt only when the mode changes, and validate lays out the new child.
		if (useJogl != fUseJogl) {
			createCanvas(useJogl);
			validate();
		}
		fUseJogl = useJogl;
	}
	
	/**
	 * Returns the width of the screen. This is the default screen in the current
	 * configuration.
	 */
	public int getScreenWidth() {
		// Needs the panel to be in a displayable hierarchy so that a graphics configuration
		// exists.
		Rectangle screenBounds = this.getGraphicsConfiguration().getBounds();
		return (int) screenBounds.getWidth();
	}

	/**
	 * Returns the height of the screen. This is the default screen in the current
	 * configuration.
	 */
	public int getScreenHeight() {
		Rectangle screenBounds = this.getGraphicsConfiguration().getBounds();
		return (int) screenBounds.getHeight();
	}
	
	public int getScreenResolution() {
    	return getToolkit().getScreenResolution();
	}
	
	/**
	 * Enables the enter/exit hit detection when the mouse is moved or dragged.
	 * This requires that an event is fired for each child graphical object
	 * in the mouse path, which can be costly. Default value is disabled.
	 */
	public void setEnterExitEnabled(boolean enterExitEnabled) {
		fEnterExitEnabled = enterExitEnabled;
	}
	
	public boolean getEnterExitEnabled() {
		return fEnterExitEnabled;
	}
	
    private void createCanvas(boolean useJogl) {
    	Canvas newCanvas = null;
    	if (useJogl) {
    		GLCapabilities glCapabilities = new GLCapabilities();
    		GLCanvas glCanvas = null;
    		
    		glCapabilities.setHardwareAccelerated(true);
    		try {
    			glCanvas = GLDrawableFactory.getFactory().createGLCanvas(glCapabilities);
    		} catch (GLException e) {}
    		
    		// Retries without hardware acceleration before giving up on JOGL.
    		if (glCanvas == null) {
    			glCapabilities.setHardwareAccelerated(false);
    			try {
    				glCanvas = GLDrawableFactory.getFactory().createGLCanvas(glCapabilities);
    			} catch (GLException e) {}
    		}
    		
    		// When neither attempt yields a GL canvas, a plain Java canvas is built instead.
    		if (glCanvas == null) {
    			// Cannot create a JOGL canvas, create a Java canvas instead
    			useJogl = false;
    		} else {
	    		glCanvas.addGLEventListener(new MyGLEventListener());
	    		newCanvas = glCanvas;
    		}
    	} 
    	
    	// Only the Java canvas needs the resize listener; a GL canvas reports size changes through
    	// reshape.
    	if (!useJogl) {
    		newCanvas = new MyCanvas();
    		newCanvas.addComponentListener(new MyComponentListener());
    	}
    	
		MyMouseListener mouseListener = new MyMouseListener();
		newCanvas.addMouseListener(mouseListener);
		newCanvas.addMouseMotionListener(mouseListener);

		// The old canvas is removed before the new one is added, so the panel never holds two
		// canvases.
		if (fCanvas != null) {
			remove(fCanvas);
		}
		
		fCanvas = newCanvas;
        // With BorderLayout and no constraint the canvas goes to the center and fills the panel.
        add(fCanvas);
    }

	// These events are triggered by the mouse listener. Each triggers a native event to be 
	// passed down to the native layer.
	public void doFireMousePressed(MouseEvent e) {
		// A press that selects an object is consumed by the hit test; otherwise it is passed on as
		// an ordinary mouse event.
		if (!doHitTest(e.getX(), e.getY(), e, fServerProxyHandle)) {
			doMouseEvent(e, fServerProxyHandle);
		}
	}
	
	public void doFireMouseReleased(MouseEvent e) {
		doMouseEvent(e, fServerProxyHandle);
	}

	public void doFireMouseDragged(MouseEvent e) {
		// To simulate the enter-exit behavior
		if (fEnterExitEnabled) {
			// The enter/exit test runs before the event is forwarded, and its result does not stop
			// forwarding.
			doEnterExitTest(e.getX(), e.getY(), fServerProxyHandle);
		}
		doMouseEvent(e, fServerProxyHandle);
	}
	public void doFireMouseMoved(MouseEvent e) {
		// To simulate the enter-exit behavior
		if (fEnterExitEnabled) {
			doEnterExitTest(e.getX(), e.getY(), fServerProxyHandle);
		}
		doMouseEvent(e, fServerProxyHandle);
	}

	public void executeCommand(int command, long commandArg) {
		doExecuteCommand(command, commandArg, fServerProxyHandle);
	}
}
