/*
 * Shows a scene in a window through one canvas, either a plain AWT canvas painted by native
 * doJavaPaint (optionally through a shared offscreen image) or a JOGL canvas whose reshape and
 * display go to native doReshape and doDisplay. Canvas mouse events pass through MyMouseListener
 * into the doFire methods, which may run a native hit or enter/exit test and then send a copied
 * event to each registered listener. doSceneNodeHit, doFireSceneNodeEnter and doFireSceneNodeExit
 * fire scene-node events the same way. Listener vectors are copy-on-write, so firing reads a
 * snapshot without locking. executeCommand passes commands to native doRun along with the handle
 * set by setViewerHandle.
 */
package com.mathworks.hg.peer;

import com.mathworks.hg.peer.event.SceneNodeEnterEvent;
import com.mathworks.hg.peer.event.SceneNodeEnterListener;
import com.mathworks.hg.peer.event.SceneNodeExitEvent;
import com.mathworks.hg.peer.event.SceneNodeExitListener;
import com.mathworks.hg.peer.event.SceneNodeHitEvent;
import com.mathworks.hg.peer.event.SceneNodeHitListener;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JFrame;

import net.java.games.jogl.GL;
import net.java.games.jogl.GLCanvas;
import net.java.games.jogl.GLCapabilities;
import net.java.games.jogl.GLDrawable;
import net.java.games.jogl.GLDrawableFactory;
import net.java.games.jogl.GLEventListener;

public class SceneViewerPeer extends JFrame implements CommandTarget  
{
    // If fUseJogl is false, use the plain Java canvas;
    // if true, use a Jogl canvas instead
    public boolean fUseJogl = false;

    // Do double buffering in Java
    public boolean fDoubleBuffer = false;
    
    /**
     * Shared by all instances, so the native libraries load once per JVM; after a failed load it
     * stays false and the next construction tries again.
     */
    private static boolean sLibraryInitialized = false;

    /**
     * The one canvas in the content pane; createCanvas removes the old one before storing its
     * replacement.
     */
    private Canvas fCanvas = null;

    /**
     * Native viewer handle passed to doRun; it stays 0 until setViewerHandle is called.
     */
    private long fViewerHandle = 0;

    // Currently under mouse pointer?
    private long fCurrentlyOver = 0;

    // Java mouse listeners
    private Vector fMouseListeners;
    // SceneNode hits
    private Vector fSceneNodeHitListeners;
    /**
     * Each listener Vector stays null until its first add and is never changed in place: add and
     * remove store a modified clone instead, so a fire method can loop over a local reference
     * while another thread swaps the field.
     */
    private Vector fSceneNodeExitListeners;
    private Vector fSceneNodeEnterListeners;
        
    // Currently want to track mouse enter/exits?
    private boolean fEnterExitEnabled = false;

    /**
     * Routes reshape and display to native code; init and displayChanged do nothing.
     */
    class MyGLEventListener implements GLEventListener
    {
        public void init(GLDrawable drawable) {
        }

        public void reshape(GLDrawable drawable, int x, int y, int width, int height) {
            doReshape(x, y, width, height);
        }

        public void displayChanged(GLDrawable drawable, boolean modeChanged, boolean deviceChanged) 
        {
        }

        public void display(GLDrawable drawable)
        {
			// Clears colour and depth first so each frame's native drawing starts from an empty
			// buffer.
			drawable.getGL().glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
            doDisplay();
        }
    }

    /**
     * Click, enter and exit are ignored, so scene-node enter/exit comes only from the native test
     * run on moves and drags.
     */
    class MyMouseListener implements MouseListener, MouseMotionListener
    {
        public void mouseClicked(MouseEvent e) 
        {
        }

        public void mouseEntered(MouseEvent e) 
        {
        }

        public void mouseExited(MouseEvent e) 
        {
        }

        public void mousePressed(MouseEvent e) 
        {
            doFireMousePressed(e);
        }

        public void mouseReleased(MouseEvent e) 
        {
            doFireMouseReleased(e);
        }

        public void mouseMoved(MouseEvent e) 
        {
            doFireMouseMoved(e);
        }

        public void mouseDragged(MouseEvent e) 
        {
	    doFireMouseDragged(e);
        }
    }
 
