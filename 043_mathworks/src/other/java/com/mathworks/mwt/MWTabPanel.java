package com.mathworks.mwt;

import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * MWTabPanel is a MWCardPanel GUI component that allows multiple panels to
 * overlap each other, one at a time. A tab strip is used for selecting the
 * current card.
 */
public class MWTabPanel extends MWCardPanel implements MWFocusChain {
    /** Located at top. */
    public static final int TOP = 1;

    /** Located at left */
    public static final int LEFT = 2;

    /** Located at bottom. */
    public static final int BOTTOM = 3;

    /** Located at right. */
    public static final int RIGHT = 4;

    /** Dialog box style. */
    public static final int DIALOG = 0;

    /** Document style. */
    public static final int DOCUMENT = 1;

    /** Document style with overlapped tabs. */
    public static final int DOCUMENT_OVERLAP = 2;


    private MWTab fTabs;
    private Spacer fLeftSpacer;
    private Spacer fRightSpacer;
    private MWPanel fTabScrollSpacer;
    private TabScrollPanel fTabScroll;
    private boolean fShowBevel = true;
    private Color fSelectedPanelColor;

    private transient ItemListener fItemListener;

    /** Creates a MWTabPanel with the specified orientation and style.
     *
     * @param orientation one of TOP, BOTTOM, RIGHT, LEFT
     * @param style one of DIALOG, DOCUMENT, DOCUMENT_OVERLAP
     * @param hasScrollbar true, if a scrollbar allows the MWTab to
     *                     scroll the tabs, false otherwise.
     */
    public MWTabPanel(int orientation, int style, boolean hasScrollbar) {
	if(PlatformInfo.isWindows())
	{
	    fSelectedPanelColor = new Color(250, 250, 250);
	}


	fTabScroll = new TabScrollPanel();

	fRightSpacer = new Spacer(this, 0, 5);
	fLeftSpacer = new Spacer(this, 0, 5);

	fTabScrollSpacer = new MWPanel(new BorderLayout());
	fTabScrollSpacer.setOpaque(false);
	fTabScrollSpacer.add(fTabScroll, BorderLayout.CENTER);
	fTabScrollSpacer.add(fRightSpacer, BorderLayout.EAST);
	fTabScrollSpacer.add(fLeftSpacer, BorderLayout.WEST);
	fTabs = fTabScroll.getTabs();

	fTabs.addItemListener(new TabHandler());

	// The superclass style is set directly here; the setStyle call below goes to this class's
	// override, which applies the style to the tabs and the groupbox instead.
	super.setStyle(2);
	super.setLabel("");

	// setStyle reads fShowBevel, which already holds true from its field initializer at this
	// point.
	setStyle(style);
	setOrientation(orientation);
	setHasScrollbar(hasScrollbar);

	// DIALOG style gets no right gap; the other styles keep 16 pixels of spacer to the right of
	// the tabs.
	if(style == DIALOG)
	    setRightGap(0);
	else
	    setRightGap(16);

	// Presses on this panel that fall inside the tab strip are forwarded to the tabs; see
	// MouseHandler.
	addMouseListener(new MouseHandler());
    }

    public MWTabPanel(int orientation, int style) {
	this(orientation, style, false);
    }

    public MWTabPanel(int orientation) {
	this(orientation, DIALOG);
    }

    public MWTabPanel() {
	this(TOP);
    }

    /**
     * Turns the enable on the panel and on the tabs.
     */
    public void setEnabled(boolean b) {
	super.setEnabled(b);
	fTabs.setEnabled(b);
    }

    public int getLeftGap() {
	return fLeftSpacer.getPreferredSize().width;
    }

    public void setLeftGap(int width) {
	Dimension size = fLeftSpacer.getPreferredSize();
	size.width = width;
	fLeftSpacer.setPreferredSize(size);
    }

    public int getRightGap() {
	return fRightSpacer.getPreferredSize().width;
    }

    public void setRightGap(int width) {
	Dimension size = fRightSpacer.getPreferredSize();
	size.width = width;
	fRightSpacer.setPreferredSize(size);
    }

    public void setHasScrollbar(boolean hasScrollbar) {
	fTabScroll.setHasScrollbar(hasScrollbar);
    }

    public boolean getHasScrollbar() {
	return fTabScroll.getScrollbar().isVisible();
    }

    public MWScrollbar getScrollbar() {
	return fTabScroll.getScrollbar();
    }

