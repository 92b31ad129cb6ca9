package com.mathworks.mwt;

import com.mathworks.mwt.command.MWCommandCenter;
import com.mathworks.mwt.command.MWCommandPanel;
import com.mathworks.mwt.window.MWWindowOwner;
import com.mathworks.util.DTClientLink;
import com.mathworks.util.QueueEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MWFrameProxy extends Container implements MWFocusChain {
    // Set to NULL whenever the frame hasn't been realized yet
    private MWFrame fFrame = null;
    
    // Set to NULL whenever the client hasn't been realized yet
    private DTClientLink fDTClient = null;
    
    // The MWWindowOwner managing this frame
    private MWWindowOwner fOwner = null;

    // Location/size of the frame. These fields keep track of the last
    // request we were given. They are mostly for users who don't want
    // the frame realized. In the case where the user is using a client,
    // these location/size values have no meaning. In either case (client
    // or non-client), when the frame is realized, it uses the value of
    // these fields to set its location/size.
    private int fFrameX = 0;
    private int fFrameY = 0;
    private int fFrameWidth = 0;
    private int fFrameHeight = 0;
    private int fMinimumWidth = 0;
    private int fMinimumHeight = 0;
    /**
     * MAX_VALUE leaves width and height unbounded until setFrameLimits is called.
     */
    private int fMaximumWidth = Integer.MAX_VALUE;
    private int fMaximumHeight = Integer.MAX_VALUE;

    // The title of the frame. This field keeps track of the last request
    // we were given. It is mostly for users who don't want the frame
    // realized. In the case where the user is using a client, the title
    // has no meaning. In either case (client or non-client), when the
    // frame is realized, it uses the value of this field to set its title.
    private String fTitle = null;
    
    // The menubar associated with this frame. If the frame is realized, this
    // field keeps track of the frame's menubar. If the frame hasn't been
    // created yet, this field keeps track of the last request we were given.
    private MWMenuBar fMenuBar = null;
    /**
     * Placed NORTH in a realized frame, and its height counts toward the frame limits.
     */
    private MWToolbar fToolbar = null;
    
    // The statusbar associated with this frame. If the frame is realized, this
    // field keeps track of the frame's statusbar. If the frame hasn't been
    // created yet, this field keeps track of the last request we were given.
    private MWStatusBar fStatusBar = null;
    
    // The icon image associated with this frame. If the frame is
    // realized, this field keeps track of the frame's icon image.
    // If the frame isn't around yet that icon image is kept here until
    // it's needed.
    private Image fIconImage = null;

    // Whether or not the frame is active. If the frame is hasn't been
    // created yet, this field keeps track of the last request we were given.
    private boolean fActive;

    /**
     * Command ids used by the test pane's menus and toolbar.
     */
    static final int BEEP_CMD = 100;
    static final int LOCATION_CMD = 101;
    static final int SIZE_CMD = 102;
    static final int TITLE_CMD = 103;
    static final int CLOSE_CMD = 104;
    static final int MB1_CMD = 105;
    static final int MB2_CMD = 106;

    //
    // Constructors
    //
    public MWFrameProxy(MWWindowOwner a_owner, String a_title) {
        super();
        
        // BorderLayout lets content added without a constraint fill the center.
        setLayout(new BorderLayout());
        
        fOwner = a_owner;
        fTitle = a_title;
    }


    //
    // Standalone frame creation
    //
    public void realizeStandaloneFrame() {
        //
        // Create the frame
        //
        fFrame = new MWFrame(fTitle);

        //
        // Restore location and size
        //
        fFrame.setLocation(fFrameX, fFrameY);
        // The stored values were already clamped by setFrameSize, so the frame starts within its
        // limits.
        fFrame.setContentSize(fFrameWidth, fFrameHeight);

        //
        // Add listeners
        //
        fFrame.addWindowListener(new MWFrameProxyWindowAdapter());
        fFrame.addComponentListener(new MWFrameProxyComponentAdapter());

        //
        // Move the components into the real frame
        //
        fFrame.add(this, BorderLayout.CENTER);

        //
        // Install the menu bar and toolbar, if any
        //
        if (fMenuBar != null) {
            fFrame.setMWMenuBar(fMenuBar);
        }
        if (fToolbar != null) {
            fFrame.add(fToolbar, BorderLayout.NORTH);
        }

        //
        // Set the icon
        //
        if (null != fIconImage) {
            fFrame.setIconImage(fIconImage);
        }
        
        //
        // Make the frame visible
        //
        fFrame.setVisible(true);
    }


    //
    // Public methods
    //
    public void setDTClient(DTClientLink a_client) {
        fDTClient = a_client;
    }
    
    public DTClientLink getDTClient() {
        return fDTClient;
    }

    public void setStatusText(String a_msg) {
        if (fDTClient != null) {
            fDTClient.setStatusText(a_msg);
        }
    }

    public void setVisible(boolean a_show) {
        // With neither a client nor a frame, the standalone frame is created here on first use.
        // This happens even for setVisible(false); realizing shows the frame and the call below
        // then hides it.
        if ((fDTClient == null) && (fFrame == null)) {
            realizeStandaloneFrame();
        }
        if (fFrame != null) {
            fFrame.setVisible(a_show);
        } else {
            super.setVisible(a_show);
        }
    }

    public boolean isVisible() {
        if (fFrame != null) {
            return fFrame.isVisible();
        } else {
            return super.isVisible();
        }
    }
    
    public void show() {
        if ((fDTClient == null) && (fFrame == null)) {
            realizeStandaloneFrame();
        }
        if (null != fFrame) {
            fFrame.setVisible(true);
        }
        else {
            super.show();
        }
    }

    public void hide() {
        if (null != fFrame) {
            fFrame.setVisible(false);
        }
        else {
            super.hide();
        }
    }

    public void dispose() {
        // A realized frame takes precedence; the client is only torn down when there is no frame.
        if (fFrame != null) {
            fFrame.dispose();
            fFrame = null;
        } else if (fDTClient != null) {
            // Off the event queue thread, the teardown is posted as a QueueEvent rather than run
            // on the calling thread. The inner class clears fDTClient itself once the client is
            // removed.
            if (MWUtils.isAWTEventQueueThread()) {
                fDTClient.destroyAndRemove();
                fDTClient = null;
            } else {
                QueueEvent.postAndWait(new QueueEvent() {
                    public void dispatch() {
                        fDTClient.destroyAndRemove();
                        fDTClient = null;
                    }
                });
            }
        }
    }

    public void toFront() {
        if (fFrame != null) {
            fFrame.toFront();
        } else if (fDTClient != null) {
            fDTClient.restore(true);  // bring up to the top of the pecking order
        }
    }

    public void toFrontNoActivate() { 
        // Only a client is affected; a standalone frame is left where it is.
        if (null != fDTClient) {
            fDTClient.show();
        }
    }

    public void setFrameLocation(int a_x, int a_y) {
        fFrameX = a_x;
        fFrameY = a_y;
        if (fFrame != null) {
            fFrame.setLocation(fFrameX, fFrameY);
        }
    }

    public Point getFrameLocation() {
        if (fFrame != null) {
            return fFrame.getLocation();
        } else {
            return new Point(fFrameX, fFrameY);
        }
    }

    public void setFrameSize(int a_width, int a_height) {
        // The request is raised to the minimum and then lowered to the maximum. setFrameLimits
        // keeps the maximum at or above the minimum, so the result always falls inside the limits.
        // With limits 50..400, a request of 500 gives 400 and a request of 10 gives 50.
        fFrameWidth = Math.min(Math.max(a_width, fMinimumWidth), fMaximumWidth);
        fFrameHeight = Math.min(Math.max(a_height, fMinimumHeight), fMaximumHeight);

        if (fFrame != null) {
            fFrame.setContentSize(fFrameWidth, fFrameHeight);
        }
    }

    public Dimension getFrameSize() {
        if (fFrame != null) {
            // When realized, this is the frame's own size. When not realized, it is the stored
            // content size, so the two need not match.
            return fFrame.getSize();
        } else {
            return new Dimension(fFrameWidth, fFrameHeight);
        }
    }

    public void setFrameLimits(int a_minWidth, int a_minHeight,
                               int a_maxWidth, int a_maxHeight) {
        // Negative minimums become 0, and a maximum below its minimum is raised to it. For
        // example, (100, -5, 80, 0) gives a minimum of 100x0 and a maximum of 100x0. The stored
        // size, and the frame if it is realized, are then re-clamped.
        fMinimumWidth = Math.max(a_minWidth, 0);
        fMinimumHeight = Math.max(a_minHeight, 0);
        fMaximumWidth = Math.max(a_maxWidth, fMinimumWidth);
        fMaximumHeight = Math.max(a_maxHeight, fMinimumHeight);
        
        checkFrameSize();
    }

    // Picks up the current size of the realized frame (content plus
    // toolbar) and clamps the stored size to the frame limits. The frame
    // is only resized when a limit was actually exceeded. This is also
    // called from the component listener set up in realizeStandaloneFrame().
    private void checkFrameSize() {
        boolean aCorrect = false;	// We don't want to fix it if it isn't broken
        // With a realized frame, the stored size is re-read from this proxy and the toolbar height
        // is added, because the toolbar sits NORTH in the frame outside the proxy. For example, a
        // 200-high proxy under a 30-high toolbar is checked as 230 against the limits.
        if (fFrame != null) {
            Dimension aNewSize = getSize();
            fFrameWidth = aNewSize.width;
            fFrameHeight = aNewSize.height;

            if (fToolbar != null) {
                aNewSize = fToolbar.getSize();
                fFrameHeight += aNewSize.height;
            }
        }
        
        if (fFrameWidth < fMinimumWidth) {
            fFrameWidth = fMinimumWidth;
            aCorrect = true;
        } else if (fFrameWidth > fMaximumWidth) {
            fFrameWidth = fMaximumWidth;
            aCorrect = true;
        }
        if (fFrameHeight < fMinimumHeight) {
            fFrameHeight = fMinimumHeight;
            aCorrect = true;
        } else if (fFrameHeight > fMaximumHeight) {
            fFrameHeight = fMaximumHeight;
            aCorrect = true;
        }

        // The frame is resized only when a limit was exceeded. This method also runs on every
        // resize event, so resizing within the limits triggers no further resize.
        if (aCorrect && fFrame != null) {
            fFrame.setContentSize(fFrameWidth, fFrameHeight);
        }
    }

    public Dimension getMinimumSize() {
        return new Dimension(fMinimumWidth, fMinimumHeight);
    }

    public Dimension getMaximumSize() {
        return new Dimension(fMaximumWidth, fMaximumHeight);
    }

    public void setTitle(String a_title) {
        // The title is always stored so a later realization uses it. A realized frame takes
        // precedence over the client.
        fTitle = a_title;
        if (null != fFrame)
            fFrame.setTitle(fTitle);
        else if (null != fDTClient)
            fDTClient.setTitle(fTitle);
    }

    public void setStatusBar(MWStatusBar a_statusBar) {
	if (fStatusBar != a_statusBar)
            fStatusBar = a_statusBar;
        // The status bar is always stored but is forwarded to the client only when there is no
        // frame and the proxy is active.
        if ((fFrame == null) && (fDTClient != null) && fActive) {
            fDTClient.setStatusBar(a_statusBar);
        }
    }

    public MWStatusBar getStatusBar() {
        return fStatusBar;
    }
    
    public String getTitle() {
        if (fFrame != null) {
            return fFrame.getTitle();
        } else {
            return fTitle;
        }
    }

    public void setMenuBar(MWMenuBar a_menuBar) {
        // Stored even when unrealized, so realizeStandaloneFrame can install it later.
        fMenuBar = a_menuBar;
        if (fFrame != null) {
              fFrame.setMWMenuBar(fMenuBar);
        }
    }
    
    public MWMenuBar getMenuBar() {
        return fMenuBar;
    }
    
    public void setToolbar(MWToolbar a_toolbar) {
        // The old toolbar is removed first so the frame's NORTH slot holds only the new one.
        if (fToolbar != null && fFrame != null) {
            fFrame.remove(fToolbar);
        }
        fToolbar = a_toolbar;
        if (fFrame != null && fToolbar != null) {
            fFrame.add(fToolbar, BorderLayout.NORTH);
        }
    }
    
    public MWToolbar getToolbar() {
        return fToolbar;
    }
    
    public void setActive(boolean a_active) {
        fActive = a_active;
    }


    //
    // Keyboard focus stuff
    //
    public void focusEvent(FocusEvent a_e) {
        // Send the event to the DT manager if appropriate
        if ((fDTClient != null) && !a_e.isTemporary()) {
            // Only a gained focus activates the client; a lost focus is ignored
            if (a_e.getID() == FocusEvent.FOCUS_GAINED) {
                fDTClient.setActive(true);
            }
        } else {
            // Pass right over us. We're just a wrapper!
            MWFocusChain aLink = MWUtils.getNextFocusLink(this);
            if (aLink != null) {
                aLink.focusEvent(a_e);
            }
        }
    }
    
    public void focusMousePressed(MouseEvent a_e) {
        if (fDTClient != null) {
            // Send this to the DT manager if it's being managed
            fDTClient.activate();
        } else {
            // Pass right over us. We're just a wrapper!
            MWFocusChain aLink = MWUtils.getNextFocusLink(this);
            if (aLink != null) {
                aLink.focusMousePressed(a_e);
            }
        }
    }
    
    public void focusSwitch(KeyEvent a_e) {
        boolean aForward = false;

        int aModifiers = a_e.getModifiers();
        int aKeyCode = a_e.getKeyCode();

        // Switching goes forward only when Ctrl (or Shift) is the sole
        // modifier held; any other combination switches backwards.
        if ((aModifiers & (InputEvent.CTRL_MASK | InputEvent.META_MASK | InputEvent.ALT_MASK)) != 0) {
            // The switch-window-modifier is pressed
            aForward = (aModifiers == InputEvent.CTRL_MASK);
        }
        if (!aForward) {
            aForward = (aModifiers == InputEvent.SHIFT_MASK);
        }

        // Page Up and Page Down never switch clients. They fall through to the next focus link, as
        // every key does when there is no client.
        if ((fDTClient != null) && (aKeyCode != KeyEvent.VK_PAGE_UP) && (aKeyCode != KeyEvent.VK_PAGE_DOWN)) {
            if (aForward) {
                fDTClient.activateNextClient(true);
            } else {
                fDTClient.activateNextClient(false);
            }
            // A switch handled by the client is not also passed down the focus chain.
            return;
        }

        // Pass right over us. We're just a wrapper!
        MWFocusChain aLink = MWUtils.getNextFocusLink(this);
        if (aLink != null) {
            aLink.focusSwitch(a_e);
        }
        return;
    }


    //
    // Icon setup
    //
    public void setIconImage(Image a_image) {
        // Only stored. It is applied when a standalone frame is realized; a frame that is already
        // realized keeps its icon.
        fIconImage = a_image;
    }

    public Image getIconImage() {
        return fIconImage;
    }
    

    //
    // Inner Class MWFrameProxyWindowAdapter
    //
    // This WindowAdapter listens to events of interest from the frame
    //
    private class MWFrameProxyWindowAdapter extends WindowAdapter {
        public void windowClosing(WindowEvent a_e) {
            closeFrame();
        }
        
        public void windowDeactivated(WindowEvent a_e) {
            activateFrame(false);
        }
        
        public void windowActivated(WindowEvent a_e) {
            activateFrame(true);
        }
    }


    //
    // Inner Class MWFrame ComponentAdapter
    //
    // This ComponentAdapter listens to events of interest from the
    // frame's components
    //
    private class MWFrameProxyComponentAdapter extends ComponentAdapter {
        public void componentResized(ComponentEvent a_e) {
            checkFrameSize();
        }
    }

    
    //
    // Private Methods
    //
    private void closeFrame() {
        // The owner is dropped only when closeWindow returns 0. Later close and activation events
        // then no longer reach it, while a nonzero result keeps it attached.
        if (fOwner != null && fOwner.closeWindow() == 0) {
            fOwner = null;
        }
    }
    
    private void activateFrame(boolean a_active) {
        // fActive is also what setStatusBar checks before forwarding to a client.
        fActive = a_active;
        if (fOwner != null) {
            fOwner.setActive(a_active);
        }
    }
    
    public boolean isFrameActive() {
        if (fFrame != null) {
            return fFrame.isFrameActive();
        } else {
            return fActive;
        }
    }

    //
    // Inner Class TestPane
    //
    private static class TestPane extends MWCommandPanel 
            implements MWWindowOwner {
        private static final Color ACTIVE_COLOR = Color.red;
        private static final Color INACTIVE_COLOR = Color.pink;
        
        private MWFrameProxy fProxy;
        private MWMenuBar fMenuBar1;
        private MWMenuBar fMenuBar2;
        
        public TestPane() {
            super();
            
            setCommandCenter(new MWCommandCenter(this));
            setBackground(INACTIVE_COLOR);
        
            fMenuBar1 = new MWMenuBar(getCommandCenter());
            MWMenu aMenu = fMenuBar1.addMenu("Test");
            aMenu.addMenuItem("Beep", BEEP_CMD);
            aMenu.addMenuItem("Location", LOCATION_CMD);
            aMenu.addMenuItem("Size", SIZE_CMD);
            aMenu.addMenuItem("Title", TITLE_CMD);
            aMenu.addMenuItem("Swap", MB2_CMD);
            aMenu.addMenuItem("Close", CLOSE_CMD, KeyEvent.VK_W);

            fMenuBar2 = new MWMenuBar(getCommandCenter());
            aMenu = fMenuBar2.addMenu("Alternate");
            aMenu.addMenuItem("Swap", MB1_CMD);

        MWToolbar a_toolbar = new MWToolbar(getCommandCenter());
        // The button id 100 is the value of BEEP_CMD.
        a_toolbar.addImageButton("/com/mathworks/mwt/resources/matlabicon.gif", 100);

            fProxy = new MWFrameProxy(this, "Test");
            fProxy.setFrameLocation(40, 60);
            fProxy.setFrameSize(200, 200);
            // The size set just above is 200x200, already within 50..400, so these limits cause no
            // resize.
            fProxy.setFrameLimits(50, 50, 400, Integer.MAX_VALUE);
            fProxy.setMenuBar(fMenuBar1);
              fProxy.setToolbar(a_toolbar);
            fProxy.add(this);
            fProxy.show();
        }
        
        public int closeWindow() {
            fProxy.dispose();
            return 0;
        }
        
        public void setActive(boolean a_active) {
            if (a_active) {
                setBackground(ACTIVE_COLOR);
            } else {
                setBackground(INACTIVE_COLOR);
            }
            
            // Force ourselves to update
            repaint(5);
        }
        
        public String getShortName() {
            return "Pat";
        }
        
        public String getLongName() {
            return "Mr. Pat Example";
        }
        
        public void doCommand(int a_cmd) {
            switch (a_cmd) {
            case BEEP_CMD:
                Toolkit.getDefaultToolkit().beep();
                break;
            case LOCATION_CMD:
                fProxy.setFrameLocation(40, 60);
                break;
            case SIZE_CMD:
                fProxy.setFrameSize(200, 200);
                break;
            case TITLE_CMD:
                fProxy.setTitle("Changed");
                break;
            case CLOSE_CMD:
                closeWindow();
                break;
            case MB1_CMD:
                fProxy.setMenuBar(fMenuBar1);
                break;
            case MB2_CMD:
                fProxy.setMenuBar(fMenuBar2);
                break;
            }
        }
    }
    
    public static void test() {
        try {
            TestPane aTestPane = new TestPane();
        } catch (Throwable aThrow) {
            aThrow.printStackTrace();
        }
        
    }
    
    public static void main(String[] a_args) {
        test();
    }
    
}
