/*
 * Shows a hover tool tip for any number of registered components, driven by a five-state machine
 * in nextState. Mouse handlers attached by addTool send region enter, region leave and press
 * events. One shared Timer sends the open, close and just-open timeouts. Each input goes through
 * nextState, which calls the enter*State helpers. Per-tool text, an optional TextProvider and an
 * optional active region live in ToolInfo records keyed by component, and fCurrentTool selects the
 * record in use. A tool with a TextProvider is asked for text when the open delay expires, and it
 * must answer through provideText while the tip is still waiting.
 */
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
 * The panel holds one label showing the current tool's text. It is shown over fParentComponent,
 * and its collapse override also returns the state machine to idle.
 */
public class MWToolTip2 extends FloaterPanel
{
    // PUBLIC CONSTANTS

    // Initial delays in milliseconds
    public static final int DEFAULT_TIP_OPEN_DELAY = 1000;
    /**
     * An opened tip stays this long before EV_TIP_CLOSE_TIMER returns it to idle.
     */
    public static final int DEFAULT_TIP_CLOSE_DELAY = 5000;
    /**
     * Grace period after the tip closes on mouse-out. Re-entering a region within it skips the
     * 1000 ms hover wait and goes straight to fetching text.
     */
    public static final int DEFAULT_TIP_JUST_OPEN_DELAY = 500;


    // PRIVATE CONSTANTS

    // state
    private static final int ST_IDLE = 0;
    private static final int ST_HOVERING = 1;
    private static final int ST_WAITING_FOR_TEXT = 2;
    private static final int ST_TIP_OPEN = 3;    // tip visible
    /**
     * The tip is shown only from TIP_OPEN, and only with nonempty text. TIP_JUST_OPEN keeps it
     * hidden but remembers that a tip was recently wanted.
     */
    private static final int ST_TIP_JUST_OPEN = 4;    // tip visible, condition temporary

    // open/close events
    protected static final int EV_INVALID = -1;
    /**
     * EV_INVALID (-1) lies below EV_MIN, so nextState rejects it. It is the timer handler's event
     * until startTimer stores a real one.
     */
    protected static final int EV_MIN = 0;
    protected static final int EV_MOUSE_IN = EV_MIN + 0;
    protected static final int EV_MOUSE_OUT = EV_MIN + 1;
    protected static final int EV_GOT_TEXT = EV_MIN + 2;
    protected static final int EV_TIP_OPEN_TIMER = EV_MIN + 3;
    protected static final int EV_TIP_CLOSE_TIMER = EV_MIN + 4;
    protected static final int EV_TIP_JUST_OPEN_TIMER = EV_MIN + 5;
    protected static final int EV_RESET = EV_MIN + 6;
    /**
     * Upper bound of the range nextState accepts; it must stay equal to the highest event value.
     */
    protected static final int EV_MAX = EV_MIN + 6;


    // PRIVATE FIELDS

    private Component fParentComponent;          // component to position the tool tip over
    /**
     * This flag is shared across all tools, and only a change of it produces EV_MOUSE_IN or
     * EV_MOUSE_OUT. Moves that stay within a region send nothing.
     */
    private boolean fInActiveRegion;             // true between mouse-in and mouse-out
    private int fState;                          // current open/close state

    /**
     * Mirrors whether setToolTipVisible last showed the tip; collapse clears it.
     */
    private boolean fToolTipVisible;             // TIP_OPEN or TIP_JUST_OPEN

    /**
     * startTimer reads one of these each time it starts the timer, chosen by the event it
     * schedules.
     */
    private int fTipOpenDelay;                   // user-settable delays
    private int fTipCloseDelay;
    private int fTipJustOpenDelay;

    /**
     * One timer serves all three timeouts. The handler remembers which event the next firing
     * sends.
     */
    private TimerEventHandler fTimerEventHandler;
    private Timer fTimer;

    private MouseMotionEventHandler fMouseMotionEventHandler;
    private MouseEventHandler fMouseEventHandler;
    /**
     * Tool whose active region holds the mouse, or null. getCurrentToolInfo looks up its record,
     * so it must be set before any transition that reads text or a provider.
     */
    private Component fCurrentTool;
	/** Location of last tracked mouse activity, relative to the tool component
		under the mouse */
	private Point fMousePoint = new Point();