    /**
     * Static, so one offscreen image is shared by every MyCanvas in every viewer and is
     * reallocated whenever the painting canvas has a different size.
     */
    static Image fOffscreenBuffer = null;
 
    class MyCanvas extends Canvas
    {
        /**
         * Skips the default background clear of update; paint clears the area itself, in the
         * offscreen image when double buffering.
         */
        public void update(Graphics g) {
	    paint(g);
	}

        public void paint(Graphics screen) {
             int w = this.getWidth();
	     int h = this.getHeight();
             
	     if (fDoubleBuffer) {
                 Image i = fOffscreenBuffer;
		 // E.g. after a resize from 568x500 to 600x500 the width differs, so a new 600x500 image
		 // replaces the old one.
		 if(i == null ||
		    i.getWidth(null) != w || i.getHeight(null) != h) {
		     i = this.createImage(w, h);
		     fOffscreenBuffer = i;
		 }
		 
		 Graphics g = i.getGraphics();
		 g.clearRect(0,0,w,h);
		 
		 doJavaPaint(g);
		 g.dispose();
		 
		 screen.drawImage(i, 0, 0, null);
	     } else {
		 screen.clearRect(0,0,w,h);
		 
		 doJavaPaint(screen);
	     } 
        }    
    }
    
    public SceneViewerPeer()
    {
	super();
        
	// jawt is loaded before nativehg; on failure only a message is printed and construction
	// continues, so later native calls throw UnsatisfiedLinkError.
	if (!sLibraryInitialized) {
            try {
                System.loadLibrary("jawt");
                System.loadLibrary("nativehg");
                sLibraryInitialized = true;
            } catch(UnsatisfiedLinkError e) {
                System.out.println("Failed to load nativehg");
            }
        }
            
	// fUseJogl still holds its initial false here, so construction always creates the plain
	// canvas; setUseJogl switches afterwards.
	createCanvas(fUseJogl);
	setSize(568,500);
	show();
    }

    public native void doReshape(int x, int y, int width, int height);
    public native void doDisplay();
    public native void doJavaPaint(Graphics g);

    public void setViewerHandle(long handle)
    {
	fViewerHandle = handle;
    }
 
    /**
     * For the plain canvas the repaint runs update, then paint, then native doJavaPaint; for JOGL
     * it goes through the canvas's own repaint handling.
     */
    public void causeExpose()
    {
	fCanvas.repaint();
    }
    
    public void setUseJogl(boolean useJogl)
    {
	// Rebuilds only on a real change; validate makes the content pane lay out the new canvas. The
	// field is set afterwards because createCanvas takes the choice as a parameter.
	if (useJogl != fUseJogl) {
	    createCanvas(useJogl);
	    getContentPane().validate();
	}
	fUseJogl = useJogl;
    }
    
    public void setEnterExitEnabled(boolean enterExitEnabled)
    {
	fEnterExitEnabled = enterExitEnabled;
    }
    
    public boolean getEnterExitEnabled()
    {
	return fEnterExitEnabled;
    }
    
    /**
     * Each new canvas gets its own fresh mouse listener; the removed canvas keeps the listener it
     * was given.
     */
    private void createCanvas(boolean useJogl)
    {
	Canvas canvas = null;
	
	if (useJogl) {    
            GLCapabilities caps = new GLCapabilities();
            GLCanvas glcanvas = GLDrawableFactory.getFactory().createGLCanvas(caps);
            glcanvas.addGLEventListener(new MyGLEventListener());
            canvas = glcanvas;

        } else {
	    canvas = new MyCanvas();
	}
	
	MyMouseListener listener = new MyMouseListener();
	canvas.addMouseListener(listener);
	canvas.addMouseMotionListener(listener);
	 
	if (fCanvas != null) {
	    getContentPane().remove(fCanvas);
	}
	fCanvas = canvas;
        getContentPane().add(fCanvas);
    }
    
    /**
     * A true result from doHitTest stops doFireMousePressed from sending a figure mouse event for
     * that press.
     */
    private native boolean doHitTest(int x, int y, MouseEvent e);
    private native boolean doEnterExitTest(int x, int y);
    
