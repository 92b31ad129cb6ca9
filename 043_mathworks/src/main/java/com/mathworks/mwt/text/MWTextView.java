package com.mathworks.mwt.text;

import com.mathworks.mwt.MWClipboard;
import com.mathworks.mwt.MWClipboardMonitor;
import com.mathworks.mwt.MWComponent;
import com.mathworks.mwt.MWContainer;
import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWMouseWheelTarget;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWScrollLayout;
import com.mathworks.mwt.MWScrollbar;
import com.mathworks.mwt.MWTextField;
import com.mathworks.mwt.MWUtils;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.dnd.DragItem;
import com.mathworks.mwt.dnd.DragMessage;
import com.mathworks.mwt.floater.Floater;
import com.mathworks.mwt.floater.FloaterOwner;
import com.mathworks.mwt.floater.FloaterPanel;
import com.mathworks.util.Assert;
import com.mathworks.util.CharBuffer;
import com.mathworks.util.IntBuffer;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.Log;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.Range;
import com.mathworks.util.Timer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A view of an MWTextModel.
 */

public class MWTextView extends MWContainer implements MWMouseWheelTarget, FloaterOwner {

	// -------------------------------------------------------------------
	// Static data

	/**
	 * The blink rate in milliseconds of the caret. Taken from the
	 * system caret blink rate, or 550 if the system rate is not positive.
	 */

	public static final int CARET_BLINK_DELAY = NativeJava.getCaretBlinkRate() > 0 ? NativeJava.getCaretBlinkRate() : 550;

	/**
	 * 1,000,000,000 ms is about 11.6 days, so a timer with this delay in practice stops firing
	 * until caretTimerStart restores the blink delay.
	 */
	private static final int CARET_HOLD_DELAY = 1000000000; // (forever)
	/**
	 * Autoscroll tick length in milliseconds. Autoscroll runs on the caret timer at this rate.
	 */
	private static final int AUTO_SCROLL_DELAY = 25;

	/**
	 * Scrollbar presentation style.
	 */
	public static final int SCROLLBAR_MIN = 1;
	/**
	 * Valid styles are SCROLLBAR_MIN through SCROLLBAR_MAX; setVScrollStyle and setHScrollStyle
	 * throw outside that range.
	 */
	public static final int SCROLLBAR_NEVER = SCROLLBAR_MIN;
	public static final int SCROLLBAR_ALWAYS = 2;
	public static final int SCROLLBAR_MAX = SCROLLBAR_ALWAYS;

	/**
	 * Color modes for setColorMode, which ignores values outside 0..2.
	 */
	public static final int TEXT_COLORS = 0;
	public static final int WINDOW_COLORS = 1;
	public static final int CUSTOM_COLORS = 2;

	// -------------------------------------------------------------------
	// Commands

	public static final int FIRST_CMD_ID = 0;

	/**
	 * Command ids produced by the key map and handled in dispatchCommand; any of them may be
	 * replaced with overrideCommand.
	 */
	public static final int CHAR_LEFT = 0;
	public static final int CHAR_LEFT_EXTEND = 1;
	public static final int CHAR_LEFT_DELETE = 2;
	public static final int CHAR_RIGHT = 3;
	public static final int CHAR_RIGHT_EXTEND = 4;
	public static final int CHAR_RIGHT_DELETE = 5;
	public static final int WORD_LEFT = 6;
	public static final int WORD_LEFT_EXTEND = 7;
	public static final int WORD_RIGHT = 8;
	public static final int WORD_RIGHT_EXTEND = 9;
	public static final int WORD_RIGHT_DELETE = 10;
	public static final int WORD_RIGHT_EMACS = 11;
	public static final int WORD_RIGHT_EXTEND_EMACS = 12;
	public static final int LINE_UP = 13;
	public static final int LINE_UP_EXTEND = 14;
	public static final int LINE_DOWN = 15;
	public static final int LINE_DOWN_EXTEND = 16;
	public static final int LINE_START = 17;
	public static final int LINE_START_EXTEND = 18;
	public static final int LINE_END = 19;
	public static final int LINE_END_EXTEND = 20;
	public static final int PAGE_UP = 21;
	public static final int PAGE_UP_EXTEND = 22;
	public static final int PAGE_DOWN = 23;
	public static final int PAGE_DOWN_EXTEND = 24;
	public static final int BUFFER_START = 25;
	public static final int BUFFER_START_EXTEND = 26;
	public static final int BUFFER_END = 27;
	public static final int BUFFER_END_EXTEND = 28;
	public static final int BUFFER_SELECT = 29;
	public static final int INSERT_LINE_BREAK = 30;
	public static final int INSERT_CHAR = 31;
	public static final int CUT = 32;
	public static final int COPY = 33;
	public static final int PASTE = 34;
	public static final int UNDO = 35;
	public static final int REDO = 36;
	public static final int NO_OP = 37;
	public static final int KILL_LINE = 38;
	public static final int CLEAR_SELECTION = 39;
	public static final int INCREMENTAL_SEARCH = 40;
	/**
	 * Runs only when Log.LOGGING is set, and passes even when the view is disabled.
	 */
	public static final int TEST = 100; // debugging command

	public static final int LAST_CMD_ID = TEST;

	// -------------------------------------------------------------------
	// Model data

	// Text being viewed

	private MWTextModel fText;

	// MWKeyMap is used to translate keys into command ID's

	private MWKeyMap fKeyMap;

	// Hash table which maps command numbers to listener objects, or null

	private IntHashtable fOverrides;

	// -------------------------------------------------------------------
	// Selection data

	// Shared default key map.

	private static MWKeyMap sKeyMap;

	// Selection range.
	private Range fSel = new Range();

	// Mouse selection modes.
	public static final int SEL_CHAR = 1;
	public static final int SEL_WORD = 2;
	public static final int SEL_LINE = 3;

	// Selection flags

	public static final int SEL_NORMAL = 0; // new selection
	public static final int SEL_ACTIVE = 1; // current selection is active
	public static final int SEL_CLICK = 8; // set by double-click

	// Mouse selection mode.

	private int fMouseSelMode = SEL_CHAR;

	// True if dragging the mouse.

	private boolean fDragging = false;

	// The last selection before dragging began. setSel uses the old
	// selection before the drag in the selection changed event it
	// sends once the drag is over.

	private Range fSelBeforeDrag = null;

	// The anchor part of the selection.

	private Range fDragAnchor = new Range();

	// Range for the chunk (character, word or line) that is currently
	// under the mouse

	private int fCurrChunkStart = 0;
	private int fCurrChunkEnd = 0;

	// Goal column for vertical scrolling.

	private int fGoalCol = 0;

	// Caret state.

	private boolean fCaretOn = false;
	private boolean fCaretEnabled = true;

	// Result of the last shouldDrawCaret check.

	private boolean fLastShouldDrawCaret = false;

	// Timer event listener.

	private CaretTimerHandler fCaretTimerListener = new CaretTimerHandler();

	// -------------------------------------------------------------------
	// Painting state data

	// Off-screen buffer into which each line is painted before
	// blitting to the screen in order to avoid flickering.

	private Image fOffScreenBuffer;

	// The off-screen buffer graphics

	private Graphics fOffScreenGraphics;

	// Last focus state.

	private boolean fHasFocus = false;

	// Whether selections stay visible when the view loses focus.

	private boolean fSelVisibleWhenNoFocus = false;

	// Flags forcing the selection visibility regardless of focus.

	private int fSelFocusOverride = 0;

	// True if the text view is using the highlight text color on the
	// highlighted background, rather than using the text color.

	private boolean fBlackHighlight = false;

	// View dims the background if it is uneditable.

	private boolean fDimBGWhenNotEditable = true;

	// View dims the text and background if it is disabled.

	private boolean fDimBGWhenDisabled = true;
	private boolean fDimFGWhenDisabled = true;

	// Color mode

	private int fColorMode = TEXT_COLORS;

	// -------------------------------------------------------------------
	// Vertical scrolling

	// Scrollbar creation strategy.

	private int fVScrollStyle = SCROLLBAR_NEVER;

	// Vertical scrollbar.

	private MWScrollbar fVScroll;

	// Vertical scrolling event listener.

	private VScrollEventHandler fVScrollEventHandler;

	// Index of the top displayed line.

	private int fTopLine = 0;

	// -------------------------------------------------------------------
	// Horizontal scrolling

	// Scrollbar creation strategy.

	private int fHScrollStyle = SCROLLBAR_NEVER;

	// Horizontal scrollbar.

	private MWScrollbar fHScroll;

	// Horizontal scrolling event listener.

	private HScrollEventHandler fHScrollEventHandler;

	// Distance by which the view is scrolled to the right

	private int fHScrollAmount = 0;

	// Maximum width, in pixels of any line

	private int fMaxLineWidth = 0;

	// Some clients need control over fHScrollAmount, so we allow
	// them to lock it.

	private boolean fHScrollLock;

	// -------------------------------------------------------------------
	// Child components.

	// Text canvas. Used exclusively for display.

	private TextCanvas fTextCanvas;

	// Handles key events for text canvas. Kept separately so that
	// key filters can be placed in front of it.

	private KeyListener fTextCanvasKeyHandler;

	// Special keystroke handler for key events which are normally
	// ignored. Incremental search uses this.

	private KeyListener fTextCanvasCtrlCKeyHandler;

	// Gutter component

	private Gutter fGutter;

	// Container for text canvas and gutter.

	private TextContainer fTextContainer;

	// Key filters, in front of the key handler

	private Vector fKeyFilters;

	// -------------------------------------------------------------------
	// Updating state

	private static final int REPAINT_NONE = 0;
	private static final int REPAINT_LINES = 1;
	private static final int REPAINT_ALL = 2;
	private static final int REPAINT_CANVAS = 3;

	// Number of nested deferUpdates
	private int fDeferUpdatesCounter = 0;

	/**
	 * Pending repaint scope. REPAINT_ALL repaints the whole view; REPAINT_LINES and REPAINT_CANVAS
	 * repaint only the text canvas.
	 */
	private int fRepaintState = REPAINT_NONE;
	/**
	 * The value (-1,-1) means no line range is pending; paint resets the range to it when it is
	 * done.
	 */
	private Range fLinesToRepaint = new Range(-1, -1);

	// If >= 0, position to scroll into view the next time the text
	// canvas is repainted
	private int fDeferredScrollPos = -1;

	// True if the text view has a repaint pending.

	private boolean fRepaintPending = false;

	// -------------------------------------------------------------------
	// Drag-and-drop

	// True if drag and drop is allowed.

	private boolean fAllowDragAndDrop = true;

	// True if performing drag within this view.

	private boolean fSelInProgress;

	// True if performing drag into this view from another.

	private boolean fDragInProgress;

	// Character position of drag into this view.

	private int fDragPos = -1;

	// Special graphics for selection dragging

	private Graphics fDragGraphics;

	// Caching the bounds of the text canvas. Used
	// to determine when the dragging needs to scroll.

	private Rectangle fDragRect;

	// Caching the mouse drag point.

	private Point fDragPoint;

	// Where the drag originated from.

	private Component fDragSource;

	// Time spent at current caret position.

	private long fCaretTime;

	// Time Autoscroll last occurred.

	private long fAutoScrollTime;

	// Handler that receives the autoscroll drag events

	private MouseEventHandler fAutoScrollHandler;

	// Mouse event handler for view

	private MouseEventHandler fMouseHandler;

	// Dragging item for the selection

	private DragItem fDragItem;

	// True while a drag is being transferred between views.

	private boolean fDragTransfer;

	// -------------------------------------------------------------------
	// Static rendering data

	// tabbuf holds the result of expanding tabs to spaces. This
	// buffer is continuously reused.

	private CharBuffer fTabBuf = new CharBuffer();

	// struct to hold local rendering state information in a
	// renderLine() routine

	private RunInfo fRunInfo = new RunInfo();

	// struct to hold local MWTextModel.StyleRun in pixelXFromPos and
	// posFromPixelX

	private MWTextModel.StyleRun fStyleRunX = new MWTextModel.StyleRun();

	// When a request to beep comes, it is ignored until it has been at
	// least 600ms since the last beep.

	private long fLastBorderBeep;

	// -------------------------------------------------------------------
	// Other

	private boolean fBeepOn = true;
	private boolean fBorderBeepOn = true;

	private boolean fEnabled = true;

	// event handlers
	private TextEventHandler fTextEventHandler;
	private Vector fListeners = new Vector();


	// -------------------------------------------------------------------
	// methods

	public MWTextView(MWTextModel text) {
		// A view must always have a model, and most methods use it without checking.
		if (text == null)
			throw new IllegalArgumentException("MWTextView(MWTextModel): text model must not be null");

		// Use a single global instance of the default keymap.
		if (sKeyMap == null)
			sKeyMap = new MWKeyMap();

		MWScrollLayout scrollLayout = new MWScrollLayout();
		setLayout(scrollLayout);

		// Must exist before setModel, which registers it with the model.
		fPropertyEventHandler = new PropertyEventHandler();
		setModel(text);

		// The text container holds the text canvas and the gutter,
		// placed with border layout.

		TextContainer textContainer = new TextContainer();
		textContainer.setLayout(new BorderLayout());
		fTextContainer = textContainer;

		fTextCanvas = new TextCanvas();
		textContainer.add(fTextCanvas, BorderLayout.CENTER);

		// Kept in a field so addKeyFilter can place filters ahead of it.
		fTextCanvasKeyHandler =  new KeyEventHandler();
		fTextCanvas.addKeyListener(fTextCanvasKeyHandler);
		
		// Add listeners to text canvas.

		MouseEventHandler mouseHandler = new MouseEventHandler();
		// addMouseListener and addMouseMotionListener are overridden to register on the text
		// canvas, so these calls must follow its creation.
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		fTextCanvas.addComponentListener(new ComponentEventHandler());
		fMouseHandler = mouseHandler;
		// Focus is tracked on the canvas, which is what requestFocus focuses.
		fTextCanvas.addFocusListener(new FocusEventHandler());

		// Create the special gutter component for line selections.

		fGutter = new Gutter(0);
		// The gutter starts 0 pixels wide; setGutterWidth sizes it.
		textContainer.add(fGutter, BorderLayout.WEST);

		add(textContainer, BorderLayout.CENTER);

		// Get the system clipboard, for cut, copy, and paste.

		if (sClip == null)
			sClip = getToolkit().getSystemClipboard();

		// setCursor forwards to the canvas, so it too needs the canvas to exist.
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

		setSelVisibleWhenNoFocus(true);

		// Disable dimming for mac look

		if (PlatformInfo.isMacintosh()) {
			setDimBGWhenNotEditable(false);
			setDimBGWhenDisabled(false);
		}
		// Set the background to the text background color.

		updateBackground();
	}

	/**
	 * Set the model for this view. The old model will be disconnected from
	 * the view.
	 *
	 * @param model  The model to use.
	 */

	public void setModel(MWTextModel model) {
		// The same model needs nothing. The text event handler is made once and reused for every
		// model.
		if (model == fText)
			return;
		if (fTextEventHandler == null)
			fTextEventHandler = new TextEventHandler();

		// Detach from the old model before attaching to the new one, so the view never gets events
		// from both.
		if (fText != null) {
			fText.removeView(this);
			fText.removeTextListener(fTextEventHandler);
			fText.removePropertyChangeListener(fPropertyEventHandler);
		}

		// A null model only detaches; most other methods then fail on the missing model.
		if (model != null) {
			model.addPropertyChangeListener(fPropertyEventHandler);
			model.addTextListener(fTextEventHandler);
			model.addView(this, fTextEventHandler);
		}

		fText = model;
	}


	/**
	 * Return whether drag and drop is allowed.
	 */
	public boolean getAllowDragAndDrop() {
		return fAllowDragAndDrop;
	}


	/**
	 * Set whether drag and drop is allowed.
	 */
	public void setAllowDragAndDrop(boolean v) {
		fAllowDragAndDrop = v;
	}


	/**
	 * Set mouse cursor (from Component)
	 */
	public void setCursor(Cursor cursor) {
		fTextCanvas.setCursor(cursor);
	}

	private void handleCursor(Point pt) {
		Range sel = getSel();
		// The cursor is an arrow over the selection, since pressing there can drag it; a hand over
		// text with style bit 0x1; and a text cursor elsewhere.
		if (! sel.isEmpty()) {
			// If point lies inside selection, put up default arrow.
			int pixel = selectionPosFromPixel(pt);
			if (sel.intersect(pixel, pixel)) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
		}
				
		// If point lies over a character with style bit 0x1, put up
		// hand cursor. Otherwise put up text cursor.
		
		if ((getModel().getStyleAt(posFromPixel(pt)).getStyle() & 1) != 0)
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}
	
	/**
	 * @return rectangle containing selection
	 */
	private Rectangle getSelectionBounds() {
		Rectangle p = new Rectangle();
		int topLine, bottomLine, lastChar;

		topLine = pixelYFromLine(fText.lineFromPos(getSelMin()));
		bottomLine = pixelYFromLine(fText.lineFromPos(getSelMax()));
		lastChar = getModel().charAt(getSelMax() -1);
		
		// If the selection ends with a line terminator on the next
		// line, the selection extends to the right edge.

		if ((lastChar == '\n' || lastChar == '\r') && ((topLine + fText.getFontHeight()) == bottomLine)) {
			// A selection that runs from inside a line through its terminator to the start of the
			// next line is one row wide, from the start to the view's right edge. The height is
			// the font baseline, not the full line height.
			p.x = pixelXFromPos(getSelMin());
			p.width = getBounds().width -p.x; 
			p.y = topLine;
			p.height = fText.getFontBaseline();
		} else {
			if (topLine == bottomLine) {					// One liner
				p.x = pixelXFromPos(getSelMin());
				p.width = pixelXFromPos(getSelMax()) -p.x;    
				p.y = topLine;
				p.height = fText.getFontBaseline();
			} else {										// Multi-liner
				// A selection over several rows takes the full width of the view.
				p.x = getBounds().x;
				p.width = getBounds().width;
				p.y = topLine;
				p.height = bottomLine -topLine +fText.getFontBaseline();
			}
		}
		return p;
	}

	// -------------------------------------------------------------------
	// Drawing methods.

	// Return index of topmost visible line.

	public int getTopLine() {
		return fTopLine;
	}

	// Scroll view to put indicated line at top.

	public void setTopLine(int top) {
		// We set the timer to avoid interfering with the autoscroll routine
		fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;
		// fAutoScrollTime was pushed AUTO_SCROLL_DELAY ms ahead above, so an autoscroll tick does
		// not scroll again right after this move. Clearing fDeferredScrollPos drops any pending
		// scrollPosIntoView; callers that must keep it save and restore it around this call.
		fText.checkLine(top);
		fDeferredScrollPos = -1;

		if (top == fTopLine)
			return;

		int prevTop = fTopLine;
		fTopLine = top;

		// When all lines fit, updateScrollbars may move the top line back to 0. The nested
		// setTopLine then finds the scrollbar in step and stops.
		updateScrollbars();
		repaintCanvas();

		// Notify listeners, if any.

		if (isSomeoneListening())
			notifyListeners(MWTextViewEvent.newTopLineChangedEvent(this, prevTop, fTopLine));
	}

	// Return distance scrolled horizontally to the right, in pixels.

	public int getHScrollAmount() {
		return fHScrollAmount;
	}

	// Scroll view by indicated amount to the right.

	public void setHScrollAmount(int left) {
		if (left < 0)
			throw new IllegalArgumentException("Can't scroll to negative position");

		if (left == fHScrollAmount)
			return;

		int prev = fHScrollAmount;
		fHScrollAmount = left;

		updateScrollbars();
		repaintCanvas();

		// Notify listeners, if any.

		if (isSomeoneListening())
			notifyListeners(MWTextViewEvent.newHScrollAmountChangedEvent(this, prev, fHScrollAmount));
	}

	// Get/set the scrollbar creation strategy for the view.

	public int getVScrollStyle() {
		return fVScrollStyle;
	}
	public void setVScrollStyle(int style) {
		if (style < SCROLLBAR_MIN || style > SCROLLBAR_MAX)
			throw new IllegalArgumentException("Invalid scrollbar style.");
		if (style == fVScrollStyle)
			return;

		fVScrollStyle = style;

		if (fVScrollStyle == SCROLLBAR_ALWAYS) {
			// Create the vertical scroll bar object.

			fVScroll = new MWScrollbar(MWScrollbar.VERTICAL, 0, 0, 0, 0);
			fVScroll.setUnitIncrement(1);

			// Place the scrollbar into the view.

			add(fVScroll, "Vertical");

			// Snag scrollbar events

			fVScrollEventHandler = new VScrollEventHandler();
			fVScroll.addAdjustmentListener(fVScrollEventHandler);
			fVScroll.setEnabled(isEnabled());

			// Keep a pending deferred scroll across the scrollbar update.

			int oldDeferrendScrollPos = fDeferredScrollPos;
			// updateScrollbars ends in setTopLine, which clears fDeferredScrollPos. Saving and
			// restoring the value keeps a scroll requested before the canvas was mapped.
			updateScrollbars();
			fDeferredScrollPos = oldDeferrendScrollPos;

		} else {
			// get rid of the scrollbar.

			fVScroll.removeAdjustmentListener(fVScrollEventHandler);

			// Remove the scrollbar.

			this.remove(fVScroll);


			// Delete the scrollbar
			fVScroll = null;
			fVScrollEventHandler = null;
		}

		// The parent is revalidated right after this, so the style may only be changed once the
		// view has a parent.
		invalidate();
		// This may have changed the size of any inset; let the parent
		// know

		getParent().validate();
	}
	public int getHScrollStyle() {
		return fHScrollStyle;
	}
	public void setHScrollStyle(int style){
		if (style < SCROLLBAR_MIN || style > SCROLLBAR_MAX)
			throw new IllegalArgumentException("Invalid scrollbar style.");
		if (style == fHScrollStyle)
			return;

		fHScrollStyle = style;

		if (fHScrollStyle == SCROLLBAR_ALWAYS) {
			// Create the horizontal scroll bar object..

			fHScroll =
				new MWScrollbar(MWScrollbar.HORIZONTAL, 0, 0, 0, 0);

			// Place the scrollbar into the view.

			add(fHScroll, "Horizontal");

			initHScroll();

			// Or else, remove the scrollbar.

		} else {
			// get rid of the scrollbar.

			fHScroll.removeAdjustmentListener(fHScrollEventHandler);

			// Remove the scrollbar.

			this.remove(fHScroll);

			// Delete the scrollbar
			fHScroll = null;
			fHScrollEventHandler = null;

			// don't show horizontal scrolling by chance.

			setHScrollAmount(0);
		}

		invalidate();
		// This may have changed the size of any inset; let the parent
		// know

		getParent().validate();
	}

	/**
	 * Return the horizontal scrollbar, if any.
	 */

	public MWScrollbar getHScroll() {
		return fHScroll;
	}

	/**
	 * Lock the scrolling, or unlock it.
	 * @param lock true to lock along the horizontal axis.
	 * @return Previous lock state.
	 */

	public boolean setHScrollLock(boolean lock) {
		// While locked, scrollPosIntoView leaves the horizontal scroll alone.
		boolean prev = fHScrollLock;
		fHScrollLock = lock;
		return prev;
	}

	/**
	 * Set a scrollbar to control this view.
	 *
	 * @param hscroll Control the scrolling of the view.
	 */

	public void setRemoteHScroll(MWScrollbar hscroll) {
		// Drops any scrollbar of the view's own first. The given scrollbar is not added to this
		// view, only wired to it.
		setHScrollStyle(SCROLLBAR_NEVER);
		if (hscroll != null) {
			fHScrollStyle = SCROLLBAR_ALWAYS; // Because the style no
			// longer applies
			fHScroll = hscroll;
			initHScroll();
		}

	}

	private void initHScroll(){
		// The unit step is one character of the font, or 10 pixels when the font width is not
		// known.
		int unitInc = fText.getFontWidth();
		if (unitInc <= 0)
			unitInc = 10;
		fHScroll.setUnitIncrement(unitInc);
		// Snag scrollbar events

		fHScrollEventHandler = new HScrollEventHandler();
		fHScroll.addAdjustmentListener(fHScrollEventHandler);
		fHScroll.setEnabled(isEnabled());

		// Keep a pending deferred scroll across the scrollbar update.

		int oldDeferrendScrollPos = fDeferredScrollPos;
		// Same as in setVScrollStyle: keep a pending deferred scroll across the setTopLine inside
		// updateScrollbars.
		updateScrollbars();
		fDeferredScrollPos = oldDeferrendScrollPos;

	}
	