    /** Synchronizes the panel names on the MWTab with the panel names on the
     * MWCardPanel.
     */
    private void syncTabsToPanels() {
	// Remove tab entries if necessary
	while(getPanelCount() < fTabs.getItemCount()) {
	    // Dropping from the front is enough because the loop below rewrites every remaining name.
	    // Example: 3 tabs and 2 panels remove tab 0, then tabs 0 and 1 get panel names 0 and 1.
	    fTabs.remove(0);
	}

	// Add new entries that may exist, or update existing entries
	for(int i = 0; i < getPanelCount(); i++) {
	    String name = getPanelName(i);

	    if(i >= fTabs.getItemCount())
		fTabs.addItem(name);
	    else
		fTabs.setItem(name, i);

	    if (i == getSelectedIndex())
	        fTabs.select(i);
	}
    }

    public void addTabMouseAndMotionListener(MouseListener mouseListener) {
	fTabs.addMouseListener(mouseListener);
	// The same listener also gets motion events when it implements MouseMotionListener, so add and
	// remove must stay paired.
	if(mouseListener instanceof MouseMotionListener)
	    fTabs.addMouseMotionListener((MouseMotionListener)mouseListener);
    }

    public void removeTabMouseAndMotionListener(MouseListener mouseListener) {
	fTabs.removeMouseListener(mouseListener);
	if(mouseListener instanceof MouseMotionListener)
	    fTabs.removeMouseMotionListener((MouseMotionListener)mouseListener);
    }

    public int addPanelNoSelect(String name, Component panel) {
	return addPanel(name, panel, true);
    }

    /** Adds a panel to the card panel with the specified name and component.
     * Also adds a tab with the specified name.
     */
    public int addPanel(String name, Component panel) {
	return addPanel(name, panel, false);
    }

    /** Adds a panel to the card panel with the specified name and component.
     * Also adds a tab with the specified name. Does not select the newly added
     * panel if noSelect is true.
     */
    private int addPanel(String name, Component panel, boolean noSelect) {
	int rv;
	if(noSelect)
	    rv = super.addPanelNoSelect(name, panel);
	else
	    rv = super.addPanel(name, panel);

	boolean isFlat = (PlatformInfo.getAppearance() == 0);

	// update the internally managed tabs
	syncTabsToPanels();

	// The first panel hides the right spacer's edge line unless the appearance is flat;
	// removePanel shows it again once the last panel is gone.
	if(getPanelCount() == 1) {
	    // first panel
	    if(!isFlat) {
		fRightSpacer.setDrawEdge(false);
	    }
	}

	return rv;
    }

    /** Removes the card with the specified id from the card panel, and from
     * the tab panel.
     */
    public void removePanel(int id) {
	super.removePanel(id);

	// update the internally managed tabs
	syncTabsToPanels();

	if(getPanelCount() == 0)
	    fRightSpacer.setDrawEdge(true);
    }

    public void setSelectedPanelColor(Color color) {
	// This is a reference comparison, so passing the same Color object again does nothing. A null
	// color restores the decoration default on component 0.
	if(color != fSelectedPanelColor) {
	    Component c = getComponent(0);
	    if(c != null) {
		if(color == null)
		    c.setBackground(Decorations.getColor(6));
		else
		    c.setBackground(color);
	    }
	    fSelectedPanelColor = color;
	}
    }

    /** Shows the panel with the given id from an earlier call to addPanel()
     */
    public void selectPanel(int id) {
	super.selectPanel(id);

	// The stored color only takes effect with the Windows XP appearance; on Windows the
	// constructor presets it to near-white.
	if (PlatformInfo.useWindowsXPAppearance()) {
	    if(fSelectedPanelColor != null) {
		Component card = this.getComponent(0);
		if(card != null) {
		    card.setBackground(fSelectedPanelColor);
		}
	    }
	}

	// update the internally managed tabs
	syncTabsToPanels();
    }

    /** Shows the panel with the given id and updates the tabs.
     */
    public void showPanel(int id) {
	super.showPanel(id);
	// update the internally managed tabs
	syncTabsToPanels();
    }

    /** Changes the name of an existing panel. */
    public void setPanelName(String name, int panelIndex) {
	super.setPanelName(name, panelIndex);

	// update the internally managed tabs
	syncTabsToPanels();
    }

    public void setPanelNameID(String id, int panelIndex) {
	super.setPanelNameID(id, panelIndex);

	// update the internally managed tabs
	syncTabsToPanels();
    }

    /** Returns true if the tab panel can be scrolled, false otherwise. */
    public boolean isScrollable() {
	return fTabs.isScrollable();
    }

    /** Enables and disables scrollability of the tab panel. */
    public void setScrollable(boolean scrollable) {
        fTabs.setScrollable(scrollable);
    }

