package com.mathworks.mwt;

import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.Assert;
import com.mathworks.util.Timer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Hashtable;

/**
* A tooltip panel that serves several tools, each with fixed text
* or a {@link TextProvider}.
*/
public class MWToolTip2 extends FloaterPanel
{
    // Default timing parameters
    public final static int DEFAULT_TIP_OPEN_DELAY = 1000;         // in milliseconds
    public final static int DEFAULT_TIP_CLOSE_DELAY = 5 * 1000;     // in milliseconds
    public final static int DEFAULT_TIP_JUST_OPEN_DELAY = 500;     // in milliseconds

    // Possible states
    private static final int ST_IDLE = 0;                       // panel is closed
    private static final int ST_HOVERING = 1;                   // waiting for hover timeout, or mouse-out
    private static final int ST_WAITING_FOR_TEXT = 2;           // waiting for text asynchronously
    private static final int ST_TIP_OPEN = 3;                   // tip is opened, waiting for close timeout
    private static final int ST_TIP_JUST_OPEN = 4;              // tip has just been closed by a mouse-out,
                                                                // reopens quickly if the mouse enters a tool again
    // These are the valid events
    protected static final int EV_INVALID =          -1;  // illegal event
    protected static final int EV_MIN =              0;   // min legal ev. in nextState()
    protected static final int EV_MOUSE_IN =         EV_MIN+0;    // mouse has entered the active region of a tool (or is already in it when hovering is re-entered)
    protected static final int EV_MOUSE_OUT =        EV_MIN+1;    // mouse has moved outside the active region of a tool
    protected static final int EV_GOT_TEXT =         EV_MIN+2;    // got text from TextProvider
    protected static final int EV_TIP_OPEN_TIMER =   EV_MIN+3;    // time to open window for giving text
    protected static final int EV_TIP_CLOSE_TIMER =  EV_MIN+4;    // time to close window
    protected static final int EV_TIP_JUST_OPEN_TIMER =  EV_MIN+5;    // quick-reopen period has expired
    protected static final int EV_RESET =            EV_MIN+6;    // reset the state to idle (i.e. collapse the tip window)
    protected static final int EV_MAX =              EV_MIN+6;    // max legal event for nextState()

    //-----------------------------------------------------------
    // Member variables
    //-----------------------------------------------------------
    //

    /**
     * The parent component used when the panel is pulled up
     * as a window. Without this, it'll fail to have a frame
     * and there will be no way to show the floater panel as 
     * a window.
     */
    private Component fParentComponent; 

    private Point fMousePoint;    // last mouse location over a tool

    // State variables
    private boolean fInActiveRegion;    // true if mouse currently lies inside
    // active region of a tool
    private boolean fToolTipVisible;
    private int fState;                 // the current state
    /**
     * These delays are set only in the constructor: open 1000 ms, close 5000 ms, quick reopen 500
     * ms.
     */
    private int fTipOpenDelay;          // timer durations
    private int fTipCloseDelay;
    private int fTipJustOpenDelay;

    private TimerEventHandler fTimerEventHandler;
    private Timer fTimer;
    private MouseMotionEventHandler fMouseMotionEventHandler;
    private MouseEventHandler fMouseEventHandler;

    /**
     * If we're in any state other than <code>IDLE</code>,
     * this points to the component which is the current AWT tool underneath us.
     */
    private Component fCurrentTool;

    /**
     * Keys are components being managed by this ToolTip. (tools)
     * Values are {@link ToolInfo} instances which hold
     * information about each of these tools.
     */
    private Hashtable fToolInfo;

    private MWLabel fTipText;

