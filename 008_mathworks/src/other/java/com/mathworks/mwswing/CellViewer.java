/*
 * Shows one shared popup that repaints a table or tree cell at full size over its client
 * component, so content cut off by the cell's bounds can be read. show() works out the popup's
 * upper-left corner from the cell rectangle, alignment and offset, then either calls showNow() at
 * once or starts a one-shot timer that calls it later. showNow() adds the panel border, moves the
 * point to screen coordinates, opens an MPopup and arms a hide timer. Mouse input on the popup is
 * converted to client coordinates and passed on to the client, and many of these events close the
 * viewer. hide() marks the viewer as recently shown for RECENT ms, and a show for the same client
 * in that window skips the delay. All state lives in the one instance from getInstance(), so each
 * call to show() replaces the previous client, provider and geometry.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.MouseInputAdapter;

/** 
 * This class provides a cell range viewer.  Only one viewer exists.
 * This class has application specific logic.
 * The initial delay and the relaxation time of the cell viewer are adjustable.
 * They default to the ToolTipManager's initial delay and dismiss delay respectively.
 */

public class CellViewer
{
    /**
     * fShowTimer fires once and calls showNow(); fHideTimer calls hide(), and its delay is set
     * again each time it is armed.
     */
    private Timer fShowTimer; // used for delaying
    private Timer fHideTimer; // used for delaying
    /**
     * Started on a single press; a release while it runs sets fWasJustClicked, and its expiry
     * clears the flag.
     */
    private Timer fDoubleClickTimer;
    /**
     * Clears fWasRecentlyShown RECENT ms after the last hide().
     */
    private Timer fRecentTimer;
    /**
     * Both delays are in milliseconds and are read once from the shared ToolTipManager when the
     * singleton is built; later ToolTipManager changes are not picked up.
     */
    private int fInitialDelay = ToolTipManager.sharedInstance().getInitialDelay();
    private int fRelaxationTime = ToolTipManager.sharedInstance().getDismissDelay();
    private boolean fWasJustClicked;
    private boolean fWasRecentlyShown;
    // whether the mouse has entered the viewer since it was shown
    private boolean fMouseHasEntered;
    
    /**
     * Non-null exactly while the viewer is shown, which is what isShowing() tests.
     */
    private MPopup fPopup;
    private CellPanel fCellPanel;
    private Container fClient;
    /**
     * Top-left of the viewer including its border, in client coordinates; hide() uses it to
     * repaint and showNow() uses it for hit tests after fUpperLeft has moved to screen
     * coordinates.
     */
    private Point fViewerLocation = new Point(); // client coordinates
    private Dimension fViewerSize = new Dimension();
    private Rectangle fClientVisibleRect;
    /**
     * Width is the cell's paint width plus 2 pixels, as set in show().
     */
    private Dimension fPaintSize = new Dimension(); // paint region, without borders offset
    private Point fUpperLeft = new Point(); // upper left corner of the viewer
    /**
     * Compared against fViewerLocation, so it must be in the same client coordinates.
     */
    private Point fMouseLocationUponShow;
    /**
     * Built eagerly when the class loads; the private constructor keeps this the only viewer.
     */
    private static CellViewer sTheInstance = new CellViewer();
    private CellPainterProvider fProvider;
    
    /**
     * Short hide delay in ms, used when the mouse starts inside the viewer or leaves the client
     * without entering it.
     */
    private static final int MOUSE_ENTER_DELAY = 100;
    private static final int RECENT = 250;
    
    public static CellViewer getInstance()
    {
    	return sTheInstance;
    }
    