    /** Returns the selected tab color. */
    public int getSelectedTabColor() {
	return fTabs.getSelectedTabColor();
    }

    /** Sets the color of the selected tab. */
    public void setSelectedTabColor(int selectedTabColor) {
	fTabs.setSelectedTabColor(selectedTabColor);
	// The groupbox background follows the selected tab so both use the same decoration color.
	getGroupbox().setBackground(Decorations.getColor(selectedTabColor));
    }

    /** Returns the style of the tabs. */
    public int getStyle() {
	return fTabs.getStyle();
    }

    /** Sets the style of the tab panel given a legal style. */
    public void setStyle(int style) {
	// Values other than the three styles fall through and change nothing. With the bevel off,
	// every style uses groupbox style 5.
	switch(style) {
        case DIALOG:
	    fTabs.setStyle(style);
	    if (fShowBevel)
		getGroupbox().setStyle(2);
	    else {
		getGroupbox().setStyle(5);
	    }
	    break;
	case DOCUMENT:
	case DOCUMENT_OVERLAP:
	    fTabs.setStyle(style);
	    if (fShowBevel)
		getGroupbox().setStyle(4);
	    else {
		getGroupbox().setStyle(5);
	    }
	    break;
	}
    }

    /** Gets whether we should show bevel or not */
    public boolean getShowBevel() {
	return this.fShowBevel;
    }
    /** Sets whether we should show bevel or not */
    public void setShowBevel(final boolean showBevel) {
	if (showBevel != fShowBevel){
	    fShowBevel = showBevel;
	    // reset the style just to make sure it is set
	    setStyle(getStyle());
	}
    }

    /** Returns the tab orientation. */
    public int getOrientation() {
	return fTabs.getOrientation();
    }

    /** Sets the tab orientation to a legal value. */
    public void setOrientation(int orientation) {
	fTabs.setOrientation(orientation);

	// rearrange the groupbox, tabs, and scrollbar
	remove(fTabScrollSpacer);

	// This switches on the orientation the tabs hold after the call, not on the argument. The
	// groupbox edge that is hidden is the one facing the tabs.
	switch(fTabs.getOrientation()) {
	case TOP:
	    remove(fTabScrollSpacer);
	    getGroupbox().setHiddenEdge(TOP);
	    add(fTabScrollSpacer, BorderLayout.NORTH);
	    break;
	case LEFT:
	    remove(fTabScrollSpacer);
	    getGroupbox().setHiddenEdge(LEFT);
	    add(fTabScrollSpacer, BorderLayout.WEST);	    
	    break;
	case BOTTOM:
	    getGroupbox().setHiddenEdge(BOTTOM);
	    add(fTabScrollSpacer, BorderLayout.SOUTH);
	    break;
	case RIGHT:
	    getGroupbox().setHiddenEdge(RIGHT);
	    add(fTabScrollSpacer, BorderLayout.EAST);
	    break;
	}

	// The tab strip has moved to another border slot, so the layout must run again before the
	// repaint.
	validate();
	repaint();
    }

    // Overrides

    public void setFont(Font font) {
	super.setFont(font);
	// getFont() is passed rather than the argument, so a null font gives the tabs the inherited
	// font.
	fTabs.setFont(getFont());
    }

    // MWFocusChain implementation.

    public void focusEvent(FocusEvent event) {
        MWFocusChain nextFocusLink = MWUtils.getNextFocusLink(this);

        if(nextFocusLink != null)
            nextFocusLink.focusEvent(event);
    }

    public void focusSwitch(KeyEvent event) {
        int newFocusIdx = -1;

        if(event != null) {
            int keyCode = event.getKeyCode();
            int modifiers = event.getModifiers();

            // Modifiers must match exactly, either Ctrl alone or Ctrl+Shift; any other combination
            // is passed down the chain.
            if(modifiers == KeyEvent.CTRL_MASK || modifiers == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
                int tabCount = getPanelCount();

                // Ctrl+PageDown or Ctrl+Tab steps forward and Ctrl+PageUp or Ctrl+Shift+Tab steps
                // back, wrapping at both ends. Example: with 3 panels, stepping forward from index
                // 2 gives 0. With one panel or none, the key is passed on.
                if(tabCount > 1) {
                    if(keyCode == KeyEvent.VK_PAGE_DOWN || (keyCode == KeyEvent.VK_TAB && !event.isShiftDown())) {
                        newFocusIdx = getSelectedIndex() + 1;

                        if(newFocusIdx == tabCount)
                            newFocusIdx = 0;
                    } else if(keyCode == KeyEvent.VK_PAGE_UP || (keyCode == KeyEvent.VK_TAB && event.isShiftDown())) {
                        newFocusIdx = getSelectedIndex() - 1;

                        if(newFocusIdx < 0)
                            newFocusIdx = tabCount - 1;
                    }
                }
            }
        }

        // A negative index means this panel did not handle the key.
        if(newFocusIdx < 0) {
            MWFocusChain nextFocusLink = MWUtils.getNextFocusLink(this);

            if(nextFocusLink != null)
                nextFocusLink.focusSwitch(event);
        } else
            selectPanel(newFocusIdx);
    }