    /**
     * Create a ToolTip which you can add Tools to later.
     */
    public MWToolTip2(Component parentComponent)
    {
        fMousePoint = new Point();
        setState(ST_IDLE);
        fParentComponent = parentComponent;

        fTipOpenDelay = DEFAULT_TIP_OPEN_DELAY;
        fTipCloseDelay = DEFAULT_TIP_CLOSE_DELAY;
        fTipJustOpenDelay = DEFAULT_TIP_JUST_OPEN_DELAY;

        fTimerEventHandler = new TimerEventHandler();
        // startTimer replaces this delay before every start.
        fTimer = new Timer(0, fTimerEventHandler, "MWToolTip2");
        fMouseMotionEventHandler = new MouseMotionEventHandler();
        fMouseEventHandler = new MouseEventHandler();

        Color yellow = new Color(255,255,192);
        setBackground(yellow);

        fTipText = new MWLabel();
        // The label uses the panel's color so it blends into the panel.
        fTipText.setBackground(yellow);
        add(fTipText);

        fToolInfo = new Hashtable();

    }


    public void paint(Graphics g)
    {
        super.paint(g);
        Rectangle bounds = getBounds();
        g.setColor( Color.black );
        // drawRect covers width+1 by height+1 pixels. For a 100x20 panel, the frame runs from
        // (0,0) to (99,19).
        g.drawRect(0, 0, bounds.width-1, bounds.height-1);
    }


    //
    // Methods to manipulate Tools when the ToolTip
    // is created
    //

    public void addTool(Component tool)
    {
        // A tool with empty text goes through the hover states but never shows a tip.
        addTool(tool, "");
    }

    public void addTool(Component tool, String text)
    {
        addTool(tool, text, null);
    }

    public void addTool(Component tool, String text, int x, int y,
                        int width, int height)
    {
        addTool(tool, text, new Rectangle(x, y, width, height));
    }

    public void addTool(Component tool, String text, Rectangle activeRegion)
    {
        addToolImpl(tool, text, null, activeRegion);
    }

    public void addTool(Component tool, TextProvider textProvider)
    {
        addTool(tool, textProvider, null);
    }

    public void addTool(Component tool, TextProvider textProvider, int x, int y,
                        int width, int height)
    {
        addTool(tool, textProvider, new Rectangle(x, y, width, height));
    }

    public void addTool(Component tool, TextProvider textProvider, Rectangle activeRegion)
    {
        addToolImpl(tool, null, textProvider, activeRegion);
    }

    protected void addToolImpl(Component tool, String text, TextProvider textProvider,
                               Rectangle activeRegion)
    {
        // setToolInfo runs first, so a null or duplicate tool throws before any listener is
        // attached.
        setToolInfo(tool, text, textProvider, activeRegion);
        tool.addMouseMotionListener(fMouseMotionEventHandler);
        tool.addMouseListener(fMouseEventHandler);
    }

    protected void setToolInfo(Component tool, String text, TextProvider textProvider,
                               Rectangle activeRegion)
    {

        if (tool == null)
        {
            throw new IllegalArgumentException( "null component not allowed" );
        }
        
        if (fToolInfo.get(tool) != null)
        {
            throw new IllegalArgumentException( "attempt to add the same tool twice" );
        }
        fToolInfo.put(tool, new ToolInfo(text, textProvider, activeRegion));
    }


    public void removeTool(Component tool)
    {
        // The reset runs before the info is removed, while the state handlers can still find the
        // current tool's ToolInfo.
        if (getCurrentTool() == tool)
        {
            nextState(EV_RESET);
        }
        fToolInfo.remove(tool);
        tool.removeMouseMotionListener(fMouseMotionEventHandler);
        tool.removeMouseListener(fMouseEventHandler);
    }

    //
    // Methods to manipulate Tools after the ToolTip
    // has been created
    //

    public void setText(Component tool, String text)
    {
        getToolInfo(tool).setText(text);
    }


    public String getText(Component tool)
    {
        return getToolInfo(tool).getText();
    }


    public void setTextProvider(Component tool, TextProvider textProvider)
    {
        getToolInfo(tool).setTextProvider(textProvider);
    }

    public TextProvider getTextProvider(Component tool)
    {
        return getToolInfo(tool).getTextProvider();
    }

    //
    // Methods to manipulate Active Regions
    //

    public void setActiveRegion(Component component, Rectangle activeRegion)
    {
        getToolInfo(component).setActiveRegion(activeRegion);
    }

