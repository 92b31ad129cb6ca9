/*
 * Defines the surface of the window-side container a figure lives in. It covers showing, hiding,
 * closing and disposing; initialization in two steps; title, icon, toolbars, menu bar, grouping
 * and docking; and window and container geometry. It also carries part of the AxisComponent calls,
 * which an implementation passes on to the axis component given to doInitializeClient. Because it
 * extends FigureNotificationHandler, a client can receive notifications and forward them to its
 * own successor, including one produced by FigureAxisComponentProxy.
 */
package com.mathworks.hg.peer;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.Desktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface FigureClient extends FigureNotificationHandler {
    public FigureFrameProxy getFrameProxy();

    public void setName(String pName);

    public void addFocusListener(FocusListener pListener);

    public JPanel getContentPane();

    public Window getWindow();

    public void hideClient();

    public void showClient();

    public void showClient(DTLocation pLocation);

    public void setClientTitle(String pTitle);

    public void closeClient();

    public void showClientTopSeparator(boolean pShow);

    public void setCursor(Cursor pCursor);

    public void setClientToolBars(Vector pComponents);

    public MJMenuBar getMenuBar();

    public Point getLocation();

    public void setClientDockable(boolean pDockable);

    public void vetoClientClose();

    public void approveClientClose();

    public void setClientIcon(ImageIcon pIcon);

    /**
     * Two overloads: one names the Desktop to group under, the other leaves that choice to the
     * implementation.
     */
    public void setGroupName(Desktop pDesktop, String pTitle, boolean pDockable);

    public void setGroupName(String pTitle, boolean pDockable);

    public Point getContainerLocation();

    public Rectangle getBounds();

    public boolean isShowing();

    public boolean isHidden();

    public Dimension getContainerSize();

    public void showClientHidden();

    public void clear();

    public void dispose();

    public boolean isSelected();

    public void toFront();

    public void doPreInitializeClient(final int pStyle, final boolean pDockable, final boolean pSingleDockable);

    /**
     * pAxis is the axis component the client shows; getAxisComponent and the AxisComponent-style
     * calls below refer to it.
     */
    public void doInitializeClient(final boolean pInitHidden, final boolean pInitMinimized, final Component pAxis);

    public Container getFigurePanelContainer();

    public Component getAxisComponent();

    public Graphics getGraphics();

    public void requestFocusInAxis();

    // AxisComponent interface (in part)
    public void setBackingStore(Image pBackingStore);

    /**
     * These mirror AxisComponent methods of the same signature, so an implementation can delegate
     * them one to one.
     */
    public void setOffscreenRendering(boolean pMode);

    public long getNativeWindowHandle();

    public Graphics getUIJGraphics();

    public void setPaintEnabled(boolean pValue);

    public void paintCallback(Graphics g);

    public void setCloseRequestEnabled(boolean pFlag);

    public void validateFigure();
}