    public void focusMousePressed(MouseEvent event) {
        MWFocusChain nextFocusLink = MWUtils.getNextFocusLink(this);

        if(nextFocusLink != null)
            nextFocusLink.focusMousePressed(event);
    }

    private class TabHandler implements ItemListener {
	public void itemStateChanged(ItemEvent e) {
	    selectPanel(fTabs.getSelectedIndex());
	}
    }

    private class MouseHandler extends MouseAdapter {
	public void mousePressed(MouseEvent e) {
	    Container c = fTabs.getParent();
	    Point p = fTabs.getLocation();
	    Dimension d = fTabs.getSize();

	    // This sums parent offsets to get the tab strip's origin in this panel's coordinates; the
	    // walk stops at the first MWTabPanel ancestor.
	    while(c != null) {
		if(c instanceof MWTabPanel)
		    break;

		p.x += c.getLocation().x;
		p.y += c.getLocation().y;
		c = c.getParent();
	    }

	    Rectangle r = new Rectangle(p.x, p.y, d.width, d.height);
	    if(r.contains(e.getPoint())) {
		// The point is shifted into tab coordinates for the dispatch and then shifted back, so
		// later listeners see the original point.
		e.translatePoint(-p.x, -p.y);
		fTabs.dispatchEvent(e);
		e.translatePoint(p.x, p.y);
	    }
	}
    }

    private class Spacer extends MWCanvas {
	private boolean fDrawEdge;
	private MWTabPanel fOwner;

	Spacer(MWTabPanel owner, int w, int h) {
	    super(w, h);
	    fOwner = owner;
	    fDrawEdge = true;
	}

	void setDrawEdge(boolean draw) {
	    fDrawEdge = draw;
	    // This asks for a repaint within 5 milliseconds.
	    repaint(5L);
	}

	public void paint(Graphics g) {
	    super.paint(g);

	    // The edge line is only drawn outside DIALOG style. It runs along the side of the spacer
	    // that faces the groupbox.
	    if(fOwner.getStyle() != DIALOG && fDrawEdge) {
		int w = getSize().width;
		int h = getSize().height;

		g.setColor(Color.black);

		switch(fOwner.getOrientation()) {
		case TOP:
		    g.drawLine(0, h - 1, w - 1, h - 1);
		    break;
		case LEFT:
		    g.drawLine(w - 1, 0, w - 1, h - 1);
		    break;
		case BOTTOM:
		    g.drawLine(0, 0, w - 1, 0);
		    break;
		case RIGHT:
		    g.drawLine(0, 0, 0, h - 1);
		    break;
		}
	    }
	}
    }

    /** Holds the tabs, the optional scrollbar and the draggable divider
     * between them.
     */
    private class TabScrollPanel extends MWPanel {
	private MWTab fTabs;
	private MWScrollbar fScrollbar;
	private ScrollbarDivider fDivider;
	private int fRightSize;
	private Dimension fCachedSize;

	TabScrollPanel() {
	    setOpaque(false);
	    // The null layout means doLayout below places every child by hand.
	    setLayout(null);
	    fRightSize = -1;
	    fCachedSize = null;
	    fTabs = new MWTab();
	    fScrollbar = new MWScrollbar(1);
	    fDivider = new ScrollbarDivider();

	    // add the components in order from back to front
	    add(fTabs);
	    add(fScrollbar);
	    add(fDivider);
	}

	MWTab getTabs() {
	    return fTabs;
	}

	MWScrollbar getScrollbar() {
	    return fScrollbar;
	}

	void setHasScrollbar(boolean hasScrollbar) {
	    fDivider.setVisible(hasScrollbar);
	    fScrollbar.setVisible(hasScrollbar);
	}