    public Rectangle getActiveRegion(Component component)
    {
        return getToolInfo(component).getActiveRegion();
    }

    //
    // Functions for maintaining current AWT tool
    //

    protected void setCurrentTool(Component cmp)
    {
        fCurrentTool = cmp;
    }

    protected Component getCurrentTool()
    {
        return (fCurrentTool);
    }


    protected boolean hitTestActiveRegion(Component component, Point pt)
    {
        ToolInfo toolInfo = getToolInfo(component);
        Rectangle activeRegion = toolInfo.getActiveRegion();
        return (activeRegion == null) || activeRegion.contains(pt);
    }


    //--------------------------------------------------------------
    // State control
    //--------------------------------------------------------------
    //

    /**
     * All models which implement this interface are providers of
     * text for an {@link MWToolTip2}.  Clients need to provide some method
     * for calculating the text while the <code>ToolTip</code> waits
     * in waiting-for-text state.  Once the text is available,
     * the {@link #provideText} method must be called.
     */
    public interface TextProvider
    {
        public abstract void toolTipTextNeeded(MWToolTip2 toolTip);
    }
    
  
    /**
     * Supply the text to display.  This is typically called in response
     * to receiving the {@link TextProvider#toolTipTextNeeded} call.
     */
    public void provideText(String text)
    {
        if (text == null)
        {
            throw new IllegalArgumentException();
        }
        // Only a waiting tooltip accepts text. A reply that comes after the pointer has left,
        // after a reset, or as a second reply to one request is dropped here.
        if (fState == ST_WAITING_FOR_TEXT)
        {
            // The provided text replaces whatever text the current tool held before.
            getCurrentToolInfo().setText(text);
            nextState(EV_GOT_TEXT);
        }

    }

    public void setFont(Font f)
    {
        // The label gets the font too, because it draws the tip text.
        fTipText.setFont(f);
        super.setFont(f);
    }

    public void collapse()
    {
        // Besides closing the panel, this resets the timer, the state and the current tool, so
        // calling it from outside fully dismisses the tip.
        stopTimer();
        setState(ST_IDLE);
        setCurrentTool(null);
        fToolTipVisible = false;
        super.collapse();
    }    

    public void setToolTipVisible(boolean visible)
    {
        // Only a change of visibility acts. Showing copies the current tool's text into the label
        // at that moment.
        if (visible != fToolTipVisible)
        {
            fToolTipVisible = visible;
            if (fToolTipVisible)
            {
                Assert._assert(getCurrentTool() != null);
                fTipText.setText(getCurrentToolInfo().getText());
            }
            if (fToolTipVisible)
            {
                show(fParentComponent, fMousePoint.x, fMousePoint.y);
            }
            else
            {
                collapse();
            }
        }
    }

    public boolean isToolTipVisible()
    {
        return fToolTipVisible;
    }


