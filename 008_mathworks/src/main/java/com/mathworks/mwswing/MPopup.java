/*
 * Shows content either through a Swing Popup from the shared PopupFactory or, for the resizable
 * kind, in an MJWindow owned by the owner's window. The size and location methods work only for
 * the resizable kind. hide returns the window to a one-slot static cache so the next resizable
 * popup can reuse it. hide also nulls both fields, so after hide, show does nothing.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class MPopup{

    private Popup fPopup;
    private JWindow fWindow;
    private Rectangle fBounds;

    /**
     * Holds at most one hidden window. It is read and written only inside the synchronized
     * getWindow and saveWindow, under the class lock.
     */
    private static JWindow sReusableWindow = null;

    // Contents should be non-null or else we throw an IllegalArgumentException.
    public static MPopup getPopup(final Component owner, final Component contents, final int ownerX ,final int ownerY){
        return new MPopup(owner, contents, ownerX, ownerY, false);
    }

    public static MPopup getResizablePopup(final Component owner, final Component contents, final int ownerX , final int ownerY){
        return new MPopup(owner, contents, ownerX, ownerY, true);
    }

    private MPopup(final Component owner, final Component contents, final int ownerX, final int ownerY, final boolean resizable){
        if (contents==null){
            throw new IllegalArgumentException("Contents must be non-null");
        }
        else if (!resizable){
            fPopup = PopupFactory.getSharedInstance().getPopup(owner, contents, ownerX, ownerY);
        }
        else{
            // Reuses the cached window only when its owner is this owner's window.
            fWindow = getWindow(SwingUtilities.windowForComponent(owner));
            fWindow.getContentPane().add(contents, BorderLayout.CENTER);
            fWindow.setLocation(ownerX, ownerY);
            fWindow.setSize(contents.getPreferredSize());
        }
        // Example: a position of (100, 50) and a preferred size of 200x80 give the bounds (100,
        // 50, 200, 80). Only setSize and setLocation update this later.
        fBounds = new Rectangle(new Point(ownerX,ownerY),contents.getPreferredSize());
    }

    public void show(){
        if (fPopup!=null){
            fPopup.show();
        }
        else if (fWindow!=null){
            fWindow.setVisible(true);
        }
    }

    public void hide(){
        if (fPopup!=null){
            fPopup.hide();
            fPopup = null;
        }
        else if (fWindow!=null){
            // Clears the contents before caching, so a popup that reuses this window starts with
            // an empty content pane.
            fWindow.getContentPane().removeAll();
            fWindow.setVisible(false);
            saveWindow(fWindow); 
            fWindow = null;
        }
    }

    public void setName(final String name) throws IllegalStateException {
        if (!isUsingSwingPopup()){
            fWindow.setName(name);
        }
        else {
        throw new IllegalStateException("This method call is only valid for resizable MPopup");
        }
    }

    public void setSize(final Dimension dim) throws IllegalStateException {
        if (!isUsingSwingPopup() && !dim.equals(fWindow.getLocation())){
            // Validating after the resize lays out the contents again at the new size. The bounds
            // are then read back from the window.
            fWindow.setSize(dim);
            fWindow.invalidate();
            fWindow.validate();
            fWindow.repaint();
            fBounds = fWindow.getBounds();
        }
        else {
        throw new IllegalStateException("This method call is only valid for resizable MPopup");
        }
    }

    public void setLocation(final int x,final int y) throws IllegalStateException {
        if (!isUsingSwingPopup()){
            fWindow.setLocation(x,y);
            fBounds = fWindow.getBounds();
        }
        else {
        throw new IllegalStateException("This method call is only valid for resizable MPopup");
        }
    }

    public Point getLocation() throws IllegalStateException {
        if (!isUsingSwingPopup()){
            return fWindow.getLocation();
        }
        else 
            throw new IllegalStateException("This method call is only valid for resizable MPopup");
    }

    public Rectangle getBounds(){ 
        return fBounds;
    }

    /**
     * True only for a non-resizable popup that has not been hidden.
     */
    boolean isUsingSwingPopup(){
        return fPopup != null;
    }

    static synchronized JWindow getWindow(final Window owner){
        JWindow w = null;
        if (sReusableWindow!=null){
            // The cache is emptied on both branches, so two popups never hold the same window. On
            // the Mac a cached window is never reused.
            if (owner == sReusableWindow.getOwner() && !PlatformInfo.isMacintosh()) {
                w = sReusableWindow;
            }
            else {
                sReusableWindow.dispose();  // Different owner (or Mac): discard the cached window.
            }
            sReusableWindow = null;
        }
        if (w==null){
            w = new MJWindow(owner);
            // A new window can't take focus, so showing the popup leaves keyboard focus where it
            // was.
            w.setFocusableWindowState(false);
            w.getContentPane().setLayout(new BorderLayout());
        }
        return w;
    }

    static synchronized void saveWindow(final JWindow w){
        // A window different from the cached one is disposed before the new one takes its place.
        if (sReusableWindow!=null && sReusableWindow!=w){
            sReusableWindow.dispose();
        }
        sReusableWindow = w;
    }

}