	void setRightSize(int size) {
	    // clipping
	    int minimumRightSize = getSize().height*2;

	    // compute maximum right size here
	    int maximumRightSize = getSize().width - 5;

	    if(size < minimumRightSize)
		fRightSize = minimumRightSize;
	    else if(size > maximumRightSize)
		fRightSize = maximumRightSize;
	    else
		fRightSize = size;
	}

	/**
	 * Widths of the visible children add up, and the height is the tallest of them.
	 */
	public Dimension getPreferredSize() {
	    Dimension d = new Dimension(0, 0);

	    if(fTabs.isVisible()) {
		Dimension td = fTabs.getPreferredSize();
		d.height = Math.max(d.height, td.height);
		d.width += td.width;
	    }

	    if(fDivider.isVisible()) {
		Dimension dd = fDivider.getPreferredSize();
		d.height = Math.max(d.height, dd.height);
		d.width += dd.width;
	    }

	    if(fScrollbar.isVisible()) {
		Dimension sbd = fScrollbar.getPreferredSize();
		d.height = Math.max(d.height, sbd.height);
		d.width += sbd.width;
	    }

	    return d;
	}

	public void doLayout() {
	    Dimension d = getSize();

	    int yPadding = 0;
	    int curRightPosition = d.width;

	    // clipping
	    int minimumRightSize = d.height*2;

	    // compute maximum right size here
	    int maximumRightSize = d.width - 5;

	    // The first layout gives the scrollbar half the width. Later size changes scale it in
	    // proportion: 200 of 400 becomes 150 of 300. A cached width of 0 yields 0, which the clamp
	    // below raises to the minimum.
	    if(fCachedSize == null) {
		fCachedSize = getSize();
		        fRightSize = (int)(fCachedSize.width/2);
	    }
	    else if(!fCachedSize.equals(d)){
	        int newSize;
	        if(fCachedSize.width != 0)
		    newSize = (d.width*fRightSize) / fCachedSize.width;
		else
	            newSize = 0;

	        fRightSize =  newSize;
		fCachedSize = d;
	    }

	    if(fRightSize < minimumRightSize) {
		fRightSize = minimumRightSize;
	    } else if(fRightSize > maximumRightSize) {
		fRightSize = maximumRightSize;
	    }

	    // Children are placed from the right: the scrollbar sits at the right edge, the divider to
	    // its left, and the tabs fill whatever width remains.
	    if(fScrollbar.isVisible()) {
		curRightPosition -= fRightSize;
		fScrollbar.setBounds(curRightPosition, yPadding, fRightSize,
				     d.height);
	    }

	    if(fDivider.isVisible()) {
		Dimension scrolldims = fDivider.getPreferredSize();
		curRightPosition -= scrolldims.width;
		fDivider.setBounds(curRightPosition, 0, scrolldims.width, d.height);
	    }

	    if(fTabs.isVisible()) {
		fTabs.setBounds(0, 0, curRightPosition, d.height);
	    }
	}
    }

    private class ScrollbarDivider extends MWCanvas
	implements MouseMotionListener, MouseListener {
	private Point fOffset;

	ScrollbarDivider() {
	    addMouseMotionListener(this);
	    addMouseListener(this);
	    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
	}

	public void paint(Graphics g) {
	    Rectangle r = getBounds();
	    // Painting uses the divider's own coordinates, so the bevel rectangle starts at the
	    // origin.
	    r.x = 0;
	    r.y = 0;
	    Decorations.drawButtonBevel(g, r, false, false, true);
	}

	public Dimension getPreferredSize() {
	    return new Dimension(5, 5);
	}

	// dragging point
	public void mousePressed(MouseEvent e) {
	    // This records where inside the divider the drag started, so the divider does not jump to
	    // the cursor.
	    fOffset = e.getPoint();

	}

	public void mouseDragged(MouseEvent e) {
	    TabScrollPanel tsp = (TabScrollPanel)getParent();

	    Point p = e.getPoint();
	    Point curPos = getLocation();
	    Dimension d = getSize();
	    Dimension pd = tsp.getSize();

	    boolean visible = tsp.isVisible();

	    // The new scrollbar width is the distance from the divider's right edge to the parent's
	    // right edge. Example: parent width 300, divider at x 200 and 5 wide, grabbed at 2 and
	    // dragged to 12: 300 - (12 + 200 - 2 + 5) = 85.
	    tsp.setRightSize(pd.width - (p.x + curPos.x - fOffset.x + d.width));

	    // Hide the panel while it is laid out, then show it again,
	    // so that only one panel refresh occurs.

	    if(visible) tsp.setVisible(false);
	    tsp.doLayout();
	    if(visible) tsp.setVisible(true);
	}

	public void mouseMoved(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

    }

}