    /**
     * This method is called after each state-dependent event
     * is generated (see <code>EV_xxx</code> constants).
     * It executes the actions appropriate to the state machine
     * and the state transition.
     * <p>
     * Special-purpose clients can override this call to control
     * when state transitions take place.
     *
     * @param event one of the <code>EV_xxx</code> protected
     * constants, which specifies the type of event occurred
     * for which the next state needs to be calculated
     */
    protected void nextState(int event)
    {
        // Only EV_MIN..EV_MAX (0..6) are accepted. EV_INVALID (-1) is the timer handler's value
        // before the first startTimer call, and it is rejected here.
        if ((event < EV_MIN) || (EV_MAX < event))
        {
            throw new IllegalArgumentException();
        }

        // Reset always transitions to idle
        if (event == EV_RESET)
        {
            enterIdleState();
            return;
        }

        switch (fState)
        {

            case ST_IDLE :
                // Here and in hovering state, we assume that mouse always
                // does not leave component but strictly moves between components
                switch (event)
                {
                    case EV_MOUSE_IN :
                        enterHoveringState();
                        break;
                    case EV_MOUSE_OUT :
                        // A mouse-out can arrive in idle. This happens when a press reset the
                        // machine while fInActiveRegion was still true and the pointer then
                        // leaves. It is ignored.
                        break;
                    default :
                        handleUnexpectedEvent(fState, event);
                        break;
                }
                break;

            case ST_HOVERING :
                switch (event)
                {
                    case EV_TIP_OPEN_TIMER :
                        enterWaitingForTextState();
                        break;
                    case EV_MOUSE_OUT :
                        enterIdleState();
                        break;
                    default :
                        handleUnexpectedEvent(fState, event);
                        break;
                }
                break;

            case ST_WAITING_FOR_TEXT :
                switch (event)
                {
                    case EV_GOT_TEXT :
                        enterTipOpenState();
                        break;
                    case EV_MOUSE_OUT :
                        enterTipJustOpenState();
                        break;
                    default :
                        handleUnexpectedEvent(fState, event);
                        break;
                }
                break;

            case ST_TIP_OPEN :
                switch (event)
                {
                    case EV_TIP_CLOSE_TIMER :
                        enterIdleState();
                        break;
                    case EV_MOUSE_OUT :
                        enterTipJustOpenState();
                        break;
                    default :
                        handleUnexpectedEvent(fState, event);
                        break;
                }
                break;

            case ST_TIP_JUST_OPEN :
                switch (event)
                {
                    case EV_TIP_JUST_OPEN_TIMER :
                        enterIdleState();
                        break;
                    case EV_MOUSE_IN :
                        // Re-entering a tool within the quick-reopen delay skips the open delay
                        // and asks for text at once.
                        enterWaitingForTextState();
                        break;
                    default :
                        handleUnexpectedEvent(fState, event);
                        break;
                }
                break;

            default :
                // An unknown state is first forced back to idle so the panel is closed, and then
                // reported.
                enterIdleState();
                throw new IllegalStateException();
        }
    }


    private void enterIdleState()
    {
        stopTimer();
        // collapse() is only reached through setToolTipVisible when the tip was visible. The state
        // is therefore set explicitly afterwards as well.
        setToolTipVisible(false);
        setState(ST_IDLE);
    }

    private void enterHoveringState()
    {
        setState(ST_HOVERING);
        startTimer(EV_TIP_OPEN_TIMER);
    }

    private void enterWaitingForTextState()
    {
        // The state is set before the provider is asked, so a provider may call provideText from
        // inside toolTipTextNeeded and still be accepted.
        setState(ST_WAITING_FOR_TEXT);
        TextProvider textProvider = getCurrentToolInfo().getTextProvider();
        if (textProvider == null)
        {
            // Without a provider, the stored text is used at once. This recursive call goes
            // straight on to enterTipOpenState, which restarts the timer with the close delay.
            nextState(EV_GOT_TEXT);
        } 
        else
        {
            // No timer may fire while text is outstanding, for example a quick-reopen timer still
            // running when the pointer re-entered.
            stopTimer();
            // Fire off the request for text.  We expect this method
            // to return immediately, providing the text later
            // asynchronously.
            textProvider.toolTipTextNeeded(this);
        }
    }

    private void enterTipOpenState()
    {
        // The tip opens only when the parent has a frame and, if that frame is an MWFrame, only
        // while it is active. Otherwise the machine returns to idle without showing anything.
        Frame frame = MWComponent.getComponentFrame(fParentComponent);
        if (frame != null && 
            (!(frame instanceof MWFrame) || (((MWFrame)frame).isFrameActive())))
        {
            setState(ST_TIP_OPEN);
            // Empty text keeps the tip hidden. The state still becomes TIP_OPEN and the close
            // timer still runs, so the cycle ends the same way as for a visible tip.
            if (getCurrentToolInfo().getText() != null && getCurrentToolInfo().getText().length() > 0)
            {
                setToolTipVisible(true);
            }
            startTimer(EV_TIP_CLOSE_TIMER);
        }
        else
        {
            enterIdleState();
        }
    }