    /**
     * The field is read once into a local, so an add or remove during the loop only affects later
     * firings.
     */
    public void doFireSceneNodeEnter(long handle) {
	
        Vector listeners = fSceneNodeEnterListeners;
	if (listeners == null) {
	    return;
	}
	SceneNodeEnterEvent evt = new SceneNodeEnterEvent(handle);
	for (int i=0; i < listeners.size(); i++) {
	    SceneNodeEnterListener l = (SceneNodeEnterListener)listeners.elementAt(i);
	    l.sceneNodeEnterEvent(evt);
	}
    }
  
    public void doFireSceneNodeExit(long handle) {
	
        Vector listeners = fSceneNodeExitListeners;
	if (listeners == null) {
	    return;
	}
	SceneNodeExitEvent evt = new SceneNodeExitEvent(handle);
	for (int i=0; i < listeners.size(); i++) {
	    SceneNodeExitListener l = (SceneNodeExitListener)listeners.elementAt(i);
	    l.sceneNodeExitEvent(evt);
	}
    }
  
    /**
     * Presses reach figure mouse listeners only when the native hit test returns false; releases,
     * moves and drags are always forwarded.
     */
    public void doFireMousePressed(MouseEvent e) 
    {
	if (!doHitTest(e.getX(), e.getY(), e)) {
	    Vector listeners = fMouseListeners;
	    if (listeners == null) {
		return;
	    }
	    // One copied event is built per press and shared by all listeners, in registration order.
	    FigurePeerMouseEvent evt = new FigurePeerMouseEvent(
                        e.getComponent(), e.getButton(), e.getID(),  
                        e.getWhen(), e.getX(), e.getY(), e.getModifiers(), 
                        e.getClickCount(), e.isPopupTrigger());
	    for (int i=0; i < listeners.size(); i++) {
		FigurePeerMouseListener l =
		    (FigurePeerMouseListener)listeners.elementAt(i);
		l.figurePeerMouseEvent(evt);
	    }
	}
    }
   
    public void doFireMouseReleased(MouseEvent e) 
    {
	Vector listeners = fMouseListeners;
	if (listeners == null) {
	    return;
	}
	FigurePeerMouseEvent evt = new FigurePeerMouseEvent(
                        e.getComponent(), e.getButton(), e.getID(),  
                        e.getWhen(), e.getX(), e.getY(), e.getModifiers(), 
                        e.getClickCount(), e.isPopupTrigger());
	for (int i=0; i < listeners.size(); i++) {
	    FigurePeerMouseListener l =
		(FigurePeerMouseListener)listeners.elementAt(i);
	    l.figurePeerMouseEvent(evt);
	}
    }
    
    public void doFireMouseDragged(MouseEvent e) 
    {
	// Runs before the listener check, so enter/exit tracking works even with no mouse listeners;
	// its boolean result is ignored.
	if (fEnterExitEnabled) {
	    doEnterExitTest(e.getX(), e.getY());
	}

	Vector listeners = fMouseListeners;
	if (listeners == null) {
	    return;
	}
	FigurePeerMouseEvent evt = new FigurePeerMouseEvent(
                        e.getComponent(), e.getButton(), e.getID(),  
                        e.getWhen(), e.getX(), e.getY(), e.getModifiers(), 
                        e.getClickCount(), e.isPopupTrigger());
	for (int i=0; i < listeners.size(); i++) {
	    FigurePeerMouseListener l =
		(FigurePeerMouseListener)listeners.elementAt(i);
	    l.figurePeerMouseEvent(evt);
	}
    }

    public void doFireMouseMoved(MouseEvent e) 
    {
	if (fEnterExitEnabled) {
	    doEnterExitTest(e.getX(), e.getY());
	}
	
	Vector listeners = fMouseListeners;
	if (listeners == null) {
	    return;
	}
	FigurePeerMouseEvent evt = new FigurePeerMouseEvent(
                        e.getComponent(), e.getButton(), e.getID(),  
                        e.getWhen(), e.getX(), e.getY(), e.getModifiers(), 
                        e.getClickCount(), e.isPopupTrigger());
        for (int i=0; i < listeners.size(); i++) {
	    FigurePeerMouseListener l =
		(FigurePeerMouseListener)listeners.elementAt(i);
	    l.figurePeerMouseEvent(evt);
	}
    }
    