	////////////////Mouse Wheel cross-platform implementation
	public void mouseWheelTurned(int rotation, int modifiers) {
		// On Windows transfer the mouse wheel rotation to the vertical
		// scrollbar.
		if (PlatformInfo.isWindows() && modifiers == 0 && fVScroll != null && fVScroll.isEnabled()) {
			// Only on Windows, with no modifiers and an enabled vertical scrollbar. Each wheel
			// unit moves one line, and the result is clamped to 0..getNumLines().
			int newValue = getTopLine() + rotation;
			if (newValue < 0)
				newValue = 0;
			else if (newValue > fText.getNumLines())
				newValue = fText.getNumLines();
			setTopLine(newValue);
		} 
	}
	/////////////


	private class VScrollEventHandler implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent evt) {
			// Cleared so the repaint for this scroll is posted even if an earlier one is still
			// pending.
			fRepaintPending = false;
			setTopLine(fVScroll.getValue());
		}
	}
	private class HScrollEventHandler implements AdjustmentListener {
		public void adjustmentValueChanged(AdjustmentEvent evt) {
			fRepaintPending = false;
			setHScrollAmount(fHScroll.getValue());
		}
	}

	/**
	 * Lookup into the local or global key map to implement "global" key
	 * binding changes.
	 * @return key map.
	 */
	private MWKeyMap keyMap() {
		if (fKeyMap == null) {
			return sKeyMap;
		} else {
			return fKeyMap;
		}
	}

	public MWKeyMap getKeyMap() {
		// The first call gives the view its own default map; after that the view no longer follows
		// the shared one.
		if (fKeyMap == null)
			fKeyMap = new MWKeyMap();
		return fKeyMap;
	}

	public void setKeyMap(MWKeyMap map) {
		fKeyMap = map;
		if (fKeyMap == null)
			fKeyMap = sKeyMap;
	}

	/**
	 * Set a new key binding scheme for the view. The map will automatically
	 * be instantiated, on modification.
	 */

	public void setKeyBindingScheme(int scheme) {
		int cur;
		if (fKeyMap == null)
			cur = sKeyMap.getKeyBindingScheme();
		else
			cur = fKeyMap.getKeyBindingScheme();

		// A private map is made only when the scheme actually changes. Scheme 1 is Windows, 2
		// Emacs and 3 Macintosh; other values leave the bindings as they were.
		if (cur != scheme) {
			if (fKeyMap == null)
				fKeyMap = new MWKeyMap();
			if (scheme == 2)
				fKeyMap.setEmacsBindings();
			else if (scheme == 1)
				fKeyMap.setWindowsBindings();
			else if (scheme == 3)
				fKeyMap.setMacintoshBindings();
		}
	}

	/**
	 * Return the type of key bindings used by the view.
	 */

	public int getKeyBindingScheme() {
		if (fKeyMap == null)
			return sKeyMap.getKeyBindingScheme();
		else
			return fKeyMap.getKeyBindingScheme();
	}

	/**
	 * Replace existing command binding with some alternate procedure.
	 *
	 * @param cmd Command id.
	 * @param override Action listener for command.
	 */

	public synchronized void overrideCommand(int cmd, ActionListener override) {
		// One override per command; a new one replaces the old.
		if (fOverrides == null)
			fOverrides = new IntHashtable();
		fOverrides.put(cmd, override);
	}

	/**
	 * Remove a command override.
	 *
	 * @param cmd Command id.
	 */

	public synchronized void removeCommandOverride(int cmd) {
		if (fOverrides != null)
			fOverrides.remove(cmd);
	}

	/**
	 * Return command listener for override, if any.
	 */

	public synchronized ActionListener getCommandOverride(int cmd) {
		if (fOverrides == null)
			return null;
		return (ActionListener) fOverrides.get(cmd);
	}

	/**
	 * Return the current model/document that is hooked to this view.
	 *
	 * @return Model text.
	 */

	public MWTextModel getModel() {
		return fText;
	}

	public Dimension getTextCanvasSize() {
		return fTextCanvas.getSize();
	}
	
	/**
	 * Forwards the key event to the text canvas. This method
	 * exists as a convenience to objects who must redirect key events
	 * to the view.
	 * @param evt Key event.
	 */

	public void processKeyEvent(KeyEvent evt) {
		fTextCanvas.processKeyEvent(evt);
	}

	/**
	 * Forwards the mouse motion event to the text canvas. This method
	 * exists as a convenience to objects who must redirect mouse
	 * events to the view.
	 * @param evt Mouse event.
	 */

	public void processMouseMotionEvent(MouseEvent evt) {
		fTextCanvas.processMouseMotionEvent(evt);
	}

	public void requestFocus() {
		fTextCanvas.requestFocus();
	}

	public boolean isFocusTraversable() {
		// Focus traversal skips views that are uneditable or disabled.
		return isEnabled() && fText.isEditable();
	}

	public boolean hasFocus() {
		return fHasFocus;
	}
	public boolean isActiveView() {
		return this == fText.getActiveView();
	}

	/**
	 * Insert a KeyListener as the first key filter. The filter will
	 * be the first to receive key events.
	 *
	 * @param filter Key filter.
	 */

	public void addKeyFilter(KeyListener filter) {
		if (filter != null)	{
			// The canvas key handler starts the list so it stays last.
			if (fKeyFilters == null) {
				fKeyFilters = new Vector();
				fKeyFilters.addElement(fTextCanvasKeyHandler);
			}

			// Removing and re-adding in list order makes the newest filter the first registered
			// and the key handler the last.
			for (int j = 0; j < fKeyFilters.size(); j++)
				fTextCanvas.removeKeyListener((KeyListener) fKeyFilters.elementAt(j));

			fKeyFilters.insertElementAt(filter, 0);

			for (int j = 0; j < fKeyFilters.size(); j++)
				fTextCanvas.addKeyListener((KeyListener) fKeyFilters.elementAt(j));
		}
	}

	/**
	 * Remove attached key filter, if any is attached.
	 */

	public void removeKeyFilter(KeyListener filter) {
		if (filter == null)
			return;

		if (fKeyFilters != null)
			fKeyFilters.removeElement(filter);
		// Removed from the canvas even if it was never in the list.
		fTextCanvas.removeKeyListener(filter);
	}

	/**
	 * Incremental search needs this capability to receive an ignored
	 * Ctrl-C event for incremental search cancellations.
	 */

	public void setCtrlCKeyHandler(KeyListener filter) {
		fTextCanvasCtrlCKeyHandler = filter;
	}

	/**
	 * @return width of gutter
	 */
	public int getGutterWidth() {
		return fGutter.getWidth();
	}

	/**
	 * Set width of gutter.
	 */
	public void setGutterWidth(int width) {
		fGutter.setWidth(width);
	}


	// ------------------------------------------------------------
	// Editability and dimming

	public boolean isEnabled() {
		return fEnabled;
	}
	public void setEnabled(boolean enable) {
		if (enable != isEnabled()) {
			// Deferred so scrollbars, caret and background repaint once.
			beginDeferUpdates();
			try
			{
				fEnabled = enable;

				if (fHScroll != null)
					fHScroll.setEnabled(enable);
				if (fVScroll != null)
					fVScroll.setEnabled(enable);
				updateCaret();
				updateBackground();
				repaintAll();
			}
			finally
			{
				endDeferUpdates();
			}
		}
	}

	/**
	 * Return whether a view with an uneditable underlying model
	 * dims its background.
	 */

	public boolean getDimBGWhenNotEditable() {
		return fDimBGWhenNotEditable;
	}

	/**
	 * Set the background dimming behavior for a view with an uneditable
	 * model.
	 *
	 * @param dimWhenNotEditable true to dim the background
	 */

	public void setDimBGWhenNotEditable(boolean dimWhenNotEditable) {
		if (dimWhenNotEditable != fDimBGWhenNotEditable) {
			fDimBGWhenNotEditable = dimWhenNotEditable;
			// Repaints only when the change shows: uneditable text in an enabled view.
			if (!fText.isEditable() && isEnabled()) {
				beginDeferUpdates();
				try {
					updateBackground();
					repaintAll();
				} finally {
					endDeferUpdates();
				}
			}
		}
	}

	/**
	 * Does the view dim its background when disabled?
	 */

	public boolean getDimBGWhenDisabled() {
		return fDimBGWhenDisabled;
	}

	/**
	 * Set whether the view dims its background when it is disabled.
	 *
	 * @param dimWhenDisabled true to dim the background.
	 */

	public void setDimBGWhenDisabled(boolean dimWhenDisabled) {
		if (dimWhenDisabled != fDimBGWhenDisabled) {
			fDimBGWhenDisabled = dimWhenDisabled;
			if (!isEnabled()) {
				beginDeferUpdates();
				try
				{
					updateBackground();
					repaintAll();
				}
				finally
				{
					endDeferUpdates();
				}
			}
		}
	}

	/**
	 * Does the view dim its foreground when disabled?
	 */

	public boolean getDimFGWhenDisabled() {
		return fDimFGWhenDisabled;
	}

	/**
	 * Set whether the view dims its foreground when it is disabled.
	 *
	 * @param dimWhenDisabled true to dim the foreground.
	 */

	public void setDimFGWhenDisabled(boolean dimWhenDisabled) {
		if (dimWhenDisabled != fDimFGWhenDisabled) {
			fDimFGWhenDisabled = dimWhenDisabled;
			if (!isEnabled()) {
				beginDeferUpdates();
				try
				{
					repaintAll();
				}
				finally
				{
					endDeferUpdates();
				}
			}
		}
	}
	/**
	 * Is the beep on?
	 */

	public boolean isBeepOn() {
		return fBeepOn;
	}

	/**
	 * Set whether the beep is on.
	 */

	public void setBeepOn(boolean on) {
		fBeepOn = on;
	}

	/**
	 * Is the border beep on?
	 */

	public boolean isBorderBeepOn() {
		return fBorderBeepOn;
	}

	/**
	 * Set whether the border beep is on.
	 */

	public void setBorderBeepOn(boolean on) {
		fBorderBeepOn = on;
	}

	/**
	 * beep if not recently beeped.
	 * This prevents beep fests.
	 */
	public void borderBeep() {
		if (fBeepOn && fBorderBeepOn) {
			long now = System.currentTimeMillis();
			// The time is updated even when the beep is skipped. A key held at the border beeps
			// once, then stays silent until 600 ms pass with no request.
			if (now > fLastBorderBeep+600) {
				getToolkit().beep();
			}

			fLastBorderBeep = now;
		}
	}

	/**
	 * Cause the view to beep, if the beep is on.
	 */

	public void beep() {
		if (fBeepOn)
			getToolkit().beep();
	}

	// Miscellaneous editing related methods.

	public int getGoalCol() {
		return fGoalCol;
	}

	public void setGoalCol(int col) {
		if (col < 0)
			throw new IllegalArgumentException();

		fGoalCol = col;
	}

	private void setGoalColFromPos(int pos) {
		setGoalCol(fText.colFromPos(pos));
	}

	// -------------------------------------------------------------------
	// Selection methods.

	/**
	 * @return current selection
	 */
	public Range getSel() {
		return fSel;
	}

	public int getSelStart() {
		return fSel.getStart();
	}

	public int getSelEnd() {
		return fSel.getEnd();
	}

	/**
	 * @return minimum selection location
	 */
	public int getSelMin() {
		return fSel.getMin();
	}

	/**
	 * @return maximum selection location
	 */
	public int getSelMax() {
		return fSel.getMax();
	}

	public boolean isSelEmpty() {
		return fSel.isEmpty();
	}

	public String getSelText() {
		return fText.getText(fSel);
	}

	public void setSel(Range sel) {
		setSel(sel.getStart(), sel.getEnd());
	}

	public void setSel(int start_and_end) {
		setSel(start_and_end, start_and_end);
	}

	/**
	 * Change the selection range to [anchor, active]. The range is
	 * clamped to the model.
	 *
	 * @param anchor Anchor of selection.
	 * @param active Active end.
	 */

	public void setSel(int anchor, int active) {
		// Locks the model so the clamp, the stored range and the repaint all see the same text
		// length. The anchor is kept in start and the active end in end, and either one may be the
		// larger.
		synchronized (fText) {
			Range sel;
			sel = new Range(anchor, active);
			clampToModel(sel);
			anchor = sel.getStart();
			active = sel.getEnd();

			if (anchor != getSelStart() ||
			    active != getSelEnd()) {

				// The caret is switched off while the range changes and restored in finally, so it
				// is never left drawn at the old position.
				boolean caretOn = isCaretEnabled();
				setCaretEnabled(false);
				try {
					int prevAnchor = fSel.getStart();
					int prevActive = fSel.getEnd();

					fSel.setValues(sel.getStart(), sel.getEnd());

					// Send notifications, and inform client.

					sel.setValues(prevAnchor, prevActive);

					MWTextViewEvent e;

					// Despite its name, newSel is a clamped copy of the previous range. The
					// previous range may lie past the end of text that has just shrunk.
					Range oldSel = sel;
					Range newSel = (Range) oldSel.clone();
					Range union = new Range();

					clampToModel(newSel);
					// union receives the overlap of the previous and the new range, and only the
					// parts outside it are repainted. Going from [2,10] to [5,12] repaints [2,5]
					// and [10,12].
					newSel.intersect(fSel, union);
					if (union.isEmpty()){
						// Selections are non overlapping
						repaintRange(newSel);
						repaintRange(fSel);
					} else {
						// Repaint only the parts outside the overlap.
						
						int min = Math.min(newSel.getMin(), getSelMin());
						int max = Math.max(newSel.getMax(), getSelMax());
						if (min < union.getMin())
							repaintRange(min, union.getMin());
						if (union.getMax() < max)
							repaintRange(union.getMax(), max);
					}
					// While fDragging is set, each step sends a changing event. The first change
					// after a drag sends one changed event that starts from the selection held
					// before the drag, and then that selection is forgotten.
					if (isSomeoneListening()) {
						if (fDragging) {
							e = MWTextViewEvent.newSelChangingEvent(this, oldSel,fSel);
						} else {
							if (fSelBeforeDrag == null) {
								e = MWTextViewEvent.newSelChangedEvent(this, oldSel, fSel);
							} else {
								e = MWTextViewEvent.newSelChangedEvent(this, fSelBeforeDrag, fSel);
								fSelBeforeDrag = null;
							}
						}
						notifyListeners(e);
					}
				} finally
				{
					setCaretEnabled(caretOn);
				}
			} else if (fSelBeforeDrag != null && !fDragging) {
				// An unchanged range at the end of a drag still closes the drag. A changed event
				// goes out only if the range differs from the one before the drag.
				if (isSomeoneListening() && (anchor != fSelBeforeDrag.getStart()|| active != fSelBeforeDrag.getEnd()))
					notifyListeners(MWTextViewEvent.newSelChangedEvent(this, fSelBeforeDrag, fSel));
				fSelBeforeDrag = null;
			}

			// Only the model's active view scrolls, so other views of the same model keep their
			// position.
			if (isActiveView())
				scrollPosIntoView(active);
		} // synchronized
	}

	/**
	 * This method allows you to optimize during dragging.
	 *
	 * @param cont True to continue sending selection changed events.
	 */

	public void setSelectionNotification(boolean cont) {
		fDragging = !cont;
	}

	/**
	 * Get the current setting for keeping selections visible
	 * when view loses focus.
	 */

	public boolean isSelVisibleWhenNoFocus() {
		return fSelVisibleWhenNoFocus;
	}

	/**
	 * Change the setting for keeping selections visible
	 * when view loses focus.
	 */

	public void setSelVisibleWhenNoFocus(boolean vis) {
		if (vis == fSelVisibleWhenNoFocus) {
			return;
		}
		fSelVisibleWhenNoFocus = vis;
		repaintRange(fSel);
	}

	/**
	 * setSelFocusOverride forces the selection to appear
	 * regardless of focus. Use with great care!!!
	 *
	 * <p>
	 * Bit 0 sets the visible status (true == 1)<br>
	 * Bit 3 sets follow-focus status (true == 1); it is kept
	 * from the previous value.
	 *
	 * @param flags Override flags.
	 */

	public void setSelFocusOverride(int flags) {
		// Bit 3 is kept from the previous value and flags is added to it: with 9 stored, passing 0
		// leaves 8 and passing 1 gives 9.
		fSelFocusOverride = (fSelFocusOverride & 8) + flags;
	}
	private boolean shouldDrawSel() {
		boolean fullyDeactivated = true;
		if (!hasFocus())
			fullyDeactivated = MWUtils.isParentFrameActive(this);
		return isEnabled() &&
			(hasFocus() ||
			 (isSelVisibleWhenNoFocus() && !fullyDeactivated) ||
			 (fSelFocusOverride&1) == 1);
	}

	private void clampSelToModel() {
		Range sel = (Range) fSel.clone();
		if (clampToModel(sel))
			setSel(sel);
	}

	// Returns whether a clamping was needed.

	private boolean clampToModel(Range range) {
		boolean start = true;
		boolean end = true;

		// Each end is clamped into 0..length: with length 10, (12,-3) becomes (10,0) and the
		// result is true.
		int length = fText.length();

		if (range.getStart() > length) {
			range.setStart(length);
		} else if (range.getStart() < 0) {
			range.setStart(0);
		} else
			start = false;

		if (range.getEnd() > length) {
			range.setEnd(length);
		} else if (range.getEnd() < 0) {
			range.setEnd(0);
		} else
			end = false;

		return start || end;
	}

	/**
	 * Measure the height of the canvas in integral number of lines.
	 */

	public int numLinesHigh() {
		int height = fTextCanvas.getSize().height;
		// Counts a partly visible last line: a height of 100 with font height 12 gives (99 / 12) +
		// 1 = 9, where numCompleteLinesHigh gives 100 / 12 = 8.
		if (height == 0)
			return 0;
		else
			return (height - 1) / fText.getFontHeight() + 1;
	}

	/**
	 * Measure the height of the canvas in complete lines.
	 */

	public int numCompleteLinesHigh() {
		int height = fTextCanvas.getSize().height;
		int fontHeight = fText.getFontHeight();

		// Integer division drops a partly visible last line.
		return height / fontHeight;
	}

	/**
	 * Return the visible bottom line.
	 */

	public int getBottomLine() {
		// Clamped to the last text line, unlike getBottomCompleteLine, which can point past the
		// text.
		return Math.min(getTopLine() + numLinesHigh() - 1, fText.getNumLines() - 1);
	}

	/**
	 * Return the last line completely visible.
	 */

	public int getBottomCompleteLine() {
		return getTopLine() + numCompleteLinesHigh() - 1;
	}

	/**
	 * Move line to top of text view
	 * @param line Line to move.
	 */

	public void scrollLineToTop(int line) {
		scrollLineToPercent(line, 0);
	}

	/**
	 * Move line to center of text view.
	 * @param line Line to move.
	 */

	public void scrollLineToCenter(int line) {
		scrollLineToPercent(line, 50);
	}

	/**
	 * Move line to bottom of text view
	 * @param line Line to move.
	 */

	public void scrollLineToBottom(int line) {
		scrollLineToPercent(line, 100);
	}

	/**
	 * Move line to the given percentage of the text view height.
	 * @param line Line to move.
	 * @param percent Percent position.
	 */

	public void scrollLineToPercent(int line, int percent) {
		int lineHeight = numCompleteLinesHigh();
		// The offset within the view, in rows. With 10 complete rows, 50 percent gives 50 * 9 /
		// 100 = 4, so line 30 moves to top line 26, clamped to 0..getNumLines() - 10.
		int offset = percent * (lineHeight-1) / 100;

		if (offset >= 0) {
			int newTopLine = Math.max(Math.min(line - offset, fText.getNumLines() - numCompleteLinesHigh()),
						  0);
			setTopLine(newTopLine);
		}
	}
	
	/**
	 * Move the indicated position into view. If the canvas is not
	 * yet mapped, defer the scroll until it gets repainted.
	 *
	 * @param pos Position to move into view, if necessary.
	 */

	public void scrollPosIntoView(int pos) {
		Dimension canvasDim = fTextCanvas.getSize();
		if (pos > fText.length()) pos = fText.length();

		// Sizes are zero before the canvas is laid out, and off the event thread the view must not
		// scroll. In either case the position is stored, and TextCanvas.paint applies it on the
		// next repaint; a later setTopLine discards it.
		if (canvasDim.width == 0 || canvasDim.height == 0 ||
			!MWUtils.isAWTEventQueueThread()) {
			fDeferredScrollPos = pos;
			return;
		}	   

		fDeferredScrollPos = -1;

		beginDeferUpdates();
		try {
			// Handle vertical scrolling

			int line = fText.lineFromPos(pos);
			int newTopLine;

			if (line < getTopLine()) {
				// Above

				newTopLine = line;
			} else {
				// Below

				int bottomLine = getBottomCompleteLine();
				int numLinesHigh = numCompleteLinesHigh();

				// A canvas shorter than one full line keeps the top line.
				if (numLinesHigh < 1) {
					newTopLine = getTopLine();
				} else if (line > bottomLine) {
					// Bring the line to the bottom row: with 10 complete rows, line 42 gives top
					// line 33.
					newTopLine = line - numLinesHigh +1;
				} else {
					// pos within view

					newTopLine = getTopLine();
				}
			}
			setTopLine(newTopLine);
			// Handle horizontal scrolling.

			if (! fHScrollLock) {

				int x = pixelXFromPos(pos);
				int canvasWidth = canvasDim.width;
				int newAmount;
				
				// Past the right edge, scroll by the overflow plus a quarter of the width. With a
				// canvas of 400 and x of 450, the view scrolls 50 + 100 = 150 further right.
				if (x > canvasWidth) {
					newAmount = x - canvasWidth;
					
					// Scroll a quarter of the width further.
					
					newAmount += canvasWidth/4;
					setHScrollAmount(getHScrollAmount() + newAmount);
				} else if (x < 0) {
					// Left of the edge, use the same margin the other way, never going below 0.
					// With a canvas of 400 and x of -30, the scroll changes by -(30 + 100) = -130.
					newAmount = x;
					
					// Scroll a quarter of the width further.
					
					newAmount = -(-newAmount + canvasWidth/4);
					setHScrollAmount(Math.max(getHScrollAmount() + newAmount, 0));
				}
			}
		} finally
		{
			endDeferUpdates();
		}
	}
	
	/**
	 * Scrolls the selection out from under the given rectangle if the
	 * rectangle overlaps it. The rectangle is in screen coordinates.
	 */
	public void scrollSelToView(Rectangle r){	
		Rectangle selRect = MWUtils.mapFromComponentToScreen(getSelectionBounds(), this);
		// Check if the selection is covered
		if (selRect.intersects(r)) {
			int newTopLine;
			int line = fText.lineFromPos(getSelMin());

			r = MWUtils.mapFromScreenToComponent(r,this);
			
			int visHeight = fTextCanvas.getSize().height;
			
			// Check if we have room below the rectangle to show the selection
			
			if ((visHeight -(r.y + r.height)) > selRect.height){
				// line - lineFromPixelY(y) is the shift, in rows, that puts the selection's first
				// line on the row containing y. Here that row is the first full row below the
				// rectangle.
				newTopLine = line - lineFromPixelY(r.y + r.height +fText.getFontHeight() - 1); 
				
				if (Math.abs(newTopLine) > fTopLine && r.y > selRect.height)
					newTopLine = line - lineFromPixelY(r.y -fText.getFontHeight() +1);
			} else if (r.y > selRect.height) {
				// Without enough room below, the selection goes on the row just above the
				// rectangle.
				newTopLine = line - lineFromPixelY(r.y -fText.getFontHeight() +1);
			} else if ((visHeight -(r.y + r.height)) > r.y) {
				newTopLine = line - lineFromPixelY(r.y + r.height +fText.getFontHeight() - 1); 

				if (Math.abs(newTopLine) > fTopLine && r.y > selRect.height)
					newTopLine = line - lineFromPixelY(r.y -fText.getFontHeight() +1);
			} else {
				newTopLine = line - lineFromPixelY(r.y -fText.getFontHeight() +1);
			}

			r = MWUtils.mapFromComponentToScreen(r,this);
			// Turn the shift into an absolute top line.
			newTopLine = fTopLine + newTopLine;
			if (newTopLine < 0)
				newTopLine = 0;
			else if (newTopLine > fText.getNumLines())
				newTopLine = fText.getNumLines()-1;
			setTopLine(newTopLine);
		}
	}

	/*
	 * Get the extent of the next visible style run starting at or
	 * after start, merged with following runs that have the same
	 * font style bits.
	 *
	 * The extents of the run are placed into styleRun, clipped to stop.
	 *
	 * start Starting position for analysis.
	 * stop Stop at this position, regardless of style extents.
	 * styleRun Style run information
	 *
	 * @return Start position of the visible run, or a position >= stop
	 * if there is none.
	 */

	private int
	getStyleExtent(int start, int stop, MWTextModel.StyleRun styleRun) {
		// Skip runs with the hidden bit (0x2) set.

		for (; start < stop; start = styleRun.getEnd()) {
			int i = fText.runIndexFromPos(start);
			styleRun = fText.getStyleRunAt(i, styleRun);

			int style = styleRun.getStyle().getStyle();
			if ((style & 0x2) == 0) {
				MWStyle runStyle = styleRun.getStyle();
				// The run may begin before start; only the part from start on counts.
				int styleStart = Math.max(start, styleRun.getStart());

				// Scan while following runs have compatible font bits

				int styleEnd;
				for (styleEnd = styleRun.getEnd(); styleEnd < stop; styleEnd = styleRun.getEnd()) {
					i = fText.runIndexFromPos(styleEnd);
					styleRun = fText.getStyleRunAt(i, styleRun);

					if ((style & 0xc0) != (styleRun.getStyle().getStyle() & 0xc2))
						break;
				}
				// styleRun was reused while scanning ahead, so put back the first run's style and
				// the merged extent, clipped to stop.
				styleRun.setStyle(runStyle);
				styleRun.setStart(styleStart);
				styleRun.setEnd(styleEnd > stop ? stop : styleEnd);
				return start;
			}
		}
		// No visible run lies before stop. The returned value is >= stop, and styleRun must not be
		// used.
		return start;
	}

	/**
	 * Translate position to x coordinate.
	 * @param pos Position in document.
	 * @return Pixel x coordinate in the line.
	 */

	public int pixelXFromPos(int pos) {
		// fStyleRunX and fTabBuf are shared scratch objects. Holding the model lock keeps this
		// method from running alongside painting or posFromPixelX.
		synchronized (fText) {
			int line = fText.lineFromPos(pos);
			int x = 0;
			int tabExpandedColStart = 0;
			int lineStart = fText.getLineStart(line);
			MWTextModel.StyleRun runExtents = fStyleRunX;

			int i = getStyleExtent(lineStart, pos, runExtents);

			while (i < pos) {
				// Add visible text of the style run to x.

				expandTabs(fText.getRawCharBuf(),
					   i, runExtents.getEnd(),
					   tabExpandedColStart, fTabBuf);

				x += tabBufWidth(runExtents.getStyle().getStyle());
				// Tab stops depend on the tab-expanded column, so the column is carried from run
				// to run. Hidden runs add neither column nor width.
				tabExpandedColStart += fTabBuf.length();

				// Get next style run

				i = runExtents.getEnd();
				if (i < pos)
					i = getStyleExtent(i, pos, runExtents);
			}
			// The result is relative to the scrolled canvas and is negative for text scrolled off
			// the left.
			return x - fHScrollAmount;
		}
	}

	/**
	 * Convert line number to y coordinate.
	 *
	 * @param line Line document line number.
	 * @return Coordinate of top of the text in the line.
	 */

	public int pixelYFromLine(int line) {
		// Lines above the top line give negative values.
		return (line - getTopLine()) * fText.getFontHeight();
	}

	/**
	 * Translate position to a pixel coordinate.
	 *
	 * @param pos Document position.
	 * @return Pixel point on screen.
	 */

	public Point pixelFromPos(int pos) {
		int line = fText.lineFromPos(pos);

		return new Point(pixelXFromPos(pos), pixelYFromLine(line));
	}

	/**
	 * Translate x coordinate to within the given line.
	 *
	 * @param line Line in view.
	 * @param x Horizontal screen coordinate.
	 * @return Document position within line at x coordinate, or -1
	 * if x is beyond the end of the non-terminating line characters.
	 */

	public int posFromPixelX(int line, int x) {
		synchronized (fText) {
			int curX = 0;
			int lineStart = 0;
			int lineEnd = 0;
			int tabEPos = 0;
			MWTextModel.StyleRun runExtents = fStyleRunX;

			// 'x' starts as unshifted screen coordinate.
			// Shift to absolute coordinate.

			x += fHScrollAmount;

			// x lies left of column 0 of the text.
			if (x < 0)
				return -1;

			lineStart = fText.getLineStart(line);
			lineEnd = fText.getLineEndNoEOL(line);

			// Get the extents of the first run.

			int i = getStyleExtent(lineStart, lineEnd, runExtents);
			int lastInRun = runExtents.getEnd() - 1;

			for (; i < lineEnd; i++) {
				// Expand the character and accumulate its width.

				expandTabs(fText.getRawCharBuf(),
					   i, i + 1,
					   tabEPos, fTabBuf);
				tabEPos += fTabBuf.length();

				int nextX = curX + tabBufWidth(runExtents.getStyle().getStyle());

				// Each character covers [curX, nextX); the first one containing x wins.
				if (curX <= x &&  x < nextX)
					return i;
	                        
				curX = nextX;

				// At the end of a run, continue with the next visible run.

				if (i == lastInRun) {
					// nextStart - 1 is used because the loop's i++ then lands on the next visible
					// run's start.
					int nextStart = getStyleExtent(lastInRun + 1, lineEnd, runExtents);
					lastInRun = runExtents.getEnd() - 1;
					i = nextStart - 1;
				}
			}
			// x is at or past the end of the line's text, terminator excluded.
			return -1;
		}
	}

	/**
	 * Translate y coordinate to (nearest) line number.
	 * @param y Vertical coordinate.
	 * @return Line number containing that coordinate.
	 */
	public int lineFromPixelY(int y) {
		int fontHeight = fText.getFontHeight();
		// Division truncates toward zero, so with a font height of 12 every y from -11 to 11 maps
		// to the top line; only y <= -12 reaches the line above.
		return (y / fontHeight) + getTopLine();
	}

	/**
	 * Translate coordinate to nearest document position.
	 *
	 * @param p Pixel point.
	 * @return Document position, or -1 if pixel point not valid.
	 */
	public int posFromPixel(Point p) {
		return posFromPixel(p.x, p.y);
	}
	// Version without Points for faster speed.

	private int posFromPixel(int x, int y) {
		int pos = -1;
		int line = lineFromPixelY(y);

		// Rows above or below the text give -1.
		if (line >= 0 && line < fText.getNumLines())
			pos = posFromPixelX(line, x);
		return pos;
	}

	/**
	 * When making selection and dragging, we do not restrict the
	 * point to the line under the pixel.
	 *
	 * @param p Pixel point.
	 * @return Document position for pixel.
	 */

	public int selectionPosFromPixel(Point p) {
		return selectionPosFromPixel(p.x, p.y);
	}
	// Version without Points for faster speed.

	private int selectionPosFromPixel(int x, int y) {
		synchronized (fText) {
			// Below the last line, a single line gives its end without terminator, and several
			// lines give the end of the text. Above the first line the result is 0.
			int line = lineFromPixelY(y);
			int startPos = 0;
			int pos = 0;

			// pos after the last char on return

			if (line >= fText.getNumLines()) {
				// Special case for a single line
				if (fText.getNumLines() == 1) {
					return fText.getLineEndNoEOL(0);
				} else {
					return fText.length();
				}
			} else if (line < 0)
				return 0;
			else {
				int firstPos = fText.getLineStart(line);

				// Left of the text, the result is the start of the line.
				if (x+fHScrollAmount < 0)
					return firstPos;

				pos = posFromPixelX(line, x);

				// Past the text of the line, the result is its end, terminator excluded.
				if (pos == -1)
					return fText.getLineEndNoEOL(line);
				else
					startPos = pos;

				// Determine which half of the letter was
				// clicked

				int prevX = pixelXFromPos(pos);
				int nextX = pixelXFromPos(pos+1);
				int charWidth = nextX-prevX;
				int halfCharWidth = charWidth/2;

				// Clicking the right half of a character puts the position after it. With no
				// horizontal scroll, a character from x 20 to 28 has half width 4, so an x of 24
				// or more gives pos + 1.
				if (x > (prevX + halfCharWidth -1) )
					return ++startPos;
				else
					return startPos;
			}
		}
	}

	/**
	 * Find the nearest document position for a drop point.
	 *
	 * @param p Pixel point.
	 * @return Document position for pixel, negated if the position is
	 * outside the current selection.
	 */

	public int selectionPosFromPoint(Point p) {
		return selectionPosFromPoint(p.x, p.y);
	}
	// Version without Points for faster speed.

	private int selectionPosFromPoint(int x, int y) {
		// Returns the position as is when it lies inside the current selection and negated when it
		// lies outside. Position 0 is the same either way, so callers must treat it separately.
		int pos = selectionPosFromPixel(x, y);
		int line = lineFromPixelY(y);

		int selStart = getSelMin();
		int selEnd = getSelMax();

		int lineCount = fText.getNumLines();

		// Case: EOF reached

		if (line >= lineCount) {
			// Below the text is always treated as outside.
			line = -1;
		} else if (pos == selEnd) {
			int lineEnd = fText.getLineEnd(line);
			int lineEndNoEOL = lineEnd - fText.getTerminatorLength(line);

			// Past the end of the line text, and the selection does not
			// cover the line terminator.

			if ((selStart > lineEndNoEOL || selEnd < lineEnd || lineEndNoEOL == lineEnd)
			    && posFromPixel(x, y) == -1) {
				line = -1;
			}
		}
		if (pos < selStart || pos > selEnd || line < 0)
			pos = -pos;
		return pos;
	}

	/**
	 * Width of text in the default font.
	 *
	 * @param c Source text, tabs already expanded.
	 * @param start Start offset.
	 * @param end End offset.
	 */

	public int textWidth(char[] c, int start, int end) {
		// For monospaced fonts, or before metrics exist, the width is font width times character
		// count: 7 * 10 = 70 pixels for 10 characters.
		if (fText.isFontMonospaced() || fText.getFontMetrics() == null)
			return fText.getFontWidth() * (end - start);
		else
			return fText.getFontMetrics().charsWidth(c, start, end - start);
	}

	/**
	 * Width of the tab buffer contents in the default font.
	 */

	private int tabBufWidth() {
		return textWidth(
			fTabBuf.getRawBuf(),
			0,
			fTabBuf.length());
	}

	/**
	 * Return pixel width of the tab buffer for a given style.
	 */

	private int tabBufWidth(int style) {

		// Get width of buffer.

		int width;

		// Only need to measure with the style font for font styles

		if ((style & 0xc0) != 0) {
			FontMetrics fm;
			fm = fText.getStyleMetrics(style);
			width = fm.charsWidth(fTabBuf.getRawBuf(),
					      0,
					      fTabBuf.length());
		} else {
			width = tabBufWidth();
		}
		return width;
	}

	/**
	 * Expand tabs into spaces.
	 *
	 * @param buf Buffer to read characters from, tabs are not expanded.
	 * @param start Starting location in buffer.
	 * @param end First position not included in extraction.
	 * @param startCol Column to start tab count from.
	 * @param out Buffer which will contain the results. On successful
	 * return, the buffer will be exactly the right size.
	 */

	public void expandTabs(char buf[],
			       int start, int end,
			       int startCol,
			       CharBuffer out) {
		// When end < start, out keeps its previous contents untouched; when end == start, out is
		// emptied.
		if (end - start < 0) {
			return;
		}

		// set buffer to the correct size

		out.setSize((end - start) * getSpacesPerTab(), false);

		// The buffer was sized as if every character were a tab of getSpacesPerTab() spaces. setAt
		// stays inside it as long as nextTabCol never advances further than that.
		int outCol = 0;
		for (int i = start; i < end; i++) {
			if (buf[i] == '\t') {
				// Replace the tab with spaces.

				int col = startCol + outCol;
				// Columns count from startCol, so tab stops line up with text drawn before this
				// range. If the stop after column 5 is 8, a tab at column 5 becomes 3 spaces.
				int nextCol = nextTabCol(col);
				int numSpaces = nextCol - col;

				for (int j = 0; j < numSpaces; j++)
					out.setAt(outCol + j, ' ');
				outCol += numSpaces;
			} else {
				out.setAt(outCol, buf[i]);
				outCol++;
			}
		}

		// Reset the buffer size to the exact size of the contents

		out.setSize(outCol, false);
	}

	/**
	 * Return the next tabstop after col.
	 */

	private int nextTabCol(int col) {
		return fText.nextTabCol(col);
	}

	private int getSpacesPerTab() {
		return fText.getSpacesPerTab();
	}

	private void setSpacesPerTab(int spaces) {
		fText.setSpacesPerTab(spaces);
	}

	// -------------------------------------------------------------------
	// Batching of updates support

	/**
	 * Begin deferring all updates until an endDeferUpdates call is made.
	 */

	public void beginDeferUpdates() {
		// Calls nest, and every begin needs exactly one end, normally in a finally block.
		fDeferUpdatesCounter++;
	}

	/**
	 * Stop deferring updates. If the final endDeferUpdates is called,
	 * a repaint will be posted for the canvas.
	 */

	public void endDeferUpdates() {
		// An extra end throws only when logging is on; otherwise the count is reset to 0.
		if (fDeferUpdatesCounter <= 0) {
			if (Log.LOGGING)
				throw new IllegalStateException("WARNING: " + "endDeferUpdates: " +
							"unbalanced call");
			// Put back into a sane range of values

			fDeferUpdatesCounter = 0;
		} else {
			fDeferUpdatesCounter--;
		}

		// Only the outermost end posts the repaint collected while deferred. Line and canvas
		// repaints go to the canvas; REPAINT_ALL repaints the whole view.
		if (fDeferUpdatesCounter == 0 && fRepaintState != REPAINT_NONE) {
			if (fRepaintState == REPAINT_LINES || fRepaintState == REPAINT_CANVAS) {
				fTextCanvas.repaint();
			} else {
				repaint();
			}
		}
	}

	// -------------------------------------------------------------------
	// Internal methods

	// Get/set current highlighting mode.

	public boolean isBlackHighlight() {
		return fBlackHighlight;
	}
	public void setBlackHighlight(boolean blackHighlight) {
		fBlackHighlight = blackHighlight;
	}

	/**
	 * Set the color mode.
	 * @param mode The color mode.
	 */

	public void setColorMode(int mode) {
		// Bounds checking

		if (mode < 0 || mode > 2 || mode == fColorMode)
			return;
		fColorMode = mode;
		updateBackground();
	}

	/**
	 * Is the selection drawn as active?
	 *
	 * @return True if the selection is active
	 */

	private boolean isSelectionActive() {
		boolean act = true;
		// On X Windows an unfocused view still counts as active, since act stays true.
		if (!hasFocus() && !PlatformInfo.isXWindows())
			act = MWUtils.isParentFrameActive(this);
		// The selection is inactive only when the view is unfocused, set to show the selection
		// without focus, and its parent frame is not active.
		if (!hasFocus() && isSelVisibleWhenNoFocus() && !act)
			return false;
		return true;
	}

	protected Color getHighlightBackgroundColor() {
		return Decorations.getColor(
			4, isSelectionActive(), getTextBackgroundColor());
	}

	protected Color getHighlightTextColor() {
		return Decorations.getColor(
			Decorations.SELECTED_TEXT, isSelectionActive(), null);
	}

	protected Color getTextBackgroundColor() {
		Color v;
		// In CUSTOM_COLORS mode the client's background is used as is, and updateBackground sets
		// it back unchanged.
		if (fColorMode == TEXT_COLORS)
			v = getPlatformColor(Decorations.TEXT);
		else if (fColorMode == WINDOW_COLORS)
			v = getPlatformColor(Decorations.WINDOW_BG);
		else /*fColorMode == CUSTOM_COLORS*/
			v = getBackground();
		return v;
	}

	protected Color getTextColor() {
		Color v;
		if (fColorMode == TEXT_COLORS)
			v = getPlatformColor(Decorations.TEXT_TEXT);
		else if (fColorMode == WINDOW_COLORS)
			v = getPlatformColor(Decorations.WINDOW_TEXT);
		else /*fColorMode == CUSTOM_COLORS*/
			v = getForeground();
		return v;
	}

	private void repaintRange(Range r) {
		repaintRange(r.getStart(), r.getEnd());
	}

	private void repaintRange(int start, int end) {
		int startLine = fText.lineFromPos(start);
		int endLine = fText.lineFromPos(end);

		repaintLines(Math.min(startLine, endLine),
			     Math.max(startLine, endLine));
	}

	private void repaintLines(int startLine, int endLine) {

		// The state only widens: a line range is merged into an earlier one, and a pending canvas
		// or full repaint already covers any lines.
		switch (fRepaintState) {

		case REPAINT_NONE:
			fLinesToRepaint.setValues(startLine, endLine);
			fRepaintState = REPAINT_LINES;
			break;

		case REPAINT_LINES:
			fLinesToRepaint.union(startLine, endLine, fLinesToRepaint);
			break;

		default:
			break;
		}

		// Post a repaint if we are not in the middle of a batch

		repaintIfNotDeferred(false);
	}

	public void addNotify() {
		super.addNotify();

		// Determine if the top level window is not an MWT window

		Window w = MWUtils.getTopLevelWindow(this);
		// Only MWT top-level windows, or no window yet, keep partial line repaints; see paint.
		if (w == null || w instanceof MWFrame || w instanceof MWDialog)
			fSwingHack = false;
		else
			fSwingHack = true;
	}
	/**
	 * True if the view lives in a top level window that is not an
	 * MWFrame or MWDialog; line repaints then become full repaints.
	 */
	private boolean fSwingHack;

	private void repaintCaret(int pos) {
		int line = fText.lineFromPos(pos);

		// A caret outside the visible rows or columns needs no repaint.
		if (line < getTopLine() || line > getBottomLine())
			return;

		// Check if caret is horizontally out of view.

		int x = pixelXFromPos(pos);
		int width = fTextCanvas.getSize().width;

		if (x < 0 || x > width)
			return;

		if (fRepaintState == REPAINT_NONE) {
			fLinesToRepaint.setValues(line, line);
			fRepaintState = REPAINT_LINES;

			// Try to flush the caret as quickly as possible.

			if (fDeferUpdatesCounter == 0 && !fRepaintPending) {
				Point p = pixelFromPos(pos);
				fTextCanvas.repaint(p.x, p.y, 1, fText.getFontHeight());
			}
		} else {
			repaintLines(line, line);
		}
	}

	/**
	 * Post a repaint of all text.
	 */

	public void repaintAll() {
		// Overrides any pending line repaint.
		fRepaintState = REPAINT_ALL;
		repaintIfNotDeferred();
	}

	/**
	 * Scrolling should only repaint the text canvas w/o the borders.
	 * Hence this method.
	 */

	private void repaintCanvas() {
		// Replaces whatever state is pending, including REPAINT_ALL.
		fRepaintState = REPAINT_CANVAS;
		repaintIfNotDeferred(false);
	}

	/**
	 * Repaint the view if not deferred, and no repaint is pending.
	 */

	private void repaintIfNotDeferred() {
		repaintIfNotDeferred(true);
	}

	/**
	 * Repaint the view if not deferred, and no repaint is pending.
	 * @param self If the self component should be repainted, or else
	 * the text canvas component.
	 */

	private void repaintIfNotDeferred(boolean self) {
		// At most one repaint is posted until TextCanvas.paint clears fRepaintPending. The
		// scrollbar handlers also clear the flag before scrolling, so the scroll still gets a
		// repaint.
		if (fDeferUpdatesCounter == 0 && !fRepaintPending) {

			fRepaintPending = true;
			if (self) {
				repaint();
			} else {
				fTextCanvas.repaint();
			}
		}
	}

	/**
	 * Repaint the self component.
	 */

	public void paint(Graphics g) {

		// Repaint the corner between the scrollbars.

		if (fVScroll != null && fVScroll.isShowing() &&
		    fHScroll != null && fHScroll.isShowing()) {
			// Fills the corner square between the two scrollbars, which neither of them covers.
			Rectangle vr = fVScroll.getBounds();
			Rectangle hr = fHScroll.getBounds();
			g.setColor(Decorations.getColor(Decorations.CONTROL));
			g.fillRect(vr.x, hr.y, vr.width, hr.height);
		}
		if (fSwingHack) {
			// In other top-level windows, line-only and unrequested paints become full repaints.
			if (fRepaintState == REPAINT_LINES || fRepaintState == REPAINT_NONE) {
				fRepaintState = REPAINT_ALL;
			}
		}
		super.paint(g);
	}

	/* 
	 * This method is expected to be called with the model lock held.
	 */

	private void renderLine(Graphics g, int line) {
		int startPos = fText.getLineStart(line);
		int endPos = fText.getLineEnd(line);
		int endPosNoEOL = endPos -
			fText.getTerminatorLength(line);

		int selStart = getSelMin();
		int selEnd = getSelMax();

		// The selected part of this line, terminator excluded; it is empty when the selection
		// misses the line.
		int selPureStart = Math.max(startPos, selStart);
		int selPureEnd = Math.min(endPosNoEOL, selEnd);

		// startX and startCol accumulate across the up to three drawExpandedChars calls below, so
		// the pieces sit side by side.
		fRunInfo.init();

		// Fill the whole line with the style background if the
		// style at the line start has bit 0x200 set.

		MWStyle style = fText.getStyleAt(startPos);

		// Bit 0x200 of the style at the line start paints the whole row, not just the text.
		if ((style.getStyle() & 0x200) != 0) {
			g.setColor(style.getBackground());
			g.fillRect(0, 0, fTextCanvas.getSize().width,
				   fText.getFontHeight());
		}
		// Rendering of text and selection.

		if (selPureStart < selPureEnd && shouldDrawSel()) {
			// Draw unselected text before selection, if any

			if (startPos < selPureStart) {
				drawExpandedChars(g, startPos, selPureStart, false);
			}

			// Draw the selection text

			drawExpandedChars(g, selPureStart, selPureEnd, true);

			// Draw unselected text after selection, if any

			if (selPureEnd < endPosNoEOL) {
				drawExpandedChars(g, selPureEnd, endPosNoEOL, false);
			}

		} else {

			// Draw the text

			drawExpandedChars(g, startPos, endPosNoEOL, false);
		}

		int width = fRunInfo.startX;
		// Line widths are learned while painting. fMaxLineWidth only grows, except when the text
		// becomes empty.
		if (fMaxLineWidth < width) {
			fMaxLineWidth = width;
			updateScrollbars();
		}

		// Draw selection block to denote a selected line terminator.

		boolean noEOL = (endPos == endPosNoEOL);

		// The terminator counts as selected only if the selection covers all of it; then the rest
		// of the row is filled.
		if (!noEOL && selStart <= endPosNoEOL && selEnd >= endPos && shouldDrawSel()) {
			width = fTextCanvas.getSize().width -
				(fRunInfo.startX - fHScrollAmount) + 1;
			if (width > 0) {
				g.setColor(getHighlightBackgroundColor());
				g.fillRect(fRunInfo.startX - fHScrollAmount, 0,
					   width, fText.getFontHeight());
			}
		}
		// Draw the caret if it is on, or at the active start of a
		// non-empty selection; otherwise draw the drop position marker.

		if (startPos <= getSelEnd() &&
		    getSelEnd() <= endPosNoEOL &&
		    shouldDrawCaret() && (fCaretOn || (getSelEnd() != getSelStart() && (getSelEnd() == getSelMin())))) {
			drawCaret(g, pixelXFromPos(getSelEnd()), 0);
		}else if (fDragInProgress && startPos <= fDragPos && fDragPos <= endPosNoEOL) {
			drawCaret(g, pixelXFromPos(fDragPos), 0);
		}
	}

	/**
	 * Draw text with tabs expanded and style ranges appropriately
	 * colored.
	 *
	 * @param g Graphics
	 * @param start Offset of unexpanded text.
	 * @param stop Offset of unexpanded text.
	 * @param highlight If the text is highlighted based on selection
	 * status.
	 */

	private void drawExpandedChars(Graphics g,
				       int start, int stop, boolean highlight) {
		if (start == stop)
			return;

		// Style runs are extracted one by one and drawn.

		int x;
		int y;
		MWTextModel.StyleRun runExtents = new MWTextModel.StyleRun();
		int numRuns = fText.numRuns();
		int i = fText.runIndexFromPos(start);

		while (i < numRuns - 1) {
			// Get the next run information

			fText.getStyleRunAt(i, runExtents);

			if (runExtents.getStart() >= stop)
				return;

			MWStyle style = runExtents.getStyle();
			int styleBits = style.getStyle();

			// Skip hidden runs (bit 0x2).

			if ((styleBits & 0x2) == 0) {
				int rangeStart = Math.max(runExtents.getStart(), start);
				int rangeEnd = Math.min(runExtents.getEnd(), stop);

				// Tabs expand from fRunInfo.startCol, so tab stops stay correct across runs and
				// across the selected and unselected pieces.
				expandTabs(fText.getRawCharBuf(), rangeStart, rangeEnd,
					   fRunInfo.startCol, fTabBuf);

				// highlightWidth is the pixel width of the run,
				// regularWidth the number of expanded characters

				int highlightWidth = tabBufWidth(styleBits) ;
				int regularWidth = fTabBuf.length();
           
				// Fill the background

				if (highlight) {
					g.setColor(getHighlightBackgroundColor());
					x = fRunInfo.startX - fHScrollAmount;
					y = 0;
					g.fillRect(x, y, highlightWidth, fText.getFontHeight());
				} else if ( (runExtents.getStyle().getBackground()) != null){
					g.setColor(runExtents.getStyle().getBackground());
					x = fRunInfo.startX - fHScrollAmount;
					y = 0;
					g.fillRect(x, y, highlightWidth, fText.getFontHeight());
				}

				// Choose the text color

				Color textColor;

				// Color precedence: auto-colored runs follow the view, using the highlight color,
				// the dimmed color when disabled, or the text color. Otherwise a highlight in
				// black mode or an inactive selection uses the highlight text color. Otherwise the
				// run's own foreground is used, falling back to the text color.
				if (runExtents.getStyle().isAutoColor() ) {
					if (highlight) {
						textColor = getHighlightTextColor();
					} else if (!isEnabled() && fDimFGWhenDisabled) {
						textColor = getPlatformColor(Decorations.INACTIVE_TEXT);
					} else {
						textColor = getTextColor();
					}
				}
				else if (highlight && fBlackHighlight) 
					textColor = getHighlightTextColor();
				else if (highlight && !isSelectionActive() )
					textColor = getHighlightTextColor();
				else{
					textColor = (runExtents.getStyle().
							     getForeground());
					if (textColor == null) {
						textColor = getTextColor();
					}
				}

				// Bits 0xc0 select a style font. It is set only for this run, and the default font
				// is put back after drawing.
				if ((styleBits & 0xc0) != 0) {
					g.setFont(fText.getStyleFont(styleBits));
				}

				// Draw the text on the baseline

				y = fText.getFontBaseline();

				g.setColor(textColor);
				g.drawChars(fTabBuf.getRawBuf(), 0, regularWidth, fRunInfo.startX - fHScrollAmount, y); 

				if ((styleBits & 0xc0) != 0) {
					g.setFont(fText.getDefaultFont());
				}
				// Strikethrough

				if ((styleBits & 4) != 0) {
					x = fRunInfo.startX - fHScrollAmount;
					// The strikethrough sits at mid height: a font height of 15 gives y = 8 + 1 =
					// 9.
					y = (fText.getFontHeight() + 1 ) / 2 + 1;
					g.drawLine(x, y, x + highlightWidth, y);
				}
				// Underline

				if ((styleBits & 8) != 0) {
					x = fRunInfo.startX - fHScrollAmount;
					// The underline sits one pixel below the baseline.
					y = fText.getFontBaseline() + 1;
					g.drawLine(x, y, x + highlightWidth, y);
				}
				fRunInfo.startCol += regularWidth;
				fRunInfo.startX += highlightWidth;

			}

			// Advance to the next style run.

			i++;
		} // loop
	}

	/**
	 * Rendering state of the current line.
	 */

	private static class RunInfo {
		public int startX;
		public int startCol;

		public RunInfo() {
			init();
		}

		public void init() {
			startX = 0;
			startCol = 0;
		}
	}

	private void drawCaret(Graphics g) {
		Point pt = pixelFromPos(getSelEnd());
		drawCaret(g, pt.x, pt.y);
	}
	private void drawCaret(Graphics g, int x, int y) {

		// The caret is erased with the background color when off.

		if (! fCaretOn && fDragPos == -1)
			g.setColor(getBackground());
		else
			g.setColor(getTextColor());

		g.drawLine(x, y, x, y + fText.getFontHeight() - 1);
	}

	private void updateScrollbars() {
		if (fVScrollStyle == SCROLLBAR_ALWAYS) {
			int numLinesHigh = numCompleteLinesHigh();

			if (numLinesHigh < 0)
				return;

			// The maximum is the last possible top line, and the value is forced to 0 when all
			// lines fit. 50 lines with 20 complete rows give a maximum of 30 and block steps of 19
			// rows.
			int newHMax = Math.max(0, fText.getNumLines() - numLinesHigh);

			if (fVScroll.getVisibleAmount() != numLinesHigh ||
			    fVScroll.getMaximum() != newHMax ||
			    fVScroll.getValue() != getTopLine()) {
				int topLine = newHMax > 0 ? getTopLine() : 0;

				fVScroll.setValues(topLine, numLinesHigh, 0,
						   newHMax);
				fVScroll.setBlockIncrement(Math.max(1, numLinesHigh - 1));

				// setTopLine calls back here, and the nested call finds the scrollbar already in
				// step and stops.
				setTopLine(topLine);
			}
		}
		if (fHScrollStyle == SCROLLBAR_ALWAYS) {
			int canvasWidth = fTextCanvas.getSize().width;
			// avoid early call
			if (canvasWidth < 0)
				return;
			// The horizontal range comes from the widest line painted so far, in pixels.
			int newHMax = Math.max(0, fMaxLineWidth - canvasWidth);

			if (fHScroll.getVisibleAmount() != canvasWidth ||
			    fHScroll.getMaximum() != newHMax ||
			    fHScroll.getValue() != fHScrollAmount) {
				int scrollAmount = newHMax > 0 ? fHScrollAmount : 0;

				fHScroll.setValues(scrollAmount, canvasWidth,
						   0, newHMax);
				fHScroll.setBlockIncrement(Math.max(1, canvasWidth - 1));

				setHScrollAmount(scrollAmount);
			}
		}
	}
	private Color getPlatformColor(int id) {
		return Decorations.getColor(id);
	}

	/**
	 * Update the background.
	 */
	protected synchronized void updateBackground() {
		// Dimming wins over the color mode when the model is uneditable and that dimming is on, or
		// when the view is disabled and that dimming is on.
		if (! fText.isEditable() && fDimBGWhenNotEditable ||
		    ! isEnabled() && fDimBGWhenDisabled) {
			setBackground(getPlatformColor(Decorations.CONTROL)); 
		}  else
			setBackground(getTextBackgroundColor());
	}

	// -------------------------------------------------------------------
	// Caret methods

	private void caretTimerHold() {
		synchronized (fText) {
			// All views share one caret timer. Only its current owner may hold, reset or stop it.
			if (sCaretTimerOwner == this)
				sCaretTimer.hold();
		}
	}
	private void caretTimerReset() {
		synchronized (fText) {
			if (sCaretTimerOwner == this)
				sCaretTimer.reset();
		}
	}
	private void caretTimerStop() {
		synchronized (fText) {
			if (sCaretTimerOwner == this) {
				// Giving up ownership does not stop the timer at once. CaretTimerEventHandler
				// parks it once this deadline passes with no new owner.
				sCaretTimerOwner = null;
				sCaretTimerListener = null;

				// Wait before idling the timer. This optimizes
				// the case where an app loses the focus
				// and then immediately gets it back.
				// The Blackdown VM never idles the timer.
                                
				if (PlatformInfo.isBlackdownVM())
					sCaretTimerIdle = Long.MAX_VALUE;
				else
					sCaretTimerIdle =
						System.currentTimeMillis() + 10000;
			}
		}
	}

	private void caretTimerStart() {
		synchronized (fText) {
			// The timer is created on first use and shared by every view. With a system blink rate
			// of 0 or less it is never started, so the caret does not blink.
			if (sCaretTimer == null) {
				sCaretTimer = new Timer(CARET_BLINK_DELAY,
							new CaretTimerEventHandler(), "MWTextView caret");

				// No blinking if rate is less than 1.

				if (NativeJava.getCaretBlinkRate() > 0)
					sCaretTimer.start();
			} else {
				// Turn off previous owner's caret.

				if (sCaretTimerOwner != null && sCaretTimerOwner != this) {
					// Only one view blinks at a time. The previous owner's caret is turned off and
					// its cached state reset, so it starts cleanly when it gets the timer back.
					sCaretTimerOwner.setCaretOn(false);
					sCaretTimerOwner.fLastShouldDrawCaret = false;
				}

				// A parked timer has the hold delay. Restore the blink delay and interrupt the
				// wait so blinking resumes now rather than after the long delay.
				if (sCaretTimer.getDelay() == CARET_HOLD_DELAY) {
					sCaretTimer.setDelay(CARET_BLINK_DELAY);
					sCaretTimer.interrupt();
				} else
					sCaretTimer.reset();
			}
			sCaretTimerOwner = this;
			sCaretTimerListener = fCaretTimerListener;
		}
	}
	protected boolean isCaretEnabled() {
		return fCaretEnabled;
	}

	/**
	 * Enable or disable the caret.
	 *
	 * @param turnIt true to enable the caret.
	 */
	public void setCaretEnabled(boolean turnIt) {
		if (turnIt == fCaretEnabled)
			return;
		fCaretEnabled = turnIt;

		updateCaret();
	}

	/**
	 * Given some change in state, turn on or off caret. Determines
	 * correct state from a variety of cached flags.
	 */
	protected void updateCaret() {
		boolean shouldDrawCaret = shouldDrawCaret();

		// Acts only when the computed state changes.
		if (fLastShouldDrawCaret == shouldDrawCaret)
			return;
		fLastShouldDrawCaret = shouldDrawCaret;
		if (shouldDrawCaret) {
			setCaretOn(true);
			caretTimerStart();
		} else {
			// If the view is still focused and enabled, keep the timer and hold it. This happens,
			// for example, when setSel disables the caret or a selection appears. Otherwise
			// release the timer.
			if (fHasFocus && fEnabled) {
				caretTimerHold();
			} else {
				caretTimerStop();
			}
			setCaretOn(false);
		}
	}

	/*
	 * A caret is drawn when the component has focus, is enabled,
	 * the caret is enabled and no drag is in progress. With appearance
	 * 0 the selection must also be empty; otherwise the text must
	 * be editable.
	 */
	private boolean shouldDrawCaret() {
		if (PlatformInfo.getAppearance() == 0)
			return fHasFocus && fEnabled && fCaretEnabled && getSelStart() == getSelEnd() && !fDragInProgress;
		else
			return fHasFocus && fEnabled && fCaretEnabled && fText.isEditable() && !fDragInProgress;
	}

	/**
	 * Is the caret on (flashing)?
	 */
	protected boolean isCaretOn() {
		return fCaretOn;
	}

	private void setCaretOn(boolean onOff) {
		synchronized (fText) {
			if (onOff != fCaretOn) {
				// Right after a deletion the selection end can exceed the text length, before the
				// selection is clamped. That is why the repaint position is clamped.
				fCaretOn = onOff;

				// Repaint the caret.

				repaintCaret(Math.min(getSelEnd(), fText.length()));
			}
		}
	}

	// -------------------------------------------------------------------
	// Event notification

	public void dispatchTextComponentEvent (AWTEvent event)
	{
		fTextCanvas.dispatchEvent (event);
	}
	
	public void addFocusListener(FocusListener l) {
		Assert._assert(l != null);
		fTextCanvas.addFocusListener(l);
	}

	public void removeFocusListener(FocusListener l) {
		fTextCanvas.removeFocusListener(l);
	}

	public void addKeyListener(KeyListener l) {
		Assert._assert(l != null);
		fTextCanvas.addKeyListener(l);
	}

	public void removeKeyListener(KeyListener l) {
		Assert._assert(l != null);
		fTextCanvas.removeKeyListener(l);
	}

	public void addMouseListener(MouseListener l) {
		Assert._assert(l != null);
		fTextCanvas.addMouseListener(l);
	}

	public void removeMouseListener(MouseListener l) {
		fTextCanvas.removeMouseListener(l);
	}

	public void addMouseMotionListener(MouseMotionListener l) {
		Assert._assert(l != null);

		fTextCanvas.addMouseMotionListener(l);
	}

	public void removeMouseMotionListener(MouseMotionListener l) {
		Assert._assert(l != null);

		fTextCanvas.removeMouseMotionListener(l);
	}

	/**
	 * Add a text view listener.
	 */

	public synchronized void addTextViewListener(MWTextViewListener l) {
		Assert._assert(l != null);

		fListeners.addElement(l);
	}

	/**
	 * Remove a text view listener.
	 */
	
	public synchronized boolean removeTextViewListener(MWTextViewListener l) {
		Assert._assert(l != null);

		return fListeners.removeElement(l);
	}

	private boolean isSomeoneListening() {
		// Checked before building events, so no event objects are made when nobody listens.
		return !fListeners.isEmpty();
	}

	private synchronized void notifyListeners(MWTextViewEvent e) {
		Enumeration all = fListeners.elements();

		while (all.hasMoreElements()) {
			MWTextViewListener listener = (MWTextViewListener) all.nextElement();

			// Other event ids are ignored.
			switch (e.getID()) {
			case MWTextViewEvent.SELECTION_CHANGING:
				listener.selectionChanging(e);
				break;

			case MWTextViewEvent.SELECTION_CHANGED:
				listener.selectionChanged(e);
				break;

			case MWTextViewEvent.TOP_LINE_CHANGED:
				listener.topLineChanged(e);
				break;

			case MWTextViewEvent.HSCROLL_AMOUNT_CHANGED:
				listener.hScrollAmountChanged(e);
				break;

			default:
				break;
			}

		}
	}

	// -------------------------------------------------------------------
	// Selection movement commands.

	public void extendSelection(int pos) {
		setSel(getSelStart(), pos);
	}

	public void charLeft() {
		int newPos;

		if (isSelEmpty()) {
			newPos = fText.prevPos(getSelStart());
		} else {
			// With a selection, moving left collapses to its start instead of moving.
			newPos = getSelMin();
		}

		if (newPos == -1) {
			borderBeep();
		} else {
			setGoalColFromPos(newPos);
			setSel(newPos);
		}
	}
	public void charLeftExtend() {
		// Moves the active end; prevPos returns -1 at the start of the text.
		int newPos = fText.prevPos(getSelEnd());

		if (newPos == -1) {
			borderBeep();
		} else {
			setGoalColFromPos(newPos);
			extendSelection(newPos);
		}
	}

	public void charLeftDelete() {
		try {
			if (isSelEmpty()) {
				// Backspace with no selection runs as a Typing command; deleting a selection runs
				// as Delete.
				fText.startCommand("Typing");

				int newPos = fText.prevPos(getSelEnd());
				if (newPos == -1) {
					borderBeep();
				} else {
					fText.delete(getSelStart(), newPos);
				}
			} else {
				fText.startCommand("Delete");
				fText.delete(fSel);
			}
		} finally
		{
			fText.endCommand();
		}
	}

	public void charRight() {
		int newPos;

		if (isSelEmpty()) {
			newPos = fText.nextPos(getSelStart());
		} else {
			newPos = getSelMax();
		}

		if (newPos == -1) {
			borderBeep();
		} else {
			setGoalColFromPos(newPos);
			setSel(newPos);
		}
	}

	public void charRightExtend() {
		int newPos = fText.nextPos(getSelEnd());

		if (newPos == -1) {
			borderBeep();
		} else {
			setGoalColFromPos(newPos);
			extendSelection(newPos);
		}
	}

	public void charRightDelete() {
		fText.startCommand("Delete");

		try {
			if (isSelEmpty()) {
				int newPos = fText.nextPos(getSelEnd());
				if (newPos == -1) {
					borderBeep();
				} else {
					fText.delete(getSelStart(), newPos);
				}
			} else {
				fText.delete(fSel);
			}
		} finally
		{
			fText.endCommand();
		}
	}

	public void wordLeft() {
		wordLeftHelper(getSelMin());
	}

	public void wordLeftExtend() {
		int originalSelStart = getSelStart();

		wordLeftHelper(getSelEnd());
		// Restores the original anchor, since wordLeftHelper collapsed the selection.
		setSel(originalSelStart, getSelEnd());
	}

	private void wordLeftHelper(int end) {
		if (end == 0) {
			borderBeep();
		} else {
			int newPos = findWordStartLeft(end);

			// Already at a word start, so look from one before it and repeated presses keep
			// moving. From 4 in "foo bar" this gives 0.
			if (newPos == end) {
				newPos = findWordStartLeft(end - 1);
			}

			setGoalColFromPos(newPos);
			setSel(newPos);
		}
	}
	/**
	 * Return the word start <= pos and >= 0
	 *
	 * @param pos Position to start from.
	 * @return Word start.
	 */

	protected int findWordStartLeft(int pos) {
		int i;

		// Treat end of buffer as if it were a word break.

		boolean lastCharWasABreak;

		if (pos == fText.length())
			lastCharWasABreak = true;
		else
			lastCharWasABreak = isWordBreakChar(fText.charAt(pos));

		// Returns at the first break-to-word boundary walking left. In "foo bar", pos 7 gives 4
		// and pos 4 also gives 4.
		for (i = pos; i > 0; i--) {
			boolean currCharIsABreak = isWordBreakChar(fText.charAt(i - 1));

			if (currCharIsABreak && !lastCharWasABreak)
				return i;

			lastCharWasABreak = currCharIsABreak;
		}
		return 0;
	}

	public void wordRight() {
		int newPos = wordRightHelper(getSelMax(), false);

		if (newPos != -1) {
			setGoalColFromPos(newPos);
			setSel(newPos);
		}
	}

	public void wordRightExtend() {
		int newPos = wordRightHelper(getSelEnd(), false);

		if (newPos != -1) {
			setGoalColFromPos(newPos);
			setSel(getSelStart(), newPos);
		}
	}

	public void wordRightDelete() {
		int newPos = wordRightHelper(getSelEnd(), false);

		if (newPos != -1) {
			fText.startCommand("Delete Word");

			try {
				fText.delete(getSelStart(), newPos);
			} finally
			{
				fText.endCommand();
			}
		}
	}

	// Emacs style word endings.

	public void wordRightEmacs() {
		int newPos = wordRightHelper(getSelMax(), true);

		if (newPos != -1) {
			setGoalColFromPos(newPos);
			setSel(newPos);
		}
	}

	public void wordRightExtendEmacs() {
		int newPos = wordRightHelper(getSelEnd(), true);

		if (newPos != -1) {
			setGoalColFromPos(newPos);
			setSel(getSelStart(), newPos);
		}
	}

	/**
	 * @return new position, or -1 if position invalid.
	 */

	private int wordRightHelper(int end, boolean emacs) {
		// At the text end nothing moves; callers test for -1.
		if (end == fText.length()) {
			borderBeep();
			return -1;
		} else {
			int newPos;

			if (emacs) {
				newPos = findWordEndRight(end);
				if (newPos == end) {
					// Already at a word end, so try again one position further and the caret
					// moves.
					newPos = findWordEndRight(end + 1);
				}
			} else {
				newPos = findWordStartRight(end);
				if (newPos == end) {
					newPos = findWordStartRight(end + 1);
				}
			}
			return newPos;
		}
	}

	/**
	 * Return the next word end >= pos: emacs style.
	 *
	 * @return next word end position.
	 */

	protected int findWordEndRight(int pos) {
		int i;

		// Treat start of buffer as if there were a word break

		boolean lastCharWasABreak;

		if (pos == 0)
			lastCharWasABreak = true;
		else
			lastCharWasABreak = isWordBreakChar(fText.charAt(pos - 1));

		int limit = fText.length();

		for (i = pos; i < limit; i++) {
			boolean currCharIsABreak = isWordBreakChar(fText.charAt(i));

			// In "foo bar", pos 0 gives 3 and pos 5 gives 7, the text end.
			if (!lastCharWasABreak && currCharIsABreak)
				return i;
			lastCharWasABreak = currCharIsABreak;
		}
		return limit;
	}

	/**
	 * Return the next word start >= pos.
	 *
	 * @return next word starting position.
	 */

	protected int findWordStartRight(int pos) {
		int i;

		// Treat start of buffer as if the previous char was a break

		boolean lastCharWasABreak;

		if (pos == 0)
			lastCharWasABreak = true;
		else
			lastCharWasABreak = isWordBreakChar(fText.charAt(pos - 1));

		int limit = fText.length();

		for (i = pos; i < limit; i++) {
			boolean currCharIsABreak = isWordBreakChar(fText.charAt(i));

			// In "foo bar", pos 1 gives 4. Pos 0 gives 0, because the text start counts as a
			// break.
			if (lastCharWasABreak && !currCharIsABreak) {
				return i;
			}

			lastCharWasABreak = currCharIsABreak;
		}
		return limit;
	}

	public void lineUp() {
		int newPos = lineUpHelper(false);

		if (newPos != -1)
			setSel(newPos);
	}
	public void lineUpExtend() {
		int newPos = lineUpHelper(true);

		if (newPos != -1)
			setSel(getSelStart(), newPos);
	}

	protected int lineUpHelper(boolean extend) {
		int newPos = -1;
		int oldLine = fText.lineFromPos(getSelEnd());

		// On the first line, extending still reaches position 0; a plain move beeps.
		if (oldLine == 0) {
			// Special case, beep at the first

			if (extend && getSelEnd() != 0)
				newPos = 0;
			else
				borderBeep();
		} else {
			// The goal column survives short lines: a goal of 20 on a line of 5 characters lands
			// at column 5, and the next longer line returns to column 20.
			int newCol = Math.min(fText.getLineLengthNoEOL(oldLine - 1), getGoalCol());
			newPos = fText.getLineStart(oldLine - 1) + newCol;
		}
		return newPos;
	}

	public void lineDown() {
		int newPos = lineDownHelper(false);

		if (newPos != -1)
			setSel(newPos);
	}

	public void lineDownExtend() {
		int newPos = lineDownHelper(true);

		if (newPos != -1)
			setSel(getSelStart(), newPos);
	}
	protected int lineDownHelper(boolean extend) {
		int newPos = -1;
		int oldLine = fText.lineFromPos(getSelEnd());

		int newCol;

		if (oldLine == fText.getNumLines() - 1) {
			// Special case, beep at the last line,
			// but extend to the end of the text if extending

			if (extend && getSelEnd() != fText.length())
				newPos = fText.length();
			else
				borderBeep();
		} else {
			newCol = Math.min(fText.getLineLengthNoEOL(oldLine + 1), getGoalCol());
			newPos = fText.getLineStart(oldLine + 1) + newCol;
		}
		return newPos;
	}

	public void lineStart() {
		int newPos = lineStartHelper(getSelStart());

		setSel(newPos);
	}

	public void lineStartExtend() {
		int start;
		if (getSelMin() < getSelStart())
			start = getSelMin();
		else
			start = getSelEnd();

		int newPos = lineStartHelper(start);

		setSel(getSelStart(), newPos);
	}

	private int lineStartHelper(int end) {
		int oldLine = fText.lineFromPos(end);

		setGoalCol(0);
		return fText.getLineStart(oldLine);
	}

	public void lineEnd() {
		int newPos = lineEndHelper();

		setSel(newPos);
	}
	public void lineEndExtend() {
		int newPos = lineEndHelper();

		setSel(getSelStart(), newPos);
	}
	public int lineEndHelper() {
		int oldLine = fText.lineFromPos(getSelEnd());
		int newPos = fText.getLineEndNoEOL(oldLine);

		// The goal column becomes this line's end column.
		setGoalCol(newPos - fText.getLineStart(oldLine));

		return newPos;
	}

	/**
	 * Kill the rest of line: emacs bindings.
	 */

	private int fEmacsKillSelStart = -1;
	private int fEmacsKillSelEnd = -1;

	public void emacsKillLine() {
		int selStart = getSelStart();
		int selEnd = getSelEnd();
		int newEnd = lineEndHelper();

		// If the caret is already at the end of the line's text, kill the terminator instead,
		// reaching the start of the next line.
		if (selEnd == newEnd) {
			newEnd = fText.lineFromPos(newEnd);
			newEnd = fText.getLineEnd(newEnd);
		}

		if (newEnd > fText.length()) {
			beep();
			return;
		}
		setSel(selEnd, newEnd);

		fText.startCommand("Kill Line");
		try {
			if (!isSelEmpty()) {

				// Get clipboard, and append the killed text
				// if we are killing lines again at the same place.

				String str = "";

				// Kills repeated from the same starting selection append to what is on the
				// clipboard, so consecutive kills collect together.
				if (fEmacsKillSelStart == selStart && fEmacsKillSelEnd == selEnd) {
					Transferable trans;
					if (PlatformInfo.isXWindows()) {
						trans = MWClipboard.getMWClipboard().getXSelectionContents(this);
					} else {
						trans = sClip.getContents(this);
					}

					if (trans != null) {
						if (trans.getTransferDataFlavors() == null) {
							// There is no data on the clipboard
							return;
						}
						if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
							try {
								str = (String) trans.getTransferData(DataFlavor.stringFlavor);
							} catch (UnsupportedFlavorException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// Add the selection text to the buffer.

				str += copy(false);

				if (PlatformInfo.isXWindows()) {
					fText.delete(fSel);
					MWClipboard.getMWClipboard().setXSelectionContents(str);
				} else {
					StringSelection selection = new StringSelection(str);
					sClip.setContents(selection, null);

					// Cut to the clipboard

					fText.delete(fSel);
					MWClipboardMonitor.dataPlacedOnClipboard();
				}

				// Remember the selection to look for kill-line
				// repeats

				fEmacsKillSelStart = selStart;
				fEmacsKillSelEnd = selEnd;
			}
		} finally
		{
			fText.endCommand();
		}
	}

	public void pageUp() {
		pageUpHelper(false);
	}
	public void pageUpExtend() {
		pageUpHelper(true);
	}
	public void pageUpHelper(boolean extend) {
		int oldTopLine = getTopLine();

		if (getSelEnd() == 0 && oldTopLine == 0) {
			borderBeep();
		} else {
			int pageHeight = numCompleteLinesHigh();

			int oldLine = fText.lineFromPos(getSelEnd());

			// Move one line less than a page so one line stays in view. With a page of 20 rows,
			// the caret on line 50 and top line 40, the caret goes to line 31 and the top to 21.
			int newLine = oldLine - (pageHeight - 1);

			if (newLine < 0) {
				newLine = 0;
				setGoalCol(0);
			}

			int newTopLine = Math.max(Math.min(oldTopLine + (newLine - oldLine),
							   fText.getNumLines() - numCompleteLinesHigh()),
						  0);

			// Without extending, the caret is kept within the new visible page.
			if (!extend) {
				int first = newTopLine;
				int visibleLines = pageHeight - 1;

				int last = first + visibleLines;

				if (newLine > last)
					newLine = last;
				else if (newLine < first)
					newLine = first;
			}

			int newCol =
				Math.min(fText.getLineLengthNoEOL(newLine),
					 getGoalCol());

			int newPos = fText.getLineStart(newLine) + newCol;

			if (extend) {
				setSel(getSelStart(), newPos);
			} else {
				setSel(newPos);
			}
			setTopLine(newTopLine);
		}
	}
	public void pageDown() {
		pageDownHelper(false);
	}
	public void pageDownExtend() {
		pageDownHelper(true);
	}
	private void pageDownHelper(boolean extend) {
		int oldTopLine = getTopLine();

		if (getSelEnd() == fText.length() &&
		    fText.getNumLines() - numCompleteLinesHigh() <= oldTopLine) {

			// Special case, beep if already at the end

			borderBeep();
		} else {

			int pageHeight = numCompleteLinesHigh();
			int oldLine = fText.lineFromPos(getSelEnd());
			int newLine = oldLine + (pageHeight - 1);

			// At the last line the goal column becomes a position, which is never smaller than the
			// line length, so the caret lands at the line end.
			if (newLine >= fText.getNumLines()) {
				newLine = fText.getNumLines() - 1;
				setGoalCol(fText.getLineEndNoEOL(newLine));
			}

			int newTopLine = Math.max(Math.min(oldTopLine + (newLine - oldLine),
							   fText.getNumLines() - numCompleteLinesHigh()),
						  0);

			if (!extend) {
				int first = newTopLine;
				int visibleLines = pageHeight - 1;
				int last = first + visibleLines;

				if (newLine > last) {
					newLine = last;
				} else if (newLine < first) {
					newLine = first;
				}
			}

			int newCol = Math.min(fText.getLineLengthNoEOL(newLine), getGoalCol());
			int newPos = fText.getLineStart(newLine) + newCol;

			if (extend) {
				setSel(getSelStart(), newPos);
			} else {
				setSel(newPos);
			}
			setTopLine(newTopLine);
		}
	}

	public void bufferStart() {
		setGoalCol(0);

		int newPos = 0;
		setSel(newPos);
	}

	public void bufferStartExtend() {
		setSel(getSelStart(), 0);
	}

	public void bufferEnd() {
		int newPos = fText.length();

		setGoalColFromPos(newPos);
		setSel(newPos);
	}
	public void bufferEndExtend() {
		setSel(getSelStart(), fText.length());
	}
	public void bufferSelect() {
		// Deferred so the selection and both scrolls are painted once.
		beginDeferUpdates();

		try {
			// Select all

			setSel(0, fText.length());

			// Reset scrolling to top/left

			setTopLine(0);
			setHScrollAmount(0);
		} finally
		{
			endDeferUpdates();
		}
	}

	// Typing and editing.

	public void insertLineBreak() {
		fText.startCommand("Typing");
		try {
			fText.replace(fSel, fText.getTerminator());
		} finally
		{
			fText.endCommand();
		}
	}
	public void cut() {
		fText.startCommand("Cut");
		try {
			if (!isSelEmpty()) {
				if (PlatformInfo.isXWindows()) {
					String str = copy(false);
					fText.delete(fSel);
					MWClipboard.getMWClipboard().setXSelectionContents(str);
				} else { 
					copy();
					fText.delete(fSel);
				}
			}
		} finally
		{
			fText.endCommand();
		}
	}
	public void copy() {
		copy(true);
	}
	private String copy(boolean toClipboard){
		String str = null;
		if (!isSelEmpty()) {
			if (fText.getTerminator().equals("\n")) {
				// Pick off the selection

				str = fText.getText(fSel);
			} else {
				// Convert the line terminators to "\n" for
				// multi-line selections

				int startLine, lastLine;
				startLine = fText.lineFromPos(fSel.getMin());
				lastLine = fText.lineFromPos(fSel.getMax());
				if (startLine == lastLine) {
					str = fText.getText(fSel);
				} else {
					int startPos = fSel.getMin();
					int endPos = fSel.getMax();
					StringBuffer sbuf = new StringBuffer(endPos - startPos);
					char raw[] = fText.getRawCharBuf();
					// Model terminators other than "\n" become "\n". A line gets "\n" only when
					// the selection continues past its text, so "a\r\nb" selected in full copies
					// as "a\nb".
					for (int i = startLine; i <= lastLine; i++) {
						int lineStart = fText.getLineStart(i);

						lineStart = Math.max(lineStart, startPos);
						int lineEnd = fText.getLineEndNoEOL(i);
						lineEnd = Math.min(lineEnd, endPos);
						sbuf.append(raw, lineStart, lineEnd - lineStart);
						if (endPos > lineEnd)
							sbuf.append("\n");
					}
					str = sbuf.toString();
				}
			}
			if (toClipboard){
				if (PlatformInfo.isXWindows()) {
					MWClipboard.getMWClipboard().setXSelectionContents(str);
				} else {
					StringSelection selection = new StringSelection(str);
					sClip.setContents(selection, null);
					MWClipboardMonitor.dataPlacedOnClipboard();
				}
			}
		}
		return str;
	}
	private void do_paste(Range rng, String data, String cmdName) {
		try {
			fText.startCommand(cmdName);

			String newTerminator = null;
			String oldTerminator = fText.getTerminator();

			// Only the first line feed decides the incoming terminator. A carriage return just
			// before it means "\r\n", otherwise "\n". Data with no line feed but a carriage return
			// uses "\r". Terminators of another kind later in the data are copied unchanged.
			int index = data.indexOf('\n');

			if (index != -1) {
				if (index > 0 && data.charAt(index - 1) == '\r')
					newTerminator = "\r\n";
				else
					newTerminator = "\n";
			} else if (data.indexOf('\r') != -1) {
				newTerminator = "\r";
			} else {
				// One line of text: set to old terminator to bypass
				// conversion.
				newTerminator = oldTerminator;
			}

			// Replace the line terminators in the data if they
			// differ from the ones of the text.

			char buf[];

			// With the same terminator, or single-line data, the characters go in unchanged.
			if (oldTerminator.equals(newTerminator)) {
				buf = data.toCharArray();
			} else {
				int newTerminatorLen = newTerminator.length();
				int oldTerminatorLen = oldTerminator.length();
				int len = data.length();

				// If the new and old terminators are not the
				// same size, the buffer size changes by the
				// number of terminators.

				if (newTerminatorLen != oldTerminatorLen) {
					int newTerminatorCount = 0;
					index = data.indexOf(newTerminator);

					while (index != -1) {
						newTerminatorCount++;
						index = data.indexOf(newTerminator, index + newTerminatorLen);
					}
					// Each converted terminator changes the length by the difference of the two
					// terminator lengths. Pasting "a\r\nb\r\nc" into a model whose terminator is
					// "\n" finds two "\r\n", so the buffer holds 7 + 2 * (1 - 2) = 5 characters.
					len += newTerminatorCount * (oldTerminatorLen - newTerminatorLen);
				}
				buf = new char[len];
				int length = data.length();
				int bufi = 0;
				int srci = 0;

				// Copy each segment up to the next incoming terminator, write the model's
				// terminator in its place, then step over the incoming one. The last segment has
				// no terminator after it and gets none.
				while (srci < length) {
					int start = srci;

					index = data.indexOf(newTerminator, srci);

					if (index == -1)
						index = length;

					srci = index;

					// Copy and fix the terminator.

					data.getChars(start, index, buf, bufi);
					bufi += index - start;
					if (index != length) {
						oldTerminator.getChars(0, oldTerminatorLen, buf, bufi);
						bufi += oldTerminatorLen;
					}
					srci += newTerminatorLen;
				}
			}

			fText.replace(rng, buf);
		} finally
		{
			fText.endCommand();
		}
	}

	private static Clipboard sClip;

	public void paste() {
		Transferable trans = null;
		if (PlatformInfo.isXWindows()) {
			trans = MWClipboard.getMWClipboard().getXSelectionContents(this);
		} else {
			trans = sClip.getContents(this);
		}

		if (trans == null || trans.getTransferDataFlavors() == null) {
			// There is no data on the clipboard
			return;
		}

		if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				String data = (String) trans.getTransferData(DataFlavor.stringFlavor);
				do_paste(fSel, data, "Paste");
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void undo() {
		if (fText.canUndo()) {
			beginDeferUpdates();
			try {
				fText.undo();
			} finally
			{
				endDeferUpdates();
			}
		} else {
			beep();
		}
	}
	public void redo() {
		if (fText.canRedo()) {
			
			beginDeferUpdates();
			try {
				fText.redo();
			} finally
			{
				endDeferUpdates();
			}
		} else {
			beep();
		}
	}

	/**
	 * Clear the selection and leave the caret at the active end of
	 * the selection.
	 */

	public void clearSelection() {
		// Collapses to the active end.
		if (getSelStart() != getSelEnd())
			setSel(getSelEnd());
	}

	// -------------------------------------------------------------------
	// Search methods. These depend on support in the MWTextModel.

	/**
	 * Find a string and select it.
	 *
	 * Flags: 1 match case, 2 wrap around, 4 whole word, 8 backwards.
	 */

	public boolean findString(String s, int flags, boolean includeCurrent) {
		boolean retval = false;
		int start;
		int index;
		boolean wrapped = false;
		boolean backwards = (flags & 8) != 0;
		boolean wrapSearch = (flags & 2) != 0;
		boolean wholeWord = (flags & 4) != 0;

		// Backward search starts just before the selection. Forward search starts at the selection
		// when it is empty or includeCurrent is set, and after it otherwise, so the current match
		// is skipped.
		if (backwards)
			start = getSelStart() - 1;
		else if (getSelStart() == getSelEnd() || includeCurrent)
			start = getSelStart();
		else
			start = getSelEnd();

		while (true) {
			if (backwards)
				index = fText.findStringBackwards(
					s, start, (flags & 1) != 0);
			else {
				index = fText.findString(
					s, start, (flags & 1) != 0);
			}
			// Check for whole word if applicable
			if (wholeWord && index != -1 && !isWholeWord(index, s.length())) {
				// A match that is not a whole word: search again past it.
				if (backwards)
					start = index - 1;
				else
					start = index + s.length();
				continue;
			}
			if (index >= 0) {
				// After wrapping, do not go past the original position.
				if (wrapped) {
					// After wrapping, a match beyond the starting point would repeat ground
					// already searched.
					if ((!backwards && index >= getSelStart()) ||
					    (backwards && index < getSelEnd()))
						index = -1;
				}
				if (!wrapSearch && index >= fText.length())
					index = -1;
				break;
			}
			if (!wrapSearch || wrapped)
				break;

			// Wrap around to the other end of the text.

			if (backwards)
				start = fText.length() - 1;
			else
				start = 0;
			wrapped = true;
		}

		if (index != -1) {
			setSel(index, index + s.length());
			// A match found by wrapping still beeps to signal the wrap.
			if (wrapped)
				beep();
			retval = true;
		} else {
			beep();
		}

		return retval;
	}

	/**
	 * Function checks whether the found string is a whole word.
	 */
	private boolean isWholeWord(int start, int length) {
		// Check previous character
		if (start > 0) {
			// Word characters here are letters, digits and underscore. "cat" fails inside "concat"
			// and passes in "a cat.".
			char current = fText.charAt(start - 1);
			if (Character.isLetterOrDigit(current) || current == '_')
				return false;
		}
		char current = fText.charAt(start);
		if (!Character.isLetterOrDigit(current) && current != '_')
			return false;
		current = fText.charAt(start + length - 1);
		if (!Character.isLetterOrDigit(current) && current != '_')
			return false;
		if (start + length < fText.length()) {
			current = fText.charAt(start + length);
			if (Character.isLetterOrDigit(current) || current == '_')
				return false;
		}
		return true;
	}
	public int wordStartFromPos(int pos) {
		// Move backward until we reached a word break char or document start
		int wordStart = pos;
		while (wordStart > 0 && !isWordBreakChar(fText.charAt(wordStart - 1)))
			wordStart--;
		return wordStart;
	}

	public int wordEndFromPos(int pos) {
		// Move forward until we reached a word break char or document end
		int wordEnd = pos;
		while (wordEnd < fText.length() && !isWordBreakChar(fText.charAt(wordEnd)))
			wordEnd++;
		return wordEnd;
	}

	public void wordAt(int pos, Range rng) {
		int start = wordStartFromPos(pos);
		// On a break character, start and end are equal and the range is empty.
		int end = wordEndFromPos(start);
		rng.setValues(start, end);
	}

	public void selectWord(int pos) {
		Range rng = new Range();
		wordAt(pos, rng);
		setSel(rng);
		setGoalColFromPos(rng.getEnd());
	}
	
	public void selectLine(int line) {
		int startPos = fText.getLineStart(line);
		int endPos = fText.getLineEnd(line);
		setSel(startPos, endPos);
		setGoalColFromPos(endPos);
	}

	protected boolean isConstCommand(int cmdId) {
		// Commands allowed on an uneditable model; every command not listed here edits the text.
		return (cmdId != CHAR_LEFT_DELETE &&
				cmdId != CHAR_RIGHT_DELETE &&
				cmdId != PASTE &&
				cmdId != CUT &&
				cmdId != INSERT_LINE_BREAK &&
				cmdId != INSERT_CHAR &&
				cmdId != UNDO &&
				cmdId != REDO &&
				cmdId != KILL_LINE &&
				cmdId != WORD_RIGHT_DELETE);
	}


	public void insertChar(char c) {
		fText.startCommand("Typing");
		try {
			fText.replace(fSel, c);
		} finally
		{
			fText.endCommand();
		}
	}

	public void replaceSel(String s) {
		fText.startCommand("Replace");
		try {
			int anchor = getSelStart();
			fText.replace(fSel, s.toCharArray());
			// Selects s.length() characters from the former anchor: [4,7] replaced by "xy" becomes
			// [4,6].
			setSel(anchor, anchor + s.length());
		} finally
		{
			fText.endCommand();
		}
	}

	public boolean compareSel(Range sel) {
		if (getSelStart() == sel.getStart() && getSelEnd() == sel.getEnd())
			return true;

		return false;
	}

	/**
	 * Return true if the character is a word break character.
	 *
	 * @param ch Character to check.
	 * @return true if char is a word delimiter, false otherwise.
	 */

	protected boolean isWordBreakChar(char ch) {
		// Letters, digits and underscore belong to words; in the model's CR mode a carriage return
		// does as well.
		return !Character.isLetterOrDigit(ch) &&
			ch != '_' &&
			(ch != '\r' || !fText.isCRMode());
	}
	////////////////// temp test code ////////////////////////////////////

	static int sTestCounter = 0;

	/**
	  Testing stub.
	*/

	private void test() {
		if (Log.LOGGING) {
			if (sTestCounter % 2 == 0) {
				// Simple editability flip

				MWTextComponent tc = (MWTextComponent) getParent();
				tc.setEditable(!tc.isEditable());
			} else {
				// Simple enabling flip

				getParent().setEnabled(!getParent().isEnabled());
			}

			sTestCounter++;
		}
	}

	//////////////////////////// inner classes ///////////////////////////

	/**
	 * Controls drag-select using the mouse.
	 */

	private class MouseEventHandler extends MouseAdapter implements MouseMotionListener {
		long fDblClickTime;
		int fDblClickX;
		int fDblClickY;
		int fStartPos;
		int fSelMode;
		boolean fShiftDown;
		boolean fPossibleDrag = false;
		boolean fDefiniteDrag = false;
		boolean fContextClicking = false;
		Point fDragStartPoint;

		public void mousePressed(MouseEvent e) {
			// Reset for each gesture. fPossibleDrag marks a press inside the selection that may
			// become a drag; fDefiniteDrag means the rest of this gesture is ignored.
			fPossibleDrag = false;
			fDefiniteDrag = false;
			fSelMode = SEL_CHAR;
			if (!isEnabled())
				return;

			boolean focus = hasFocus();
			// focus records whether the view had focus before this click; bit 3 of the override
			// depends on it.
			fTextCanvas.requestFocus();

			fStartPos = selectionPosFromPixel(e.getPoint());
			if (fStartPos == -1)
				return; // Don't allow clicking in empty areas w/in the
				        // text canvas.

			// Context click inside the selection

			int triggerModMask;
			int clickCount = e.getClickCount();
			if (PlatformInfo.isMacintosh())
				triggerModMask = InputEvent.CTRL_MASK;
			else 
				triggerModMask = InputEvent.BUTTON3_MASK;


			// A context click on the selection leaves it alone, and the matching release and drags
			// are ignored too.
			if ((e.getModifiers() & triggerModMask) != 0 &&
			    clickCount == 1 &&
			    (fStartPos >= getSelMin() && fStartPos <= getSelMax())) {
				fContextClicking = true;
				return;
			}
			fContextClicking = false;

			// Ignore presses of the other mouse buttons.

			int middleMask;

			// On X the middle button is kept for pasting below, so only the right button is
			// ignored there.
			if (PlatformInfo.isXWindows()) {
				middleMask = InputEvent.BUTTON3_MASK;
			} else {
				middleMask = InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;
			}

			if ((e.getModifiers() & middleMask) != 0) {
				fDefiniteDrag = true;
				return;
			}
			// Select all even if not the active view if override was set
			if (!focus && (fSelFocusOverride & 8) == 8) {
				// With override bit 3 set, a click that brings focus to the view selects all
				// instead of placing the caret.
				fDefiniteDrag = true;
				bufferSelect();
				return;
			}

			// A click with the control key down selects a word,
			// except on the Macintosh where it is ignored.

			if ((e.getModifiers() & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK) {
				if (PlatformInfo.isMacintosh()) {
					fDefiniteDrag = true;
					return;
				} else {
					// Ctrl-click selects a word, like a double click.
					clickCount = 2;
				}
			}

			if (PlatformInfo.isXWindows()) {
				// Middle mouse button always uses character mode

				if ((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
					clickCount = 1;
				}
			}

			// Ignore plain clicks on characters with style bit 0x1
			if (e.getModifiers() == InputEvent.BUTTON1_MASK &&
			    (fText.getStyleAt(posFromPixel(e.getPoint())).getStyle() & 1) != 0) {
				// Plain clicks on text with style bit 0x1, which shows a hand cursor, do not move
				// the selection.
				fDefiniteDrag = true;
				return;
			}
			// Straight click. Set default selection mode,
			// depending on number of clicks.

			switch (clickCount) {
			case 1:
				fSelMode = SEL_CHAR;
				break;

			case 2:
				fSelMode = SEL_WORD;
				break;

			case 3:
				fSelMode = SEL_LINE;
				break;

			default:
				fSelMode = SEL_CHAR;
				break;
			}

			// Get shift key modifier

			fShiftDown = e.isShiftDown();

			if (PlatformInfo.isXWindows() && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
				// The X window middle mouse button pastes at the
				// click position

				KeyEvent keyEvent = new KeyEvent(e.getComponent(),
								 KeyEvent.KEY_PRESSED, 0L, 0, 0, (char) 0);

				// The paste goes at the clicked position.
				setSel(fStartPos);
				dispatchCommand(PASTE, keyEvent);
				fDefiniteDrag = true;
				return;
			}

			// Defer drag of selection until mouse released or moved.

			fPossibleDrag = fSelMode == SEL_CHAR && !getSel().isEmpty() &&
				fStartPos >= getSelMin() && fStartPos <= getSelMax() &&
				fAllowDragAndDrop;

			// After a press inside a non-empty character selection, wait. Moving more than 2
			// pixels starts a drag of the selection; releasing first places the caret.
			if (fPossibleDrag) {
				fDragStartPoint = e.getPoint();
				fDragRect = fTextCanvas.getBounds();
			} else {

				startDrag(fStartPos, e.getPoint(), fSelMode, fShiftDown);
			}
		}
		public void mouseReleased(MouseEvent evt) {
			// There was no movement since the press, so the deferred click happens now.
			if (fPossibleDrag){
				startDrag(fStartPos, evt.getPoint(), fSelMode, fShiftDown);
			}
			if (fSelInProgress || fDragInProgress){
				enterDrag();
				clearDrag();
			}

			if (!isEnabled() || fContextClicking)
				return;

			if (fDefiniteDrag)
				return;

			int pos = selectionPosFromPixel(evt.getPoint());

			// Don't allow clicking in empty areas w/in the text canvas.

			if (pos == -1)
				return;

			finishDrag(pos, evt.getPoint());

			// On X, copy the selection.

			if (PlatformInfo.isXWindows()) {
				KeyEvent keyEvent = new KeyEvent(evt.getComponent(),
								 KeyEvent.KEY_PRESSED, 0L, 0, 0, (char) 0);

				dispatchCommand(COPY, keyEvent);
			}
		}
		public void mouseDragged(MouseEvent evt) {
			if (!isEnabled()|| fContextClicking)
				return;
			if (fDefiniteDrag)
				return;
			if (fAllowDragAndDrop && fPossibleDrag) {
				// More than 2 pixels on either axis makes this a drag of the selected text.
				if (Math.abs(fDragStartPoint.x - evt.getX()) > 2 || Math.abs(fDragStartPoint.y - evt.getY()) > 2) {
					StringSelection data = new StringSelection(getSelText());
					Rectangle rect = getSelectionBounds();
					fDragItem = new DragItem(
						MWTextView.this,
						rect,
						fDragStartPoint,
						data);
					fDragItem.startDrag();
					fPossibleDrag = false;
					fDefiniteDrag = true;
				}
				return;
			} else	if (fText.getNumLines() == 1) {
				// Single-line text scrolls horizontally only, handled one step at a time.
				continueDragSL(evt.getPoint());
			} else {
				int pos = selectionPosFromPixel(evt.getPoint());

				// Don't allow dragging in empty areas w/in the
				// text canvas.

				if (pos == -1)
					return;
				continueDrag(pos);
			}
			// Keeps the autoscroll point current while autoscroll runs.
			if (fDragPoint != null) {
				fDragPoint.x = evt.getPoint().x;
				fDragPoint.y = evt.getPoint().y;
			}
		}
		public void mouseMoved(MouseEvent e) {
			handleCursor(e.getPoint());
		}
		public void mouseEntered(MouseEvent evt) {
			enterDrag();
		}
		public void mouseExited(MouseEvent evt) {
			if (fSelInProgress || fDragInProgress) {
				// When the view has focus or is taking a drag from another view, autoscroll is
				// driven by the caret timer at AUTO_SCROLL_DELAY ms. Setting fCaretTime to 0
				// starts counting ticks toward the next blink.
				if (hasFocus() || fDragTransfer) {
					// Start autoscrolling
					synchronized(fText){
						if (sCaretTimerOwner == MWTextView.this) {
							sCaretTimer.setDelay(AUTO_SCROLL_DELAY);
							sCaretTimer.reset();
						}
					}
				
					if (fDragPoint == null)
						fDragPoint = new Point();
					fDragPoint.x = evt.getPoint().x;
					fDragPoint.y = evt.getPoint().y;
					fAutoScrollHandler = this;
					fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;
					fCaretTime = 0;
				} else {
					// Leaving an unfocused view ends the selection as a release would.
					mouseReleased(evt);
				}
			}
		}
	}
	/**
	 * Initiate drag-selection.
	 * @param pos Location to start selecting at.
	 * @param mode Selection mode (character, word, or line).
	 */
	public void startDrag(int pos, Point pt, int mode, boolean expand) {
		// pos must be a valid model position, and mode must be SEL_CHAR, SEL_WORD or SEL_LINE.
		fText.checkPos(pos);
		if (mode < SEL_CHAR || mode > SEL_LINE)
			throw new IllegalArgumentException();

		boolean caretEnabled = isCaretEnabled();
		beginDeferUpdates();
		try {
			setCaretEnabled(false);
			// fDragging makes setSel send changing events. fSelBeforeDrag lets the final changed
			// event report the selection from before the drag.
			fDragging = true;
			fSelBeforeDrag = (Range) fSel.clone();

			fMouseSelMode = mode;
			computeChunkUnderPos(pos, pt);

			// Shift click?
			if (expand) {
				// Make the start of the current range
				// remain fixed

				int active;

				// Shift-click keeps the anchor and moves the active end to the far side of the
				// chunk. In word mode, anchor 3 and a click in the word [10,15] select [3,15].
				if (pos < getSelStart()) {
					active = fCurrChunkStart;
				} else
					active = fCurrChunkEnd;

				setSel(getSelStart(), active);
				fDragAnchor.setValues(getSelStart(), getSelStart());
			} else {
				// Seed the current drag selection.

				setSel(fCurrChunkStart, fCurrChunkEnd);
				// The first chunk becomes the drag anchor, and updateDrag grows the selection from
				// it.
				fDragAnchor.copyFrom(fSel);
			}
			fDragRect = fTextCanvas.getBounds();
			// fDragRect is in canvas coordinates with origin 0, for the autoscroll edge tests.
			fDragRect.y = fDragRect.x = 0;
			fSelInProgress = true;
		} finally
		{
			// Cleared here so later setSel calls outside a drag report changed events again.
			fDragging = false;
			setCaretEnabled(caretEnabled);
			endDeferUpdates();
		}
	}
	private void clearDrag(){
		fSelInProgress = false;
		fDragRect = null;
		fDragPoint = null;
		fDragInProgress = false;
		fDragItem = null;
		if (fDragGraphics != null) {
			fDragGraphics.dispose();
			fDragGraphics = null;
		}
	}

	/**
	 * Continue a mouse-driven selection to the given position.
	 */

	public void continueDrag(int pos) {
		fDragging = true;
		try {
			updateDrag(pos, null);
		} finally
		{
			fDragging = false;
		}
	}

	private void enterDrag() {
		if (fSelInProgress || fDragInProgress) {
			synchronized(fText){
				// Back inside the canvas: restore normal blinking and stop autoscroll. Setting
				// fCaretTime to -1 turns off tick counting.
				if (sCaretTimerOwner == this) {
					sCaretTimer.setDelay(CARET_BLINK_DELAY);
					sCaretTimer.reset();
				}
			}
			fAutoScrollHandler = null;
			fCaretTime = -1;
		}
	}

	/**
	 * End a mouse-driven selection.
	 */

	public void finishDrag(int pos, Point pt) {
		// With fDragging clear, the setSel here sends the single changed event for the whole drag.
		updateDrag(pos, pt);
		enterDrag();		// reset auto scroll
		clearDrag();
		setGoalColFromPos(getSelEnd());
	}

	/**
	 * Contract: We don't touch the caret status here. We have to
	 * get the active end correct with respect to the mouse position
	 * so that scrolling works correctly.
	 *
	 * @param pos Selection position.
	 * @param pt Point in real coordinates.
	 */

	private void updateDrag(int pos, Point pt) {
		computeChunkUnderPos(pos, pt);

		// Before the anchor, the active end leads backward from the anchor's far end; at or after
		// it, forward from its near end. In line mode, a position on the anchor's start counts as
		// forward, so the anchor line stays selected downward.
		if (pos < fDragAnchor.getStart()|| (pos == fDragAnchor.getStart()&& fMouseSelMode != SEL_LINE)) {
			// Extend in reverse direction.

			setSel(fDragAnchor.getMax(), fCurrChunkStart);
		} else if (pos >= fDragAnchor.getEnd()) {
			// Extend in forward direction.

			setSel(fDragAnchor.getMin(), fCurrChunkEnd);
		} else if (getSelStart() < getSelEnd()) {
			// Continue extending in the forward direction.
			setSel(fCurrChunkStart, fCurrChunkEnd);
		} else {
			// Continue extending in the reverse
			// direction.
			setSel(fCurrChunkEnd, fCurrChunkStart);
		}
	}

	/**
	 * Set the currChunkStart/currChunkEnd variables to correspond with the
	 * chunk of the current selection mode touched by the indicated pos.
	 * @param pos Position to start from.
	 * @param pt Mouse point, or null.
	 */

	private void computeChunkUnderPos(int pos, Point pt) {
		switch (fMouseSelMode) {
		case SEL_CHAR:
			fCurrChunkStart = pos;
			fCurrChunkEnd = pos;
			break;

		case SEL_WORD:
			// A single punctuation character under the mouse is
			// selected on its own.

			int chunkPos = -1;

			if (pt != null) {
				// Because of the half-character rounding, pos may be the position after the
				// character under the mouse. Comparing x picks the character actually under the
				// pointer.
				int originalXPos = pixelXFromPos(pos);
				if (pt.x < originalXPos)
					chunkPos = pos -1;
				else
					chunkPos = pos;

				// At the text end there is no character; if the pointer lies past the text, no
				// single-character chunk is used.
				if (chunkPos == getModel().length()) {
					// Beyond the end of the text?
					if (posFromPixel(pt) == -1)
						chunkPos = -1;
					else
						chunkPos--;
				}
				// A punctuation character is its own chunk. Whitespace falls back to the word
				// around pos, which is empty there.
				if (chunkPos >= 0 && isWordBreakChar(getModel().charAt(chunkPos)) && !Character.isWhitespace(getModel().charAt(chunkPos))) {
					fCurrChunkStart = chunkPos;
					fCurrChunkEnd = chunkPos +1;
				} else {
					chunkPos = -1;
				}
			}
			if (chunkPos == - 1) {
				fCurrChunkStart = wordStartFromPos(pos);
				fCurrChunkEnd = wordEndFromPos(fCurrChunkStart);
			}
			break;

		case SEL_LINE:
			int line = fText.lineFromPos(pos);

			fCurrChunkStart = fText.getLineStart(line);
			// Line mode includes the terminator.
			fCurrChunkEnd = fText.getLineEnd(line);
			break;

		default:
			break;
		}
	}

	private void continueDragSL(Point pt) {
		int pos = selectionPosFromPixel(pt);

		// Don't allow dragging in empty areas w/in the
		// text canvas.

		if (pos == -1)
			return;

		// Dragging past either edge moves the selection one character at a time until
		// scrollPosIntoView scrolls the view. dim.width is 2 pixels narrower, so the right edge
		// triggers slightly early.
		int oldScrollAmount = getHScrollAmount();
		continueDrag(pos);
		Dimension dim = fTextCanvas.getSize();
		dim.width = dim.width -2;
		int lineEndNoEOF = fText.getLineEndNoEOL(0);

		// Move the selection until the view scrolls.

		while (oldScrollAmount == getHScrollAmount()) {
			if (pos > 0 && pt.x < 0){
				pos--;
				continueDrag(pos);
			} else if (pos < lineEndNoEOF && pt.x > dim.width) {
				pos++;
				continueDrag(pos);
			} else {
				break;
			}
		}

		// Once the view has scrolled, realign it. To the left, the first visible character starts
		// at x 0. To the right, the position sits at the right edge, using three quarters of the
		// width when the pointer is past the line end.
		if (oldScrollAmount != getHScrollAmount()) {
			int sp;
			int newPos;
			int newCline;
			
			if (pt.x < 0) {
				newPos = posFromPixelX(0,0);
				newCline = pixelXFromPos(newPos);
			} else {
				dim.width = dim.width +2;
				newPos = posFromPixelX(0, dim.width);
				if (newPos == -1) {
					newPos = lineEndNoEOF;
					dim.width = dim.width -dim.width/4;
				}
				newCline = pixelXFromPos(newPos) - dim.width;
			}
			sp = (newCline + getHScrollAmount()) ;
			if (sp < 0)
				sp = 0;
			setHScrollAmount(sp);
			continueDrag(newPos);
		}
	}

	/**
	 * Respond to drag entering (1) or leaving (3) the view.
	 */

	private void transferDrag(final DragMessage message) {
		if (message.getMessageType() == 1) {
			if (sCaretTimerOwner != this) {
				if (message.getSource() != this) {
					// When another view drags into this one, tell the source view the mouse is
					// back so it stops autoscrolling, and ignore this view's own mouse events for
					// the rest of the gesture.
					if (message.getSource() instanceof MWTextView) {
						((MWTextView) message.getSource()).fMouseHandler.mouseEntered(message.getMouseEvent());
					}
					fMouseHandler.fDefiniteDrag = true;

				} else {
					if (sCaretTimerOwner != this)
						caretTimerStart();
				}
			}
			// A drag coming from elsewhere is being transferred.
			if (message.getSource() != this) {
				// Marks a drag that came from elsewhere.
				fDragTransfer = true;
			}
		} else if (message.getMessageType() == 3) {
			// fDragTransfer is set only around the mouseExited call, so an unfocused target still
			// autoscrolls.
			fDragTransfer = true;
			caretTimerStart();
			fMouseHandler.mouseExited(message.getMouseEvent());
			fDragTransfer = false;
		}
	}

	public void trackDrag(final DragMessage message) {
		int oldLine = -1;
		int threadPos = fDragPos;
		int threadLine = -1;

		if (message.getMessageType() == 3) {
			// On leaving, remember the marker line so it is erased below.
			oldLine = fDragPos != -1 ? fText.lineFromPos(fDragPos) : -1;
			threadPos = fDragPos;
			transferDrag(message);
		} else {
			if (message.getMessageType() == 1) {
				// On entering, this graphics object stays in use until clearDrag disposes it.
				fDragGraphics = fTextCanvas.getGraphics();
				fDragInProgress = true;
				fDragPos = -1;
				transferDrag(message);
			}

			// Find the position where the drag is over the document.

			fDragSource = message.getSource();

			if (fDragSource != this) {
				Point pt = message.getMouseEvent().getPoint();
				// Foreign drags report points over the gutter and canvas together; subtracting the
				// gutter width gives canvas coordinates.
				threadPos = selectionPosFromPoint(pt.x - getGutterWidth(), pt.y);
			} else {
				threadPos = selectionPosFromPoint(message.getMouseEvent().getPoint());
			}

			// If the drop position hasn't changed, don't bother
			// removing the previous marker and drawing a new one.

			if (threadPos > 0 || threadPos == 0 && fDragSource != this) {
				// Positive results lie inside this view's selection, and a marker is shown there
				// only for drags from elsewhere. Position 0 counts as inside only for those drags.
				if (fDragPos != -1) {
					if (fDragSource != this && threadPos == fDragPos)
						oldLine = -1;
					else
						oldLine = fText.lineFromPos(fDragPos);
				}
				if (threadPos != fDragPos && fDragSource != this)
				{
					fDragPos = threadPos;
					threadLine = fText.lineFromPos(fDragPos);
				}
			} else {
				// A negative position lies outside the selection.

				threadPos = -threadPos;
				// Negative results lie outside the selection. The marker is not placed at the
				// start of a non-empty selection, where a drop would change nothing.
				if (threadPos != fDragPos && fDragPos != -1) 
					oldLine = fText.lineFromPos(fDragPos);

				if (threadPos != fDragPos && (threadPos != getSelMin() || getSelMin() == getSelMax())) {
					fDragPos = threadPos;
					threadLine = fText.lineFromPos(fDragPos);
				}
			}
		}

		// A queued repaint will redraw the marker anyway.
		if (fRepaintState != REPAINT_NONE) 
			return;
		Graphics g = fDragGraphics;

		if (oldLine != -1 && oldLine != threadLine) {
			// Erase the old marker.

			fLinesToRepaint.setValues(oldLine, oldLine);
			// Repaint just that line directly. With fDragPos at -1 while painting, the marker is
			// erased.
			fRepaintState = REPAINT_LINES;
			fDragPos = -1;

			if (g == null)
				g = fTextCanvas.getGraphics();
			if (g != null) {
				fDragGraphics = g;
				fTextCanvas.paint(g);
			}
		}

		if (threadLine != -1) {
			// Draw the new marker.

			fLinesToRepaint.setValues(threadLine, threadLine);
			// Paint the marker line with the new position.
			fRepaintState = REPAINT_LINES;
			fDragPos = threadPos;
			if (g == null)
				g = fTextCanvas.getGraphics();
			if (g != null) {
				fDragGraphics = g;
				fTextCanvas.paint(g);
			}
		}
		if (g != null && g != fDragGraphics)
			g.dispose();
	}

	/**
	 * Accept string drags if drag and drop is allowed. The receiving
	 * area covers the text canvas and the gutter.
	 */

	public boolean willReceiveDrag(final Transferable data, final MouseEvent evt, Rectangle rect) {
		fSelInProgress = false;

		if (fAllowDragAndDrop &&  (data.isDataFlavorSupported (DragItem.STRING_FLAVOR) || 
			data.isDataFlavorSupported (DragItem.STRINGS_FLAVOR))) 
		{
			fDragRect = fTextCanvas.getBounds();
			fDragRect.y = fDragRect.x = 0;

			Rectangle canvasBounds = fTextCanvas.getBounds();
			// The receiving area covers gutter and canvas: a canvas at x 20, width 300, with a
			// gutter of 20 gives x 0, width 320.
			rect.setBounds(canvasBounds.x - getGutterWidth(), canvasBounds.y,
				       getGutterWidth() + canvasBounds.width, canvasBounds.height);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Perform the drop.
	 */

	public void receiveDrop(Transferable data) {
		// A negative value means no valid drop position was tracked.
		if (fDragPos < 0)
			return;

		try {
			int pos = fDragPos;

			String dropStr = null;

			fDragPos = -1;

			// Move material in the source.

			if (fDragSource == this) {
				// When moving within this view, the delete and the insert run inside one DragNDrop
				// command, which finally ends only in this case.
				fText.startCommand("DragNDrop");

				// Correct the position for the removed
				// selection if it was after the selection.

				if (pos >= getSelMax())
					pos -= getSelMax() - getSelMin();

				// A selection [5,8] dropped at 12 lands at 12 - 3 = 9.
				fText.delete(getSelMin(), getSelMax());
			}

			setSel(pos);

			if (data.isDataFlavorSupported (DragItem.STRING_FLAVOR)) {
				dropStr = (String) data.getTransferData(DragItem.STRING_FLAVOR);
			} else // STRINGS_FLAVOR
			{
				StringBuffer sbuf = new StringBuffer();
				String strings[] = (String[]) data.getTransferData(DragItem.STRINGS_FLAVOR);
				// Strings are joined with "\n" unless a string already ends in a terminator.
				for (int i=0; i < strings.length; i++) {
					String str = strings[i];
					sbuf.append(str);
					if (str.endsWith("\n") || str.endsWith("\r"))
					 	 continue;
					sbuf.append("\n");
				}
				dropStr = sbuf.toString();
			}

			// A drop from another source runs as its own Drop command inside do_paste.
			if (dropStr != null)
				do_paste(new Range(pos, pos), dropStr, "Drop");

		} catch (Exception exc) {
			// leave the model as is

		} finally
		{
			if (fDragSource == this) {
				fText.endCommand();
			}
		}
	}
	private boolean HandleAutoScroll(){
		MouseEvent evt;
		boolean bContinue = true;
		boolean bEdge = false;
		int iScrollY = 0;
		int iScrollX = 0;

		// Runs on each caret timer tick. True means autoscroll used the tick and the caret does
		// not toggle.
		if (fAutoScrollHandler == null)
			return false;

		// Let the caret blink at its normal rate while selecting.

		if (fSelInProgress && fCaretTime >= 0) {
			// Ticks are AUTO_SCROLL_DELAY ms apart. Once every CARET_BLINK_DELAY ms a tick returns
			// false so the caret keeps blinking; with a 550 ms rate that is every 22nd tick.
			fCaretTime += AUTO_SCROLL_DELAY;
			if (fCaretTime >= CARET_BLINK_DELAY) {
				fCaretTime = 0;
				bContinue = false;
			}
		}
		if (System.currentTimeMillis() < fAutoScrollTime) 
			return bContinue;
		
		fAutoScrollTime = System.currentTimeMillis() + AUTO_SCROLL_DELAY;

		// Determine what, if any scrolling needs to occur
		// Vertical

		if (fDragPoint.y < fDragRect.y) {
			// Above the canvas and not at the first line: scroll up. At the first line the drop
			// marker is at the edge of the text.
			if (getTopLine() > 0) {
				iScrollY = fDragPoint.y - fDragRect.y;
			} else
				bEdge = true;
		} else if (fDragPoint.y >= fDragRect.height) {
			if (getTopLine() + numCompleteLinesHigh() < fText.getNumLines()) 
				iScrollY = fDragPoint.y - (fDragRect.height - 1);
			else
				bEdge = true;
		}
		// Horizontal
		
		if (fDragPoint.x >= fDragRect.width) {
			iScrollX = fDragPoint.x - (fDragRect.width - 1);				
		} else if (fDragPoint.x < getHScrollAmount()) {
			iScrollX=(getHScrollAmount() > 0) ? fDragPoint.x -getHScrollAmount():0;
			if (iScrollX ==0 )
				bEdge = true;
			}
		// Which direction takes precedence
                if (Math.abs(iScrollX) > Math.abs(iScrollY)) {
                        // The axis with the larger overshoot wins. While selecting, the view
                        // scrolls by feeding mouseDragged a point outside the canvas: the
                        // selection extends there and setSel scrolls it into view.
                        if (fSelInProgress) {
                                if (iScrollX != 0) {
                                        int newX;
                                        int hScroll = getHScrollAmount();

                                        if (iScrollX < 0) {
                                                newX = hScroll > 10 ? hScroll -10:0;

                                        } else {
                                                newX = getHScrollAmount() + fTextCanvas.getSize().width + 10;
                                        }
                                        // Dispatch a fake mouseDrag event
                                        evt = new MouseEvent(fTextCanvas,
                                                             MouseEvent.MOUSE_DRAGGED,
                                                             System.currentTimeMillis(), 0,
                                                             newX, fDragPoint.y, 0, false);
                                        fAutoScrollHandler.mouseDragged(evt);
                                }
                        } else {
                                // While taking a drop, move the marker and scroll directly, 10
                                // pixels per tick.
                                if (iScrollX < 0) {
                                        int hScroll = getHScrollAmount();
                                        int newX = hScroll > 10 ? hScroll -10:0;
                                        fDragPos = selectionPosFromPoint(newX,fDragPoint.y);
                                        // selectionPosFromPoint negates positions outside the
                                        // selection, but the marker needs the plain position.
                                        if (fDragPos <0)
                                                fDragPos *= -1;
                                        setHScrollAmount(newX);
                                } else if (iScrollX > 0) {
                                        int canvasWidth = fTextCanvas.getSize().width;
                                        int maxScrollX = fMaxLineWidth -canvasWidth;
                                        // Never scroll past the widest line painted so far.
                                        if (maxScrollX > getHScrollAmount()) {
                                                int newX;
                                                if (maxScrollX > getHScrollAmount() + 10) 
                                                        newX = getHScrollAmount() + 10;
                                                else 
                                                        newX = maxScrollX;
                                                fDragPos = selectionPosFromPoint(newX +canvasWidth,fDragPoint.y);
                                                if (fDragPos <0)
                                                fDragPos *= -1;
                                                setHScrollAmount(newX);
                                        } else if (maxScrollX == getHScrollAmount()){
                                                bEdge = true;
                                        }
                                }
                        }
                } else if (fSelInProgress) {
                        // Selecting
                        if (iScrollY != 0) {
                                int newTopLine;
                                if (iScrollY < 0) {
                                        newTopLine = getTopLine() -1;
                                } else {
                                        // Aim at a row past the bottom so the selection extends
                                        // below the visible text.
                                        newTopLine = getTopLine() + numCompleteLinesHigh();
                                        newTopLine += 1;
                                }
                                int newPos = pixelYFromLine(newTopLine);

                                // Dispatch a fake mouseDrag event

                                evt = new MouseEvent(fTextCanvas,
                                                     MouseEvent.MOUSE_DRAGGED,
                                                     System.currentTimeMillis(), 0,
                                                     fDragPoint.x, newPos, 0, false);
                                fAutoScrollHandler.mouseDragged(evt);
                        }
                } else if (iScrollY != 0) {
                        // Dragging
                        int newTopLine;
                        if (iScrollY < 0) {
                                newTopLine = getTopLine() -1;
                                fDragPos = selectionPosFromPoint(fDragPoint.x,pixelYFromLine(newTopLine));
                        } else {
                                // While dropping, scroll one line per tick.
                                newTopLine = getTopLine() + 1;
                                fDragPos = selectionPosFromPoint(fDragPoint.x,pixelYFromLine(newTopLine +
                                						     numCompleteLinesHigh()));
                        }
                        if (fDragPos <0)
                                fDragPos *= -1;
                        setTopLine(newTopLine);
                }

                // Remove the drop marker at the edge of the text.

                if (fDragInProgress && bEdge && fDragPos != -1) {
                        // At an edge of the text the marker is removed and everything is
                        // repainted.
                        fDragPos = -1;
                        repaintAll();
                }
		return bContinue;
	}

	private class KeyEventHandler extends KeyAdapter {
		public void keyTyped(KeyEvent e) {
			// AltGraph characters arrive through key typed events. They are passed to keyPressed,
			// whose AltGraph check lets typed events through.
			if (e.isAltGraphDown()) {
				keyPressed(e);
			}
		}
		public void keyPressed(KeyEvent evt) {
			
			if(evt.isConsumed())
				return;
			
			// AltGraph key presses are handled through keyTyped.

			if (evt.isAltGraphDown() && evt.getID() == KeyEvent.KEY_PRESSED) {
				return;
			}
			int cmdId;
			int modifiers;
			int keyCode;
			char keyChar;

			// Defer any updates caused by the key press

			beginDeferUpdates();
			// Deferred so a command repaints once.
			try {
				modifiers = evt.getModifiers();
				keyCode = evt.getKeyCode();
				keyChar = evt.getKeyChar();

				// Look up the command id

				cmdId = keyMap().getCommand(modifiers, keyCode);

				if (cmdId == -1) {
					// Ignore unbound keys with the control key,
					// or with the alt key except on the Macintosh.

					int commandModifier = modifiers & (InputEvent.CTRL_MASK | InputEvent.ALT_MASK);

					// Unbound keys with Ctrl but not Alt, or with Alt but not Ctrl away from the
					// Macintosh, are not typed. Ctrl together with Alt is let through.
					if (commandModifier == InputEvent.CTRL_MASK) {
						return;
					}
					if (commandModifier == InputEvent.ALT_MASK && !PlatformInfo.isMacintosh()) {
						return;
					}

					// Keys that do not insert characters.

					if (evt.isMetaDown() ||
					    keyCode == 0x7F ||
					    keyChar == '\uffff' ||
					    keyChar == '\uffff' ||
					    keyCode == 0x7F ||
					    keyCode == KeyEvent.VK_ESCAPE ||
					    keyChar == KeyEvent.VK_BACK_SPACE) {

						// If control and alt are down
						// at the same time, consume
						// the event

						if (commandModifier == (InputEvent.CTRL_MASK | InputEvent.ALT_MASK))
							evt.consume();
						return;
					}
                       
					// Any other unbound key types its character.
					evt.consume();
					cmdId = INSERT_CHAR;
				}

				// Ignore if view is disabled (unless it is the
				// test command)

				if (!isEnabled() && cmdId != TEST)
					return;

				// Ignore if the text is uneditable unless the
				// command does not edit text.

				if (!getModel().isEditable() && !isConstCommand(cmdId))
					return;

				dispatchCommand(cmdId, evt);
			} finally
			{
				endDeferUpdates();
			}
		}
	}

	/**
	 * Dispatch the command.
	 * @param cmdId Command
	 * @param evt Key event
	 */

	private void dispatchCommand(int cmdId, KeyEvent evt) {
		boolean consume = true;
		ActionListener override = getCommandOverride(cmdId);

		// Pass on an overridden command.

		if (override != null) {
			// The override gets the key event as source and the command id as event id. The key
			// event is not consumed on this path.
			ActionEvent e =  new ActionEvent(evt, cmdId, null);
			override.actionPerformed(e);
			return;
		}
		switch (cmdId) {
		// cursor moving commands

		case CHAR_LEFT:
			charLeft();
			break;

		case CHAR_LEFT_EXTEND:
			charLeftExtend();
			break;

		case CHAR_LEFT_DELETE:
			charLeftDelete();
			break;

		case CHAR_RIGHT:
			charRight();
			break;

		case CHAR_RIGHT_EXTEND:
			charRightExtend();
			break;

		case CHAR_RIGHT_DELETE:
			charRightDelete();
			break;

		case WORD_LEFT:
			wordLeft();
			break;

		case WORD_LEFT_EXTEND:
			wordLeftExtend();
			break;

		case WORD_RIGHT:
			wordRight();
			break;

		case WORD_RIGHT_EXTEND:
			wordRightExtend();
			break;

		case WORD_RIGHT_DELETE:
			wordRightDelete();
			break;

		case WORD_RIGHT_EMACS:
			wordRightEmacs();
			break;

		case WORD_RIGHT_EXTEND_EMACS:
			wordRightExtendEmacs();
			break;

		case LINE_UP:
			lineUp();
			break;

		case LINE_UP_EXTEND:
			lineUpExtend();
			break;

		case LINE_DOWN:
			lineDown();
			break;

		case LINE_DOWN_EXTEND:
			lineDownExtend();
			break;

		case LINE_START:
			lineStart();
			break;

		case LINE_START_EXTEND:
			lineStartExtend();
			break;

		case LINE_END:
			lineEnd();
			break;

		case LINE_END_EXTEND:
			lineEndExtend();
			break;

		case PAGE_UP:
			pageUp();
			break;

		case PAGE_UP_EXTEND:
			pageUpExtend();
			break;

		case PAGE_DOWN:
			pageDown();
			break;

		case PAGE_DOWN_EXTEND:
			pageDownExtend();
			break;

		case BUFFER_START:
			bufferStart();
			break;

		case BUFFER_START_EXTEND:
			bufferStartExtend();
			break;

		case BUFFER_END:
			bufferEnd();
			break;

		case BUFFER_END_EXTEND:
			bufferEndExtend();
			break;

		case BUFFER_SELECT:
			bufferSelect();
			break;

		// text modifying commands

		case INSERT_LINE_BREAK:
			insertLineBreak();
			break;

		case INSERT_CHAR:
			insertChar(evt.getKeyChar());
			break;

		// Cut&paste

		case CUT:
			cut();
			break;

		case COPY:
			copy();
			break;

		case PASTE:
			paste();
			break;

		// undo and redo commands

		case UNDO:
			undo();
			break;

		case REDO:
			redo();
			break;

		// no operation

		case NO_OP:

			// This command does not consume the key event.

			consume = false;
			break;

		// Kill to end of line
		case KILL_LINE:
			emacsKillLine();
			break;

		// Simple selection command

		case CLEAR_SELECTION:
			clearSelection();
			break;

		case INCREMENTAL_SEARCH:
		{
			// The key code gives the direction: VK_S searches forward, VK_R backward.
			int direction = evt.getKeyCode();
			incrementalSearch(direction);
			break;
		}
		// Test command

		case TEST:
			test();
			break;

		default:
			Assert._assert(true, "Unimplemented command");
			break;
		}
		if (consume)
			evt.consume();
	}
	//////////////////////////// event handlers ///////////////////////////

	private class TextEventHandler extends MWTextAdapter {
		public void textDeleted(MWTextEvent e) {
			// Deferred so the scroll, selection and repaint changes of one deletion paint once.
			beginDeferUpdates();
			try {
				int minLine = e.getMinLine();
				int maxLine = e.getMaxLine();

				if (isActiveView() && fText.isEditable()) {
					// Keep the visible text in place by moving the top line up by the deleted line
					// count.
					if (minLine < getTopLine()) {
						// Keep the visible text in place

						int amt = maxLine - minLine;

						setTopLine(Math.max(0, getTopLine() - amt));
					}

					// While the model suspends notifications, the selection is left to the caller.
					if (! fText.isTextEventNotificationSuspended()) {
						setSel(e.getMinPos());
						setGoalColFromPos(getSelMin());
					}
				} else {
					// Other views keep their selection, clamped to the shorter text.
					clampSelToModel();

					if (minLine < getTopLine()) {
						// Keep the visible text in place

						int amt = maxLine - minLine;

						setTopLine(Math.max(0, getTopLine() - amt));
					}
				}

				// The width estimate is reset only when the text is empty.
				if (fText.length() == 0)
					fMaxLineWidth = 0;
				updateScrollbars();

				int repaintStart = maxLine;
				int endLine = fLinesToRepaint.getEnd();

				// A pending line range is shifted to account for the deletion; an end of -1 means
				// nothing is pending. A pending [10,12] with lines 2 to 5 merged becomes [7,9].
				if (endLine > 0) {
					// Update the pending multi-line
					// repaint to reflect the deletion.

					int startLine = fLinesToRepaint.getStart();

					if (repaintStart < startLine) {
						// Deletion occurs entirely
						// before pending update

						int delta = repaintStart - minLine;

						fLinesToRepaint.setValues(startLine - delta, endLine - delta);
					} else if (repaintStart < endLine) {
						// Deletion ends within the pending update

						if (minLine <= startLine) {
							startLine -= startLine - minLine;
							fLinesToRepaint.setStart(startLine);
						}

						// Subtract the deleted
						// lines from the end line.

						endLine -= maxLine - minLine;
						fLinesToRepaint.setEnd(endLine);

					} else if (minLine < endLine) {
						// Deletion covers the end of the pending
						// update, so just repaint to end of text.

						fLinesToRepaint.setEnd(fText.getNumLines() -1);
						if (minLine < startLine) {
							fLinesToRepaint.setStart(minLine);
						}
					}
				}
				// A change within one line repaints that line; otherwise every line below may have
				// moved, so repaint to the end.
				if (minLine == maxLine)
					repaintLines(minLine, minLine);
				else
					repaintLines(minLine, fText.getNumLines()-1);
			} finally
			{
				endDeferUpdates();
			}
		}

		public void textInserted(MWTextEvent e) {
			beginDeferUpdates();
			try {
				int minLine = e.getMinLine();
				int maxLine = e.getMaxLine();

				if (isActiveView() && fText.isEditable()) {

					// The active editing view puts the caret after the inserted text.
					setSel(e.getMaxPos());
					setGoalColFromPos(getSelMin());

					// Shift the drag anchor if text was inserted before it
					// during a selection drag
					if (fSelInProgress && fText.isTextEventNotificationSuspended() && (e.getMinPos() < fDragAnchor.getMin())) 
						fDragAnchor.setValues(fDragAnchor.getStart()+e.getLength(),
							fDragAnchor.getEnd()+e.getLength());
				} else {
					// Other views keep the visible text in place.
					if (minLine < getTopLine()) {
						// Keep the visible text in place

						int amt = maxLine - minLine;

						setTopLine(getTopLine() + amt);
					}
				}
				updateScrollbars();

				// Repaint the inserted lines and all lines below this.

				if (minLine == maxLine)
					repaintLines(minLine, maxLine);
				else
					repaintLines(minLine, fText.getNumLines() -1);

			} finally
			{
				endDeferUpdates();
			}
		}

		public void styleChanged(MWTextEvent e) {
			repaintLines(e.getMinLine(), e.getMaxLine());
		}

		/**
		 * Every model command is one deferral, so its edits repaint once at the end.
		 */
		public void commandStarted(MWTextEvent e) {
			beginDeferUpdates();
		}

		public void commandEnded(MWTextEvent e) {
			endDeferUpdates();
		}
	}

	private PropertyEventHandler fPropertyEventHandler;
	private class PropertyEventHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getPropertyName() == "Editable") {
				beginDeferUpdates();
				try {
					updateBackground();
					repaintAll();
				} finally
				{
					endDeferUpdates();
				}
			}
		}
	}

	private class ComponentEventHandler extends ComponentAdapter {
		public void componentResized(ComponentEvent e) {
			// Adjust the scrollbars

			beginDeferUpdates();
			try {
				// The visible rows and width changed, so the scrollbars follow.
				updateScrollbars();
			} finally
			{
				endDeferUpdates();
			}
		}
	}

	private class FocusEventHandler implements FocusListener {
		public void focusGained(FocusEvent e) {
			fHasFocus = true;
			// The model's active view decides which view scrolls on selection changes and moves
			// its caret on edits.
			fText.viewWasActivated(MWTextView.this);

			beginDeferUpdates();
			try {
				updateCaret();
				repaintAll();
			} finally
			{
				endDeferUpdates();
			}
		}
		public void focusLost(FocusEvent e) {
			fHasFocus = false;
			beginDeferUpdates();
			try {
				updateCaret();
				repaintAll();
			} finally
			{
				endDeferUpdates();
			}
		}
	}

	/**
	 * One timer serves all views. sCaretTimerIdle is when the timer gets parked, sCaretTimerOwner
	 * is the view that blinks, and sCaretTimerListener is that view's handler.
	 */
	private static Timer sCaretTimer;
	private static long sCaretTimerIdle; // when to stop timer
	private static MWTextView sCaretTimerOwner;
	private static CaretTimerHandler sCaretTimerListener;
	private class CaretTimerEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Forward to the current owner, or idle the timer once
			// nobody owns it for a while.

			CaretTimerHandler cth = sCaretTimerListener;

			// With no owner and the idle deadline passed, park the timer with the hold delay;
			// caretTimerStart wakes it again.
			if (cth == null) {
				if (System.currentTimeMillis() > sCaretTimerIdle) {
					sCaretTimerIdle = 0;
					sCaretTimer.setDelay(CARET_HOLD_DELAY);
				}
			} else {
				cth.actionPerformed(e);
			}
		}
	}
	private class CaretTimerHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			synchronized (fText) {
				try {
					// Autoscroll uses this timer too. If autoscroll used the tick, the caret does
					// not toggle, and an exception ends only this tick.
					if (HandleAutoScroll())
						return;
				} catch (Exception exc) {
					return;
				}
				// No blinking while a drop marker is shown.
				if (fDragInProgress)
					return;
				Graphics g = getGraphics();
				// No graphics means the view is not displayable, so the timer is given up.
				if (g == null)
					caretTimerStop();
				else {
					setCaretOn(!isCaretOn());
					g.dispose();
				}
			}
		}
	}
	////////////////////// Gutter ////////////
	/**
	 * Gutter left of the text canvas, used for line selection.
	 */

	private class Gutter extends MWComponent {
		// Width of gutter

		int fWidth = 0;

		public Gutter(int width) {
			fWidth = width;

			// Set up line selection.

			GutterMouseEventHandler handler = new GutterMouseEventHandler();

			addMouseListener(handler);
			addMouseMotionListener(handler);
		}
		public int getWidth() {
			return fWidth;
		}

		/**
		 * Change the width of the gutter.
		 *
		 * @param width Width of gutter in pixels.
		 */
		public void setWidth(int width) {
			if (width != fWidth) {
				fWidth = width;

				invalidate();

				// This may have changed the size of any inset; let the View
				// know

				getParent().validate();
			}
		}

		/**
		 * Return dimensions: accounts for dynamic width
		 */
		public Dimension getPreferredSize() {
			// BorderLayout uses only the preferred width for the west slot and stretches the
			// height.
			return new Dimension(fWidth, fWidth);
		}

		public void update(Graphics g) {
			// Painting without the default clear avoids flicker.
			paint(g);
		}
		public void paint(Graphics g) {
			Dimension size = getSize();

			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
		}

		public class GutterMouseEventHandler extends MouseAdapter implements MouseMotionListener {
			public void mousePressed(MouseEvent evt) {
				// On X the middle button pastes; any other button starts a line selection from the
				// line under the pointer.
				if (PlatformInfo.isXWindows() && (evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0){
					KeyEvent keyEvent = new KeyEvent(evt.getComponent(),
									 KeyEvent.KEY_PRESSED,
									 0L, 0, 0, (char) 0);
					dispatchCommand(PASTE, keyEvent);
				} else {
					startDrag(lineStartFromEvent(evt),	
						null, SEL_LINE, evt.isShiftDown());
				}
			}

			public void mouseDragged(MouseEvent evt) {
				if (PlatformInfo.isXWindows() && (evt.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
					return;
				continueDrag(lineStartFromEvent(evt));

			}

			public void mouseReleased(MouseEvent evt) {
				finishDrag(lineStartFromEvent(evt), null);
				// Give the focus to the view, since the gutter press did not.
				MWTextView.this.requestFocus();

				// On X, copy the selection.

				if (PlatformInfo.isXWindows()) {
					KeyEvent keyEvent = new KeyEvent(evt.getComponent(),
									 KeyEvent.KEY_PRESSED, 0L, 0, 0, (char) 0);

					dispatchCommand(COPY, keyEvent);
				}
			}
			public void mouseMoved(MouseEvent evt) {
			}
			private int lineStartFromEvent(MouseEvent evt) {
				int line1 = lineFromPixelY(evt.getPoint().y);
				// Rows above or below the text clamp to the first or last line.
				int line = Math.max(Math.min(line1, fText.getNumLines() - 1), 0);
				return fText.getLineStart(line);
			}
		} // GutterMouseEventHandler
	} // gutter

	////////////////////////////////// text canvas /////////////////////////////

	/**
	 * Canvas that displays the text.
	 */

	private class TextCanvas extends MWComponent {

		// Off-screen buffering is turned off while printing.

		private boolean fUseOffscreen = true;

		public void setSize(int w, int h) {
			// Any size change repaints the canvas; paint also rebuilds the line buffer at the new
			// width.
			super.setSize(w, h);
			repaintCanvas();
		}
		public void setBounds(int x, int y, int w, int h) {
			super.setBounds(x, y, w, h);
			repaintCanvas();
		}

		public void update(Graphics g) {
			// Painting without the default clear avoids flicker.
			paint(g);
		}
		
		public void print(Graphics g) {
			boolean oldUseOffscreen = fUseOffscreen;
			// Printing draws straight to the print graphics, without the line buffer.
			fUseOffscreen = false;
			paint(g);
			fUseOffscreen = oldUseOffscreen;
		}

		/**
		 * Render each line into the offscreen buffer, and then draw it
		 * to the display.
		 *
		 * @param g Graphics device for view.
		 */
		public void paint(Graphics g) {
			Shape oldClip = null;
			Dimension size = getSize();
			// Nothing to draw before layout.
			if (size.width == 0 || size.height == 0)
				return;

			synchronized (fText) {
				// A scroll requested before the canvas was shown, or requested off the event
				// thread, is done now.
				if (fDeferredScrollPos != -1) {
					scrollPosIntoView(fDeferredScrollPos);
					fDeferredScrollPos = -1;
				}
				// While updates are deferred, nothing is painted now, and the repaint posted by
				// endDeferUpdates becomes a full one. A canvas repaint made while the model
				// suspends notifications keeps its narrower state.
				if (fDeferUpdatesCounter > 0) {	
					// Repaint everything once the updates are no
					// longer deferred.

					if (fRepaintState != REPAINT_CANVAS || ! fText.isTextEventNotificationSuspended())
						fRepaintState = REPAINT_ALL;
					return;
				}
				// A paint nobody asked for, such as an expose, repaints everything.
				if (fRepaintState == REPAINT_NONE)
					fRepaintState = REPAINT_ALL;

				// From here on, new repaint requests may be posted again.
				fRepaintPending = false;

				super.paint(g);

				// Determine the lines to paint.

				int paintStartLine = getTopLine();
				int bottomLine = getBottomLine();
				int paintEndLine = bottomLine;
        
				if (size.width < 0)
					return;
        				
				if (fRepaintState == REPAINT_LINES) {
					paintStartLine = Math.max(paintStartLine, fLinesToRepaint.getStart());
					paintEndLine = Math.min(paintEndLine, fLinesToRepaint.getEnd());
				}

				// Do not paint over the drag item's border
				if (fDragTransfer && fDragRect != null && fRepaintState != REPAINT_ALL) {
					// During a transferred drag, partial repaints stay off the 3-pixel border of
					// the drop area.
					oldClip = g.getClip();
					g.clipRect(fDragRect.x + 3, fDragRect.y + 3,
						   fDragRect.width - 6, fDragRect.height - 6);
				}
				// Each line is rendered into a buffer one line high and as wide as the canvas,
				// then copied into place. This avoids flicker.
				if (fUseOffscreen) {
					// Recreate the off-screen buffer on a resize or font
					// size change.

					if (fOffScreenBuffer == null ||
					    fOffScreenBuffer.getWidth(this) != size.width ||
					    fOffScreenBuffer.getHeight(this) != fText.getFontHeight()) {

						if (fOffScreenBuffer != null) {
							fOffScreenGraphics.dispose();
							fOffScreenBuffer.flush();
						}
						fOffScreenBuffer = createImage(size.width,
									       fText.getFontHeight());

						// Could not create buffer. Bail out

						if (fOffScreenBuffer == null) {
							return;
						}
						fOffScreenGraphics = fOffScreenBuffer.getGraphics();
					}

					fOffScreenGraphics.setFont(getModel().getDefaultFont());

					for (int y = paintStartLine; y <= paintEndLine; y++) {

						// Fill in the background.

						fOffScreenGraphics.setColor(getBackground());
						fOffScreenGraphics.fillRect(0, 0,
									    fOffScreenBuffer.getWidth(this),
									    fOffScreenBuffer.getHeight(this));

						renderLine(fOffScreenGraphics, y);

						// Draw to the onscreen GC.

						int pixelX = 0;
						int pixelY = pixelYFromLine(y);

						g.drawImage(fOffScreenBuffer, pixelX, pixelY, this);

					}
				} else {
					int topY = pixelYFromLine(paintStartLine);
					int bottomY = pixelYFromLine(paintEndLine + 1);
					int rectHeight = bottomY - topY;

					// Clear the entire area with the correct background

					g.setColor(getBackground());
					g.fillRect(0, topY, size.width, rectHeight);

					g.setFont(getModel().getDefaultFont());

					for (int y = paintStartLine; y <= paintEndLine; y++) {

						g.setColor(getBackground());
						g.translate(0, pixelYFromLine(y));
						renderLine(g, y);
						g.translate(0, - pixelYFromLine(y));
					}
				}

				// If the text doesn't entirely fill the text canvas,
				// the part below the text must be erased.

				int modelBottomLine = Math.min(getModel().getNumLines() -1, bottomLine);
				// Clear the rows below the last text line.
				if (modelBottomLine < getTopLine() + numLinesHigh() - 1) {
					int startPixelY = pixelYFromLine(modelBottomLine + 1);

					g.setColor(getBackground());
					g.fillRect(0, startPixelY, size.width, size.height - startPixelY +1);
				}
				// Restore clipping region before drawing drag item
				if (fDragTransfer && fDragRect != null && fRepaintState != REPAINT_ALL) {
					g.setClip(oldClip);
				}

				//Paint active rect after window refresh
				if (fRepaintState == REPAINT_ALL && fDragInProgress && fDragItem != null) {
					// A full repaint erased the drag outline, so it is drawn again.
					fDragItem.paintActiveRect();
					fDragItem.paintDragOutline();
				}

				// Everything requested has been painted; there is no pending repaint now.
				fRepaintState = REPAINT_NONE;
				fLinesToRepaint.setValues(-1, -1);
			} // synchronized
		}

		/**
		 * Key presses of Ctrl-C (or all of them while the incremental
		 * search panel is up) are given to the Ctrl-C key handler first.
		 *
		 * @param e Key event.
		 */

		public void processKeyEvent(KeyEvent e) {
			if (fTextCanvasCtrlCKeyHandler != null && e.getID() == KeyEvent.KEY_PRESSED &&
			    (e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_CANCEL || fMiniBufferPanel != null)) {
				fTextCanvasCtrlCKeyHandler.keyPressed(e);
			}

			// Key events are not processed while the incremental
			// search panel is up.

			if (fMiniBufferPanel == null) {
				if (!e.isConsumed()) {
					super.processKeyEvent(e);
				} else {
					superProcessKeyEvent(e);
				}
			}
		}

		protected void processMouseMotionEvent(MouseEvent e) {
			super.processMouseMotionEvent(e);
		}
	}
	private static class TextContainer extends MWContainer {
		public void update(Graphics g) {
			// Painting without the default clear avoids flicker.
			paint(g);
		}
	}

	public boolean incrementalSearch(int direction) {
		// Forward search starts at the selection end, backward search at its start.
		int pos = (direction == KeyEvent.VK_S) ? getSelMax() : getSelMin();
		ISearchPanel panel =
			new ISearchPanel(new BorderLayout(), direction, pos);

		Dimension viewSize = getSize();

		Dimension panelSize = panel.getPreferredSize();

		Dimension textSize = fTextContainer.getSize();
		
		// Add extra pixel for bevel border
		textSize.width += 1;

		// Show the panel only if Enter is not bound to NO_OP and the
		// panel fits into the view.

		if (keyMap().getCommand(0, KeyEvent.VK_ENTER) != NO_OP &&
		    panelSize.height * 2 < viewSize.height &&
		    (panelSize.width <= textSize.width ||
		     fMiniBufferParent != null &&
		     panelSize.width <= textSize.width + (fMiniBufferParent.getSize().width - viewSize.width))) {
			// Bit 0 keeps the selection shown while the field has focus.
			panel.setFloaterOwner(this);
			setSelFocusOverride(1);
			fMiniBufferPanel = panel;

			int deltaX;
			if (fMiniBufferParent == null)
				deltaX = 1 - getGutterWidth();
			else
				deltaX = viewSize.width - fMiniBufferParent.getSize().width -1;

			panel.show(this, deltaX, viewSize.height - panelSize.height);
		}
		// Returns true whether or not the panel was shown.
		return true;
	}
	public void floaterAutoCollapsed(Floater f) {
		// A null argument asks the open panel to collapse. A real floater reports that it has
		// collapsed, and the view takes the focus back.
		if (f == null) {
			if (fMiniBufferPanel != null) {
				fMiniBufferPanel.collapse();
			}
		} else {
			fMiniBufferPanel = null;
			setSelFocusOverride(0);
			requestFocus();
		}
	}

	// Incremental search state
	private String fSearchString;

	//    Floater filter
	private KeyListener fMiniBufferKeyFilter;
	private ISearchPanel fMiniBufferPanel;

	public void setMiniBufferFilter(KeyListener listener) {
		fMiniBufferKeyFilter = listener;
	}

	// Floater parent if different from text view
	private Container fMiniBufferParent;

	public void setMiniBufferParent(Container parent) {
		fMiniBufferParent = parent;
	}

	private class ISearchPanel extends FloaterPanel implements KeyListener, FocusListener {
		private MWTextView fView;
		private MWTextField fField;
		private MWLabel fLabel;
		private IntBuffer fCmdStack;
		private String fInitialString;
		private int fInitialPos;
		private int fDirection;
		private boolean fFirstTime;
		private boolean fMatchCase;
		private boolean fBeep;
		private int fVisLines;
		private int fWrap;

		private String fForwardStr;
		private String fReverseStr;
		private String fLabelStr;

		public ISearchPanel(LayoutManager layout, int direction, int pos) {
			super(layout);
			fFirstTime = true;
			fDirection = direction;
			fInitialPos = pos;
			fView = MWTextView.this;
			fWrap = 0;
			fBeep = true;
			fForwardStr = " I-search:";
			fReverseStr = " I-search backward:";

			// Use short labels in narrow views.

			FontMetrics fm = getFontMetrics(getModel().getDefaultFont());
			// Short labels are used when the backward label plus ten 'M' widths would not fit in
			// the view width less 16 pixels.
			if ((fm.stringWidth(fReverseStr) + fm.charWidth('M') * 10) >
			    (fView.getSize().width - 16)) {
				fForwardStr = " I-S:";
				fReverseStr = " I-R:";
			}

			// Build the search bar elements.

			MyPanel sp = new MyPanel(new BorderLayout());
			
			fLabelStr = (direction == KeyEvent.VK_R) ? fReverseStr : fForwardStr;
			fLabel = new MWLabel(fLabelStr);
			fLabel.setFont(getModel().getDefaultFont());
			fLabel.setVerticalAlignment(MWLabel.TEXT_FIELD_CENTER);
			sp.add(fLabel, BorderLayout.WEST);
			
			fField = new MWTextField();
			fField.setFont(getModel().getDefaultFont());
			fField.setBevelOn(false);
			sp.add(fField, BorderLayout.CENTER);
			add(sp);
			
			// Copy the colors from the parent.
			
			fLabel.setForeground(getTextColor());
			fLabel.setBackground(getTextBackgroundColor());
			fField.setForeground(getTextColor());
			fField.setBackground(getTextBackgroundColor());
			fField.getView().setColorMode(CUSTOM_COLORS);
			// With this set, the field's canvas skips its normal key handling and hands every key
			// press to this panel through the Ctrl-C handler set below.
			fField.getView().fMiniBufferPanel = this;

			sp.setForeground(getTextColor());
			sp.setBackground(getTextBackgroundColor());

			// Use an empty key map for the field.

			fField.setKeyMap(new MWKeyMap(new Hashtable(5)));

			fField.getView().addFocusListener((FocusListener) this);

			// Suspend undo notification in the field.

			fField.getModel().suspendUndoNotification();

			// Install a handler for ignored key events. These
			// are normally not honored by MWTextView.

			fField.getView().setCtrlCKeyHandler(this);

			// Cmd stack. For backtracking with backspace.
			// Cmds include:
			// 0 is char push
			// VK_S / VK_R is direction
			// VK_W is inserted text (ctrl-w or yank), preceded by its length
			// negative is the negated previous selection position

			fCmdStack = new IntBuffer(32, 32);

			// The last search string is kept on the view for the next panel. Ctrl-S or Ctrl-R with
			// an empty field reuses it.
			if (fSearchString == null)
				fSearchString = "";
			fInitialString = fSearchString;
		}

		public void collapse() {
			// Closing with an empty field keeps the previous search string.
			if (fSearchString.length() == 0)
				fSearchString = fInitialString;
			super.collapse();
			if (getFloaterOwner() != null)
				getFloaterOwner().floaterAutoCollapsed(this);
		}
		/**
		 * Focus handling code.
		 */

		public void focusGained(FocusEvent e) {
			// Focus arriving at a hidden panel goes back to the view. If the view still lacks
			// focus, a synthetic focus event brings its caret and selection up to date.
			if (!isShowing()) {

				// The panel is not showing; give the focus back
				// to the view.

				fView.requestFocus();

				if (!fView.hasFocus())
					fView.fTextCanvas.dispatchEvent(new FocusEvent(fView,
										       FocusEvent.FOCUS_GAINED));
			}
		}
		public void focusLost(FocusEvent e) {
			collapse();
		}

		public Dimension getPreferredSize() {
			Dimension d = fView.fTextCanvas.getSize();

			// Height is the height of the preferred text field size.

			d.height = fField.getPreferredSize().height;

			// Include the gutter.

			d.width += fView.getGutterWidth();

			// Extend to the width of the floater parent, if any.

			if (fMiniBufferParent != null) {
				d.width += fMiniBufferParent.getSize().width - fView.getSize().width;
			}

			// Add extra pixel for bevel border

			d.width += 1;

			return d;
		}

		private class MyPanel extends MWPanel {
			public MyPanel(LayoutManager lc) {
				super(lc);
				setOpaqueInsets(false);
				setInsets(new Insets(2, 2, 2, 2));
			}
			public void paint(Graphics g) {
				Dimension size = getSize();

				g.setColor(getBackground());
				g.drawRect(1, 1, size.width - 3, size.height - 3);
				// Outside
				g.setColor(getForeground());
				g.drawRect(0, 0, size.width - 1, size.height - 1);

				super.paint(g);
			}
		}

		public void requestFocus() {
			super.requestFocus();

			// Move the focus to the field from the event queue.

			QueueEvent.postQueueEvent(new ForwardEvent(null));
		}

		/**
		 * Change the label text.
		 */

		private void setLabel(String s) {
			// An identity test is enough because s is always fForwardStr or fReverseStr.
			if (fLabelStr != s) {
				fLabelStr = s;

				fLabel.setText(s);
				fLabel.invalidate();
				fLabel.getParent().invalidate();
				fLabel.getParent().doLayout();
			}
		}

		/**
		 * Forward a key event to the view, or without an event,
		 * move the focus to the field.
		 */

		private class ForwardEvent extends QueueEvent {
			KeyEvent fEvent;

			public ForwardEvent(KeyEvent evt) {
				fEvent = evt;
			}
			public void dispatch() {
				if (fEvent != null)
					fView.processKeyEvent(fEvent);
				else
					fField.requestFocus();
			}
		}
		private void forwardEvent(KeyEvent e) {

			// A new event is needed with the view as its source.

			ForwardEvent forward =
				new ForwardEvent(new KeyEvent(fView, e.getID(), e.getWhen(), e.getModifiers(),
							      e.getKeyCode(), e.getKeyChar()));
			// Posted so the key reaches the view after the panel has collapsed.
			QueueEvent.postQueueEvent(forward);
		}
		public void keyTyped(KeyEvent e) {
		}

		public void keyReleased(KeyEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			int mods = e.getModifiers();
			int key = e.getKeyCode();

			// Swallow bare modifier keys.

			if (key == KeyEvent.VK_CONTROL || 
					key == KeyEvent.VK_META || 
					key == KeyEvent.VK_ALT || 
					key == KeyEvent.VK_SHIFT) {
				e.consume();
				return;
			}
			// A key consumed by the filter sets mods to -1, which matches only the last branch
			// below: the panel collapses and the key is forwarded.
			if (fMiniBufferKeyFilter != null) {
				fMiniBufferKeyFilter.keyPressed(e);
				if (e.isConsumed())
					mods = -1;
			}
			if (mods == 0 || mods == InputEvent.SHIFT_MASK) {
				switch (key) {
				case KeyEvent.VK_BACK_SPACE:
					e.consume();
					doSearch(KeyEvent.VK_BACK_SPACE, -1, false);
					break;

				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_ESCAPE:
					collapse();
					e.consume();
					break;

				case KeyEvent.VK_PAGE_UP:
				case KeyEvent.VK_PAGE_DOWN:
				case KeyEvent.VK_END:
				case KeyEvent.VK_HOME:
				case KeyEvent.VK_LEFT:
				case KeyEvent.VK_UP:
				case KeyEvent.VK_RIGHT:
				case KeyEvent.VK_DOWN:
				case KeyEvent.VK_DELETE:
				case KeyEvent.VK_NUM_LOCK:
				case KeyEvent.VK_SCROLL_LOCK:
				case KeyEvent.VK_INSERT:
					collapse();
					forwardEvent(e);
					break;

				default:
					// Type into the field and search for the new string.
					((MWComponent) e.getSource()).superProcessKeyEvent(e);
					// Search again only if typing changed the field, or on the first key.
					if (fField.getModel().length() != fSearchString.length() || fFirstTime) {
						fSearchString = fField.getText();
						// Typing an uppercase letter turns on case matching for the rest of the
						// search.
						if (!fMatchCase)
							fMatchCase = Character.isUpperCase(e.getKeyChar());
						doSearch(0, -1, true);
					}
					break;
				}
			} else if (mods == InputEvent.CTRL_MASK) {
				if (key == KeyEvent.VK_S) {
					e.consume();
					// Remember a direction change after typed characters
					if (fDirection != KeyEvent.VK_S && fCmdStack.length() > 0
					    && fCmdStack.getAt(fCmdStack.length() - 1) == 0)
						fCmdStack.append(fDirection);
					doSearch(KeyEvent.VK_S, -1, true);
				} else if (key == KeyEvent.VK_R) {
					e.consume();
					if (fDirection != KeyEvent.VK_R && fCmdStack.length() > 0
					    && fCmdStack.getAt(fCmdStack.length() - 1) == 0)
						fCmdStack.append(fDirection);
					doSearch(KeyEvent.VK_R, -1, true);
				} else if (key == KeyEvent.VK_W) {
					e.consume();
					doCtrlW();
				} else if (key == KeyEvent.VK_G) {
					int startPos = fView.getSelMax() - fView.getSelMin();

					e.consume();
					// Ctrl-G with nothing searched, or with only the typed string matched,
					// cancels: the selection returns to the start position and the panel closes.
					// Otherwise searches are undone back to the last typed state.
					if (startPos == 0 && fCmdStack.length() == 0 || fSearchString.length() == startPos) {
						fView.beep();
						fView.setSel(fInitialPos);
						collapse();
					} else {
						bsHelper(KeyEvent.VK_G);
					}
				} else {
					collapse();
					// Ctrl-Q only closes the panel; other Ctrl keys close it and act on the view.
					if (key != KeyEvent.VK_Q)
						forwardEvent(e);
				}
			} else if (mods == InputEvent.ALT_MASK) {
				if (key == KeyEvent.VK_Y) {
					e.consume();
					doYank(e);
				} else {
					collapse();
					forwardEvent(e);
				}
			} else {
				collapse();
				forwardEvent(e);
			}
		}

		private void doCtrlW() {
			// Ctrl-W pulls the rest of the next word from the text into the search string and
			// pushes position, length and VK_W so backspace can undo it.
			int cur = fView.getSelMax();

			fView.wordRightExtendEmacs();
			int end = fView.getSelMax();
			if (end > cur) {
				String searchStr = fView.getModel().getText(cur, end);
				if (!fMatchCase) {
					searchStr = searchStr.toLowerCase();
				}
				fField.getModel().insert(fField.getModel().length(), searchStr);
				fSearchString = fField.getText();
				int startPos = (fDirection == KeyEvent.VK_S) ? fView.getSelMin() : fView.getSelMax();
				fCmdStack.append(-startPos);
				fCmdStack.append(searchStr.length());
				fCmdStack.append(KeyEvent.VK_W);
			}
		}

		private void doYank(KeyEvent e) {

			// Paste into the field, and check whether the
			// length went up.

			int strlen = fField.getModel().length();

			// Alt-Y pastes into the field. The length gained is pushed so backspace can remove
			// exactly that much.
			fField.getView().dispatchCommand(PASTE, e);

			int newlen = fField.getModel().length();
			if (newlen > strlen) {
				fSearchString = fField.getText();

				if (!fMatchCase) {
					fSearchString = fSearchString.toLowerCase();
					fField.setText(fSearchString);
				}

				// Add to cmdstack

				int startPos = (fDirection == KeyEvent.VK_S) ? fView.getSelMin() : fView.getSelMax();
				fCmdStack.append(-startPos);
				fCmdStack.append(newlen - strlen);
				fCmdStack.append(KeyEvent.VK_W);

				doSearch(fDirection, -1, false);
			}
		}

		// Back space helper.

		private int bsHelper(int cmd) {
			int newCurPos = -1;
			int cmdStackPos = -1;
			if (cmd == 0) {
				// Delete the last character of the search string.

				String fieldStr = fField.getText();
				char c = fieldStr.charAt(fieldStr.length() - 1);

				fField.getView().charLeftDelete();
				fSearchString = fField.getText();

				// If an upper case character was removed, case
				// matching stays on only if another one remains.

				if (Character.isUpperCase(c)) {
					// Case matching stays on only while an uppercase letter remains.
					int i = 0;

					while (i < fSearchString.length() &&
					       !Character.isUpperCase(fSearchString.charAt(i))) {
						i++;
					}
					fMatchCase = i < fSearchString.length();
				}

				// Pull the previous position.

				cmdStackPos = fCmdStack.length() - 1;
				// Each typed character was pushed after the negated position where it was typed;
				// popping it gives that position back.
				newCurPos = -fCmdStack.getAt(cmdStackPos);
				fCmdStack.delete(cmdStackPos, cmdStackPos + 1);
			} else if (cmd == KeyEvent.VK_G) {
				// Back up over the search commands until the
				// stack is exhausted or only the typed string
				// is selected.

				int pos = fCmdStack.length() - 1;
				int cmdType = fCmdStack.getAt(pos);

				fBeep = false;
				// Backspace until a bare position is on top of the stack, or until only the typed
				// string is matched.
				while (cmdType >= 0) {
					if (cmdType != 0 ||
					    fSearchString.length() != (fView.getSelMax() - fView.getSelMin())) {
						// Do not beep on backspace

						doSearch(KeyEvent.VK_BACK_SPACE, -1, false);
						cmdStackPos = fCmdStack.length() - 1;
						cmdType = fCmdStack.getAt(cmdStackPos);
					} else {
						break;
					}
				}
				fBeep = true;
				cmdStackPos = -1;
			} else {
				// Remove the text inserted by ctrl-w or yank.
                                
				cmdStackPos = fCmdStack.length() - 1;
				// The stack top is the length inserted by Ctrl-W or yank; remove that many
				// characters from the end of the field.
				int insertLength = fCmdStack.getAt(cmdStackPos);

				fCmdStack.delete(cmdStackPos, cmdStackPos + 1);
				int editLength = fField.getModel().length();

				fField.getModel().delete(editLength - insertLength, editLength);
				fSearchString = fField.getText();

				// Pull the previous position.

				cmdStackPos = fCmdStack.length() - 1;
				newCurPos = -fCmdStack.getAt(cmdStackPos);
				fCmdStack.delete(cmdStackPos, cmdStackPos + 1);
			}
			// If string has gone to zero, beep, re-init position,
			// and reset case match flag.

			if (fSearchString.length() == 0) {
				// An empty string returns to the start position and resets case matching.
				newCurPos = -1;
				if (fBeep)
					fView.beep();
				fView.setSel(fInitialPos);
				fMatchCase = false;
			}
			return newCurPos;
		}

		// Set the selection and scroll it above the panel.

		private void hiliteSel(int pos1, int pos2) {
			fView.setSel(pos1, pos2);

			// Rows visible above the panel are computed once: a canvas of 240, a panel of 24 and a
			// font height of 12 give 18 - 1 = 17.
			if (fVisLines <= 0) {
				fVisLines = (fView.fTextCanvas.getSize().height -
					     this.getSize().height) / (fView.getModel().getFontHeight());
				fVisLines -= 1;
			}
			int pos2Line = fView.getModel().lineFromPos(pos2);
			int visEnd = fView.getTopLine() + fVisLines;

			// Scroll just enough that the match line is not under the panel.
			if (pos2Line > visEnd) {
				fView.setTopLine(fView.getTopLine() +
						 (pos2Line - visEnd));
			}
		}
		private void doSearch(int direction, int targetPos, boolean updateCmdStack) {
			if (direction == KeyEvent.VK_S) {
				if (updateCmdStack){
					setLabel(fForwardStr);
				}

				// With an empty field, reuse the previous search string; with none, do nothing.
				if (fSearchString.length() == 0) {

					// Restore the previous search string.

					fSearchString = fInitialString;
					if (fSearchString.length() == 0)
						return;
				}
				fDirection = direction;

				// On first search, load up the previous search string.

				if (fFirstTime)
					fField.setText(fSearchString);

				int start = fView.getSelMin();
				int end = fView.getSelMax();

				// Find the search start.

				if (targetPos < 0) {
					// A selection equal in length to the search string is the current match, so
					// continue after it. Otherwise search from the selection's start, so typing
					// more extends the match in place.
					if (fSearchString.length() == end - start)
						targetPos = end;
					else
						targetPos = start;
				}
				// At or past the last character, start over at the front.
				if (targetPos >= fView.getModel().length() - 1) 
					targetPos = 0;

				// At the start of the buffer with a selection
				// elsewhere, stop once before wrapping.

				int charPos;

				// fWrap 1 means a failure at the end has been reported, so the next forward search
				// wraps to the start. The first failure only beeps.
				if (targetPos != 0 || end == start ||
				    start == 0 || fWrap == 1) {
					if (targetPos == 0) {
						fWrap = 0;
					}

					charPos = fView.getModel().findString(
						fSearchString, targetPos, fMatchCase);
				} else {
					charPos = -1;
					fWrap = 1;
				}

				// If the search falls off the end, stop the first
				// time and restart from the beginning the second time.

				if (charPos == -1 && targetPos > 0) {
					if (fWrap == 1){
						//  2nd time - wrap
						fWrap = 0;
						charPos = fView.getModel().findString(
						fSearchString, 0, fMatchCase);
					} else {
						fWrap = 1;
					}						
				}

				// Set selection and hilite if found

				if (charPos != -1) {

					hiliteSel(charPos, charPos + fSearchString.length());
					// Push the negated start so backspace can return there.
					if (updateCmdStack)	
						fCmdStack.append(-start);
				} else {
					if (fBeep)
						fView.beep();
				}
				fFirstTime = false;

			} else if (direction == KeyEvent.VK_R) {
				if (updateCmdStack){
					setLabel(fReverseStr);
				}

				if (fSearchString.length() == 0) {
					fSearchString = fInitialString;
					if (fSearchString.length() == 0)
						return;
				}
				fDirection = direction;

				// On first search, load up the previous search string.

				if (fFirstTime)
					fField.setText(fSearchString);

				int start = fView.getSelMin();
				int end = fView.getSelMax();

				// Find the search start.

				if (targetPos < 0) {
					if ((fSearchString.length() == end - start) && fSearchString.length() > 0) {
						targetPos = end -2;
					} else
						targetPos = end;
				}
				// Do not find the match at the initial position again
				if (fWrap == 0 && targetPos == fInitialPos)
					targetPos = fInitialPos -1;

				if (targetPos <= 0)
					targetPos = fView.getModel().length() - 1;

				int charPos;

				// At the end of the buffer with a selection
				// elsewhere, stop once before wrapping.

				if ((targetPos != (fView.getModel().length() - 1)) ||
				    (end == start) ||
				    (end == fView.getModel().length() - 1) || fWrap == -1) {
					if (targetPos == (fView.getModel().length() - 1)) {
						fWrap = 0;
					}

					charPos = fView.getModel().findStringBackwards(fSearchString,
										       targetPos, fMatchCase);
				} else {
					charPos = -1;
					fWrap = -1;
				}

				// If the search falls off the start, stop the first
				// time and restart from the end the second time.

				if (charPos == -1 && (targetPos < (fView.getModel().length() - 1) ||
						     (targetPos == fView.getModel().length()))) {
					// The same two-step wrap, backward, uses fWrap -1.
					if (fWrap != -1) {
						fWrap = -1; 
					} else {						
						//  2nd time - wrap
						fWrap = 0;
						charPos = fView.getModel().findStringBackwards(
							fSearchString, fView.getModel().length() - 1,
							fMatchCase);
					}
				}

				// Set selection and hilite.

				if (charPos != -1) {
					hiliteSel(charPos, charPos + fSearchString.length());
					if (updateCmdStack)
						fCmdStack.append(-end);
				} else {
					if (fBeep)
						fView.beep();
				}
				fFirstTime = false;

			} else if (direction == KeyEvent.VK_BACK_SPACE) {
				int stackPos = fCmdStack.length() - 1;
				int cmd;

				// Pop one entry. 0 undoes a typed character, VK_S or VK_R restores the earlier
				// direction, VK_W removes inserted text, and a negative value is a stored
				// position.
				if (stackPos >= 0) {
					cmd = fCmdStack.getAt(stackPos);
					fCmdStack.delete(stackPos, stackPos + 1);
				} else {
					// Empty command stack
					if (fField.getModel().length() > 0)
						fField.setText("");
					if (fBeep)
						fView.beep();
					cmd = stackPos;
				}
				int pos = -1;

				if (cmd == 0) {
					pos = bsHelper(0);
				} else if (cmd == KeyEvent.VK_S) {
					setLabel(fForwardStr);
					fDirection = KeyEvent.VK_S;
				} else if (cmd == KeyEvent.VK_R) {
					setLabel(fReverseStr);
					fDirection = KeyEvent.VK_R;
				} else if (cmd == KeyEvent.VK_W) {
					pos = bsHelper(KeyEvent.VK_W);
				} else if (cmd < 0) {
					// Previous search position
					pos = -cmd;
					stackPos = fCmdStack.length() - 1;
					if (stackPos >= 0) {
						cmd = fCmdStack.getAt(stackPos);
					}
				}
				if (pos >= 0) {
					doSearch(fDirection, pos, false);
					// If a direction change lies just below the restored position, undo it in the
					// same step.
					if (cmd == KeyEvent.VK_S ||
					    cmd == KeyEvent.VK_R) {
						doSearch(KeyEvent.VK_BACK_SPACE, -1, false);
					}
				}
			} else if (direction == 0) {
				// A typed character pushes its starting position and a 0 marker, then searches
				// again from the current match.
				if (updateCmdStack) {
					int start = (fDirection == KeyEvent.VK_S) ? fView.getSelMin() : fView.getSelMax();
					fCmdStack.append(-start);
					fCmdStack.append(0);
				}
				fFirstTime = false;
				doSearch(fDirection, -1, false);
			}
		}
	}

	// Calls setFocusTraversalKeysEnabled on the text canvas through
	// reflection, where the platform version supports it.

	public void surrogateSetFocusTraversalKeysEnabled(boolean b) {
		if (PlatformInfo.getVersion() >= 5)
		{
			try {
				// The method is found by reflection so the code still loads on platforms without
				// it; any failure is ignored.
				Method method = java.awt.Component.class.getMethod(
						"setFocusTraversalKeysEnabled",
						new Class[] {java.lang.Boolean.TYPE});
				method.invoke(fTextCanvas, 
					new Object[] { b ? Boolean.TRUE : Boolean.FALSE});
			} catch(Exception e) {}
		}
	}
}