    private void enterTipJustOpenState()
    {
        // The tip closes now; if the pointer is positioned over a tool
        // again before the timer expires, the tip reappears quickly.
        setToolTipVisible(false);
        // setToolTipVisible(false) may call collapse(), which stops the timer and sets the state
        // to idle. The state and the timer must therefore be set after it; in the other order the
        // machine would sit in idle while the quick-reopen timer runs.
        setState(ST_TIP_JUST_OPEN);
        startTimer(EV_TIP_JUST_OPEN_TIMER);
    }

    private void handleUnexpectedEvent(int curState, int event)
    {
        // Reset ourselves
        enterIdleState();
    }


    //--------------------------------------------------------------
    // Timer control
    //--------------------------------------------------------------
    //

    private void setState(int state)
    {
        fState = state;
    }


    private void startTimer(int timer)
    {
        int delay;
        switch (timer)
        {
            case EV_TIP_OPEN_TIMER :
                delay = fTipOpenDelay;
                break;
            case EV_TIP_CLOSE_TIMER :
                delay = fTipCloseDelay;
                break;
            case EV_TIP_JUST_OPEN_TIMER :
                delay = fTipJustOpenDelay;
                break;
            default :
                throw new IllegalArgumentException();
        }
        // Stopping first discards a pending timer, so an earlier timer cannot fire carrying the
        // event meant for the new one. The event is set before start for the same reason.
        fTimer.stop();
        fTimer.setDelay(delay);
        fTimerEventHandler.setEvent(timer);
        fTimer.start();
    }

    private void stopTimer()
    {
        fTimer.stop();
    }

    //
    // Event Handlers
    //

    private class TimerEventHandler
    implements ActionListener
    {
        private int fEvent;

        public TimerEventHandler()
        {
            fEvent = EV_INVALID;
        }

        public void setEvent(int event)
        {
            fEvent = event;
        }

        public void actionPerformed(ActionEvent event)
        {
            // The event delivered is the one set by the most recent startTimer call.
            nextState(fEvent);
        }
    }
    
    public void setMousePoint( Point newPoint )
    {
        fMousePoint = newPoint;
    }

    /**
     * Keeps track of mouse location for placing tooltips.
     */
    private class MouseMotionEventHandler
    extends MouseMotionAdapter
    {
        public MouseMotionEventHandler()
        {
        }

        public void mouseMoved(MouseEvent e)
        {
            Component tool = (Component)e.getSource();
            // A null active region counts as a hit anywhere on the tool.
            boolean inActiveRegion = hitTestActiveRegion(tool, e.getPoint());
            // e.getPoint() is in the source tool's coordinates. The tip is shown at this point
            // relative to fParentComponent.
            setMousePoint( e.getPoint() );
            setInActiveRegion(tool, inActiveRegion);
        }

    }

    private class MouseEventHandler
    extends MouseAdapter
    {
        public MouseEventHandler()
        {
        }
    
        public void mouseExited(MouseEvent e)
        {
            Component tool = (Component)e.getSource();
            setInActiveRegion(tool, false);
        }
        
        public void mousePressed(MouseEvent e)
        {
            // Any press closes the tip. fInActiveRegion is left as it is, so the tip starts again
            // only after the pointer leaves the region and comes back.
            nextState(EV_RESET);
        }
    }

    private void setInActiveRegion( Component tool, boolean inRegion )
    {
        // One flag serves all tools, and events fire only when it flips. Further moves inside a
        // region produce no event.
        if( fInActiveRegion != inRegion )
        {
            fInActiveRegion = inRegion;
            int event;
            if (fInActiveRegion)
            {
                event = EV_MOUSE_IN;
                // The current tool is set before nextState because the state handlers look up its
                // ToolInfo.
                setCurrentTool(tool);
            }
            else
            {
                event = EV_MOUSE_OUT;
                setCurrentTool(null);
            }    
            nextState(event);
        }
    }
    
    /**
     * Return a reference to the internal {@link ToolInfo}
     * instance corresponding to the current AWT component
     * which is handled by this ToolTip.
     */
    private ToolInfo getCurrentToolInfo()
    {
        return getToolInfo(getCurrentTool());
    }