    /**
     * Maps each registered Component to its ToolInfo. It is a Hashtable, which cannot hold a null
     * key, and setToolInfo rejects null tools.
     */
    private Hashtable fToolInfo;

    private MWLabel fTipText;


	/**
	 Create a tool tip.

	 @param component	The component that will be the base for positioning this MWToolTip2.
									The ToolTip will place itself relative to the top-left of
									this component.
	 */
	public MWToolTip2(Component component)
    {
        // state must be initialized first so that collapse() works
        setState(ST_IDLE);

        fParentComponent = component;

        fTipOpenDelay = DEFAULT_TIP_OPEN_DELAY;
        fTipCloseDelay = DEFAULT_TIP_CLOSE_DELAY;
        fTipJustOpenDelay = DEFAULT_TIP_JUST_OPEN_DELAY;

        fTimerEventHandler = new TimerEventHandler();

        fTimer = new Timer(0, // delay, this will be set at start-time
            fTimerEventHandler,
            "MWToolTip2");

        fMouseMotionEventHandler = new MouseMotionEventHandler();
        fMouseEventHandler = new MouseEventHandler();

        // The panel and the label get the same background, so the label shows no different color
        // inside the border.
        Color bgColor = new Color(255, 255, 192);
        setBackground(bgColor);

        fTipText = new MWLabel();
        fTipText.setBackground(bgColor);
        add(fTipText);

        fToolInfo = new Hashtable();
    }


    /**
     * Draws a one-pixel black frame along the inner edge after the normal paint. For a 60x20 panel
     * the rectangle spans x 0..59 and y 0..19, hence the minus one.
     */
    public void paint(Graphics g)
    {
        super.paint(g);

        Rectangle r = getBounds();
        g.setColor(Color.black);
        g.drawRect(0, 0, r.width - 1, r.height - 1);
    }


    /**
     * Registers a tool with empty text and no active region. enterTipOpenState shows nothing for
     * empty text until setText supplies some.
     */
    public void addTool(Component tool)
    {
        addTool(tool, "");
    }

    public void addTool(Component tool,
        String text)
    {
        addTool(tool, text, null);
    }

    /**
     * The region is in the tool's own coordinates, because the hit test uses the point from the
     * tool's mouse event.
     */
    public void addTool(Component tool,
        String text,
        int x,
        int y,
        int width,
        int height)
    {
        addTool(tool, text, new Rectangle(x, y, width, height));
    }

    public void addTool(Component tool,
        String text,
        Rectangle activeRegion)
    {
        addToolImpl(tool, text, null, activeRegion);
    }

    public void addTool(Component tool,
        TextProvider textProvider)
    {
        addTool(tool, textProvider, null);
    }

    public void addTool(Component tool,
        TextProvider textProvider,
        int x,
        int y,
        int width,
        int height)
    {
        addTool(tool, textProvider, new Rectangle(x, y, width, height));
    }

    public void addTool(Component tool,
        TextProvider textProvider,
        Rectangle activeRegion)
    {
        // Text starts as null here, so nothing is shown until the provider answers through
        // provideText.
        addToolImpl(tool, null, textProvider, activeRegion);
    }


    /**
     * The record is stored first, so a null or duplicate tool throws before any listener is added.
     * The same two handler objects are shared by every tool.
     */
    protected void addToolImpl(Component tool,
        String text,
        TextProvider textProvider,
        Rectangle activeRegion)
    {
        setToolInfo(tool, text, textProvider, activeRegion);
        tool.addMouseMotionListener(fMouseMotionEventHandler);
        tool.addMouseListener(fMouseEventHandler);
    }


    protected void setToolInfo(Component tool,
        String text,
        TextProvider textProvider,
        Rectangle activeRegion)
    {
        if (tool == null) throw new IllegalArgumentException("null component not allowed");
        if (fToolInfo.get(tool) != null)
        {
            throw new IllegalArgumentException("attempt to add the same tool twice");
        } else
        {
            fToolInfo.put(tool, new ToolInfo(text, textProvider, activeRegion));
        }
    }

    /**
     * Resets first when this tool is current. Otherwise a pending timer or open tip would later
     * look up the record removed below, and getToolInfo would throw IllegalStateException.
     */
    public void removeTool(Component tool)
    {
        if (getCurrentTool() == tool) nextState(EV_RESET);

        fToolInfo.remove(tool);
        tool.removeMouseMotionListener(fMouseMotionEventHandler);
        tool.removeMouseListener(fMouseEventHandler);
    }


