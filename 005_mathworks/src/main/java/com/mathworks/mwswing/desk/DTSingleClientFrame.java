/*
 * Hosts one desktop client at a time in its own top-level window. Adding a client puts the
 * client's internal frame into the content pane with its title bar and border hidden. The window
 * is then sized from a floating location built out of saved, normalized, cascaded or docked-shape
 * geometry. propertyChange keeps the window's title, icons, menu bar, status bar and dock control
 * in step with the client. The component and window listeners write moves, resizes, maximize and
 * minimize back into the client's last undocked location. A client must be attached before full
 * screen or property events are used, and removeClient disposes the window and drops it.
 */
package com.mathworks.mwswing.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.Assert;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class DTSingleClientFrame extends DTFrame implements DTMenuContributor {

	/**
	 * The hosted client. It is null before a client is added and after removeClient, so most
	 * listeners check it first.
	 */
	protected DTClient fClient;
	/**
	 * Created only by addClient when the frame has no title bar. Its target name follows
	 * SHORT_TITLE changes.
	 */
	private DTTitleButton fDockButton;
	/**
	 * Holds the dock button and is rebuilt on each addClient call. On the Mac it is wrapped with a
	 * separator, so showing, hiding and corner placement act on the whole group.
	 */
	private Box fDockButtonBox;
	private Action fFullScreenAction = new FullScreenAction();
	/**
	 * Set when the window opens and cleared once focus has been requested. It is passed to
	 * selectClient, so the first activation after opening can still ask for focus.
	 */
	private boolean fFocusRequestPending;
	/**
	 * Original border of a client menu bar that is not a DTMenuBar. It is put back before that bar
	 * is replaced or the frame is disposed.
	 */
	private Border fSavedMenuBarBorder;

	public DTSingleClientFrame(final Desktop desktop, final String name) {
		super(desktop, name);
		// Closing is left to LocalWindowListener.windowClosing, which runs a close transaction
		// instead of hiding the window directly.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final LocalWindowListener windowListener = new LocalWindowListener();
		addWindowListener(windowListener);
		// One listener serves both window events and window state changes, so maximize tracking
		// and activation share its state.
		addWindowStateListener(windowListener);
		addComponentListener(new LocalComponentListener());
	}

	public DTDesktopMenu getDesktopMenu() {
		// Built lazily and only once a client exists. Until then this returns null.
		if (fDesktopMenu == null && fClient != null) {
			fDesktopMenu = new DTDesktopMenu(fDesktop, this, fClient, null);
		}
		return fDesktopMenu;
	}

	/**
	 * Shared by both add paths. It runs prepareToShowComponent before the internal frame goes into
	 * the center, and strips the frame's own title bar and border because the window supplies
	 * them.
	 */
	private void addClientHelper(DTClient client, DTFloatingLocation floatLoc) {
		client.prepareToShowComponent();
		getContentPane().add(client.getInternalFrame(), BorderLayout.CENTER);
		client.getInternalFrame().setTitleBarVisible(false);
		client.getInternalFrame().setBorderVisible(false);
	}

	public void addClientHidden(DTClient client, DTLocation c) {
		if (fClient != null) {
			throw new IllegalStateException("Attempting to add a second client");
		}
		super.addClientHidden(client, c);
		fClient = client;
		setName(client.getComponentName() + "Frame");
		// refineLocation reads fClient, so fClient must already be assigned at this point.
		DTFloatingLocation floatLoc = refineLocation(c);
		addClientHelper(client, floatLoc);
		// The hidden variant only records the location. Bounds, menus, icons and the status bar
		// are left for a later addClient call.
		client.setLocationHidden(floatLoc);
	}

	public void addClient(DTClient client, DTLocation c) {
		// shown becomes true when this client is already attached, for example by addClientHidden.
		// In that case its internal frame is not added to the content pane a second time.
		boolean shown = false;

		if (fClient == null) {
			super.addClient(client, c);
			if (fClient != null) {
				throw new IllegalStateException("Attempting to add a second client");
			}
			fClient = client;
			setName(client.getComponentName() + "Frame");
		} else {
			shown = true;
		}
		// A repeated addClient is only meant for the client already hosted.
		assert client == fClient;
		// Docking needs somewhere to go: a main frame or the client's group. With neither, the
		// dock listener is not set and the dock button box starts hidden.
		final boolean dockable = client.isDockable() && (fDesktop.hasMainFrame() || client.getGroup() != null);
		if (fTitleBar != null && dockable) {
			fTitleBar.setDockListener(client.getDockAction(), false);
		}

		// With a title bar, docking goes through the title bar's dock listener and the box stays
		// null.
		fDockButtonBox = null;
		if (fTitleBar == null) {
			fDockButton = new DTTitleButton(0, client.getShortTitle(), false);
			fDockButton.addActionListener(client.getDockAction());

			fDockButtonBox = Box.createVerticalBox();
			fDockButtonBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 0));
			fDockButtonBox.add(Box.createVerticalGlue());
			fDockButtonBox.add(fDockButton);
			fDockButtonBox.add(Box.createVerticalGlue());
			fDockButtonBox.setVisible(dockable);

			// The wrapper replaces fDockButtonBox, so every later use works on the button and
			// separator together.
			if (PlatformInfo.isMacintosh()) {
				JPanel minibarBox = new MJPanel(new BorderLayout());
				minibarBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
				minibarBox.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.CENTER);
				Box miniBox = Box.createHorizontalBox();
				miniBox.add(fDockButtonBox);
				miniBox.add(minibarBox);
				fDockButtonBox = miniBox;
			}
		}

		// Assign the client to the frame component and location.
		DTFloatingLocation floatLoc = refineLocation(c);
		// Ties the refined location to this frame before it is handed to the client.
		floatLoc.setFrame(this);
		if (!shown) {
			addClientHelper(client, floatLoc);
		}
		client.setLocation(floatLoc);

		// Handle common cases where the client itself doesn't have an icon.
		Icon icon = client.getIcon();
		Icon smicon = client.getSmallIcon();
		// The group is consulted only when the large icon is missing. Both icons then come from
		// the group, even if the client had its own small icon.
		if (icon == null && client.getGroup() != null) {
			icon = client.getGroup().getIcon();
			smicon = client.getGroup().getSmallIcon();
		}

		setIcon(icon);
		setSmallIcon(smicon);

		if (fDesktopMenu != null) {
			fDesktopMenu.setClient(client);
		}

		// Set up the menu bar and place the dock button box beside it; on the
		// Mac the box goes into the toolbar's left corner.
		JMenuBar mb = null;
		// A merged bar comes from createMenuBar. Otherwise the client's own bar is used and its
		// border is swapped, see setMenuBarBorder.
		if (client.isMenuMergeEnabled()) {
			mb = createMenuBar(client, null);
		} else {
			mb = client.getMenuBar();
			setMenuBarBorder(mb);
		}

		// On other platforms the box goes to the toolbar's right corner when there is no menu bar,
		// and beside the menu bar otherwise. propertyChange moves it when that changes.
		if (PlatformInfo.isMacintosh()) {
			getToolBarContainer().setLeftCorner(fDockButtonBox);
		} else {
			if (mb == null) {
				getToolBarContainer().setRightCorner(fDockButtonBox);
			} else {
				setMenuBarNeighbor(fDockButtonBox);
			}
		}

		setJMenuBar(mb);

		MJStatusBar c_bar = client.getStatusBar();
		// A null status bar gets a fresh empty one. The NULL_STATUS_BAR marker leaves the current
		// status bar as it is.
		if (c_bar == null) {
			setStatusBar(new MJStatusBar());
		} else if (c_bar != DTClientProperty.NULL_STATUS_BAR) {
			setStatusBar(c_bar);
		}
		setStatusBarVisible(client.wasStatusBarVisible());

		// The normal bounds are applied first, then the maximized or iconified state from the same
		// location.
		setBounds(floatLoc.getFrameBounds());
		if (floatLoc.isMaximized()) {
			setExtendedState(MAXIMIZED_BOTH);
		} else if (floatLoc.isMinimized()) {
			setExtendedState(ICONIFIED);
		}
	}

	/**
	 * Map a location description from the arrangement onto an actual location on screen.
	 * 
	 * The mapping handles: default and normalized sizes, normalized locations, cascading,
	 * keeping the aspect ratio of the last docked location, and off-screen coordinates.
	 */
	private DTFloatingLocation refineLocation(DTLocation c) {
		int x;
		int y;
		int w;
		int h;

		// First determine if we know the size already based on previous sessions
		// and state.
		final Rectangle r = MJUtilities.getScreenBounds();

		// A location that is not floating is treated as unknown and replaced by a default one
		// below.
		DTFloatingLocation floatSrc = (c instanceof DTFloatingLocation ? (DTFloatingLocation) c : null);

		// Determine the shape adaptation we need to do.
		final boolean keepAspectRatio = fClient.maintainAspectRatio() && fClient.getLastDockedLocation() instanceof DTFloatingLocation;
		// True when the client is currently docked and is being floated back to its remembered
		// undocked location.
		final boolean fromDock = fClient.getLastLocation() != null && fClient.getLastLocation().isDocked()
				&& floatSrc == fClient.getLastUndockedLocation();
		final boolean isSizeInitialized = floatSrc != null && (floatSrc.isSizeInitialized());
		// Computed before initialization, so a normalized size still counts as known even after it
		// is turned into pixels below.
		final boolean isKnownSize = floatSrc != null && (floatSrc.isSizeInitialized() || floatSrc.hasNormalizedSize());

		if (!isSizeInitialized) {
			// Size not known yet: use a default or the normalized size.
			final Dimension startSize = new Dimension(3 * r.width / 8, 3 * r.height / 8);
			if (floatSrc == null) {
				floatSrc = new DTFloatingLocation(startSize.width, startSize.height, true);
			} else if (floatSrc.hasNormalizedSize()) {
				floatSrc.initializeSize(r.getSize());
			} else {
				floatSrc.setFrameSize(startSize);
			}
		}

		// A normalized location is scaled to the screen. Otherwise the frame is cascaded using its
		// size.
		if (!floatSrc.isLocationInitialized()) {
			if (floatSrc.hasNormalizedLocation()) {
				floatSrc.initializeLocation(MJUtilities.getScreenBounds());
			} else {
				floatSrc.setFrameLocation(getCascadeLocation(floatSrc.getFrameSize()));
			}
		}

		// Reshapes when undocking, or when no saved or normalized size existed.
		if (keepAspectRatio && (fromDock || !isKnownSize)) {
			// Compare the shape of the last docked location with the
			// current floating size.
			w = fClient.getLastDockedLocation().getFrameWidth();
			h = fClient.getLastDockedLocation().getFrameHeight();
			x = floatSrc.getFrameWidth();
			y = floatSrc.getFrameHeight();

			// The shapes are compared with cross products instead of division; they are equal when
			// w*y == h*x. The added slack keeps small rounding differences from triggering a
			// reshape. Example: docked 400x200 against floating 300x300 gives old_fit 120000 and
			// new_fit 60000, which is well past the slack of 500.
			int old_fit = w * y;
			int new_fit = h * x;
			if (old_fit > new_fit + (h + x) || new_fit > old_fit + (w + y)) {

				// The shapes differ: keep the current area but take the
				// shape of the docked location.
				int newSide = (int) Math.sqrt(x * y);
				int dockedSide = (int) Math.sqrt(w * h);

				x = newSide * w / dockedSide;
				y = newSide * h / dockedSide;

				// Clip to the screen.
				int max_w = r.width - floatSrc.getFrameX() - 5;
				int max_h = r.height - floatSrc.getFrameY() - 5;

				if (x > max_w) {
					y = y * max_w / x;
					x = max_w;
				}
				if (y > max_h) {
					x = x * max_h / y;
					y = max_h;
				}
			}
			floatSrc.setFrameSize(x, y);
		}

		// Visibility is checked against the whole virtual screen, so a frame on a second monitor
		// keeps its place. On Linux a negative x is then pulled to 0.
		floatSrc.ensureVisible(MJUtilities.getVirtualScreenBounds());
		if (floatSrc.getFrameX() < 0 && PlatformInfo.isLinux()) {
			floatSrc.setFrameLocation(0, floatSrc.getFrameY());
		}
		return floatSrc;
	}

	public void removeClient(DTClient frame) {
		// Detach the dock button box from the toolbar corner.
		final DTToolBarContainer bar = getToolBarContainer();
		if (bar != null) {
			if (PlatformInfo.isMacintosh()) {
				bar.setLeftCorner(null);
			} else {
				bar.setRightCorner(null);
			}
		}
		super.removeClient(frame);
		fClient.setLocation(null);

		// The selection is cleared only when the client is both selected and closing.
		if (frame.isSelected() && frame.isClosing()) {
			fDesktop.getSelectionManager().clearSelection();
		}
		// The overridden dispose also restores the menu bar's saved border.
		dispose();
		// When the client is not closing, the menu bar is detached from this frame.
		if (!frame.isClosing()) {
			setJMenuBar(null);
		}
		// Cleared last, so every earlier step can still reach the client.
		fClient = null;
	}

	DTClient getClient() {
		return fClient;
	}

	/**
	 * Returns null without a client. removeClient checks for null, while the other callers here
	 * assume a client is attached.
	 */
	protected DTToolBarContainer getToolBarContainer() {
		if (fClient != null) {
			return fClient.getInternalFrame().getToolBarContainer();
		}
		return null;
	}

	/**
	 * Entering full screen borrows the client frame's toolbars and removes the status panel if it
	 * is showing. Leaving returns the toolbars and puts the panel back at the south edge. fClient
	 * must be set.
	 */
	public void setFullScreen(final boolean fullScreen) {
		super.setFullScreen(fullScreen);
		if (fullScreen) {
			fClient.getClientFrame().borrowToolBars();
			if (fIsStatusBarVisible) {
				getContentPane().remove(fSouthPanel);
			}
		} else {
			fClient.getClientFrame().returnToolBars();
			if (fIsStatusBarVisible) {
				getContentPane().add(fSouthPanel, BorderLayout.SOUTH);
			}
		}
	}

	Action getFullScreenAction() {
		return fFullScreenAction;
	}

	/**
	 * This action only turns full screen on.
	 */
	class FullScreenAction extends MJAbstractAction {
		public FullScreenAction() {
			super(Desktop.sRes.getString("menuitem.FullScreen"));
		}

		public void actionPerformed(final ActionEvent e) {
			setFullScreen(true);
		}
	}

	/**
	 * A DTMenuBar keeps its own border. Any other bar gets the desktop border, and its old one is
	 * remembered.
	 */
	private void setMenuBarBorder(final JMenuBar mb) {
		// Replace the menu bar's border with the desktop menu bar border,
		// remembering the original so it can be restored.
		if (mb != null && !(mb instanceof DTMenuBar)) {
			fSavedMenuBarBorder = mb.getBorder();
			mb.setBorder(DTBorderFactory.createMenuBarBorder());
		}
	}

	/**
	 * The saved border is cleared even when nothing is restored, so it can never be applied to a
	 * later bar.
	 */
	private void restoreMenuBarBorder(final JMenuBar mb) {
		if (mb != null && !(mb instanceof DTMenuBar) && fSavedMenuBarBorder != null) {
			mb.setBorder(fSavedMenuBarBorder);
		}
		fSavedMenuBarBorder = null;
	}

	public void setVisible(boolean b) {
		// Singletons are not tracked in the window registry.
		if (fClient != null && !fClient.isSingleton()) {
			fDesktop.getWindowRegistry().setVisible(fClient, b);
		}
		super.setVisible(b);
	}

	public void dispose() {
		// The bar is read before super.dispose, then its border is restored.
		JMenuBar mb = getJMenuBar();
		super.dispose();
		restoreMenuBarBorder(mb);
	}

	/**
	 * Toolbar states are saved only for clients that are not singletons. Status bar visibility is
	 * saved for any attached client.
	 */
	void saveState() {
		if (fClient != null) {
			if (!fClient.isSingleton()) {
				fClient.saveToolBarStates();
			}
			fClient.saveStatusBarVisible(isStatusBarVisible());
		}
	}

	/**
	 * A main frame makes docking possible, so the box is shown. On destroy it is hidden, whether
	 * or not a group exists.
	 */
	protected void mainFrameCreated() {
		super.mainFrameCreated();
		if (fDockButtonBox != null) {
			fDockButtonBox.setVisible(true);
		}
	}

	protected void mainFrameDestroyed() {
		super.mainFrameDestroyed();
		if (fDockButtonBox != null) {
			fDockButtonBox.setVisible(false);
		}
	}

	/**
	 * Adds the group's Dock All action at index 1, but only when there is a title bar, a client
	 * and a group.
	 */
	public void contributeToMenu(final JPopupMenu menu, final MouseEvent e) {
		if (fTitleBar != null && fClient != null && fClient.getGroup() != null) {
			menu.insert(fClient.getGroup().getDockAllAction(), 1);
		}
	}

	/**
	 * Routes client property events by name. Title, icon and status bar changes are applied
	 * directly; menu and dockable changes rebuild state.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		DTClient c = (DTClient) e.getSource();
		Assert._assert(c == fClient);
		if (e.getPropertyName() == DTClientProperty.TITLE.toString()) {
			setTitle((String) e.getNewValue());
		} else if (e.getPropertyName() == DTClientProperty.SHORT_TITLE.toString()) {
			if (fDockButton != null) {
				fDockButton.setTargetName((String) e.getNewValue());
			}
		} else if (e.getPropertyName() == DTClientProperty.ICON.toString()) {
			setIcon((Icon) e.getNewValue());
		} else if (e.getPropertyName() == DTClientProperty.SMALL_ICON.toString()) {
			setSmallIcon((Icon) e.getNewValue());
		} else if (e.getPropertyName() == DTClientProperty.MENU_BAR.toString()
				|| e.getPropertyName() == DTClientProperty.DONT_MERGE_MENU.toString()) {
			// The old bar's border is restored first. An old merged DTMenuBar is disposed before a
			// new merged bar is built.
			JMenuBar old_menu = getJMenuBar();
			restoreMenuBarBorder(old_menu);

			JMenuBar mb = null;
			if (fClient.isMenuMergeEnabled()) {
				if (old_menu instanceof DTMenuBar) {
					((DTMenuBar) old_menu).dispose();
				}
				mb = createMenuBar(fClient, null);
			} else {
				mb = c.getMenuBar();
				setMenuBarBorder(mb);
			}

			// Move the dock button box when a menu bar appears or disappears.
			if (!PlatformInfo.isMacintosh()) {
				// The box moves only when a menu bar appears or disappears; replacing one bar with
				// another leaves it in place. For example, going from no bar to a bar clears the
				// right corner and puts the box beside the bar.
				if (old_menu != mb && (old_menu == null || mb == null) && fDockButtonBox != null) {
					if (mb == null) {
						// No menu bar: place the dock button box in the
						// toolbar's right corner.
						setMenuBarNeighbor(null);
						getToolBarContainer().setRightCorner(fDockButtonBox);
					} else {
						// Place the dock button box next to the menu bar.
						getToolBarContainer().setRightCorner(null);
						setMenuBarNeighbor(fDockButtonBox);
					}
				}
			}
			setJMenuBar(mb);
			// Revalidates so the layout picks up the new bar and the moved box.
			getRootPane().revalidate();
		} else if (e.getPropertyName() == DTClientProperty.TOOL_BAR.toString()) {
			if (fDesktopMenu != null) {
				fDesktopMenu.refreshClient(fClient);
			}
		} else if (e.getPropertyName() == DTClientProperty.STATUS_BAR.toString()) {
			setStatusBar((MJStatusBar) e.getNewValue());
		} else if (e.getPropertyName() == DTClientProperty.DOCKABLE.toString()) {
			if (fDesktopMenu != null) {
				fDesktopMenu.refreshClient(fClient);
			}
			// Uses the same docking rule as addClient, with an added null check on fDesktop.
			final boolean isDockable = ((Boolean) e.getNewValue()).booleanValue() && (fDesktop != null && fDesktop.hasMainFrame() || fClient.getGroup() != null);
			if (fTitleBar != null) {
				if (isDockable) {
					fTitleBar.setDockListener(fClient.getDockAction(), false);
				} else {
					fTitleBar.setDockListener(null, false);
				}
			}
			if (fDockButton != null) {
				// fDockButton and fDockButtonBox are created together, so the button check covers
				// the box.
				fDockButtonBox.setVisible(isDockable);
			}
		} else if (e.getPropertyName() == "Client Selected") {
			// The frame is brought to the front later, and the check is repeated in the runnable
			// because selection or activation may change before it runs.
			if (((Boolean) e.getNewValue()).booleanValue() && !isActive()) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (fClient != null && fClient.isSelected() && !isActive()) {
							toFront();
						}
					}
				});
			}
		}
	}

	/**
	 * Moves are recorded only while the frame is not maximized, so the remembered position is the
	 * normal one. Resizes always record the maximized flag but record the size only when not
	 * maximized.
	 */
	class LocalComponentListener extends ComponentAdapter {
		public void componentMoved(ComponentEvent e) {
			if (fClient != null && fClient.getLastUndockedLocation() != null && ((getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH) == false) {
				fClient.getLastUndockedLocation().setFrameLocation(getX(), getY());
			}
		}

		public void componentResized(ComponentEvent e) {
			if (fClient != null && fClient.getLastUndockedLocation() != null) {
				boolean isMaximized = ((getExtendedState() & MAXIMIZED_BOTH) == MAXIMIZED_BOTH);
				fClient.getLastUndockedLocation().setMaximized(isMaximized);
				if (!isMaximized) {
					fClient.getLastUndockedLocation().setFrameSize(getWidth(), getHeight());
				}
			}
		}
	}

	/**
	 * During a layout restore only a selected client takes focus, and transferFocus is skipped.
	 * The request waits until the frame is active; if it never runs, fFocusRequestPending stays
	 * set for windowActivated.
	 */
	class LocalWindowListener extends WindowAdapter {
		public void windowOpened(WindowEvent e) {
			fFocusRequestPending = true;

			// During a layout restore only a selected client requests focus.
			if (fDesktop != null && fClient != null && (!fCreatedDuringLayoutRestore || fClient.isSelected())) {
				if (!fCreatedDuringLayoutRestore) {
					fClient.getComponent().transferFocus();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (isActive() && fClient != null) {
							fClient.requestFocus(!fCreatedDuringLayoutRestore);
							fFocusRequestPending = false;
						}
					}
				});
			}
		}

		/**
		 * Activation clears fIsClosing and selects the client later, unless a layout is being
		 * restored or the client is already selected. Returning from a dialog owned by this frame,
		 * while some client is selected, leaves the selection alone.
		 */
		public void windowActivated(WindowEvent e) {
			fIsClosing = false;
			if (fDesktop != null && !fDesktop.isRestoringLayout() && fClient != null && !fClient.isSelected()) {
				boolean matchingChild = false;

				Window opposite = e.getOppositeWindow();
				if (opposite instanceof JDialog && opposite.getOwner() == DTSingleClientFrame.this
						&& fDesktop.getSelectionManager().getSelectedClient() != null) {
					matchingChild = true;
				}
				if (!matchingChild) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (isActive() && fClient != null) {
								fDesktop.getSelectionManager().selectClient(fClient, fFocusRequestPending);
								fFocusRequestPending = false;
							}
						}
					});
				}
			}
		}

		public void windowDeactivated(WindowEvent e) {
			// Losing activation deselects the client, so selection follows the active window.
			if (fClient != null && fClient.isSelected()) {
				fClient.setSelected(false);
			}
		}

		public void windowIconified(WindowEvent e) {
			if (fClient != null && fClient.getLastUndockedLocation() != null) {
				fClient.getLastUndockedLocation().setMinimized(true);
			}
		}

		public void windowDeiconified(WindowEvent e) {
			if (fClient != null && fClient.getLastUndockedLocation() != null) {
				fClient.getLastUndockedLocation().setMinimized(false);
			}
		}

		public void windowStateChanged(WindowEvent e) {
			if (fClient != null && fClient.getLastUndockedLocation() != null) {
				final int state = getExtendedState();
				// A state of -1 counts as not maximized.
				final boolean isMaximized = (state == -1) ? false : ((state & MAXIMIZED_BOTH) == MAXIMIZED_BOTH);
				fClient.getLastUndockedLocation().setMaximized(isMaximized);
			}
		}

		public void windowClosing(WindowEvent e) {
			// Closing runs a DTCloseTransaction for this client only, and is skipped while any
			// frame is already closing. fIsClosing is reset when the transaction finishes, whether
			// it succeeded or not.
			if (fClient != null && !fDesktop.isAnyFrameClosing()) {
				fIsClosing = true;
				final DTCloseTransaction xaction = new DTCloseTransaction(Collections.singleton(fClient));
				xaction.setDoneListener(new DTCloseTransaction.DoneListener() {
					public void closeTransactionDone(boolean isSuccess) {
						fIsClosing = false;
					}
				});
				xaction.start();
			}
		}
	}
}