    /**
     * Return a reference to the internal {@link ToolInfo}
     * instance corresponding to the specified component.
     *
     * @throws IllegalStateException if this component
     * is not managed by this ToolTip
     */
    private ToolInfo getToolInfo(Component component)
    {
        ToolInfo toolInfo = (ToolInfo)fToolInfo.get(component);
        if( toolInfo == null )
        {
            // Every public per-tool accessor goes through here, so an unmanaged tool makes them
            // throw IllegalStateException.
            throw new IllegalStateException(component + " is not managed by this ToolTip");
        }
        return toolInfo;
    }

    /**
     * An internal class used for storing per-tool
     * information.
     */
    private class ToolInfo
    {
        public String fText;
        public TextProvider fTextProvider;
        public Rectangle fActiveRegion;

        public ToolInfo(String text, TextProvider textProvider, Rectangle activeRegion)
        {
            fText = text;
            fTextProvider = textProvider;
            fActiveRegion = activeRegion;
        }
        public String getText()
        {
            return fText;
        }

        public void setText(String text)
        {
            if (text == null)
            {
                // A null text is stored as "", which the open check treats as "show nothing".
                text = "";
            }
            fText = text;
        }
        
        public Rectangle getActiveRegion()
        {
            return fActiveRegion;
        }
        
        public void setActiveRegion(Rectangle r)
        {
            fActiveRegion = r;
        }
        
        public TextProvider getTextProvider()
        {
            return fTextProvider;
        }
        
        public void setTextProvider(TextProvider provider)
        {
            if (provider == null)
            {
                // Once a tool has a provider, this method cannot set it back to null.
                throw new IllegalArgumentException();
            }
            else
            {
                fTextProvider = provider;
            }
        }
    }    

    public static void main(String[] argv)
    {
        MWFrame f = new MWFrame("ToolTip Tester");
        f.setSize(300, 200);
        f.setLayout(new FlowLayout() );
        
        MWButton normalButton = new MWButton("Normal");
        f.add(normalButton);
        
        MWButton textProviderButton = new MWButton("Text Provider");
        f.add(textProviderButton);
        
        MWCanvas mouseArea = new MWCanvas();
        mouseArea.setBackground(Color.white);
        mouseArea.setPreferredSize(new Dimension(100, 100));
        f.add(mouseArea);
        
        // Tips are positioned relative to the canvas, not to the buttons.
        MWToolTip2 toolTip = new MWToolTip2(mouseArea);
        toolTip.addTool(normalButton, "Normal Tooltip");
        toolTip.addTool(textProviderButton, new TestTextProvider());
        
        f.setVisible(true);

    }
    
    private static class TestTextProvider
    implements TextProvider, ActionListener
    {
        private static int PROVIDE_TEXT_DELAY = 1000;
        private int fRequestNum = 0;
        private int fOutstandingRequests = 0;
        private Timer fTimer = new Timer(0, this, "MWToolTip2.TestTextProvider()");
        private MWToolTip2 fToolTip;

        public TestTextProvider()
        {
        }
        
        public void toolTipTextNeeded(MWToolTip2 toolTip)
        {
            fRequestNum++;
            fOutstandingRequests++;
            fToolTip = toolTip;
            // Each request gets its own timer, so several requests can be pending at once.
            Timer timer = new Timer(PROVIDE_TEXT_DELAY, this, "MWToolTip2.toolTipTextNeeded()");
            System.out.println("Request #" + fRequestNum + " sent");
            timer.start();
        }
        
        public void actionPerformed(ActionEvent e)
        {
            fOutstandingRequests--;
            if (fOutstandingRequests < 0)
            {
                fOutstandingRequests = 0;
                throw new IllegalStateException("negative number of text requests outstanding");
            }
            System.out.println("Received text w/" + fOutstandingRequests + " outstanding requests.");
            // Text is provided only when every pending request has fired. Overlapping requests
            // therefore deliver one text, after the last one.
            if (fOutstandingRequests == 0)
            {
                fToolTip.provideText("Text Provider Tooltip");
            }
        }
    }
    
}