    /**
     * Like the other per-tool accessors below, this fails with IllegalStateException for an
     * unregistered tool. ToolInfo.setText stores null as an empty string.
     */
    public void setText(Component tool, String text)
    {
        getToolInfo(tool).setText(text);
    }


    public String getText(Component tool)
    {
        return getToolInfo(tool).getText();
    }


    /**
     * A null provider throws IllegalArgumentException in ToolInfo.setTextProvider, so a provider
     * can be replaced this way but not cleared.
     */
    public void setTextProvider(Component tool,
        TextProvider textProvider)
    {
        getToolInfo(tool).setTextProvider(textProvider);
    }


    public TextProvider getTextProvider(Component tool)
    {
        return getToolInfo(tool).getTextProvider();
    }


    /**
     * A null region makes the whole tool active for hit testing.
     */
    public void setActiveRegion(Component tool,
        Rectangle region)
    {
        getToolInfo(tool).setActiveRegion(region);
    }


    public Rectangle getActiveRegion(Component tool)
    {
        return getToolInfo(tool).getActiveRegion();
    }


    protected void setCurrentTool(Component tool)
    {
        fCurrentTool = tool;
    }


    protected Component getCurrentTool()
    {
        return fCurrentTool;
    }


    /**
     * No region counts as a hit everywhere. With a region of (0,0,20,10), the point (25,5) misses
     * and (5,5) hits.
     */
    protected boolean hitTestActiveRegion(Component tool,
        Point mousePoint)
    {
        Rectangle r = getToolInfo(tool).getActiveRegion();

        return (r == null) || r.contains(mousePoint);
    }


    /**
     * Text arriving in any other state is dropped, for example when the mouse left before the
     * provider answered and the state moved on to TIP_JUST_OPEN. Accepted text is stored in the
     * current tool's record, so it also remains that tool's text afterwards.
     */
    public void provideText(String text)
    {
        if (text == null) throw new IllegalArgumentException();

        if (fState == ST_WAITING_FOR_TEXT)
        {
            getCurrentToolInfo().setText(text);

            nextState(EV_GOT_TEXT);
        }
    }


    public void setFont(Font font)
    {
        fTipText.setFont(font);
        super.setFont(font);
    }


    /**
     * Overrides collapse so that hiding the panel by any route also stops the timer, forgets the
     * current tool and returns to idle. enterIdleState and enterTipJustOpenState therefore set
     * their state only after this has run.
     */
    public void collapse()
    {
        stopTimer();
        setState(ST_IDLE);
        setCurrentTool(null);

        fToolTipVisible = false;
        super.collapse();
    }


