/*
 * A JToolBar subclass that gives buttons a platform-dependent toolbar look and moves trailing
 * buttons and separators that do not fit onto a "more" overflow popup. Construction runs
 * doCustomSetup, which may install a Motif-specific UI and then enables the popup, adding a more
 * button as a child. Each doLayout lets the superclass place everything, parks the more button
 * outside the bar, and, when the last component runs past the edge, parks trailing menu-eligible
 * components too, records the first examined index in fMoreIndex and shows the more button at the
 * far edge. Pressing the more button builds a ScrollablePopupList from the components from
 * fMoreIndex on; it is cached until fMoreIndex changes or a child is added or removed, which the
 * container listener uses to discard it.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * A replacement for JToolBar class that provides platform dependent behavior
 * and appearance.
 * 
 */
public class MJToolBar extends JToolBar {

    private boolean fMorePopupEnabled;

    /**
     * Index of the lowest component examined when overflow was last trimmed, or -1 when nothing
     * overflowed; showMorePopup builds its menu from here to the end.
     */
    private int fMoreIndex = -1;

    private MJButton fMoreButton;

    private ScrollablePopupList fMorePopup;

    /**
     * The fMoreIndex value the cached fMorePopup was built from; a mismatch makes showMorePopup
     * rebuild the menu.
     */
    private int fMenuIndex = -1;

    private PopupMenuListener fMorePopupListener;

    private ContainerListener fContainerListener;

    /**
     * Default separator extent: 8 wide for a horizontal bar and 6 high for a vertical one, with
     * padding worked out in VisibleSeparator.
     */
    private static Dimension sDefaultSeparatorSize = new Dimension(8, 6);

    private static int sDefaultGap = 4;

    private static Insets sButtonInsets = new Insets(1, 1, 2, 1);

    private static Border sFlyOverBorder;

    private static Border sToggleFlyOverBorder;

    private static Border sRolloverBorder;

    private static Border sNonRolloverBorder;

    private static Border sNonRolloverToggleBorder;

    private static Icon sMoreIcon;

    private static Insets sMoreMargin;

    /**
     * Half-transparent black, painted over Mac button icons to make the pressed variant.
     */
    protected final static Color ALPHA_SHADOW = new Color(0.0f, 0.0f, 0.0f,
	0.5f);

    /**
         * Creates a new <code>JToolBar</code> with a default
         * orientation of <code>HORIZONTAL</code> and no title by calling
         * super().
         * @see		javax.swing.JToolBar#JToolBar()
         */
    public MJToolBar() {
	super();
	doCustomSetup();
    }

    /**
         * Creates a new <code>JToolBar</code> with the specified 
         * <code>orientation</code>.
         * @see		javax.swing.JToolBar#JToolBar(int)
         * @param      orientation  the orientation desired
         * @beaninfo
         *        bound: false
         *  preferred: true
         *    enum: HORIZONTAL  SwingConstants.HORIZONTAL
         *          VERTICAL    SwingConstants.VERTICAL
         *  description: The initial orientation -- horizontal or vertical.
         */
    public MJToolBar(int orientation) {
	super(orientation);
	doCustomSetup();
    }

    /**
         * Creates a new <code>JToolBar</code> with the specified name.
         * The name is used by the UI delegate to provide a
         * user interface representation for the toolbar.
         * @see		javax.swing.JToolBar#JToolBar()
         * @param       name  a <code>String</code> providing a user
         *                    visible name for this toolbar
         * @beaninfo
         *    attribute: visualUpdate true
         *  description: The name which is used as the toolbar accessibility name
         */
    public MJToolBar(String name) {
	super(name);
	doCustomSetup();
    }

    /**
         * Creates a new <code>JToolBar</code> with a specified <code>name</code>
         * and <code>orientation</code>.
         * If <code>orientation</code> is an invalid value, 
         * an exception will be thrown.
         * @see		javax.swing.JToolBar#JToolBar(int)
         * @param	name  a <code>String</code> providing a user
         *                visible name for this toolbar
         * @param       orientation   the initial orientation -- horizontal 
         *                            or vertical
         * @exception  IllegalArgumentException if orientation is neither
         *                                      <code>HORIZONTAL</code> nor 
         *                                      <code>VERTICAL</code>
         * @beaninfo
         *    attribute: visualUpdate true
         *  description: name
         *    attribute: visualUpdate true
         *  description: orientation
         */
    public MJToolBar(String name, int orientation) {
	super(name, orientation);
	doCustomSetup();
    }