    /**
     * fHideTimer keeps the default repeating mode, but each hide() call stops it.
     */
    private CellViewer()
    {
		fShowTimer = new Timer( fInitialDelay, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showNow();
			}
		});
		fShowTimer.setRepeats(false);
		
		fHideTimer = new Timer(fRelaxationTime, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				hide();
			}
		});
		
		fDoubleClickTimer = new Timer( MJUtilities.getDoubleClickInterval(), new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// if the popup is hidden after a double-click,
				// then don't show until next click
				fWasJustClicked = false;
			}
		});
		
		fRecentTimer = new Timer(RECENT, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// the viewer no longer counts as recently shown
				fWasRecentlyShown = false;
			}
		});
		fRecentTimer.setRepeats(false);
		fDoubleClickTimer.setRepeats(false);
		
		fCellPanel = new CellPanel();
    }
    
    public static boolean shouldShow(Rectangle visibleRect, Rectangle lastRect, Dimension size)
    {
    	return shouldShow(visibleRect, lastRect, size, SwingConstants.LEFT);
    }
    
	/**
	 * Places content of width size.width inside lastRect by alignment, then reports true if that
	 * span crosses the left or right visible edge, or if the content is wider than the cell.
	 * Example, LEFT: lastRect x=-20 width=100, size 60 gives x1=-20, x2=40; with visibleRect.x=0,
	 * -20<0 and 40>0, so true even though the content fits the cell.
	 */
	public static boolean shouldShow(Rectangle visibleRect, Rectangle lastRect, Dimension size, int alignment)
	{
		int x1, x2;
		switch (alignment)
		{
			case SwingConstants.RIGHT:
				x2 = lastRect.x + lastRect.width;
				x1 = x2 - size.width;
				break;
			case SwingConstants.CENTER:
				x1 = lastRect.x + (lastRect.width - size.width) / 2;
				x2 = x1 + size.width;
				break;
			default:
				x1 = lastRect.x;
				x2 = lastRect.x + size.width;
		}
		int visibleOpposite = visibleRect.x + visibleRect.width;
		return ((x1 < visibleRect.x) && (x2 > visibleRect.x)) || ((x2 > visibleOpposite) && (x1 < visibleOpposite)) || (size.width > lastRect.width);
	}
    
    public void show(Container client, CellPainterProvider cellPlugin, 
    	Dimension paintSize, Rectangle paintRect, int alignment, Dimension offset, Point whereMouseWas)
    {
    	Window window = WindowUtils.getTopmostWindow(client);
		// When the client's topmost window is missing or inactive, the request is ignored and no
		// state changes.
		if (window != null && window.isActive())
    	{
    		boolean wasShowing = isShowing();
    		if (wasShowing)
    		{
    			hide();
    		}
    		
    		fProvider = cellPlugin;
    		fClient = client; // this must be set before the check for wasRecentlyShown
    		
			// Alignment applies only when the content is narrower than the cell; wider content
			// always starts at paintRect.x. Example: paintRect x=10 width=100, paintSize width 60
			// gives 10+100-60=50 for RIGHT and 10+(100-60)/2=30 for CENTER.
			if (alignment == SwingConstants.RIGHT && paintSize.width < paintRect.width)
			{
				// put cell on right
				fUpperLeft.x = paintRect.x + paintRect.width - paintSize.width;
			}
			else if (alignment == SwingConstants.CENTER && paintSize.width < paintRect.width)
			{
				// put cell in center
				fUpperLeft.x = paintRect.x + (paintRect.width - paintSize.width) / 2;
			}
			else
			{
				// put cell on left
				fUpperLeft.x = paintRect.x;
			}
			fUpperLeft.x += offset.width;
			fUpperLeft.y = paintRect.y + offset.height;
			
			fPaintSize.width = paintSize.width + 2;
			fPaintSize.height = paintSize.height;
			
			
			fMouseLocationUponShow = whereMouseWas;
			
    		// Moving between cells while visible, a zero delay, or a hide for this client within
    		// RECENT ms all show at once.
    		if (wasShowing || fInitialDelay == 0 || wasRecentlyShown(client))
    		{
    			showNow();
    		}
    		else
    		{
    			// Stopping first lets the delay restart from this call, using the current
    			// fInitialDelay.
    			if (fShowTimer.isRunning())
    				fShowTimer.stop();
    			fShowTimer.setInitialDelay(fInitialDelay);
    			fShowTimer.start();
    		}
    	}
    }
    
    /**
     * Relies on show() having just set fClient, fUpperLeft and fPaintSize, because it shifts
     * fUpperLeft by the insets each time it runs.
     */
    protected void showNow()
    {
    	if (fClient instanceof JComponent)
    		fClientVisibleRect = ((JComponent)fClient).getVisibleRect();
    	else
    		fClientVisibleRect = fClient.getBounds();
    	fCellPanel.setBackground(fClient.getBackground());
		fCellPanel.setForeground(fClient.getForeground());
		fCellPanel.setFont(fClient.getFont());
        
        // add border insets to get new location and viewer size
        Insets insets = fCellPanel.getInsets();
        
        // Moving the corner up and left by the border means the cell content, not the border,
        // lines up with the cell.
        fUpperLeft.x -= insets.left;
        fUpperLeft.y -= insets.top;
        
        fViewerLocation.setLocation(fUpperLeft);
        fViewerSize.setSize(fPaintSize.width + insets.left + insets.right, fPaintSize.height + insets.top + insets.bottom);
        
        fCellPanel.setPreferredSize(fViewerSize);
            
    	// This changes fUpperLeft itself to screen coordinates; fViewerLocation still holds the
    	// client-coordinate copy.
    	SwingUtilities.convertPointToScreen(fUpperLeft, fClient);
    	fUpperLeft = WindowUtils.ensureOnScreen(fUpperLeft, fViewerSize, 0);
        fPopup =  MPopup.getPopup(fClient, fCellPanel, fUpperLeft.x, fUpperLeft.y);
        fPopup.show();
        if (fHideTimer.isRunning())
            fHideTimer.stop();
        
        boolean mouseStartedInside = false;
        // On the Mac the mouse never counts as starting inside, so the full relaxation time always
        // applies.
        if (!PlatformInfo.isMacintosh())
        {
	        mouseStartedInside =
	        	fViewerLocation.x <= fMouseLocationUponShow.x &&
	        	fMouseLocationUponShow.x <= fViewerLocation.x + fViewerSize.width &&
	        	fViewerLocation.y <= fMouseLocationUponShow.y &&
	        	fMouseLocationUponShow.y <= fViewerLocation.y + fViewerSize.height;
        }
    	if (mouseStartedInside)
        {
            // hide if user didn't move mouse inside cell viewer;
        	// give user less time to meander upon mouse input
            fHideTimer.setInitialDelay(MOUSE_ENTER_DELAY);
        }
        else
        {
        	fHideTimer.setInitialDelay(fRelaxationTime);
            // A false value lets mouseExitedClient() arm the short hide delay if the mouse leaves
            // the client without entering the viewer.
            fMouseHasEntered = false;
        }
        fHideTimer.start();
    }
    
    /**
     * Only a pending show is dropped; a viewer already visible stays up.
     */
    public void cancelShow()
    {
    	if (fShowTimer.isRunning())
    		fShowTimer.stop();
    }

    /**
     * Repaints the client area the viewer covered, then starts the recent window, and does so even
     * when no popup was open.
     */
    public void hide()
    {
        fClient.repaint(fViewerLocation.x, fViewerLocation.y, fViewerSize.width, fViewerSize.height);
        fHideTimer.stop();
        if (fPopup != null)
        {
            fPopup.hide();
            fPopup = null;
        }
        fWasRecentlyShown = true;
        if (fRecentTimer.isRunning())
        	fRecentTimer.restart();
        else
        	fRecentTimer.start();
    }
    
    /**
     * Compares the client by identity with the last client passed to show().
     */
    public boolean isShowPending(Container client)
    {
    	return (client == fClient && fShowTimer.isRunning());
    }
    
    public boolean isShowPending()
    {
    	return fShowTimer.isRunning();
    }
    
    public boolean isShowing(Container client)
    {
    	return (client == fClient && fPopup != null);
    }
    
    public boolean isShowing()
    {
    	return (fPopup != null);
    }
    
    public boolean wasJustClicked(Container client)
    {
    	return (client == fClient && fWasJustClicked);
    }
    
    public boolean wasRecentlyShown(Container client)
    {
    	return (client == fClient && fWasRecentlyShown);
    }
    
    /**
     * On the Mac, whether the mouse entered is worked out from the exit position tested against
     * the viewer rectangle in client coordinates. If it has not entered, the viewer closes after
     * MOUSE_ENTER_DELAY ms.
     */
    public void mouseExitedClient(MouseEvent e)
    {
    	if (PlatformInfo.isMacintosh() && isShowing())
    	{
    		Rectangle viewerRect = new Rectangle(fViewerLocation.x, fViewerLocation.y, fViewerSize.width, fViewerSize.height);
    		viewerRect = new Rectangle(viewerRect);
        	fMouseHasEntered = viewerRect.contains(e.getX(), e.getY());
    	}
    	
    	if (!fMouseHasEntered && fClient != null)
    	{
    		fHideTimer.stop();
            fHideTimer.setInitialDelay(MOUSE_ENTER_DELAY);
    		fHideTimer.start();
    	}
    }
    
    public void dragRecognized()
    {
    	if (isShowing())
    		hide();
    }
    
    /**
     * Applies from the next show(); 0 makes every show immediate.
     */
    public void setInitialDelay(int delay)
    {
        fInitialDelay = delay;
    }
    
    public int getInitialDelay()
    {
        return fInitialDelay;
    }
    
    /**
     * Applies the next time the hide timer is armed with the full delay.
     */
    public void setRelaxationTime(int m)
    {
        fRelaxationTime = m;
    }
    
    public int getRelaxationTime()
    {
        return fRelaxationTime;
    }
    
    /**
     * Popup content that paints the provider's component through a CellRendererPane, inside a line
     * border whose insets showNow() adds to the viewer size.
     */
    private class CellPanel extends JPanel
    {
    	private CellRendererPane fRendererPane;
    	
		CellPanel()
		{
			setBorder(BorderFactory.createLineBorder(SystemColor.activeCaptionBorder));
			LocalMouseListener mouseListener = new LocalMouseListener();
			addMouseListener(mouseListener);
			addMouseMotionListener(mouseListener);
			addMouseWheelListener(mouseListener);
			
			fRendererPane = new CellRendererPane();
			add(fRendererPane);
		}
		
		public void paintComponent(Graphics g)
        {
			if (fProvider != null)
			{
				Component c = fProvider.getCellPainter();
				// With no painter there is nothing to draw, so the viewer closes instead of
				// painting.
				if (c == null)
				{
					hide();
					return;
				}
				Insets insets = getInsets();
				Color background = c.getBackground();
				if (background != null)
				{
					g.setColor(background);
					// Fills only the area inside the border with the painter's background.
					g.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
				}
				fRendererPane.paintComponent(g, c, this, insets.left, insets.top, fPaintSize.width, fPaintSize.height, true);
            }
        }
	}
    
    private class LocalMouseListener extends MouseInputAdapter implements MouseWheelListener
    {
    	public void mousePressed(MouseEvent e)
    	{
    		// A first click starts the double-click window and gives focus back to the client on a
    		// later event-queue turn.
    		if (e.getClickCount() == 1)
    		{
    			fDoubleClickTimer.setInitialDelay(MJUtilities.getDoubleClickInterval());
    			fDoubleClickTimer.start();
    			SwingUtilities.invokeLater(new Runnable()
    			{
    				public void run()
    				{
    					fClient.requestFocus();
    				}
    			});
    		}
    		MouseEvent event = MJUtilities.convertMouseEvent(e.getComponent(), e, fClient);
    		// The press closes the viewer unless MPopup is using a Swing popup, and is then sent
    		// on to the client either way.
    		if (fPopup != null && !fPopup.isUsingSwingPopup())
    		{
    			hide();
    		}
    		fClient.dispatchEvent(event);
    	}
    	
    	public void mouseReleased(MouseEvent e)
    	{
    		MouseEvent event = MJUtilities.convertMouseEvent(e.getComponent(), e, fClient);
	    	fClient.dispatchEvent(event);
    		// A release inside the double-click interval after a first press marks the viewer as
    		// just clicked.
    		if (fDoubleClickTimer.isRunning())
    			fWasJustClicked = true;
    		hide();
    	}
    	
    	public void mouseMoved(MouseEvent e)
    	{
    		MouseEvent event = MJUtilities.convertMouseEvent(e.getComponent(), e, fClient);
    		// Moves are sent on only inside the client's visible rectangle saved in showNow(),
    		// bounds included; leaving it closes the viewer.
    		if (	event.getX() >= fClientVisibleRect.x && 
					event.getX() <= fClientVisibleRect.x + fClientVisibleRect.width &&
					event.getY() >= fClientVisibleRect.y &&
					event.getY() <= fClientVisibleRect.y + fClientVisibleRect.height)
    		{
				fClient.dispatchEvent(event);
			}
			else
			{
    			hide();
			}
    	}
    	
    	public void mouseDragged(MouseEvent e)
    	{
    		mouseMoved(e);
    	}
    	
    	/**
    	 * Entering the viewer restores the full relaxation time, but only if a hide is still
    	 * pending.
    	 */
    	public void mouseEntered(MouseEvent e)
    	{
    		fMouseHasEntered = true;
    		if (fHideTimer.isRunning())
    		{
    			fHideTimer.setInitialDelay(fRelaxationTime);
    			fHideTimer.restart();
    		}
    	}
    	
    	public void mouseExited(MouseEvent e)
    	{
    		hide();
    	}
    	
    	public void mouseWheelMoved(MouseWheelEvent e)
    	{
    		hide();
    	}
    }
}