    /**
     * Acts only on a change. Showing copies the current tool's text into the label and shows the
     * panel at fMousePoint over fParentComponent. Hiding goes through collapse, which resets the
     * state, the timer and the current tool.
     */
    public void setToolTipVisible(boolean value)
    {
        if (value != fToolTipVisible)
        {
            fToolTipVisible = value;

            if (fToolTipVisible)
            {
                // Guards getCurrentToolInfo below, which needs a registered current tool.
                Assert._assert(getCurrentTool() != null);

                fTipText.setText(getCurrentToolInfo().getText());
            }

            if (fToolTipVisible)
			{
				// Position the tip at the last-tracked mouse location.
				show(fParentComponent, fMousePoint.x, fMousePoint.y);
			} else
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
     * Every mouse and timer input comes through here. EV_RESET goes to idle from any state.
     * Otherwise the pair of current state and input selects an enter*State call, and any unlisted
     * pair goes to idle. Traced with defaults and plain text: mouse in at 0 ms gives HOVERING; the
     * open timer at 1000 ms gives WAITING_FOR_TEXT and at once TIP_OPEN; the close timer at 6000
     * ms gives IDLE.
     */
    protected void nextState(int input)
    {
        if (!(EV_MIN <= input && input <= EV_MAX)) throw new IllegalArgumentException();

        if (input == EV_RESET)
        {
            enterIdleState();
        } else
        {
            switch (fState)
            {
            case ST_IDLE:
                switch (input)
                {
                case EV_MOUSE_IN:
                    enterHoveringState();
                    break;

                // A leave can arrive while idle, for example after a mouse press reset the state
                // but left the region flag set. There is nothing to undo then.
                case EV_MOUSE_OUT:
                    // do nothing
                    break;

                default:
                    handleUnexpectedEvent(fState, input);
                }
                break;

            case ST_HOVERING:
                switch (input)
                {
                case EV_MOUSE_OUT:
                    // cancel hover
                    enterIdleState();
                    break;

                case EV_TIP_OPEN_TIMER:
                    enterWaitingForTextState();
                    break;

                default:
                    handleUnexpectedEvent(fState, input);
                }
                break;

            case ST_WAITING_FOR_TEXT:
                switch (input)
                {
                case EV_MOUSE_OUT:
                    // mouse has moved before text has shown up.
                    // don't show tip nor update close timer
                    enterTipJustOpenState();
                    break;

                case EV_GOT_TEXT:
                    enterTipOpenState();
                    break;

                default:
                    handleUnexpectedEvent(fState, input);
                }
                break;

            case ST_TIP_OPEN:
                switch (input)
                {
                case EV_MOUSE_OUT:
                    // mouse has moved during the tip-open state.
                    // close immediately but update timer
                    enterTipJustOpenState();
                    break;

                case EV_TIP_CLOSE_TIMER:
                    // tip has been open
                    enterIdleState();
                    break;

                default:
                    handleUnexpectedEvent(fState, input);
                }
                break;

            case ST_TIP_JUST_OPEN:
                switch (input)
                {
                // Example: the tip closed on leaving button A at 3000 ms. Entering button B at
                // 3300 ms, within 500 ms, fetches B's text at once instead of hovering another
                // 1000 ms.
                case EV_MOUSE_IN:
                    // mouse has come back without first closing
                    // fool the user into thinking we never closed
                    enterWaitingForTextState();
                    break;

                case EV_TIP_JUST_OPEN_TIMER:
                    // enough time has elapsed since the last time we closed
                    // go directly to closed state (skip hover state)
                    enterIdleState();
                    break;

                default:
                    handleUnexpectedEvent(fState, input);
                }
                break;

            // An unknown state first goes idle, so the tip is hidden and the timer stopped, and
            // then it is reported.
            default:
                enterIdleState();
                throw new IllegalStateException();
            }
        }
    }


    /**
     * The timer is stopped first, so no queued timeout acts afterwards. Hiding runs collapse only
     * if the tip was visible, so setState still covers the case where it was not.
     */
    private void enterIdleState()
    {
        stopTimer();
        setToolTipVisible(false);

        setState(ST_IDLE);
    }


    private void enterHoveringState()
    {
        setState(ST_HOVERING);
        startTimer(EV_TIP_OPEN_TIMER);
    }


    /**
     * Reached from HOVERING and TIP_JUST_OPEN. setInActiveRegion sets the current tool before it
     * sends EV_MOUSE_IN, so the record lookup below finds it.
     */
    private void enterWaitingForTextState()
    {
        // The state is set before the provider is called, so a provider that calls provideText
        // from inside toolTipTextNeeded is accepted.
        setState(ST_WAITING_FOR_TEXT);

        TextProvider textProvider = getCurrentToolInfo().getTextProvider();

        // Without a provider, nextState recurses straight into TIP_OPEN. With one, the timer is
        // stopped first so that a pending just-open timeout cannot arrive during WAITING_FOR_TEXT,
        // where it would count as unexpected and drop to idle.
        if (textProvider == null)
        {
            // no provider, so the text is already available
            nextState(EV_GOT_TEXT);
        } else
        {
            // the provider calls provideText() once the text is ready
            stopTimer();
            textProvider.toolTipTextNeeded(this);
        }
    }


    /**
     * Opens only if fParentComponent's frame check passes. The tip becomes visible only with
     * nonempty text, but the close timer runs either way, so a tool with null or empty text sits
     * unseen in TIP_OPEN for the close delay.
     */
    private void enterTipOpenState()
    {
		// If the parent component's frame is an MWFrame, be sure the frame is active.
		Frame parentFrame= MWComponent.getComponentFrame( fParentComponent );
		// A parent with no frame also goes idle, so a tip over a component that is not yet in a
		// window never opens.
		if( parentFrame == null ||
			( parentFrame instanceof MWFrame && !((MWFrame) parentFrame).isFrameActive() ))
		{
			enterIdleState();
			return;
		}

		// The parent frame is either not an MWFrame or is active.
		setState( ST_TIP_OPEN );

        // A provider tool holds null text until provideText runs. This check keeps null or empty
        // text off the screen while the state still advances.
        if(getCurrentToolInfo().getText() != null && getCurrentToolInfo().getText().length() > 0)
        {
          setToolTipVisible(true);
        }

        // set the timer after setToolTipVisible returns
        startTimer(EV_TIP_CLOSE_TIMER);
    }


    /**
     * Hiding comes first because it may run collapse, which sets IDLE and stops the timer. The
     * state and the timer are set only after that.
     */
    private void enterTipJustOpenState()
    {
        setToolTipVisible(false);

        setState(ST_TIP_JUST_OPEN);
        startTimer(EV_TIP_JUST_OPEN_TIMER);
    }


    /**
     * Any unlisted pair, such as EV_GOT_TEXT while hovering, ends in idle with the tip hidden and
     * the timer stopped.
     */
    private void handleUnexpectedEvent(int state,
        int event)
    {
        enterIdleState();
    }


    private void setState(int state)
    {
        fState = state;
    }


    /**
     * Maps the event to its delay: open 1000, close 5000 and just-open 500 ms by default. Any
     * other event throws. Stopping first drops whatever timeout was pending, so only the newly
     * stored event can fire.
     */
    private void startTimer(int eventToSend)
    {
        int delay;

        switch (eventToSend)
        {
        case EV_TIP_OPEN_TIMER:
            delay = fTipOpenDelay;
            break;

        case EV_TIP_CLOSE_TIMER:
            delay = fTipCloseDelay;
            break;

        case EV_TIP_JUST_OPEN_TIMER:
            delay = fTipJustOpenDelay;
            break;

        default:
            throw new IllegalArgumentException();
        }

        fTimer.stop();
        fTimer.setDelay(delay);
        fTimerEventHandler.setEvent(eventToSend);
        fTimer.start();
    }


    private void stopTimer()
    {
        fTimer.stop();
    }


    /**
     * A single handler serves the single timer and forwards whatever event startTimer stored last.
     */
    private class TimerEventHandler implements ActionListener
    {
        private int fEvent = EV_INVALID;

        public void setEvent(int event)
        {
            fEvent = event;
        }


        public void actionPerformed(ActionEvent e)
        {
            nextState(fEvent);
        }
    }
	/**
	 Keeps track of the last mouse location while in events.

	 @param pt	The last-known mouse location, relative to the tool component
						under the mouse.
	 @see #MWToolTip2(Component)
	 */
	public void setMousePoint( Point pt )
	{
		// Stores the given Point object itself. mouseMoved passes each event's point, and
		// setToolTipVisible shows the tip at these coordinates.
		fMousePoint = pt;
	}

    /**
     * Each move records the position and re-tests the active region. Moving into or out of a
     * sub-rectangle of one tool therefore raises enter and leave events without the mouse leaving
     * the component.
     */
    private class MouseMotionEventHandler extends MouseMotionAdapter
    {
        public void mouseMoved(MouseEvent e)
        {
            Component tool = (Component) e.getSource();
			Point mp = e.getPoint();
            boolean inRegion = hitTestActiveRegion(tool, mp);
			// Keep track of the mouse position for positioning of the tool tip.
			setMousePoint( mp );
            setInActiveRegion(tool, inRegion);
        }
    }


    /**
     * Leaving the component always counts as leaving the region. A press resets to idle but leaves
     * fInActiveRegion set, so another tip for that tool needs the mouse to leave and re-enter the
     * region.
     */
    private class MouseEventHandler extends MouseAdapter
    {
        public void mouseExited(MouseEvent e)
        {
            Component tool = (Component) e.getSource();

            setInActiveRegion(tool, false);
        }


        public void mousePressed(MouseEvent e)
        {
            nextState(EV_RESET);
        }
    }


    /**
     * The current tool is set before nextState, so the enter*State calls can find its record; on
     * leaving it is cleared to null.
     */
    private void setInActiveRegion(Component tool,
        boolean value)
    {
        if (fInActiveRegion != value)
        {
            fInActiveRegion = value;

            int event;

            if (fInActiveRegion)
            {
                event = EV_MOUSE_IN;
                setCurrentTool(tool);
            } else
            {
                event = EV_MOUSE_OUT;
                setCurrentTool(null);
            }

            nextState(event);
        }
    }


    /**
     * With no current tool, the Hashtable lookup of null throws NullPointerException rather than
     * the IllegalStateException in getToolInfo.
     */
    private ToolInfo getCurrentToolInfo()
    {
        return getToolInfo(getCurrentTool());
    }


    private ToolInfo getToolInfo(Component tool)
    {
        ToolInfo info = (ToolInfo) (fToolInfo.get(tool));

        if (info == null)
        {
            throw new IllegalStateException(tool
                + " is not managed by this ToolTip");
        }

        return info;
    }


    /**
     * Per-tool settings. Text can be null only as given to the constructor, because setText turns
     * null into an empty string.
     */
    private class ToolInfo
    {
        public String fText;
        public TextProvider fTextProvider;
        public Rectangle fActiveRegion;

        public ToolInfo(String text,
            TextProvider textProvider,
            Rectangle activeRegion)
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
            if (text == null) text = "";

            fText = text;
        }


        public Rectangle getActiveRegion()
        {
            return fActiveRegion;
        }


        public void setActiveRegion(Rectangle activeRegion)
        {
            fActiveRegion = activeRegion;
        }


        public TextProvider getTextProvider()
        {
            return fTextProvider;
        }


        public void setTextProvider(TextProvider textProvider)
        {
            if (textProvider == null) throw new IllegalArgumentException();

            fTextProvider = textProvider;
        }
    } // ToolInfo


    // TEST METHOD

    public static void main(String[] args)
    {
        // Manual test: a plain-text button and a provider button share one tip, which is
        // positioned over the canvas.
        MWFrame f = new MWFrame("ToolTip Tester");
        f.setSize(300, 200);
        f.setLayout(new FlowLayout());

        MWButton button = new MWButton("Normal");
        f.add(button);

        MWButton tpButton = new MWButton("Text Provider");
        f.add(tpButton);


        // larger tool

        MWCanvas canvas = new MWCanvas();
        canvas.setBackground(Color.white);
        canvas.setPreferredSize(new Dimension(100, 100));
        f.add(canvas);


        MWToolTip2 tt = new MWToolTip2(canvas);
        tt.addTool(button, "Normal Tooltip");
        tt.addTool(tpButton, new TestTextProvider());

        f.setVisible(true);
    }


    /**
     * Test provider that answers after a delay and only for its latest request.
     */
    private static class TestTextProvider
        implements TextProvider, ActionListener
    {
        private static int PROVIDE_TEXT_DELAY = 1000;

        private int fRequestNum = 0;
        private int fOutstandingRequests = 0;
        private Timer fTimer;
        private MWToolTip2 fToolTip;

        public TestTextProvider()
        {
            fTimer = new Timer(0, this, "MWToolTip2.TestTextProvider()");
        }


        /**
         * Each request adds to the outstanding count, then creates and starts its own timer with
         * this object as listener.
         */
        public void toolTipTextNeeded(MWToolTip2 toolTip)
        {
            fRequestNum++;
            fOutstandingRequests++;

            fToolTip = toolTip;

            // a timer simulates the asynchronous delivery of the text
            Timer timer = new Timer(PROVIDE_TEXT_DELAY,
                    this, "MWToolTip2.toolTipTextNeeded()");

            System.out.println("Request #"
                + fRequestNum
                + " sent");

            timer.start();
        }


        /**
         * Each firing lowers the count, and text is provided only when the count reaches zero.
         * Requests at 0 and 300 ms fire at 1000 and 1300 ms, and only the second calls
         * provideText. That text is dropped unless the tip is still in WAITING_FOR_TEXT.
         */
        public void actionPerformed(ActionEvent e)
        {
            fOutstandingRequests--;

            if (fOutstandingRequests < 0)
            {
                fOutstandingRequests = 0;

                throw new IllegalStateException("negative number of text requests outstanding");
            }

            System.out.println("Received text w/"
                + fOutstandingRequests
                + " outstanding requests.");

            if (fOutstandingRequests == 0)
            {
                fToolTip.provideText("Text Provider Tooltip");
            }
        }
    } // TestTextProvider CLASS


    // interfaces

    public interface TextProvider
    {
        /**
         * Called when a provider tool's open delay expires. The implementation must later pass
         * non-null text to provideText on the same tool tip.
         */
        public void toolTipTextNeeded(MWToolTip2 toolTip);
    }
}