    protected void doCustomSetup() {
	// The custom UI goes in only when the version check passes and the active look and feel is
	// Motif; other look and feels keep the UI that super() installed.
	if (PlatformInfo.getVersion() >= 5) {
	    LookAndFeel lf = UIManager.getLookAndFeel();
	    if (lf.getClass().getName().equals(
		"com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {

		setUI(new CustomToolBarUI());
	    }
	}
	// fMorePopupEnabled starts false, so this call always takes the enabling branch and creates
	// the more button for each new toolbar.
	setMorePopupEnabled(true);
    }

    public void setMorePopupEnabled(boolean enabled) {
	// Calls that repeat the current state do nothing, so the more button is never added twice.
	if (fMorePopupEnabled != enabled) {
	    fMorePopupEnabled = enabled;
	    if (enabled) {
		// The icon and its margin are static and loaded on the first enable, then shared by every
		// toolbar.
		if (sMoreIcon == null) {
		    sMoreIcon = new ImageIcon(
			MJToolBar.class.getResource("resources/more.gif"));
		    sMoreMargin = new Insets(3, 0, 3, 0);
		}
		fMoreButton = new MJButton(sMoreIcon);
		configureButton(fMoreButton);
		fMoreButton.setMargin(sMoreMargin);
		// In a horizontal bar the button is stretched to the full inner height by doLayout, so its
		// icon is pinned to the top.
		if (getOrientation() == SwingConstants.HORIZONTAL) {
		    fMoreButton.setVerticalAlignment(SwingConstants.TOP);
		}
		fMoreButton.addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
			showMorePopup(e);
		    }
		});
		// The button is added before the listener is registered, so adding it triggers no popup
		// discard.
		add(fMoreButton);
		if (fContainerListener == null) {
		    fContainerListener = new LocalContainerListener();
		}
		addContainerListener(fContainerListener);
	    } else {
		// Disabling removes the button, drops any cached popup and resets both indexes, so a later
		// re-enable starts from a fresh button.
		if (fMoreButton != null) {
		    remove(fMoreButton);
		    fMoreButton = null;
		    if (fMorePopup != null) {
			fMorePopup.removePopupMenuListener(fMorePopupListener);
			fMorePopup.cleanup();
			fMorePopup = null;
		    }
		    fMoreIndex = -1;
		    fMenuIndex = -1;
		    removeContainerListener(fContainerListener);
		}
	    }
	    invalidate();
	    revalidate();
	    repaint();
	}
    }

    public boolean isMorePopupEnabled() {
	return fMorePopupEnabled;
    }

    /**
     * Override to use MJButton.
         */
    public JButton add(Action a) {
	// Unlike JToolBar.add(Action), the button is an MJButton run through configureButton before it
	// joins the bar.
	MJButton b = new MJButton(a);
	configureButton(b);
	add(b);
	return b;
    }

    public JToggleButton addToggle(Action a) {
	JToggleButton b = new MJToggleButton(a);
	configureButton((MJToggleButton) b);
	add(b);
	return b;
    }

    /**
         * Configures the specified button for toolbar use, and hides its text
         * if it has an icon.
         */
    public static void configureButton(MJButton button) {
	// Icon buttons hide their text; buttons without an icon keep their text and default margin.
	if (button.getIcon() != null) {
	    button.hideText();
	    if (!PlatformInfo.isMacintosh()) {
		button.setMargin(sButtonInsets);
	    }
	}

	button.setFocusTraversable(false);
	// Mac buttons draw no border and get a darkened pressed icon; other platforms use the fly-over
	// look, and only classic Windows without the XP appearance also gets the shared fly-over
	// border.
	if (PlatformInfo.isMacintosh()) {
	    button.setBorderPainted(false);
	} else {
	    button.setFlyOverAppearance(true);
	    if (PlatformInfo.isWindows()
		&& !PlatformInfo.useWindowsXPAppearance()) {

		button.setBorder(getFlyOverBorder());
	    }
	}
	if (PlatformInfo.isMacintosh()) {
	    // For a button with no icon or a non-ImageIcon icon, createMacPressedIcon returns its
	    // argument, so the pressed icon is set to null or to the same icon.
	    button.setPressedIcon(createMacPressedIcon(button.getIcon()));
	}
    }

    /**
     * Same steps as the MJButton overload, except that classic Windows gets the radio-button-style
     * toggle border instead of the plain button border.
     */
    public static void configureButton(MJToggleButton button) {
	if (button.getIcon() != null) {
	    button.hideText();
	    if (!PlatformInfo.isMacintosh()) {
		button.setMargin(sButtonInsets);
	    }
	}

	button.setFocusTraversable(false);
	if (PlatformInfo.isMacintosh()) {
	    button.setBorderPainted(false);
	} else {
	    button.setFlyOverAppearance(true);
	    if (PlatformInfo.isWindows()
		&& !PlatformInfo.useWindowsXPAppearance()) {

		button.setBorder(getToggleFlyOverBorder());
	    }
	}
	if (PlatformInfo.isMacintosh()) {
	    button.setPressedIcon(createMacPressedIcon(button.getIcon()));
	}
    }

    /** Marks a tool bar component that may be left out when the bar is short of room. */
    public static void markAsNonEssential(javax.swing.JComponent c) {
        c.putClientProperty(NON_ESSENTIAL_PROPERTY_KEY, Boolean.TRUE);
    }

    public static final String NON_ESSENTIAL_PROPERTY_KEY = "NonEssentialComponent";

    /**
     * Built once from the UIManager control colors current at the first call and shared by every
     * button; later look-and-feel changes do not rebuild it.
     */
    public static Border getFlyOverBorder() {
	if (sFlyOverBorder == null) {
	    sFlyOverBorder = BorderFactory.createCompoundBorder(
		new BasicBorders.ButtonBorder(UIManager.getColor("control"),
		    UIManager.getColor("controlShadow"), UIManager
			.getColor("control"),
		    UIManager.getColor("controlLtHighlight")),
		new BasicBorders.MarginBorder());
	}
	return sFlyOverBorder;
    }

    public static Border getToggleFlyOverBorder() {
	if (sToggleFlyOverBorder == null) {
	    sToggleFlyOverBorder = BorderFactory.createCompoundBorder(
		new BasicBorders.RadioButtonBorder(UIManager
		    .getColor("control"),
		    UIManager.getColor("controlShadow"), UIManager
			.getColor("control"),
		    UIManager.getColor("controlLtHighlight")),
		new BasicBorders.MarginBorder());
	}
	return sToggleFlyOverBorder;
    }

    public static Icon createMacPressedIcon(Icon icon) {
	// Icons that are not ImageIcons, null included, are returned unchanged.
	if (!(icon instanceof ImageIcon)) {
	    return icon;
	}
	int w = icon.getIconWidth();
	int h = icon.getIconHeight();
	BufferedImage img = new BufferedImage(w, h,
	    BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = (Graphics2D) img.getGraphics();
	g.drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
	// SrcAtop paints the shadow only where the copied image already has alpha, so transparent
	// pixels stay transparent and visible ones are darkened about by half.
	g.setComposite(AlphaComposite.SrcAtop);
	g.setColor(ALPHA_SHADOW);
	g.fillRect(0, 0, w, h);
	g.dispose();
	return new ImageIcon(img);
    }

    /**
         * Does nothing.
         */
    public void setArmed(boolean armed) {
	return;
    }

    public void doLayout() {
	// The superclass lays out every child, the more button included, in add order; the rest of
	// this method corrects that result.
	super.doLayout();

	if (!fMorePopupEnabled) {
	    return;
	}

	int count = getComponentCount();

	// With one child or none there is nothing to overflow, so the more button is parked just
	// outside the bar with zero size.
	if (count > 1) {
	    fMoreIndex = -1;
	} else {
	    fMoreButton.setBounds(getWidth() + 1, getHeight() + 1, 0, 0);
	    return;
	}

	if (getOrientation() == SwingConstants.HORIZONTAL) {

	    int width = getWidth();

	    int start = 0;
	    Component c;
	    // The more button was given a slot by super.doLayout; each component after it is pulled
	    // back by its width to close that slot, e.g. a button at x=20 behind a 20-wide more button
	    // moves to x=0.
	    for (int i = 0; i < count; i++) {
		c = getComponent(i);
		if (c == fMoreButton) {
		    start = fMoreButton.getWidth();
		} else if (start > 0) {
		    c.setLocation(c.getX() - start, c.getY());
		}
	    }

	    // The more button is parked past the right edge; it comes back only if an overflow is
	    // found below.
	    fMoreButton.setBounds(width + 1, 0, 0, 0);

	    // A floating toolbar keeps all its components and never uses the overflow menu.
	    if (isFloating()) {
		return;
	    }

	    // count > 1 here, so stepping back to count - 2 when the more button is last always finds
	    // a real component.
	    c = getComponent(count - 1);
	    if (c == fMoreButton) {
		c = getComponent(count - 2);
	    }
	    int overflow = c.getX() + c.getWidth();

	    if (overflow > width) {
		int w = fMoreButton.getPreferredSize().width;

		// The excess is extended by the more button's width plus 2 pixels so it fits; e.g. width
		// 300, last component ending at 340 and a 16-wide more button give 40 + 16 + 2 = 58.
		overflow = overflow - width + w + 2;
		int realSpace = 0;

		int i;
		// Walking back from the end, each menu-eligible component is parked at x = width + 1 and
		// its width taken off the excess until it is covered; other components stay, and index 0
		// is never examined.
		for (i = count - 1; overflow > 0 && i > 0; i--) {
		    c = getComponent(i);
		    if (canPutOnMenu(c)) {
			overflow -= c.getWidth();
			c.setLocation(width + 1, c.getY());
			if (!isSpace(c)) {
			    realSpace++;
			}
		    }
		}

		// When only separators were parked there is nothing for the menu, so the more button stays
		// hidden, and those separators stay parked until the next layout.
		if (realSpace == 0) {
		    return;
		}

		// The loop stops one below the last index it examined, so this is that lowest examined
		// index; e.g. count 10 with 9, 8 and 7 examined gives fMoreIndex 7.
		fMoreIndex = i + 1;

		int moved = 0;

		// Components in the trimmed range that stayed on the bar are slid back by the total width
		// of the parked ones before them, so no holes are left.
		for (int i2 = fMoreIndex; i2 < count; i2++) {
		    c = getComponent(i2);
		    if (canPutOnMenu(c)) {
			moved += c.getWidth();
		    } else {
			c.setLocation(c.getX() - moved, c.getY());
		    }
		}

		Insets insets = getInsets();

		// The more button takes the right end at its preferred width and spans the height inside
		// the insets.
		fMoreButton.setBounds(width - w, insets.top, w, getHeight()
		    - insets.top - insets.bottom);
	    }

	} else {

	    // Vertical mirror of the branch above, working on y and heights instead of x and widths.
	    int height = getHeight();

	    int start = 0;
	    Component c;
	    for (int i1 = 0; i1 < count; i1++) {
		c = getComponent(i1);
		if (c == fMoreButton) {
		    start = fMoreButton.getHeight();
		} else if (start > 0) {
		    c.setLocation(c.getX(), c.getY() - start);
		}
	    }

	    fMoreButton.setBounds(0, height + 1, 0, 0);

	    if (isFloating()) {
		return;
	    }

	    c = getComponent(count - 1);
	    if (c == fMoreButton) {
		c = getComponent(count - 2);
	    }
	    int overflow = c.getY() + c.getHeight();

	    if (overflow > height) {
		int h = fMoreButton.getPreferredSize().height;

		overflow = overflow - height + h + 2;
		int realSpace = 0;

		int i1;
		for (i1 = count - 1; overflow > 0 && i1 > 0; i1--) {
		    c = getComponent(i1);
		    if (canPutOnMenu(c)) {
			overflow -= c.getHeight();
			c.setLocation(c.getX(), height + 1);
			if (!isSpace(c)) {
			    realSpace++;
			}
		    }
		}

		if (realSpace == 0) {
		    return;
		}

		fMoreIndex = i1 + 1;

		int moved = 0;

		for (int i2 = fMoreIndex; i2 < count; i2++) {
		    c = getComponent(i2);
		    if (canPutOnMenu(c)) {
			moved += c.getHeight();
		    } else {
			c.setLocation(c.getX(), c.getY() - moved);
		    }
		}

		Insets insets = getInsets();

		fMoreButton.setBounds(insets.left, height - h, getWidth()
		    - insets.left - insets.right, h);
	    }

	}

    }

    public Dimension getPreferredSize() {
	// The superclass counts the more button, which normally sits outside the bar, so its size
	// along the bar is taken back off; the copy keeps the superclass's Dimension unchanged.
	Dimension dim = new Dimension(super.getPreferredSize());
	if (fMoreButton != null) {
	    Dimension d2 = fMoreButton.getPreferredSize();
	    if (getOrientation() == SwingConstants.HORIZONTAL) {
		dim.width -= d2.width;
	    } else {
		dim.height -= d2.height;
	    }
	}
	return dim;
    }

    /**
         * Overriden to preserve the more button.
         */

    public void removeAll() {
	// super.removeAll also removes the more button, so it is added back to keep the overflow
	// working; the container listener sees both changes and drops any cached popup.
	super.removeAll();
	if (fMoreButton != null) {
	    add(fMoreButton);
	}
    }

    public boolean isFloating() {
	ToolBarUI ui = getUI();
	// Only a BasicToolBarUI can report floating; any other UI is treated as docked.
	if (ui instanceof BasicToolBarUI) {
	    return ((BasicToolBarUI) ui).isFloating();
	}
	return false;
    }

    private boolean canPutOnMenu(Component c) {
	// Any AbstractButton except the more button, and both kinds of separator, may move to the
	// overflow menu; gaps and other components always stay on the bar.
	return (c != fMoreButton && c instanceof AbstractButton)
	    || c instanceof JSeparator || c instanceof VisibleSeparator;

    }

    private boolean isSpace(Component c) {
	return c instanceof JSeparator
	    || c instanceof VisibleSeparator
	    || c instanceof Gap;
    }

    public void dispose() {
	dispose(this);
    }

    /**
     * Passes each AbstractButton child, the more button included, to MJUtilities.dispose; other
     * children are left alone.
     */
    public static void dispose(JToolBar toolBar) {
	Component comp;
	int n = toolBar.getComponentCount();
	for (int i = 0; i < n; i++) {
	    comp = toolBar.getComponent(i);
	    if (comp instanceof AbstractButton) {
		MJUtilities.dispose((AbstractButton) comp);
	    }
	}
    }

    public void addSeparator() {
	add(new VisibleSeparator(getOrientation()));
    }

    public void addSeparator(Dimension size) {
	add(new VisibleSeparator(getOrientation(), size));
    }

    public void addGap() {
	add(new Gap(sDefaultGap));
    }

    public void addGap(int extent) {
	add(new Gap(extent));
    }

    private void showMorePopup(MouseEvent e) {
	boolean hasSurrogates = false;
	// The cached popup is reused only while the overflow still starts at the index it was built
	// for.
	if (fMorePopup == null || fMenuIndex != fMoreIndex) {
	    if (fMorePopup != null) {
		discardMorePopup();
	    }
	    fMenuIndex = fMoreIndex;
	    ScrollablePopupList menu = new ScrollablePopupList();
	    Component c;

	    boolean emptyMenu = true;

	    Action a;
	    // Buttons become menu items by type: radio buttons become radio items, toggle buttons and
	    // check boxes become check items, and the rest become plain items.
	    for (int i = fMoreIndex, n = getComponentCount(); i < n; i++) {
		c = getComponent(i);
		if (c instanceof AbstractButton && c != fMoreButton) {
		    a = ((AbstractButton) c).getAction();
		    if (a == null) {
			// A button without an Action is wrapped in a SurrogateAction so the menu item can
			// still reach it.
			a = new SurrogateAction((AbstractButton) c);
			hasSurrogates = true;
		    }
		    if (a != null) {
			if (c instanceof JRadioButton) {
			    menu.addRadioButtonItem(a);
			} else if (c instanceof JToggleButton
			    || c instanceof JCheckBox) {
			    menu.addCheckBoxItem(a);
			} else {
			    menu.addItem(a);
			}
		    }
		    emptyMenu = false;
		} else if (c instanceof JSeparator
		    || c instanceof VisibleSeparator && !emptyMenu) {
		    // A separator sets emptyMenu again, so a separator with no item after it can be taken
		    // back off below.
		    menu.addSeparator();
		    emptyMenu = true;
		}
	    }

	    if (emptyMenu) {
		menu.removeSeparator();
	    }
	    fMorePopup = menu;
	    if (fMorePopupListener == null) {
		fMorePopupListener = new MorePopupListener();
	    }
	    fMorePopup.addPopupMenuListener(fMorePopupListener);
	}

	if (fMorePopup != null && fMorePopup.getComponentCount() > 0) {
	    // The popup opens at the more button's lower-left corner, given in toolbar coordinates.
	    fMorePopup.showPopup(this, fMoreButton.getX(), fMoreButton.getY()
		+ fMoreButton.getHeight());
	    // A SurrogateAction copies the button's state only once, when it is built, so a menu using
	    // surrogates is rebuilt on each press instead of kept.
	    if (hasSurrogates) {
		// Do not keep the more menu if it uses surrogate actions.
		discardMorePopup();
	    }
	}
    }

    private void discardMorePopup() {
	// The listener is removed before cleanup and the field cleared, so the next press builds a new
	// menu.
	fMorePopup.removePopupMenuListener(fMorePopupListener);
	fMorePopup.cleanup();
	fMorePopup = null;
    }

    private class MorePopupListener implements PopupMenuListener {
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	}

	/**
	 * When the popup hides, the more button is clicked programmatically and then sent a synthetic
	 * exit event.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	    fMoreButton.doClick();
	    // Make sure the '>>' button does not look pressed
	    fMoreButton.dispatchEvent(new MouseEvent(fMoreButton,
		MouseEvent.MOUSE_EXITED, System.currentTimeMillis(), 0, 0, 0,
		1, false));
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
    }

    /**
     * Registered while the more popup is enabled; any add or remove of a child can change what
     * overflows, so the cached menu is dropped.
     */
    private class LocalContainerListener implements ContainerListener {
	/**
	 * Throw away the old menu when components are added to the toolbar
	 */
	public void componentAdded(ContainerEvent e) {
	    if (fMorePopup != null) {
		discardMorePopup();
	    }
	}

	/**
	 * Throw away the old menu when components are removed from
	 * the toolbar
	 */
	public void componentRemoved(ContainerEvent e) {
	    if (fMorePopup != null) {
		discardMorePopup();
	    }
	}
    }

    /**
     * Lets a button without an Action act as a menu item; invoking it clicks the real button.
     */
    private class SurrogateAction extends MJAbstractAction {
	AbstractButton fButton;

	SurrogateAction(AbstractButton button) {
	    fButton = button;
	    // An empty or null text falls back to the tooltip text for the menu label.
	    String s = button.getText();
	    if (s == null || s.length() == 0) {
		s = button.getToolTipText();
	    }
	    setName(s);
	    putValue("SmallIcon", button.getIcon());
	    setEnabled(button.isEnabled());
	    setSelected(button.isSelected());
	}

	public void actionPerformed(ActionEvent e) {
	    fButton.doClick();
	}
    }

    /**
     * A fixed-length invisible spacer for the bar.
     */
    private class Gap extends JPanel {
	int fExtent;

	public Gap(int size) {
	    fExtent = size;
	}

	public Dimension getPreferredSize() {
	    // The enclosing toolbar's orientation is read on each call, so the gap runs along the bar
	    // and has zero thickness across it.
	    if (getOrientation() == SwingConstants.HORIZONTAL) {
		return new Dimension(fExtent, 0);
	    } else {
		return new Dimension(0, fExtent);
	    }
	}

	/**
	 * Maximum equals preferred, so the toolbar's layout never stretches the gap.
	 */
	public Dimension getMaximumSize() {
	    return getPreferredSize();
	}
    }

    /**
     * A padded separator line drawn across the bar; orientation is fixed when it is built.
     */
    public static class VisibleSeparator extends JPanel {
	Dimension fPreferredSize;

	Dimension fMaxSize;

	public VisibleSeparator(int orientation, Dimension size) {
	    super();
	    setLayout(new BorderLayout());

	    fPreferredSize = size;

	    JSeparator toolSeparator;
	    Border brd;
	    int w2;

	    if (orientation == SwingConstants.HORIZONTAL) {
		// Across the bar the maximum is 1000, so the separator can stretch to the bar's thickness
		// while keeping its preferred length along the bar.
		fMaxSize = new Dimension(fPreferredSize.width, 1000);
		toolSeparator = new JSeparator(SwingConstants.VERTICAL);
		// Subtraction binds before the shift, so this is (width - 2) / 2 per side; the default
		// width 8 gives 3 on each side, leaving 2 pixels for the line.
		w2 = size.width - 2 >> 1;
		brd = BorderFactory.createEmptyBorder(2, w2, 2, w2);
	    } else {
		fMaxSize = new Dimension(1000, fPreferredSize.height);
		toolSeparator = new JSeparator(SwingConstants.HORIZONTAL);
		// For a vertical bar the default height 6 gives (6 - 2) >> 1 = 2 pixels above and below
		// the line.
		w2 = size.height - 2 >> 1;
		brd = BorderFactory.createEmptyBorder(w2, 2, w2, 2);
	    }
	    setBorder(brd);
	    add(toolSeparator, 0);
	}

	public VisibleSeparator(int orientation) {
	    // Shares the static default Dimension, which getPreferredSize returns directly.
	    this(orientation, sDefaultSeparatorSize);
	}

	public Dimension getPreferredSize() {
	    return fPreferredSize;
	}

	public Dimension getMaximumSize() {
	    return fMaxSize;
	}
    }

    /**
     * Installed only under the Motif look and feel; replaces the rollover and non-rollover borders
     * of toolbar buttons with shared compound borders.
     */
    class CustomToolBarUI extends BasicToolBarUI {

	/**
             * Overriden to specify rollover border
             */
	protected void setBorderToRollover(Component comp) {
	    // Only JButtons are handled; any other component is left with the border it has.
	    if (comp instanceof JButton) {
		super.setBorderToRollover(comp);
		JButton button = (JButton) comp;
		// After super sets its rollover border, only a button that ends up with a border gets the
		// shared one, which is built lazily from UIManager colors on first use.
		if (button.getBorder() != null) {
		    if (sRolloverBorder == null) {
			sRolloverBorder = BorderFactory.createCompoundBorder(
			    new BasicBorders.RolloverButtonBorder(UIManager
				.getColor("control"),
				UIManager.getColor("controlShadow"),
				UIManager.getColor("control"),
				UIManager.getColor("controlLtHighlight")),
			    new BasicBorders.MarginBorder());
		    }
		    button.setBorder(sRolloverBorder);
		}
	    }
	}

	/**
             * Overriden to specify non rollover border
             */
	protected void setBorderToNonRollover(Component comp) {
	    if (comp instanceof JButton) {
		super.setBorderToNonRollover(comp);
		JButton button = (JButton) comp;
		if (button.getBorder() != null) {
		    if (sNonRolloverBorder == null) {
			sNonRolloverBorder = BorderFactory
			    .createCompoundBorder(
				new BasicBorders.ButtonBorder(UIManager
				    .getColor("control"), UIManager
				    .getColor("controlShadow"), UIManager
				    .getColor("control"), UIManager
				    .getColor("controlLtHighlight")),
				new BasicBorders.MarginBorder());
		    }
		    button.setBorder(sNonRolloverBorder);
		}
	    } else if (comp instanceof JToggleButton) {
		super.setBorderToNonRollover(comp);
		JToggleButton button = (JToggleButton) comp;
		if (button.getBorder() != null) {
		    if (sNonRolloverToggleBorder == null) {
			sNonRolloverToggleBorder = BorderFactory
			    .createCompoundBorder(
				new BasicBorders.RadioButtonBorder(UIManager
				    .getColor("control"), UIManager
				    .getColor("controlShadow"), UIManager
				    .getColor("control"), UIManager
				    .getColor("controlLtHighlight")),
				new BasicBorders.MarginBorder());
		    }
		    button.setBorder(sNonRolloverToggleBorder);
		}
	    }
	}
    } // CustomToolBarUI

    private boolean fAllowButtonText = true;

    /** Whether the bar's buttons may show their text. */
    public void setAllowButtonText(boolean allowButtonText) {
        fAllowButtonText = allowButtonText;
    }

    public boolean getAllowButtonText() {
        return fAllowButtonText;
    }

    /** This bar has no overflow menu: every component stays on the bar. */
    public boolean isOnMoreMenu(Component component) {
        return false;
    }

    public Component getComponentExcludingMoreButton(int index) {
        return getComponent(index);
    }

    /** Gives a button the look of a tool bar button: flat, no focus, rollover cleared on click. */
    public static void configure(ExtendedButton button) {
        if (button instanceof javax.swing.AbstractButton) {
            final javax.swing.AbstractButton b = (javax.swing.AbstractButton) button;
            b.setFocusable(false);
            b.setRolloverEnabled(true);
            b.addActionListener(e -> b.getModel().setRollover(false));
        }
    }
}