    public void doSceneNodeHit(long sceneNodeHandle, MouseEvent e) 
    {
	Vector listeners = fSceneNodeHitListeners;
	if (listeners == null) {
	    return;
	}

	// Carries the scene node handle along with the AWT mouse fields.
	SceneNodeHitEvent evt = new SceneNodeHitEvent(sceneNodeHandle, 
                e.getComponent(), e.getButton(), e.getID(), e.getWhen(), 
                e.getX(), e.getY(), e.getModifiers(), 
                e.getClickCount(), e.isPopupTrigger());
        for (int i=0; i < listeners.size(); i++) {
	    SceneNodeHitListener l =
		(SceneNodeHitListener)listeners.elementAt(i);
	    l.sceneNodeHitEvent(evt);
	}
    }
    
    public synchronized void removeFigurePeerMouseListener(FigurePeerMouseListener l) {
	// Clones only when the listener is present; removing the last one leaves an empty Vector,
	// never null.
	if (fMouseListeners != null && fMouseListeners.contains(l)) {
	    Vector tmp = (Vector)fMouseListeners.clone();
	    tmp.removeElement(l);
	    fMouseListeners = tmp; 
	}
    }
  
    public synchronized void addFigurePeerMouseListener(FigurePeerMouseListener l) {
        // Duplicates, judged by equals through contains, are ignored and the clone is discarded;
        // the first Vector starts with capacity 2.
        Vector tmp = fMouseListeners == null ? new Vector(2) : (Vector)fMouseListeners.clone();
		if (!tmp.contains(l)) {
			tmp.addElement(l);
			fMouseListeners = tmp;
		}
    }

    public synchronized void removeSceneNodeHitListener(SceneNodeHitListener l) {
    	if (fSceneNodeHitListeners != null && fSceneNodeHitListeners.contains(l)) {
    		Vector tmp = (Vector)fSceneNodeHitListeners.clone();
    		tmp.removeElement(l);
    		fSceneNodeHitListeners = tmp;
    	}
    }

    public synchronized void addSceneNodeHitListener(SceneNodeHitListener l) {
    	Vector tmp = fSceneNodeHitListeners == null ? new Vector(2) : (Vector)fSceneNodeHitListeners.clone();
    	if (!tmp.contains(l)) {
    		tmp.addElement(l);
    		fSceneNodeHitListeners = tmp;
    	}
    }
    
    public synchronized void removeSceneNodeExitListener(SceneNodeExitListener l) {
    	if (fSceneNodeExitListeners != null && fSceneNodeExitListeners.contains(l)) {
    		Vector tmp = (Vector)fSceneNodeExitListeners.clone();
    		tmp.removeElement(l);
    		fSceneNodeExitListeners = tmp;
    	}
    }

    public synchronized void addSceneNodeExitListener(SceneNodeExitListener l) {
    	Vector tmp = fSceneNodeExitListeners == null ? new Vector(2) : (Vector)fSceneNodeExitListeners.clone();
    	if (!tmp.contains(l)) {
    		tmp.addElement(l);
    		fSceneNodeExitListeners = tmp;
    	}
    }
    
    public synchronized void removeSceneNodeEnterListener(SceneNodeEnterListener l) {
    	if (fSceneNodeEnterListeners != null && fSceneNodeEnterListeners.contains(l)) {
    		Vector tmp = (Vector)fSceneNodeEnterListeners.clone();
    		tmp.removeElement(l);
    		fSceneNodeEnterListeners = tmp;
    	}
    }

    public synchronized void addSceneNodeEnterListener(SceneNodeEnterListener l) {
    	Vector tmp = fSceneNodeEnterListeners == null ? new Vector(2) : (Vector)fSceneNodeEnterListeners.clone();
    	if (!tmp.contains(l)) {
    		tmp.addElement(l);
    		fSceneNodeEnterListeners = tmp;
    	}
    }
    
    private native void doRun(int command, long data, long handle);
    
    public void executeCommand(int command, long data)
    {
        // Sends 0 as the handle if setViewerHandle has not been called.
        doRun(command, data, fViewerHandle);
    }
}
