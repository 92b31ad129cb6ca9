/*
 * Hosts any number of tools, documents and tool groups in one top-level window, either as the main
 * desktop frame or as the tear-off window of a single group, and keeps the frame-level controls in
 * step with whatever is currently selected and merged. Clients and groups are placed through
 * addClient and addGroup into a border container, a nesting container, a shared documents area or,
 * for a tear-off, straight into the content pane. Property events from clients and groups, item
 * events from their internal frames, window events and keyboard focus changes all flow into
 * setSelectedClient, mergeClient and mergeContainer. Those in turn drive updateTitle, the menu
 * bar, tool bar, toolstrip, status bar and contextual action updates, which read the shared
 * fSelectedClient, fMergedClient, fSecondaryMerge and fMergedContainer fields. Layout is saved and
 * restored through the nested State class and its XML form, and a layout reload is expected to
 * call beginClear, endClear and then endRestore in that order.
 */
package com.mathworks.widgets.desk;

import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.mwswing.ContrastingIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MJWindow;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.mwswing.SimpleNodeList;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolstrip.DefaultToolstripTab;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.MenuBarUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DTMultipleClientFrame
 * 
 * This frame hosts any number of clients and groups. It is used for the main
 * desktop frame and for document group tear-offs. It is responsible mostly for
 * the container management, but it also manages some frame properties (menu
 * bar, tool bars, toolstrip, status bar, title) for the merged client or group.
 */
public class DTMultipleClientFrame extends DTFrame
implements DTDocumentContainer.ArrangementListener, ItemListener {
	
	/**
	 * Window title prefix; for a tear-off updateTitle overwrites it with the group's current title
	 * on every call, so the constructor's tool title only lasts until the first update.
	 */
	protected String fBaseTitle;
	/**
	 * The one group shown by a tear-off; when set, the constructor adds it straight to the content
	 * pane and title, icon, dock button and status bar tracking all follow it.
	 */
	protected DTGroup fGroup;                            // may be null if main frame
	/**
	 * Decides main-frame behavior such as default sizing, shared documents, the main tool bar and
	 * menu bars that are always merged.
	 */
	protected boolean fIsMainFrame;
	
	/**
	 * Exists only for the main frame when docked minimize and maximize are supported and enabled;
	 * it holds the nesting container as its center component.
	 */
	protected DTBorderContainer fBorderContainer;
	/**
	 * Created only when the frame has no group; tear-offs leave it null, so every use of it is
	 * guarded by a null check.
	 */
	protected DTNestingContainer fNestingContainer;
	/**
	 * Documents without a group in the main frame; created on demand by createSharedDocuments or
	 * restoreState, and only for the main frame.
	 */
	protected DTDocuments fSharedDocuments;
	/**
	 * Non-singleton clients added through addClient, kept so
	 * getMostRecentlySelectedInFrontDocument can pick a document by selection order; entries are
	 * removed in removeClient and removeGroup.
	 */
	protected List<DTClient> fDocuments = new ArrayList<DTClient>();
	
	protected DTClient fSelectedClient;           // client to target with actions (unless fMergedClient is set)
	protected DTClient fMergedClient;             // client whose menus, toolbars, title are currently merged
	protected DTClient fSecondarySelection;       // always a singleton
	/**
	 * A singleton inside a group whose menu bar, tool bar or toolstrip actions are merged on top
	 * of fMergedClient; set only through mergeClient when isSecondary is true.
	 */
	protected DTClient fSecondaryMerge;
	/**
	 * Document container of the selected group or of the shared documents; changed only through
	 * mergeContainer, which refreshes menus, tool bar, toolstrip and status bar.
	 */
	protected DTDocumentContainer fMergedContainer;
	/**
	 * Merges requested while the frame or desktop is closing are parked in these two fields;
	 * attemptClose replays them if the close transaction fails and clears them either way.
	 */
	protected DTClient fClientToMergeIfNotClosed;
	protected DTDocumentContainer fContainerToMergeIfNotClosed;
	
	/**
	 * Standard main tool bar, created only for the main frame when there is neither a tool bar
	 * supplier nor a toolstrip.
	 */
	protected DTToolBar fToolBar;
	/**
	 * Supplies extra main-frame tool bars; when present it replaces fToolBar and receives merged
	 * menu bars in updateToolBar.
	 */
	protected DTMainToolBarSupplier fToolBarSupplier;
	
	/**
	 * Fallback status bar used when neither the merged client nor the merged group supplies one;
	 * the DTProperty.NULL_STATUS_BAR value means the frame shows no status bar at all.
	 */
	protected MJStatusBar fSharedStatusBar;
	
	protected FocusTracker fFocusTracker = new FocusTracker();
	
	protected DTNestedLocation fSharedDocumentLocation;
	protected DTFloatingLocation fFrameLocation;           // proxy for DTGroup location on same frame
	/**
	 * Set when a client was merged without receiving focus; the window listener consumes it on
	 * activation to move focus to the merged client.
	 */
	protected boolean fFocusRequestPending;
	/**
	 * Applied to the title bars of groups, shared documents and clients outside document
	 * containers, through setTitlesShowing.
	 */
	protected boolean fAreTitlesShowing = true;
	protected List<DTGroup> fGroupsBeingAdded = new ArrayList<DTGroup>(); // markers used to avoid recursion
	protected MJAbstractAction fToggleTitlesAction;
	protected MJAbstractAction fCloseAction;
	protected JComponent fCornerButtonPanel;
	protected JComponent fCornerSeparatorPanel;
	protected Box fDockButtonBox;
	protected DropTargetListener fDropTargetListener;
	
	protected DTClientFrame fExpectedFocusFrame;           // used to verify frame on focus change
	protected ClientMenuInfo fClientMenuInfo;
	/**
	 * Keeps the corner separator's visibility in step with the borrowed maximized buttons; held so
	 * dispose can remove it.
	 */
	protected ComponentListener fMaximizedButtonsVisibilityListener;
	
	/**
	 * Current tab name saved whenever no group owns the toolstrip, so updateToolstrip can return
	 * to it after contextual tabs go away.
	 */
	protected String fLastSelectedGlobalToolstripTab;
	/**
	 * The group and client whose tabs the toolstrip currently shows; both are set together or
	 * cleared together at the end of updateToolstrip.
	 */
	protected DTGroup fToolstripGroup;
	protected DTClient fToolstripClient;
	/**
	 * View tab created by the desktop's factory for the current group; disposed and replaced on
	 * every toolstrip rebuild.
	 */
	private ToolstripTab fDefaultViewTab;
	/**
	 * Nesting depth of updateToolstrip calls; while above zero, tab changes come from the rebuild
	 * itself and are not recorded as the user's last tab.
	 */
	protected int fToolstripUpdateDepth;
	private AttributeChangeListener fToolstripAttributeListener;
	private TSUtil.KeyTriggerListener fToolstripKeyTriggerListener;
	
	/**
	 * Class looked up by name once for interim toolstrip tabs; stays null if the lookup fails,
	 * which skips the extra child treatment in configureInterimToolBarComponent.
	 */
	private static Class sPickerClass;
	
	/**
	 * Client property keys under which a menu bar's or tool bar's settings are backed up before
	 * toolstrip styling, so they can be restored later.
	 */
	private static final String ORIGINAL_UI_KEY = "Original UI";
	private static final String ORIGINAL_BORDER_KEY = "Original Border";
	private static final String ORIGINAL_MORE_KEY = "Original More";
	private static final String TOOL_BAR_LISTENER_KEY = "DTMultipleClientFrame toolbar container listener";
	private static final String TOOL_BAR_PREFERRED_SIZE_KEY = "toolbar preferred size";
	
    /**
     * Tag and attribute names of the XML form written by State.toXML and read back by the
     * State(SimpleElement) constructor.
     */
    static final String FRAME_TAG = "Frame";
	private static final String QUICK_ACCESS_TAG = "QuickAccessLocation";
	private static final String STATUS_BAR_ATTRIBUTE = "StatusBarShowing";
	private static final String TITLES_ATTRIBUTE = "TitlesShowing";
	private static final String TOOLSTRIP_COLLAPSED_ATTRIBUTE = "ToolstripCollapsed";
	private static final String MAX_WIDTH = "MaxWidth";
	private static final String MAX_HEIGHT = "MaxHeight";
	
	private static final String YES_VALUE = "yes";
	private static final String NO_VALUE = "no";
	
    /**
     * Records what augmentClientMenuBar changed on a client's own menu bar: the client's Desktop
     * and Window menus it removed and their indices, the frame's replacement menus, and the
     * original border, so restoreClientMenuBar can undo it.
     */
    protected class ClientMenuInfo {
        public JMenu fClientDesktopMenu;
        public JMenu fClientWindowMenu;
        public int fClientDesktopIndex;
        public int fClientWindowIndex;
        public DTDesktopMenu fTrueDesktopMenu;
        public DTWindowMenu fTrueWindowMenu;
        public Border fBorder;
    }
	
	/**
	 * Order matters here: the toolstrip and frame location are set up before tool bars, status bar
	 * and menu bar, and the containers are created last, because addGroup for a tear-off relies on
	 * the toolstrip, menu bar and location already being in place.
	 */
	public DTMultipleClientFrame(Desktop desktop, String toolTitle, Icon icon, DTGroup group, boolean isMainFrame) {
		super(desktop, toolTitle);
		
		// The component name is taken from the group for tear-offs; a frame with neither group nor
		// main-frame flag keeps its default name.
		if (group != null) {
			setName(group.getName() + "Frame");
		} else if (isMainFrame) {
			setName("MainDesktopFrame");
		}
		
		fBaseTitle = toolTitle;
		fGroup = group;
		fIsMainFrame = isMainFrame;
		setIcon(icon);
		
		// set small icon only if this is a tear-off
		if (group != null) {
			setSmallIcon(group.getSmallIcon());
		}

		// A toolstrip is built for the main frame or for a group that supports or always shows
		// one, and only when the desktop uses toolstrips at all.
		if (fDesktop.useToolstrip() && (group == null || group.supportsToolstrip() || group.alwaysShowToolstrip())) {
			fToolstrip = fDesktop.getToolstripFactory().createToolstrip(this);
	        addToolstrip(fToolstrip, fDesktop.createQuickAccessBar(this));
			
			// Records the group's last selected tab only for changes made while no updateToolstrip
			// call is running and only while the group is still on this frame, so rebuilds don't
			// overwrite the user's choice.
			fToolstripAttributeListener = new AttributeChangeListener() {
                public void attributeChange(AttributeChangeEvent e) {
                    // keep track of the last selected tab for this group
                    if (e.getAttribute() == Toolstrip.SELECTED_TAB && fToolstripGroup != null && contains(fToolstripGroup) && fToolstripUpdateDepth == 0) {
                        fToolstripGroup.setLastSelectedToolstripTab(fToolstrip.getCurrentTab());
                    }
                }
			};
			fToolstrip.addAttributeChangeListener(fToolstripAttributeListener);
		}
		
		// initialize frame location for undocked group or main frame and start tracking it (fGroup will be null for main frame)
		DTFloatingLocation location = refineLocation(group == null ? null : group.getLastUndockedLocation());
		// Pointing the location at this frame is what makes contains() and the group's containing
		// frame resolve to this window.
		location.setFrame(this);

		if (group != null) {
			group.setLocation(location);
			group.setContainingFrame(this);
		}

		// Kept so getLocationToUpdate and State can read the live bounds; restoreState replaces it
		// and moves its listeners over.
		fFrameLocation = location;

		// create and add tool bars
		if (fIsMainFrame) {
			// The container is created here only if none exists yet, and is placed in the north of
			// the content pane.
			if (fToolBarContainer == null) {
				fToolBarContainer = new DTToolBarContainer();
				getContentPane().add(fToolBarContainer, BorderLayout.NORTH);
			}
			
			// add custom toolbars if a supplier is defined
			fToolBarSupplier = fDesktop.createMainToolBarSupplier();
			
			// With a supplier its tool bars are added under the key and label they carry as client
			// properties; the standard tool bar is built only when there is neither a supplier nor
			// a toolstrip.
			if (fToolBarSupplier != null || usingToolstrip()) {
				if (fToolBarSupplier != null) {
					for (JToolBar toolBar : fToolBarSupplier.createToolBars()) {
						fToolBarContainer.addToolBar(toolBar, (String) toolBar.getClientProperty("ToolBarKey"), (String) toolBar.getClientProperty("ToolBarLabel"));
					}
				}
			} else {
	            // add standard main desktop toolbar unless using toolstrip
		        fToolBar = fDesktop.createToolBar(this);
				
		        if (fToolBar != null) {
				    fToolBarContainer.addToolBar(fToolBar, null, getDesktop().getString("menuitem.ToolBar"));
		        }
			}
			
			// when a key trigger is on for this toolstrip, reselect the client for this group
			if (fToolstrip != null) {
	            // For a key trigger on a non-global tab, the toolstrip client or group is
	            // reselected with focus only, and the listener reports whether that changed the
	            // selection; a global tab or no tab reports false.
	            fToolstripKeyTriggerListener = new TSUtil.KeyTriggerListener() {
	                public boolean triggeredByKey() {
	                    String selectedTab = fToolstrip.getCurrentTab();

	                    return selectedTab != null && !(fToolstrip.getModel().get(selectedTab).getAttribute(DTToolstripFactory.IS_GLOBAL_TAB)) ? reselectToolstripClient(true) : false;
	                }
	            };
	            
	            TSUtil.addKeyTriggerListener(fToolstrip, fToolstripKeyTriggerListener);
	        }
		}
		
		// initialize status bar
		if (group != null) {
		    // inherit status bar from tear-off group...if there is one
			fSharedStatusBar = group.getStatusBar();
		} 
		
		// create shared status bar if necessary
		if (fSharedStatusBar == null) {
			fSharedStatusBar = new MJStatusBar();
			fSharedStatusBar.setName(isMainFrame() ? "SharedStatusBar" : "StatusBar");
		}
			
		// current status bar (before updateStatusbar() is called, the current
		// status bar should be same as the shared status bar)
		if (fSharedStatusBar != DTProperty.NULL_STATUS_BAR) {
		    // The sentinel value means no status bar, so nothing is installed in that case.
		    setStatusBar(fSharedStatusBar);
		}
		
		// create menu unless we are using a toolstrip
		if (!usingToolstrip()) {
		    // The document container is fetched and the result discarded before the menu bar is
		    // built.
		    if (group != null) {
		        group.getDocumentContainer();
		    }
		    // With a null client the menu bar reflects only the group, or the desktop when there
		    // is no group.
		    setJMenuBar(createMenuBar(null, group));
		}
		
		if (group != null) {
		    // Toolstrip tear-offs get an actions button beside the tabs; others get a corner panel
		    // next to the menu bar or tool bar container.
		    if (fToolstrip != null) {
	            // action button for manipulating this group (dock, undock, etc)
		        if (fGroup.isDockable()) {
		    	    
		    	    // The popup is rebuilt on each press so its items match the group's current
		    	    // state, and setCleanupUponClose releases it after use.
		    	    fActionsButton = new MJButton(((ContrastingIcon) DTIcon.SHOW_ACTIONS.getIcon()).getLightIcon());
		    	    String title = group.getShortTitle();
		    	    fActionsButton.setToolTipText(MessageFormat.format(fDesktop.getString("tooltip.ShowActionsForThis"), new Object[] { title }));
		    	    MJToolBar.configureButton(fActionsButton);
		    	    fActionsButton.setOpaque(false);
		    	            
		    	    fActionsButton.addMouseListener(new MouseAdapter() {
		    	        public void mousePressed(MouseEvent e) {
		    			
		    	            MJPopupMenu menu = new MJPopupMenu();
		    	            menu.setCleanupUponClose(true);
		    			
		    	            menu.add(fGroup.getDockAction());
		    	            // The dock-all entry appears only while some of the group's documents
		    	            // are undocked.
		    	            if (fGroup.hasUndockedDocuments()) {
		    	                menu.add(fGroup.getDockAllAction());
		    	            }
				    	    
		    	            fGroup.getInternalFrame().contributeToMenu(menu, e);
		    			
		    	            menu.show(fActionsButton, 0, fActionsButton.getHeight());
		    	        }
		    	    });
		    	    
		    	    // A 4-pixel strut separates the actions button from the tab area.
		    	    fToolstrip.addTabNeighbor((JComponent) Box.createHorizontalStrut(4), SwingConstants.RIGHT);
		    	    fToolstrip.addTabNeighbor(fActionsButton, SwingConstants.RIGHT);
		        }
		    } else {
		        // corner button for controlling this group
		        fCornerButtonPanel = Box.createHorizontalBox();

                // The buttons are borrowed from the group's frame; dispose removes them from this
                // frame and returns them.
                DTMaximizedButtonPanel maximizedButtons = fGroup.getGroupFrame().borrowMaximizedButtons();
		        
                // add mac maximized buttons into the toolbar corner
		        if (PlatformInfo.isMacintosh() && maximizedButtons != null) {
                    // On the Mac the maximized buttons come first in the corner panel; elsewhere
                    // they are appended last.
                    fCornerButtonPanel.add(maximizedButtons);
                }

	            // The dock button exists only for a non-main frame; its box and separators are
	            // toggled by mainFrameCreated and mainFrameDestroyed.
	            if (!isMainFrame()) {
	                // dock button at group level
                    DTTitleButton dockButton = new DTTitleButton(0, fGroup.getName(), fGroup.getTitle());
                    // Pressing the dock button runs the group's own dock action.
                    dockButton.addActionListener(fGroup.getDockAction());
                    if (usingToolstrip()) {
                        dockButton.setActive(true);
                    }
                    fDockButtonBox = Box.createVerticalBox();
                    fDockButtonBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
                    fDockButtonBox.add(Box.createVerticalGlue());
                    fDockButtonBox.add(dockButton);
                    fDockButtonBox.add(Box.createVerticalGlue());
                    
                    fCornerSeparatorPanel = new MJPanel(new BorderLayout());
                    fCornerSeparatorPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
				    fCornerSeparatorPanel.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.CENTER);
                    
                    // On the Mac the order is maximized buttons, separator, dock box, separator;
                    // the field is then reassigned, so only the second separator's visibility
                    // follows main-frame changes later.
                    if (PlatformInfo.isMacintosh() && maximizedButtons != null) {
                        fCornerButtonPanel.add(fCornerSeparatorPanel);
                        fCornerButtonPanel.add(fDockButtonBox);
                        fCornerSeparatorPanel = new MJPanel(new BorderLayout());
                        fCornerSeparatorPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
                        fCornerSeparatorPanel.add(new JSeparator(SwingConstants.VERTICAL), BorderLayout.CENTER);
                        fCornerButtonPanel.add(fCornerSeparatorPanel);
                        // hide the separator if we don't have a main frame to dock into
                        fCornerSeparatorPanel.setVisible(fDesktop.hasMainFrame() && maximizedButtons.isVisible());
				    } else {
                        // Elsewhere the dock box comes first, then a separator that a component
                        // listener shows and hides together with the maximized buttons.
                        fCornerButtonPanel.add(fDockButtonBox);
                        if (maximizedButtons != null) {
                            fCornerButtonPanel.add(fCornerSeparatorPanel);
                            fMaximizedButtonsVisibilityListener = new ComponentAdapter() {
                                public void componentShown(ComponentEvent e) { fCornerSeparatorPanel.setVisible(true); }
                                public void componentHidden(ComponentEvent e) { fCornerSeparatorPanel.setVisible(false); }
                            };
                            maximizedButtons.addComponentListener(fMaximizedButtonsVisibilityListener);
                            // hide the separator if we don't have a main frame to dock into
                            fCornerSeparatorPanel.setVisible(fDesktop.hasMainFrame() && maximizedButtons.isVisible());
                        }
	                }
	                
	                // hide dock button if the group is not dockable
	                fDockButtonBox.setVisible(fGroup.isDockable() && fDesktop.hasMainFrame());
	            }

	            // The corner panel goes on the left of the tool bar container on the Mac;
	            // elsewhere it is placed beside the menu bar, and updateMenuBar moves it to the
	            // tool bar container's right corner when there is no menu bar.
	            if (PlatformInfo.isMacintosh()) {
	                // install the corner panel on the tool bar container
	                getToolBarContainer().addLeftCorner(fCornerButtonPanel);
	            } else {
	                // for windows or linux, add the corner panel to the right of the menu bar
	                if (maximizedButtons != null) {
	                    fCornerButtonPanel.add(maximizedButtons);
	                }
    			    // attempt to place the corner panel with the menu bar
                    setMenuBarNeighbor(fCornerButtonPanel);
	            }
		    }
		}
		
		// create and add containers for documents or tool groups
		if (group == null) {
		    // With docked minimize and maximize, the nesting container sits inside the border
		    // container; otherwise it fills the content pane center directly.
		    if (fDesktop.isDockedMinMaxSupportedAndEnabled()) {
		        // add the border container with the nesting container at its center
		        fBorderContainer = new DTBorderContainer(fDesktop, this);
		        fNestingContainer = new DTNestingContainer(fDesktop, this);
		        fBorderContainer.setCenterComponent(fNestingContainer);
		        getContentPane().add(fBorderContainer, BorderLayout.CENTER);
		    } else {
		        // add the nesting container directly to the content pane
		        fNestingContainer = new DTNestingContainer(fDesktop, this);
				getContentPane().add(fNestingContainer, BorderLayout.CENTER);
		    }
		} else {
			// for a tear-off, the only container we have to worry about is the single
			// group that will reside in this frame
		    addGroup(group, null);
		    // A tear-off has neither a border nor a nesting container, so the preceding addGroup
		    // call placed the group's internal frame in the content pane; the state saved by
		    // saveState then restores status bar and toolstrip collapse.
		    State frameState = (State) group.savedFrameState();
            if (frameState != null) {
		        setStatusBarVisible(frameState.fIsStatusBarVisible);
			    setToolstripCollapsed(frameState.fIsToolstripCollapsed);
            }
		}
		
		// listen for close button
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing is left to LocalWindowListener.windowClosing, which may dock the group instead
		// of closing it.
		addWindowListener(new LocalWindowListener());
		
		// set bounds and state
		setBounds(location.getFrameBounds());
		// A minimized state is reapplied only to tear-offs during a layout restore; the main frame
		// never opens iconified.
		if (location.isMaximized()) {
			setExtendedState(MAXIMIZED_BOTH);
		} else if (location.isMinimized() && !isMainFrame() && fDesktop.isRestoringLayout()) {
			setExtendedState(ICONIFIED);
		}
	}
	
	/**
	 * Leaves desktop, group and containers unset; only the field initializers run, so most methods
	 * cannot be used on such an instance.
	 */
	public DTMultipleClientFrame() {
	}
	
	/**
	 * Makes a possibly null or partial floating location usable: it fills in size and position and
	 * keeps a known position on screen. Example for a main frame on a 1920x1080 screen at origin
	 * with no saved location: the size becomes 1536x900 and the position ((1920-1536)>>1,
	 * (1080-900)>>1) = (192, 90).
	 */
	private DTFloatingLocation refineLocation(DTFloatingLocation location) {
		if (location != null && location.isMaximized()) {
			// A maximized location is reduced to its restore bounds first, so the sizing and
			// visibility steps below work on the normal-state rectangle.
			location.setFrameBounds(location.getRestoreBounds());
		}
		
		// The default size is based on the screen that WindowUtils reports.
		Rectangle screenBounds = WindowUtils.getScreenBounds();
		
		// A normalized size is scaled against the screen; otherwise the default size for this kind
		// of frame is used.
		if (location == null || !location.isSizeInitialized()) {
			Dimension initSize = getDefaultFrameSize(screenBounds.getSize());
			if (location == null) {
				location = new DTFloatingLocation(initSize.width, initSize.height, true);
			} else if (location.hasNormalizedSize()) {
				location.initializeSize(screenBounds.getSize());
			} else {
				location.setFrameSize(initSize);
			}
		}
		
		// Uninitialized positions are centered for the main frame and cascaded for tear-offs,
		// unless a normalized position can be scaled onto the screen.
		if (!location.isLocationInitialized()) {
			if (location.hasNormalizedLocation()) {
				location.initializeLocation(screenBounds);
			} else {
				Dimension size = location.getFrameSize();
				location.setFrameLocation(fIsMainFrame ?
					new Point(screenBounds.x + ((screenBounds.width - size.width) >> 1),
							  screenBounds.y + ((screenBounds.height - size.height) >> 1)) :
					getCascadeLocation(size));
			}
		} else if (fGroup == null || fGroup.getUndockedBounding() == DTProperty.Bounding.PARTIALLY_VISIBLE) {
			// Known positions are pulled back onto the virtual screen for the main frame and for
			// groups whose undocked bounding is PARTIALLY_VISIBLE; on Linux a negative x is then
			// clamped to 0.
			location.ensureVisible(WindowUtils.getVirtualScreenBounds());
			if (location.getFrameX() < 0 && PlatformInfo.isLinux()) {
				location.setFrameLocation(0, location.getFrameY());
			}
		}
		
		return location;
	}
	
	/**
	 * Integer fractions of the screen, multiplied before dividing. On 1920x1080 the main frame
	 * gets 1536x900 and a tear-off without toolstrip gets 1200x720; toolstrip tear-offs use the
	 * document frame default.
	 */
	protected Dimension getDefaultFrameSize(Dimension screenSize) {
		if (fIsMainFrame) {
			return new Dimension(4*screenSize.width/5, 5*screenSize.height/6);
		} else {
		    return usingToolstrip() ? getDefaultDocumentFrameSize(screenSize) : new Dimension(5*screenSize.width/8, 2*screenSize.height/3);
		}
	}
	
	public boolean isMainFrame() {
		return fIsMainFrame;
	}
	
	public DTGroup getGroup() {
		return fGroup;
	}
	
	/**
	 * Package scoped accessor for the root container of the nesting container.
	 * @return The root docked container of the frame.
	 */
	DTContainer getNestChild(){
	    return fNestingContainer.getChild();
	}

	/**
	 * Returns the shared document container, or null if there are no shared documents.
	 */
	DTDocumentContainer getSharedDocumentContainer() {
		return (fSharedDocuments == null) ? null : fSharedDocuments.getDocumentContainer();
	}
	
	/**
	 * Prefers the actions button of a dockable tear-off singleton that is anchored and showing on
	 * this frame; failing that, the main frame uses the selected singleton's or group's title bar
	 * button, which may be null, and tear-offs defer to the superclass.
	 */
	protected JButton getActionsButton() {
		for (DTClient client : fDesktop.getSingletons()) {
			if (client.isDockableTearOff()) {
				DTLocation location = client.getLocation();
				if (location != null && location.getFrame() == this) {
					Component component = client.getComponent();
					if (component instanceof DTClientBase && location.isAnchored() && component.isShowing()) {
						JButton actionsButton = ((DTClientBase) client.getComponent()).getShowActionsButton();
						if (actionsButton != null) {
							return actionsButton;
						}
					}
				}
			}
		}
		
		if (isMainFrame()) {
			DTOccupant occupant = getSelectedSingleton();
			return occupant == null ? null : occupant.getInternalFrame().getTitleBar().getShowActionsButton();
		} else {
			return super.getActionsButton();
		}
	}
	
	/**
	 * Adds a client to the container
	 * @param client client to add to container
	 * @param loc location to add the client to, must be in a container on this frame. 
	 */
	public void addClient(DTClient client, DTLocation loc) {
		// The superclass runs first; the client is then listed in fDocuments when it is a document
		// and placed by one of three branches: directly in a frame container, in the shared
		// documents, or inside its group.
		super.addClient(client, loc);
		
		if (!client.isSingleton()) {
			fDocuments.add(client);
		}
		
		// add directly to the desktop frame if there is no group
		if (client.getGroup() == null && (loc != null || client.isSingleton()) && (loc == null || !loc.isInDocumentContainer())) {
			// Border locations go to the border container; a center edge first reveals the center
			// area and selects the client if this frame is active.
			if (fBorderContainer != null && loc instanceof DTBorderLocation) {
				if (loc.getEdge() == SwingConstants.CENTER) {
					fBorderContainer.revealCenterComponent();
					if (isActive()) {
						client.setSelected(true);
					}
				}
				fBorderContainer.add(client, loc);
			} else if (fNestingContainer != null) {
				// The border center is revealed only outside a layout restore, so a restore does
				// not change what the saved layout shows.
				if (!fDesktop.isRestoringLayout()) {
					revealNestingContainer();
				}
				fNestingContainer.add(client, loc);
				// Clients placed directly take the frame's current title-showing setting.
				client.getInternalFrame().getTitleBar().setTitleShowing(fAreTitlesShowing);
			}
		} else if (fIsMainFrame && fDesktop.getDocumentContainment() == 1) {
			// documents are shared in the main frame
			if (fSharedDocuments == null) {
				// Shared documents are created and placed at their last location the first time a
				// document arrives; the client's group is then pointed at the shared documents'
				// location.
				fSharedDocuments = createSharedDocuments();
			}
			if (!contains(fSharedDocuments)) {
				addDocuments(fSharedDocuments, fSharedDocuments.getLastLocation());
			}
			// associate the client's group with the shared documents location
			client.getGroup().setLocation(fSharedDocuments.getLocation());
			fSharedDocuments.getInternalFrame().add(client, loc);
		} else {
			// The group is added at its last docked location first if it is not on this frame yet,
			// then the client is added to the group's internal frame unless it is already showing.
			if (!contains(client.getGroup())) {
				addGroup(client.getGroup(), client.getGroup().getLastDockedLocation());
			}
			
            // During a layout restore the group frame is put into restore mode before it receives
            // the client.
            if (fDesktop.isRestoringLayout()) {
                client.getGroup().getGroupFrame().beginRestore();
            }
			
			if (!client.isShowing()) {
				client.getGroup().getInternalFrame().add(client, loc);
			}
		}
		
		// select or merge the newly added client
		if (!fDesktop.isRestoringLayout() && (client.isSelected() || (fGroup != null && fMergedClient == null))) {
			// Outside a restore, a selected client, or the first client of a tear-off with nothing
			// merged, becomes the merged client. An active frame or selected client is also
			// selected and focused; otherwise it is only merged and focus is deferred through
			// fFocusRequestPending.
			if (isActive() || client.isSelected()) {
				setSelectedClient(client);
				fFocusRequestPending = false;
				if (fSecondaryMerge != null) {
					fSecondaryMerge.requestFocus();
				} else if (fMergedClient != null) {
				    fMergedClient.requestFocus();
				}
			} else {
				fSelectedClient = null;
				mergeClient(client);
				fFocusRequestPending = true;
			}
		}
		
		// restore the frame if it is iconified
		if (isVisible() && getState() == Frame.ICONIFIED) {
			// Adding a client to an iconified visible frame brings the frame back to its normal
			// state.
			setState(Frame.NORMAL);
		}
	}
	
	/**
	 * Removes a client from this frame
	 * @param client the client to remove
	 */
	public void removeClient(DTClient client) {
		// The document list is updated before the frame check, so a client on another frame is
		// still dropped from it.
		if (!client.isSingleton()) {
			fDocuments.remove(client);
		}
		
		DTLocation location = client.getLocation();
		
		// A client whose location belongs to another frame is left alone; the location itself is
		// expected to be non-null.
		if (location.getFrame() != this) {
			return;
		}
		
		// Set by the branches below to the place whose nearest neighbor should receive the
		// selection afterwards; it stays null when no selection hand-off applies.
		DTLocation fallLocation = null;
		// Captured before the selection is cleared; a closing client counts as selected if it was
		// selected when its close began.
		boolean isSelected = client.isSelected() || (client.isClosing() && client.wasSelectedWhenCloseInitiated());
		boolean wasMerged = (client == fMergedClient);

		// selection and merge are kept while the client is being maximized or restored
		if (!client.isMaximizing() && !client.isRestoring()) {
			clearSelectedClient(client);
			unmergeClient(client);
		}
		
		// Menu bars and tool bars that toolstrip styling may have changed are restored once the
		// client leaves the frame.
		super.removeClient(client);
		restoreMenuBar(client);
		restoreToolBars(client);
		
		if (client.getGroup() != null) {
			DTDocumentContainer container = location.isInDocumentContainer() ? (DTDocumentContainer) location.getContainer() : null;
			boolean wasMax = (container != null) && (client == container.getMaximizedDocument());
			
			// Shared documents are used when the main frame keeps documents in one area; otherwise
			// the client leaves its group's internal frame.
			if (fIsMainFrame && fDesktop.getDocumentContainment() == 1) {
				fSharedDocuments.getInternalFrame().remove(client);
			} else {
				client.getGroup().getInternalFrame().remove(client);
			}
			
            // A tear-off title may include the removed document's title, so it is rebuilt.
            if (!fIsMainFrame) {
				updateTitle();
			}
			
            if (container != null) {
				// An emptied shared area is removed only when the desktop closes empty groups, and
				// selection then falls to the neighbor of the area's location.
				if (container.isEmpty()) {
					if (contains(fSharedDocuments)) {
						if (fDesktop.closeEmptyGroups()) {
							fallLocation = fSharedDocuments.getLocation();
							removeDocuments(fSharedDocuments);
						}
					} else if (client.getGroup().closeUponEmpty()) {
	    			    // An empty group that closes upon empty is hidden only when none of its
	    			    // tools are showing; a tear-off hides its own group, while the main frame
	    			    // hides the client's group and hands selection to that group's neighbor.
	    			    if (!client.getGroup().areAnySingletonsShowing()) {

	    			        // this group has no documents and doesn't have any singletons
	    			        // showing, so close the container as well
	    			        DTGroup group;

				            if (fGroup != null) {
					            group = fGroup;
				            } else {
					            group = client.getGroup();
					            fallLocation = group.getLocation();
				            }
				            
				            fDesktop.setGroupShowing(group, false, null, false);
    				        
				            // Hiding the group because its last document closed marks the group
				            // itself closed.
				            if (client.isClosing()) {
				                group.setClosed();
				            }
	    			    }
	    			}
				} else if (wasMerged) {
					// merged client was removed, but container is not empty, leaving fMergedClient null
					DTClient firstInTab = container.getTopDocument();
					// When the merged document is removed from a container that still has
					// documents, the top document is merged instead and focus moves to it at the
					// next activation.
					if (firstInTab != null) {
						mergeClient(firstInTab);
						// keyboard focus should be transferred if the closed client was selected
						fFocusRequestPending = true;
					}
				}
			}
		} else if (fBorderContainer != null && location.isIn(fBorderContainer)) {
			fBorderContainer.remove(client);
		} else if (fNestingContainer != null && location.isIn(fNestingContainer)) {
			// Tools leaving the nesting container hand the selection to whatever is nearest their
			// last location.
			fNestingContainer.remove(client);
			fallLocation = client.getLastLocation();
		}
		
		// Only a selected client that is really leaving, not maximizing or restoring, passes the
		// selection on; one still flagged selected while closing or minimizing is deselected
		// first.
		if (isSelected && !client.isMaximizing() && !client.isRestoring()) {
			if (client.isSelected() && (client.isClosing() || client.isMinimizing())) {
				// no need to notify client
				client.setSelected(false);
			}
			// Selection moves only for nested locations, since devolveSelection searches the
			// nesting container.
			if (fallLocation instanceof DTNestedLocation) {
				devolveSelection((DTNestedLocation) fallLocation);
			}
		}
		
		// The toolstrip is rebuilt only if it was showing this client's tabs.
		if (fToolstripClient == client) {
			updateToolstrip();
		}
	}
	
	/**
	 * Called when an occupant starts living on this frame; only clients are tracked, and a client
	 * that is already selected is selected or merged just as in addClient.
	 */
	void beginTracking(DTOccupant occupant) {
		if (!(occupant instanceof DTClient)) {
			return;
		}
		
		DTClient client = (DTClient) occupant;
		// Registers the frame for the client's property events, which propertyChange dispatches.
		client.addPropertyListener(this);
		
		if (client.isSelected() && client.isSelected()) {
			if (!fDesktop.isRestoringLayout()) {
				if (isActive()) {
					setSelectedClient(client);
					fFocusRequestPending = false;
				} else {
					fSelectedClient = null;
					mergeClient(client);
					fFocusRequestPending = true;
				}
			}
		}
	}
	
	/**
	 * Reverses beginTracking: selection, merge and the property listener are all dropped for the
	 * client.
	 */
	void endTracking(DTOccupant occupant) {
		if (!(occupant instanceof DTClient)) {
			return;
		}
		
		DTClient client = (DTClient) occupant;
		clearSelectedClient(client);
		unmergeClient(client);
		client.removePropertyListener(this);
	}
	
	/*
	 * Brings a client to the front of its containers; merges it if there is no selected client.
	 */
	public void moveToFront(DTClient client, DTContainer.Scope scope) {
		// A client without a location is not placed anywhere, so there is nothing to raise.
		DTLocation location = client.getLocation();
		
		if (location == null) {
			return;
		}

		// Grouped clients are raised within their group frame and ungrouped documents within the
		// shared documents frame.
		if (location.isInDocumentContainer() || client.getGroup() != null) {
			if (client.getGroup() != null) {
				client.getGroup().getGroupFrame().toFront(client,scope);
			} else {
				// client was in shared documents and is showing now
				fSharedDocuments.getDocumentsFrame().toFront(client,scope);
			}
			
			// ensure the group's "tab" is on top in the appropriate container mode
			if (scope != DTContainer.Scope.GROUP && fNestingContainer != null) {
				// Unless the scope is limited to the group, the owning group or the shared
				// documents are then raised in whichever frame container holds them.
				if (client.getGroup() != null) {
					DTLocation groupLocation = client.getGroup().getLocation();
					if (groupLocation.isIn(fBorderContainer)) {
						fBorderContainer.toFront(client.getGroup(),scope);
					} else if (groupLocation.isIn(fNestingContainer)) {
						fNestingContainer.toFront(client.getGroup(), scope);
					}
				} else if (fSharedDocuments != null) {
					DTLocation documentsLocation = fSharedDocuments.getLocation();
					if (documentsLocation.isIn(fBorderContainer)) {
						fBorderContainer.toFront(fSharedDocuments, scope);
					} else if (documentsLocation.isIn(fNestingContainer)) {
						fNestingContainer.toFront(fSharedDocuments, scope);
					}
				}
			}
		} else {
		    // Tools outside document containers are raised in the nesting container only.
		    if (location.isIn(fNestingContainer)) {
		        assert fNestingContainer != null;
		        fNestingContainer.toFront(client, scope);
		    }
		}

		// Raising a client merges it only when nothing is selected, so an existing selection keeps
		// its menus.
		if (fSelectedClient == null) {
			mergeClient(client);
		}
	}

	/**
	 * Adds a group to the frame at the specified location. A group is a collection of singletons (tools) and documents.
	 * @param group to add
	 * @param location to place the group at, must be in frame's container
	 */
	public void addGroup(DTGroup group, DTLocation location) {
		// Marking the group for the duration of the call stops a re-entrant addGroup for the same
		// group, reached through the calls below, from placing it twice.
		if (fGroupsBeingAdded.contains(group)) {
			return;
		}
		fGroupsBeingAdded.add(group);
		
		// With no location, the main frame reuses the location of the first group on this frame,
		// in desktop order, that is not on a border, so the new group lands beside it; the desktop
		// default is the last fallback.
		if (location == null && fIsMainFrame) {
			List<DTGroup> groups = fDesktop.getGroups();
			for (int i = 0, size = groups.size(); location == null && i < size; i++) {
				DTGroup g = groups.get(i);
				if (contains(g) && !(g.getLocation() instanceof DTBorderLocation)) {
					location = g.getLocation();
				}
			}
		}
		
		if (location == null) {
			location = fDesktop.getDefaultGroupDockLocation();
		}
		
		// Title visibility of the frame applies to groups only in the main frame.
		if (fIsMainFrame) {
			group.getInternalFrame().getTitleBar().setTitleShowing(fAreTitlesShowing);
		}
		
		// Placement mirrors addClient: border container for border locations, nesting container
		// otherwise, and a borderless, title-less internal frame in the content pane when the
		// frame has neither container.
		if (fBorderContainer != null && location instanceof DTBorderLocation) {
			if (location.getEdge() == SwingConstants.CENTER) {
				fBorderContainer.revealCenterComponent();
				if (isActive()) {
					group.setSelected(true);
				}
			} else {
				// Groups on a non-center border edge are never left selected.
				group.setSelected(false);
			}
			fBorderContainer.add(group, location);
		} else if (fNestingContainer != null) {
			if (!fDesktop.isRestoringLayout()) {
				revealNestingContainer();
			}
			fNestingContainer.add(group, location);
		} else {
			group.getInternalFrame().setTitleBarVisible(false);
			group.getInternalFrame().setBorderVisible(false);
			getContentPane().add(group.getInternalFrame(), BorderLayout.CENTER);
		}
		
		// The frame listens for the group frame's selection to merge its container, and for group
		// properties such as title, menu bar and toolstrip tabs.
		group.getInternalFrame().addItemListener(this);
		group.addPropertyListener(this);
		DTDocumentContainer container = group.getDocumentContainer();
		
		// only tear-offs track arrangement changes
		if (!fIsMainFrame) {
			// Tear-offs listen for arrangement changes because their titles depend on them.
			container.addArrangementListener(this);
		}
		
		// A tear-off always merges its group's container; the main frame merges it only if the
		// group is selected.
		if (!fIsMainFrame || group.isSelected()) {
			mergeContainer(container);
		}
		
		if (fDesktop.isRestoringLayout()) {
		    group.getGroupFrame().beginRestore();
		} 
		
		// process the docked clients so that they point to this frame now
		List<DTClient> clients = group.getClients();
		// Docked clients of the group still pointing at another frame are moved here: their
		// location now names this frame and the property listener is moved from the old frame to
		// this one.
		for (int i = 0, size = clients.size(); i < size; i++) {
			DTClient client = clients.get(i);
			DTLocation clientLocation = client.getLocation();
				
			// Clients without a location, undocked clients and clients already on this frame are
			// skipped.
			if (clientLocation == null || !clientLocation.isDocked() || clientLocation.getFrame() == this) {
				continue;
			}
				
			DTFrame clientFrame = clientLocation.getFrame();
			if (clientFrame != null) {
				client.removePropertyListener(clientFrame);
			}
				
			clientLocation.setFrame(this);
			client.addPropertyListener(this);
				
			if (!client.isSingleton()) {
				// restore menu bars and tool bars configured for a toolstrip
				if (fDesktop.useToolstrip() && !usingToolstrip()) {
					// When the desktop uses toolstrips but this frame doesn't, a document's menu
					// and tool bars are restored from any toolstrip styling.
					restoreMenuBar(client);
					restoreToolBars(client);
				}
			}
		}
		
		// Set after placement so the group reports this frame as its home.
		group.setContainingFrame(this);
		
		// Focus goes to the group only when it is selected, this frame is active and no restore is
		// running.
		if (!fDesktop.isRestoringLayout() && isActive() && group.isSelected()) {
			group.requestFocus();
		}
		
		fGroupsBeingAdded.remove(group);
	}

	/**
	 * Removes a group from the frame.
	 * @param group the group to remove
	 */
	public void removeGroup(DTGroup group) {
		// A group without a location is not on any frame and the call returns.
		DTInternalFrame internalFrame = group.getInternalFrame();
		DTLocation location = group.getLocation();

		if (location == null) {
			return;
		}
		
		// Captured before listeners are removed and the group is deselected, for the selection
		// hand-off below.
		boolean isSelected = group.isSelected() || (group.isClosing() && group.wasSelectedWhenCloseInitiated());
		internalFrame.removeItemListener(this);
		group.removePropertyListener(this);
		
		// The group's docked documents are dropped from the document list.
		for (DTClient client : group.getDockedDocuments()) {
			fDocuments.remove(client);
		}

		// cache the size of the group's internal frame
		DTDocumentContainer container = group.getDocumentContainer();
		// The nested size is stored in the location so re-adding the group restores its former
		// size.
		if (location instanceof DTNestedLocation) {
			location.setFrameSize(internalFrame.getWidth(), internalFrame.getHeight());
		}
		
		if (!fIsMainFrame) {
			container.removeArrangementListener(this);
			// Removing any group from a tear-off stops tab tracking; the field is cleared so
			// dispose does not remove the listener a second time.
			if (fToolstripAttributeListener != null) {
			    // last group's toolstrip is going away, so we no longer track tab changes
			    fToolstrip.removeAttributeChangeListener(fToolstripAttributeListener);
			    fToolstripAttributeListener = null;
			}
		}
		
		// A closing or minimizing group is deselected here directly.
		if (group.isClosing() || group.isMinimizing()) {
			// no need to notify group
			group.setSelected(false);
		}
		// A secondary selection inside the leaving group is deselected.
		if (fSecondarySelection != null && fSecondarySelection.getGroup() == group) {
			fSecondarySelection.setSelected(false);
		}
		
		// Removal is routed by which container holds the group's location, with the content pane
		// used when neither does.
		if (fBorderContainer != null && location.isIn(fBorderContainer)) {
			fBorderContainer.remove(group);
		} else if (fNestingContainer != null && location.isIn(fNestingContainer)) {
			fNestingContainer.remove(group);
		} else {
			getContentPane().remove(group.getInternalFrame());
		}

		// Maximizing and restoring keep the merge and selection; otherwise the merged container is
		// dropped, and in the main frame a selected group passes selection to its neighbor.
		if (!group.isMaximizing() && !group.isRestoring()) {
			if (container == fMergedContainer) {
				mergeContainer(null);
			}
			if (fIsMainFrame && isSelected) {
				DTLocation fallLocation = group.getLastDockedLocation();
				if (fallLocation instanceof DTNestedLocation) {
					devolveSelection((DTNestedLocation) fallLocation);
				}
			}
		}
		
		// The toolstrip rebuild is queued on the event thread rather than done now, so it runs
		// after the removal in progress has finished.
		if (fToolstripGroup == group) {
			updateToolstripLater();
		}
	}

	/**
	 * Brings a group to the front (within its container)
	 * @param group the group to bring to the front
	 */
	public void moveToFront(DTGroup group, DTContainer.Scope scope) {
		// Groups are raised only in the nesting container; tear-offs have none.
		if (group.getLocation() != null && fNestingContainer != null) {
			fNestingContainer.toFront(group, scope);
		}
	}
	
	/**
	 * The nesting container is the border container's center component, so revealing the center
	 * reveals it; without a border container nothing is hidden.
	 */
	public void revealNestingContainer() {
		if (fBorderContainer != null) {
			fBorderContainer.revealCenterComponent();
		}
	}

	/** Adds shared DTDocuments to this frame. Only used if this is the
	 * main frame.
	 * 
	 * @param documents the DTDocuments collection that should be used for placing documents (without groups).
	 * @param location the DTLocation to add the documents collection at
	 */
	public void addDocuments(DTDocuments documents, DTLocation location) {
		// Shared documents exist only in the main frame; other frames ignore the call.
		if (!fIsMainFrame) {
			return;
		}
		
		if (location == null) {
			location = fDesktop.getDefaultGroupDockLocation();
		}

		if (!fDesktop.isRestoringLayout()) {
			revealNestingContainer();
		}
		// Shared documents always live in the nesting container, at the given location or the
		// desktop's default group dock location.
		fNestingContainer.add(documents, location);	
		documents.getInternalFrame().getTitleBar().setTitleShowing(fAreTitlesShowing);
		documents.getInternalFrame().addItemListener(this);
		DTDocumentContainer container = documents.getDocumentContainer();
		// Placing the area merges its container and points the tool bar and menus at it through
		// updateSharedDocumentControls.
		mergeContainer(container);
		updateSharedDocumentControls();

        // During a layout restore the container is put into restore mode; endRestore finishes it.
        if (fDesktop.isRestoringLayout()) {
            container.beginRestore();
        } 

	}

	/**
	 * Remove a set of shared documents (i.e. a DTDocuments).
	 * @param documents the DTDocument collection to remove
	 * @note this method does not dispose the documents
	 */
	public void removeDocuments(DTDocuments documents) {
		// An internal frame with no parent means the documents are not placed, so there is nothing
		// to remove.
		DTInternalFrame internalFrame = documents.getInternalFrame();
		if (internalFrame.getParent() == null) {
			return;
		}
		
		// Selection is captured before the listener goes, for the hand-off below.
		boolean isSelected = internalFrame.isSelected();
		internalFrame.removeItemListener(this);
		DTDocumentContainer container = documents.getDocumentContainer();
		// As for groups, the nested size is cached so the area comes back at its former size.
		if (documents.getLocation() instanceof DTNestedLocation) {
			documents.getLocation().setFrameSize(internalFrame.getWidth(), internalFrame.getHeight());
		}
		// The merged container is cleared before removal so menus and toolstrip stop targeting it.
		if (container == fMergedContainer) {
			mergeContainer(null);
		}
		
		fNestingContainer.remove(documents);
		updateSharedDocumentControls();
		
		// A selected area is deselected and the selection goes to the nearest neighbor of its last
		// location.
		if (fIsMainFrame && isSelected) {
			documents.setSelected(false);
			DTLocation fallLocation = documents.getLastLocation();
			if (fallLocation instanceof DTNestedLocation) {
				devolveSelection((DTNestedLocation) fallLocation);
			}
		}
	}
	
	DTDocuments getSharedDocuments() {
		return fSharedDocuments;
	}
	
	DTDocuments createSharedDocuments() {
        return createSharedDocuments(null);
	}	
	
	DTDocuments createSharedDocuments(Object documentContainerState) {
		// Returns the existing area if there is one; a non-main frame without one gets null. A
		// drop target listener registered earlier is attached to the new area.
		if (fSharedDocuments == null && fIsMainFrame) {
			fSharedDocuments = new DTDocuments(fDesktop, documentContainerState);
			if (fDropTargetListener != null) {
				fSharedDocuments.addDropTargetListener(fDropTargetListener);
			}
		}
		return fSharedDocuments;
	}
	
	/**
	 * Membership is decided by the occupant's location naming this frame; a null occupant or one
	 * without a location is not contained.
	 */
	boolean contains(DTOccupant occupant) {
		if (occupant == null) {
			return false;
		}
		DTLocation location = occupant.getLocation();
		return location != null && location.getFrame() == this;
	}

	/**
	 * Created lazily; its target container is the shared documents area when on the main frame,
	 * else the merged container, else the merged document's group container.
	 */
	public DTDesktopMenu getDesktopMenu() {
		if (fDesktopMenu == null) {
			fDesktopMenu = new DTDesktopMenu(fDesktop, this, getLastMergedClient(), fGroup);
			if (fIsMainFrame && contains(fSharedDocuments)) {
				fDesktopMenu.setDocumentContainer(fSharedDocuments.getDocumentContainer());
			} else if (fMergedContainer != null) {
				fDesktopMenu.setDocumentContainer(fMergedContainer);
			} else if (fMergedClient != null && !fMergedClient.isSingleton()) {
				fDesktopMenu.setDocumentContainer(fMergedClient.getGroup().getDocumentContainer());
			}
		}
		return fDesktopMenu;
	}
	
	/**
	 * Prepares this frame for clearing: saves the showing and empty states of
	 * each group and of the shared documents, and removes them from the frame.
	 */
	void beginClear() {
		// Saves each group's showing state and its container's showing and empty states, then
		// removes the group, so endRestore can decide later what to show again.
		if (fNestingContainer != null) {
			fNestingContainer.beginClear();
		}
		
		List<DTGroup> groups = fDesktop.getGroups();
		for (int i = 0, size = groups.size(); i < size; i++) {
			DTGroup group = groups.get(i);
			// Only groups with a document container that call this frame home are handled.
			if (group.getContainingFrame() == this && group.hasDocumentContainer()) {	
				DTDocumentContainer documentContainer = group.getDocumentContainer();
				
				// save the empty and showing states of the container and group so that
				// they can be restored afterwards
				documentContainer.saveShowingAndEmpty();
				group.saveShowing();
				
				// Groups with a saved state but no location are not placed, so only the save
				// happens for them.
				if (group.getLocation() != null) {
					removeGroup(group);
				}
			}
		}
		
		// The shared documents get the same save and removal when they are placed.
		if (fSharedDocuments != null && fSharedDocuments.getLocation() != null) {
			fSharedDocuments.getDocumentContainer().saveShowingAndEmpty();
			removeDocuments(fSharedDocuments);
		}
	}
	
	/**
	 * Complete the procedure of cleaning up this frame and prepare it for
	 * restoring.
	 */
	void endClear() {
		// Only the nesting container has clearing work to finish.
		if (fNestingContainer != null) {
			fNestingContainer.endClear();
		}
	}
	
	/**
	 * Restores the groups and shared documents of this frame, showing or
	 * hiding them according to their saved states and reopen policies.
	 */
	void endRestore() {	
		// iterate through groups and show/hide them
		List<DTGroup> groups = fDesktop.getGroups();
		// Each group with a document container on this frame is shown or hidden according to its
		// contents and empty reopen policy, then merged, finished and given its pending open
		// event.
		for (int i = 0, size = groups.size(); i < size; i++) {
			DTGroup group = groups.get(i);
	
			if (group.getContainingFrame() != this || !group.hasDocumentContainer()) {
				continue;
			}

			DTDocumentContainer documentContainer = group.getDocumentContainer();
			
			// a group with documents is always shown
			boolean showGroup = !documentContainer.isEmpty();
			// An empty group with the ALWAYS policy stays only if it is still here; with
			// IF_WAS_EMPTY it is shown only if it was showing and already empty when saved; any
			// other policy hides it. Example: IF_WAS_EMPTY, showing at save time but holding
			// documents then, gives false.
			Integer reopen = group.getEmptyReopenPolicy();
			if (!showGroup) {
				if (DTGroupProperty.ALWAYS.equals(reopen)) {
					// keep the group if it is already in this frame
					showGroup = contains(group);
				} else if (DTGroupProperty.IF_WAS_EMPTY.equals(reopen)) {
					// base the showing status of the group on whether it was showing and empty
					// when the emptiness state was saved
					showGroup = group.wasShowing() && documentContainer.wasEmpty();
				}
			}

			// A group to show is added at its last docked location; one to hide is removed only
			// while the main frame is being initialized or when its policy is NEVER.
			if (showGroup != contains(group)) {
				if (showGroup) {
					addGroup(group, group.getLastDockedLocation());
				} else if (fDesktop.isInitializingMain() || DTGroupProperty.NEVER.equals(reopen)) {
					removeGroup(group);
				}
			}
			
			// merge the most recently selected document of a tear-off without a merged client
            if (!isMainFrame() && fMergedClient == null) {
                // A tear-off with nothing merged merges the most recently selected document of
                // each group it processes.
                DTClient client = documentContainer.getMostRecentlySelected();
                if (client != null) {
                    mergeClient(client);
    			}
			}
			
			// The group frame's restore mode, begun in addClient or addGroup, is ended here.
			if (group.hasInternalFrame()) {
				group.getGroupFrame().endRestore();
			}
            group.processPendingOpenEvent();
		}
		
		// The shared area is kept if it has documents, or if it was showing while empty at save
		// time, and it is removed only during main frame initialization.
		if (fSharedDocuments != null) {
			DTDocumentContainer documentContainer = fSharedDocuments.getDocumentContainer();
			
			// finish setting up the container
			if (documentContainer.isRestoringDocuments()) {
				// The container finishes its own restore first, so the emptiness test below sees
				// the restored documents.
				documentContainer.endRestore();
			}
			// keep the document container if it's not empty or if it was showing and empty
			boolean showDocuments = !documentContainer.isEmpty() || documentContainer.wasShowing() && documentContainer.wasEmpty();
			
			if (showDocuments != contains(fSharedDocuments)) {
				if (showDocuments) {
					addDocuments(fSharedDocuments, fSharedDocuments.getLastLocation());
				} else if (fDesktop.isInitializingMain()) {
					removeDocuments(fSharedDocuments);
				}
			}
		}

		// select the tabs of heavyweight document containers
		int groupTotal = groups.size();
		// Heavyweight group and shared document frames inside a tabbed pane have their tab
		// selected explicitly.
		for (int i=0; i < groupTotal; i++) {
			DTGroup group = groups.get(i);
			if (contains(group) && group.getDocumentContainer().isHeavy()) {
				DTInternalFrame iFrame = group.getInternalFrame();
				Container parent = iFrame.getParent();
				if (parent instanceof DTTabbedPane) {
					((DTTabbedPane) parent).setSelectedComponent(iFrame);
				}
			}
		}
		if (contains(fSharedDocuments) && fSharedDocuments.getDocumentContainer().isHeavy()) {
			DTInternalFrame iFrame = fSharedDocuments.getInternalFrame();
			Container parent = iFrame.getParent();
			if (parent instanceof DTTabbedPane) {
				((DTTabbedPane) parent).setSelectedComponent(iFrame);
			}
		}
		
		// The main frame adopts the selection manager's selected client when it is on this frame,
		// setting fSelectedClient directly so no toFront or group deselection happens, then
		// focuses the merged client.
		if (isMainFrame()) {
            DTClient selectedClient = fDesktop.getSelectionManager().getSelectedClient();
            if (selectedClient != null && selectedClient.getLocation() != null && selectedClient.getLocation().getFrame() == this) {
                mergeClient(selectedClient);
                fSelectedClient = selectedClient;
            }
		    if (fMergedClient != null) {
		        fMergedClient.requestFocus();
		    }
		} 
		
        // Invalidate, validate and repaint lay the restored frame out in one pass.
        invalidate();
        validate();
        repaint();
	}

	/**
	 * Store a new status bar to use as the default status bar for all documents
	 */
	public void setSharedStatusBar(MJStatusBar sharedStatusBar) {
		// The current status bar is swapped only when it is the old shared one or absent, so a
		// client's own status bar stays on screen.
		if (fSharedStatusBar != sharedStatusBar) {
			// if our current status bar is the shared status bar (or there is none) then
			// replace our current status bar with the new shared status bar
			if (fStatusBar == fSharedStatusBar || fStatusBar == null) {
				setStatusBar(sharedStatusBar);
			}
			fSharedStatusBar = sharedStatusBar;
		}
	}
	
	/**
	 * For the main frame with docked minimize and maximize and heavyweight clients, the south
	 * panel goes inside an AWT Panel; otherwise the superclass places it.
	 */
	protected void addSouthPanel() {
		// wrap the south panel in a heavyweight panel
		if (isMainFrame() && fDesktop.isDockedMinMaxSupportedAndEnabled() && fDesktop.accommodateHeavyweightClients()) {
			Panel container = new Panel(new BorderLayout()) {
				// Calling paint directly skips the background clear that the default AWT update
				// performs before painting.
				public void update(Graphics g) {
					paint(g);
				}
			};
			
			// The wrapper is not focusable, so it is never a stop in focus traversal.
			container.setFocusable(false);
			container.add(fSouthPanel, BorderLayout.CENTER);
			getContentPane().add(container, BorderLayout.SOUTH);
		} else {
			super.addSouthPanel();
		}
	}
	
	protected void removeSouthPanel() {
		// A wrapping Panel parent identifies the heavyweight case; both the panel and its wrapper
		// are removed.
		Container container = fSouthPanel.getParent();
		if (container instanceof Panel) {
			container.remove(fSouthPanel);
			getContentPane().remove(container);
		} else {
			super.removeSouthPanel();
		}
	}
	
	/**
	 * A tear-off stores the quick access bar's position in its group; the main frame ignores the
	 * move here.
	 */
	protected void quickAccessToolBarMoved() {
	    if (fGroup != null) {
	        fGroup.setQuickAccessLocation(getQuickAccessLocation());
	    }
	}
	
	protected DTToolBarContainer getToolBarContainer() {	    
	    // A tear-off without toolstrip whose group has a document container uses that group's
	    // internal tool bar container; every other case uses the frame's own.
	    return usingToolstrip() || isMainFrame() || fGroup == null || !fGroup.hasDocumentContainer() ? fToolBarContainer : fGroup.getInternalFrame().getToolBarContainer();
	}
	
    protected DTFloatingLocation getLocationToUpdate() {
        return fFrameLocation;
    }
	
	/**
	 * Set this client as the selected client and merges it.
	 * @param client the client to select
	 */
	private void setSelectedClient(DTClient client) {
		// A secondary client, a singleton in a group, changes fSecondarySelection; any other
		// client changes fSelectedClient. In either case a change also merges the client.
		boolean changed = false;
		
		if (isSecondary(client)) {
			if (client != fSecondarySelection) {
				fSecondarySelection = client;
				changed = true;
				mergeClient(client);
			}
		} else if (client != fSelectedClient) {
			fSelectedClient = client;
			changed = true;
			mergeClient(client);
		}
		
		if (changed) {
		    // An inactive frame is brought to the front later on the event thread, and only if
		    // some selection is still set by then.
		    if (!isActive()) {
		        // bring this frame to the front if the selection is still set
    			SwingUtilities.invokeLater(new Runnable() {
    				public void run() {
    					if (fSelectedClient != null || fSecondarySelection != null) {
    					    toFront();
    					}
    				}
    			});
    		}
			
			// In the main frame, other selected groups are deselected, and the shared documents
			// are deselected when the client is not in them.
			if (fIsMainFrame) {
				deselectOtherGroups(client.getGroup());
				
				if (contains(fSharedDocuments)) {
					DTDocumentContainer container = fSharedDocuments.getDocumentContainer();
					if (client.getLocation() == null || !client.getLocation().isIn(container)) {
						container.setSelected(false);
					}
				}
			}
		}
	}
	
	private void deselectOtherGroups(DTGroup group) {
		List<DTGroup> groups = fDesktop.getGroups();
		for (int i = 0, size = groups.size(); i < size; i++) {
			DTGroup g = groups.get(i);
			// Each selected group on this frame other than the given one is deselected, and its
			// container is unmerged if it was the merged one.
			if (contains(g) && g.isSelected() && group != g) {
				g.setSelected(false);
				if (g.getDocumentContainer() == fMergedContainer) {
					mergeContainer(null);
				}
			}
		}
	}
	
	/**
	 * Clearing a primary selection keeps the merge, so menus remain; clearing a secondary
	 * selection also drops its merge.
	 */
	private void clearSelectedClient(DTClient client) {
		if (client == fSelectedClient) {
			fSelectedClient = null;
		}
		if (client == fSecondarySelection) {
			fSecondarySelection = null;
			unmergeClient(client);
		}
	}
	
	/**
	 * Singletons that belong to a group count as secondary; singletons without a group and
	 * documents do not.
	 */
	private boolean isSecondary(DTClient client) {
		return client.isSingleton() && client.getGroup() != null;
	}
	
	DTClient getSelectedClient() {
		return fSelectedClient;		
	}
	
	// get the client, group or shared-document collection that is selected
	DTSelectable getSelection() {
		// Priority runs secondary selection, reported as its group, then the selected client, then
		// the first selected group on this frame, then selected shared documents.
		if (fSecondarySelection != null) {
			return fSecondarySelection.getGroup();
		}
		if (fSelectedClient != null) {
			return fSelectedClient;
		}
		DTGroup groupToReturn = getSelectedGroup();
		if (groupToReturn != null) {
			return groupToReturn;
		}
		if (contains(fSharedDocuments) && fSharedDocuments.isSelected()) {
			return fSharedDocuments;
		}
		return null;
	}
	
	// get the singleton or group that is selected
	DTOccupant getSelectedSingleton() {
		// Like getSelection but ignores documents and the secondary selection; a selected document
		// falls through to the group and shared document checks.
		if (fSelectedClient != null && fSelectedClient.isSingleton()) {
			return fSelectedClient;
		}
		
		DTGroup groupToReturn = getSelectedGroup();
		if (groupToReturn != null) {
			return groupToReturn;
		}
		if (contains(fSharedDocuments) && fSharedDocuments.isSelected()) {
			return fSharedDocuments;
		}
		return null;
	}
	
	private DTGroup getSelectedGroup() {
		List<DTGroup> groups = fDesktop.getGroups();
		// Returns the first selected group on this frame in desktop order, or null.
		for (DTGroup group : groups) {
			if (contains(group) && group.isSelected()) {
				return group;
			}	
		}
		return null;
	}
	
	/**
	 * Gets the last client that was merged to the frame
	 * @return the secondary merged client if there is one, otherwise the merged client; may be null.
	 */
	private DTClient getLastMergedClient () {
		// The secondary merge takes precedence because it is the most recent merge.
		if (fSecondaryMerge != null) {
			return fSecondaryMerge;
		}
		return fMergedClient;
	}
	
	/**
	 * Gets the merged client, or the group or shared documents of the merged container
	 */
	DTSelectable getMerged() {
		// A merged client wins; otherwise the merged container stands for its group, or for the
		// shared documents when it has no group.
		if (fMergedClient != null) {
			return fMergedClient;
		}
		if (fMergedContainer != null) {
			DTGroup group = fMergedContainer.getGroup();
			return group != null ? group : fSharedDocuments;
		}
		return null;
	}
	
	/**
	 * Marks the client as the merged client 
	 * @param client the client to merge to this frame
	 */
	void mergeClient(DTClient client) {
		// Secondary clients only layer their menus and actions on top: a toolstrip frame rebuilds
		// tabs and injects the group's and client's actions; without a menu bar only the desktop
		// menu is retargeted; otherwise menu and tool bars are rebuilt.
		if (isSecondary(client)) {
			if (client == fSecondaryMerge) {
				return;
			}
			fSecondaryMerge = client;
			
			if (fToolstrip != null) {
			    updateToolstrip();
		        injectContextualActions(client.getGroup(), client);
            } else if (client.getMenuBar() == null) {
				// When a client menu bar was augmented, the desktop menu placed in it is the one
				// retargeted.
				if (fClientMenuInfo != null && fClientMenuInfo.fTrueDesktopMenu != null) {
					fClientMenuInfo.fTrueDesktopMenu.setClient(client);
				} else if (fDesktopMenu != null) {
					fDesktopMenu.setClient(client);
				}
			} else {
				initiateMenuBarUpdate();
				updateToolBar();
				getRootPane().revalidate();
	        	repaint();
			}
			return;
		}
		
		if (client == fMergedClient) {
			return;
		}
		
		// While the frame or desktop is closing, the request is parked in
		// fClientToMergeIfNotClosed and nothing is merged.
		if (isClosing() || fDesktop.isClosing()) {
			fClientToMergeIfNotClosed = client;
			fMergedClient = null;
			return;
		}
		
		fMergedClient = client;
		// A client that is merged while unselected is sent a DTClientEvent of type 1.
		if (!client.isSelected()) {
			client.fireClientEvent(new DTClientEvent(client.getComponent(), 1));
		}
		// After the primary merge, title, toolstrip, contextual actions, menu bar, tool bar,
		// status bar and layout are all refreshed.
		updateTitle();
		updateToolstrip();
		if (usingToolstrip()) {
			injectContextualActions(client.getGroup(), client);
		}
		initiateMenuBarUpdate();
		updateToolBar();
		getRootPane().revalidate();
        updateStatusBar();
	    repaint();
	}
	
	void unmergeClient(DTClient client) {
		// Removing the secondary merge reverts to what fMergedClient provides: the targeting
		// manager drops injected actions and the container's actions are injected again.
		if (client == fSecondaryMerge) {
			fSecondaryMerge = null;

		    if (fToolstrip != null) {
                updateToolstrip();
    		    fTargetingManager.restore();
    		    injectContextualActions();
        	} else if (client.getMenuBar() == null) {
				if (fClientMenuInfo != null && fClientMenuInfo.fTrueDesktopMenu != null) {
					fClientMenuInfo.fTrueDesktopMenu.setClient(fMergedClient);
				} else if (fDesktopMenu != null) {
					fDesktopMenu.setClient(fMergedClient);
				}
			} else {
				initiateMenuBarUpdate();
				getRootPane().revalidate();
            	repaint();
			}
			return;
		}
		
		// Removing the primary merge refreshes the same set of frame controls as mergeClient, now
		// with no client.
		if (client == fMergedClient) {
			fMergedClient = null;
			updateTitle();
			initiateMenuBarUpdate();
			updateToolBar();
		    updateToolstrip();
	        if (usingToolstrip()) {
	            fTargetingManager.restore();
		        injectContextualActions();
	        }
			getRootPane().revalidate();
            updateStatusBar();
            repaint();
		}
	}
	
	public void dispose() {
	    // Toolstrip listeners are removed first so the updates below don't trigger them.
	    if (fToolstripAttributeListener != null) {
	        fToolstrip.removeAttributeChangeListener(fToolstripAttributeListener);
	    }
	    
	    if (fToolstripKeyTriggerListener != null) {
            TSUtil.removeKeyTriggerListener(fToolstrip, fToolstripKeyTriggerListener);
        }
	    
		// Clearing the merge before the updates releases the client's menu bar, tool bar and
		// status bar from this frame.
		fMergedClient = null;
		updateMenuBar();
		updateToolBar();
		updateToolstrip();
		updateStatusBar();
		
		if (!usingToolstrip() && fGroup != null) {
		    // A tear-off without toolstrip returns its borrowed maximized buttons to the group's
		    // frame and removes the corner panel from the tool bar container if it isn't beside
		    // the menu bar.
		    if (fGroup.getGroupFrame().getMaximizedButtons() != null) {
		        DTMaximizedButtonPanel maximizedButtons = fGroup.getGroupFrame().getMaximizedButtons();
		        maximizedButtons.getParent().remove(maximizedButtons);
		        fGroup.getGroupFrame().returnMaximizedButtons();

		        if (fMaximizedButtonsVisibilityListener != null) {
		            maximizedButtons.removeComponentListener(fMaximizedButtonsVisibilityListener);
		        }
		    }
		    
		    if (getMenuBarNeighbor() == null) {
		        // need to remove the corner button added to the toolbar container
		        if (PlatformInfo.isMacintosh()) {
		            getToolBarContainer().removeLeftCorner(fCornerButtonPanel);
                } else {
                    getToolBarContainer().removeRightCorner(fCornerButtonPanel);
                }
		    }
		}
		
		if (fToolBar != null) {
			fToolBar.dispose();
		}
		
		// Groups still located on this frame are removed one by one before the window itself is
		// disposed.
		List<DTGroup> groups = fDesktop.getGroups();
		for (int i = 0, size = groups.size(); i < size; i++) {
			DTGroup group = groups.get(i);
			if (group.getLocation() != null && group.getContainingFrame() == this) {
				removeGroup(group);
			}
		}
		
		super.dispose();
	}

	void saveState() {
		// A tear-off stores its state, location included, in its group; the constructor reads it
		// back through savedFrameState.
		if (fGroup != null) {
			fGroup.saveFrameState(getRecoverableState(isMaximized(), true));
		}
	}
	
	/**
	 * Dock buttons and separators appear once a main frame exists to dock into, and are hidden
	 * again when it is destroyed.
	 */
	protected void mainFrameCreated() {
        super.mainFrameCreated();
		if (fDockButtonBox != null) {
			fDockButtonBox.setVisible(true);
		}
		if (fCornerSeparatorPanel != null) {
            fCornerSeparatorPanel.setVisible(true);		    
		}
	}

	protected void mainFrameDestroyed() {
	    super.mainFrameDestroyed();
	    if (fDockButtonBox != null) {
			fDockButtonBox.setVisible(false);
		}
		if (fCornerSeparatorPanel != null) {
            fCornerSeparatorPanel.setVisible(false);		    
		}
	}

	/**
	 * The maximized flag is passed on to the nesting container state, and fromDockingState decides
	 * whether the frame location is captured.
	 */
	Object getRecoverableState(boolean maximized, boolean fromDockingState) {
		return new State(this, maximized, fromDockingState);
	}
	
	/**
	 * Reapplies a State: shared documents, border and nesting layouts, flags, quick access bar and
	 * tool bars come first, and the frame location last.
	 */
	void restoreState(Object state) {
		if (state == null) {
			return;
		}
		
		State mainState = (State) state;
		
		// Shared documents are rebuilt from the saved container state only if none exist yet and
		// documents are kept in one area.
		if (fSharedDocuments == null && mainState.fDocumentContainerState != null && fDesktop.getDocumentContainment() == 1) {
			fSharedDocuments = new DTDocuments(fDesktop, mainState.fDocumentContainerState);
			if (fDropTargetListener != null) {
				fSharedDocuments.addDropTargetListener(fDropTargetListener);
			}
		}
		
		if (mainState.fBorderState != null && fBorderContainer != null) {
			fBorderContainer.restoreState(mainState.fBorderState);
		}
		
		if (mainState.fNestState != null && fNestingContainer != null) {
			fNestingContainer.restoreState(mainState.fNestState);
		}
		
		// When the shared documents are not on the frame now, their saved position is kept for the
		// next time they are added.
		if (fSharedDocuments != null && !contains(fSharedDocuments) && mainState.fDocumentContainerLocation != null) {
			fSharedDocuments.setLastLocation(mainState.fDocumentContainerLocation);
		}
		
		setStatusBarVisible(mainState.fIsStatusBarVisible);
		setTitlesShowing(mainState.fAreTitlesShowing);
	    setToolstripCollapsed(mainState.fIsToolstripCollapsed);
		
		if (mainState.fQuickAccessLocation != null) {
		    setQuickAccessLocation(mainState.fQuickAccessLocation);
		}
		
		if (fToolBarContainer != null && mainState.fToolBarState != null) {
			fToolBarContainer.restoreState(mainState.fToolBarState);
		}
		
		// The location is applied only while the frame is hidden, or shown but neither maximized
		// nor full screen, so a visible maximized window is not resized.
		if (mainState.fLocation != null && (!isVisible() || (!isMaximized() && !isFullScreen()))) {
			// The saved size is read before refineLocation may change it, so the two sizes can be
			// compared.
			Dimension oldExpandedSize = mainState.fLocation.getFrameSize();
			DTFloatingLocation location = refineLocation(mainState.fLocation);
		
			// rescale the divider locations if the screen or frame size has changed
			if (fNestingContainer != null) {
				// Divider locations are rescaled when the size changes. Maximized example: saved
				// on a 1920x1080 screen, restored where the screen at the saved restore point is
				// 2560x1440, rescaling runs from the first size to the second; a normal frame
				// compares saved and refined frame sizes instead.
				if (location.isMaximized()) {
					if (mainState.fMaximizedSize != null) {
						Dimension newScreenSize = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(mainState.fLocation.getRestoreX(), mainState.fLocation.getRestoreY())).getSize();
						if (!newScreenSize.equals(mainState.fMaximizedSize)) {
							fNestingContainer.rescaleDividerLocations(mainState.fMaximizedSize, newScreenSize);
						}
					}
				} else {
					Dimension newExpandedSize = location.getFrameSize();
					if (!newExpandedSize.equals(oldExpandedSize)) {
						fNestingContainer.rescaleDividerLocations(oldExpandedSize, newExpandedSize);
					}
				}
			}
			
			// The new location replaces the old one for the group and frame, and listeners on the
			// old location are moved over first.
			location.setFrame(this);
			if (fGroup != null) {
				fGroup.setLocation(location);
			}
			if (fFrameLocation != null) {
				DTLocation.transferListeners(fFrameLocation, location);
			}
			fFrameLocation = location;
			
            if (isMainFrame()) {
                // The main frame is given a height of at least 100 pixels; for example 1536x40
                // becomes 1536x100.
                if (location.getFrameHeight() < 100) {
        			location.setFrameSize(location.getFrameWidth(), 100);
        		}
                setBounds(location.getFrameBounds());
            }
    		
    		// Maximized always wins; a minimized state is applied only during a layout restore; a
    		// tear-off otherwise takes the refined bounds.
    		if (mainState.fLocation.isMaximized()) {
    			setExtendedState(MAXIMIZED_BOTH);
    		} else if (mainState.fLocation.isMinimized() && fDesktop.isRestoringLayout()) {
    			setExtendedState(ICONIFIED);
    		} else if (!isMainFrame()) {
    		    setBounds(location.getFrameBounds());
    		}
		}
	}
	
	/**
	 * Static entry points that let callers persist the opaque state object without seeing the
	 * State class.
	 */
	static Element stateToXML(Object state, Document document) {
		return ((State) state).toXML(document);
	}
	
	static Object stateFromXML(SimpleElement element) throws DataFormatException {
		return new State(element);
	}

    /**
     * Snapshot of a frame's layout and display flags, built from a live frame or from XML, applied
     * by restoreState and written by toXML.
     */
    private static class State {
		DTFloatingLocation fLocation;
		Dimension fMaximizedSize;
		boolean fIsStatusBarVisible;
		boolean fAreTitlesShowing;
		boolean fIsToolstripCollapsed;
		
		/**
		 * Opaque container states produced and consumed by the tool bar, border, nesting and
		 * document containers.
		 */
		Object fToolBarState;
		Object fBorderState;
		Object fNestState;
		Object fDocumentContainerState;
		DTNestedLocation fDocumentContainerLocation;
	    DTToolBarLocation fQuickAccessLocation;
		
	    /**
	     * Captures the state of the Frame.
	     * @param frame The frame to capture the state from.
	     * @param maximized Passed on when capturing the nesting container state.
	     * @param fromDockingState If true, the frame location is captured as well.
	     */
		State(DTMultipleClientFrame frame, boolean maximized, boolean fromDockingState) {	    
	        // The location copy is detached from this frame and container so the snapshot does not
	        // refer to live components.
	        if (fromDockingState) {
	            fLocation = new DTFloatingLocation(frame.fFrameLocation);
	            fLocation.setFrame(null);
	            fLocation.setContainer(null);
		        int extendedState = frame.getExtendedState();
		        // Only tear-offs record an iconified frame as minimized; the main frame always
		        // saves as not minimized.
		        fLocation.setMinimized(extendedState == Frame.ICONIFIED && !frame.isMainFrame());
		        // For a maximized frame, the size of the screen holding its restore point is saved
		        // so restoreState can rescale dividers on a different screen.
		        if (fLocation.isMaximized()) {
		            fMaximizedSize = WindowUtils.getScreenBoundsWithOrNearestToPoint(new Point(fLocation.getRestoreX(), fLocation.getRestoreY())).getSize();
		        } 
			}
			fIsStatusBarVisible = frame.isStatusBarVisible();
			fAreTitlesShowing = frame.fAreTitlesShowing;
			// Without a toolstrip the collapsed flag keeps its default of false.
			if (frame.fToolstrip != null) {
				fIsToolstripCollapsed = frame.isToolstripCollapsed();
			}
			
			DTToolBarContainer toolBarContainer = frame.fToolBarContainer;
			
			if (toolBarContainer != null) {
			    fToolBarState = toolBarContainer.getState();
			}
			
			// Each container state is recorded only when that container exists, and stays null
			// otherwise.
			fBorderState = (frame.fBorderContainer == null) ? null : frame.fBorderContainer.getState();
			fNestState = (frame.fNestingContainer == null) ? null : frame.fNestingContainer.getState(maximized);
			fDocumentContainerState = (frame.fSharedDocuments == null) ? null : frame.fSharedDocuments.getDocumentContainer().getState();
			
			fDocumentContainerLocation = (frame.fSharedDocuments == null) ? null : frame.fSharedDocuments.getLastNestedLocation();
			// While the shared documents are on this frame, the saved location takes their current
			// internal frame size. This is the documents' own location object, so it is updated as
			// well.
			if (frame.contains(frame.fSharedDocuments)) {
				// update the size of the location with the size of the internal frame containing the shared documents container
				fDocumentContainerLocation.setFrameSize(frame.fSharedDocuments.getInternalFrame().getWidth(), frame.fSharedDocuments.getInternalFrame().getHeight());
			}
			fQuickAccessLocation = frame.fQuickAccessLocation;
		}
		
		/**
		 * Reads a Frame element; an unknown child tag is ignored, while a wrong location type
		 * throws DataFormatException.
		 */
		State(SimpleElement element) throws DataFormatException {
			assert FRAME_TAG.equals(element.getTagName());
			
			String shows = element.getAttribute(STATUS_BAR_ATTRIBUTE);
			// A missing or empty attribute counts as yes, and any value other than yes, in any
			// case, as no.
			fIsStatusBarVisible = (shows == null) || shows.length() == 0 || YES_VALUE.equalsIgnoreCase(shows);
			
			shows = element.getAttribute(TITLES_ATTRIBUTE);
			fAreTitlesShowing = (shows == null) || shows.length() == 0 || YES_VALUE.equalsIgnoreCase(shows);
			
			// Toolstrip collapse is true only for an explicit yes, matching toXML, which writes
			// the attribute only when true.
			fIsToolstripCollapsed = YES_VALUE.equalsIgnoreCase(element.getAttribute(TOOLSTRIP_COLLAPSED_ATTRIBUTE));
			
			SimpleNodeList children = element.getChildElements();
			for (int i = 0, length = children.getLength(); i < length; i++) {
				SimpleElement child = (SimpleElement) children.item(i);
				
				String tag = child.getNodeName();
				
				// Each child tag is routed to the container that owns that state.
				if ("Location".equals(tag)) {
					DTLocation location = DTLocation.fromXML(child);
					if (location instanceof DTFloatingLocation) {
						fLocation = (DTFloatingLocation) location;
						
						String maxWidth = child.getAttribute(MAX_WIDTH);
						String maxHeight = child.getAttribute(MAX_HEIGHT);
						// The maximized size is read only when both attributes are present, and
						// Integer.parseInt throws NumberFormatException on text that isn't a
						// decimal integer.
						if (maxWidth != null && maxHeight != null) {
							fMaximizedSize = new Dimension(Integer.parseInt(maxWidth), Integer.parseInt(maxHeight));
						}
					} else {
						throw new DataFormatException("Incorrect Location Type");
					}
				} else if ("ToolBars".equals(tag)) {
				    fToolBarState = DTToolBarContainer.stateFromXML(child);
				} else if ("Borders".equals(tag)) {
					fBorderState = DTBorderContainer.stateFromXML(child);
				} else if ("Split".equals(tag) || "Tabbed".equals(tag) || "Documents".equals(tag) || "Group".equals(tag) || "View".equals(tag)) {
					// All of these tags are root kinds of the nesting container's layout.
					fNestState = DTNestingContainer.stateFromXML(child);
				} else if ("DocumentArea".equals(tag)) {
					fDocumentContainerState = DTDocumentContainer.stateFromXML(child);
					// Only the first Location child is used, and it must be a nested location.
					SimpleNodeList docLocChildren = child.getChildrenByTagName("Location");
					if (docLocChildren.getLength() > 0) {
						DTLocation docLocation = DTLocation.fromXML((SimpleElement) docLocChildren.item(0));
						if (!(docLocation instanceof DTNestedLocation)) {
							throw new DataFormatException("Invalid Location for DocumentArea");
						}
						fDocumentContainerLocation = (DTNestedLocation) docLocation;
					}
				} else if (QUICK_ACCESS_TAG.equals(tag)) {
				    // The quick access position is parsed from its own tag.
				    fQuickAccessLocation = DTToolBarLocation.fromXML(child);
				}
			}
		}
		
		Element toXML(Document document) {
			Element element = document.createElement(FRAME_TAG);
			
			// Both flags are always written, so a file from this method never relies on the
			// reader's defaults.
			element.setAttribute(STATUS_BAR_ATTRIBUTE, fIsStatusBarVisible ? YES_VALUE : NO_VALUE);
			element.setAttribute(TITLES_ATTRIBUTE, fAreTitlesShowing ? YES_VALUE : NO_VALUE);
			if (fIsToolstripCollapsed) {
				element.setAttribute(TOOLSTRIP_COLLAPSED_ATTRIBUTE, YES_VALUE);
			}
			
			if (fToolBarState != null) {
			    element.appendChild(DTToolBarContainer.stateToXML(fToolBarState, document));
			}
			
			if (fLocation != null) {
				Element locationElement = fLocation.toXML(document);
				element.appendChild(locationElement);
				// The maximized size rides on the location element, where the XML constructor
				// looks for it.
				if (fMaximizedSize != null) {
					locationElement.setAttribute(MAX_WIDTH, Integer.toString(fMaximizedSize.width));
					locationElement.setAttribute(MAX_HEIGHT, Integer.toString(fMaximizedSize.height));
				}
			}
			
			// Container states are appended only when both the state and its element exist.
			if (fBorderState != null) {
				Element borderElement = DTBorderContainer.stateToXML(fBorderState, document);
				if (borderElement != null) {
					element.appendChild(borderElement);
				}
			}
			
			if (fNestState != null) {
				Element nestElement = DTNestingContainer.stateToXML(fNestState, document);
				if (nestElement != null) {
					element.appendChild(nestElement);
				}
			}

			if (fDocumentContainerState != null) {
				Element documentElement = DTDocumentContainer.stateToXML(fDocumentContainerState, document);
				// The shared documents' location is written inside the document area element,
				// matching the reader.
				documentElement.appendChild(fDocumentContainerLocation.toXML(document));
				element.appendChild(documentElement);
			}
			
			if (fQuickAccessLocation != null) {
			    element.appendChild(fQuickAccessLocation.toXML(document, QUICK_ACCESS_TAG));
			}
			
			return element;
		}
	}
	
	/**
	 * Dispatches property events from clients and groups; selection, front, enabled and
	 * menu-related events are handled for any client, while the rest apply only to the merged or
	 * toolstrip client, or to this frame's group or the merged container's group.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		Object source = event.getSource();
		
		if (source instanceof DTClient) {
			DTClient client = (DTClient) source;
			
			if ("Occupant Selected".equals(event.getPropertyName())) {
                // Selecting a client also ends an aborted close and remembers which client frame
                // should next get focus, unless focus is nowhere or already inside that frame.
                if (((Boolean) event.getNewValue())) {
                    fIsClosing = false;
                    setSelectedClient(client);       
                    fExpectedFocusFrame = client.getClientFrame();
                    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    if (focusOwner == null || SwingUtilities.isDescendingFrom(focusOwner, fExpectedFocusFrame)) {
                        // either no one has focus or the client frame already has it
                        fExpectedFocusFrame = null;
                    }
                } else {
                    // On deselection the merge is dropped only if this frame is active and the
                    // desktop has no selection left, so moving to another client does not blank
                    // the menus.
                    clearSelectedClient(client);
                    if (isActive()) {
                        if (fDesktop.getSelectionManager().getSelectedClient() == null 
                                && fDesktop.getSelectionManager().getSecondarySelection() == null) {
                            // selection is being cleared
                            unmergeClient(client);
                        }
                    }
                }
            } else if ("Occupant In Front".equals(event.getPropertyName())) {
                // When the toolstrip client moves out of front, the toolstrip picks a new owner.
                if (usingToolstrip() && !(Boolean) event.getNewValue()) {
                    // this client is no longer in front, so we should let
                    // the toolstrip update itself
                    if (client == fToolstripClient) {
                        updateToolstrip();
                    }
                }
            } else if ("Occupant Enabled".equals(event.getPropertyName())) {
                // Disabling the selected tool moves selection to the next showing tool of the
                // nesting container.
                if (!(Boolean) event.getNewValue() && client.isSelected()) {
                    // we are disabling this tool, so we must select a new one
                    if (fNestingContainer != null) {
                        fNestingContainer.getNextShowingAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
                    }
                }
		    } else if (DTProperty.TOOLSTRIP_TABS.toString().equals(event.getPropertyName())) {
		        // Tab changes of the toolstrip client force a rebuild even though client and group
		        // are unchanged.
		        if (fToolstripClient == client) {
		            updateToolstrip(true);
		            if (usingToolstrip()) {
                        injectContextualActions(client.getGroup(), client);
		            }
		        }
			} else if (DTProperty.MENU_BAR.toString().equals(event.getPropertyName()) && usingToolstrip() && event.getNewValue() != event.getOldValue()) {
	            // need to restore the old menu bar if this is not merged in the desktop menu bar
	            if (!client.isMenuMergeEnabled() && event.getOldValue() instanceof JMenuBar) {
	                // A client that does not merge menus gets its old menu bar's pre-toolstrip
	                // look back.
	                restoreMenuBar((JMenuBar) event.getOldValue());
				}
			}
			
			// Past this point only the merged client or the toolstrip client matters.
			if (fMergedClient != client && fToolstripClient != client) {
				// the rest only applies to the merged or toolstrip client
				return;
			}
			
			// A menu bar or menu-merge change rebuilds menu and tool bars and re-injects actions
			// when a toolstrip is used.
			if (DTProperty.MENU_BAR.toString().equals(event.getPropertyName()) || DTClientProperty.DONT_MERGE_MENU.toString().equals(event.getPropertyName())) {
				initiateMenuBarUpdate();
				updateToolBar();
				if (client == fToolstripClient || client == fMergedClient) {
				    // A client without its own tabs gets interim tabs built from its menus: it is
				    // made the merged client just for updateToolstrip, with fToolstripClient
				    // cleared to force a rebuild, and then the previous merged client is put back.
				    if (client.getToolstripTabs().length == 0) {
				        // the client has no toolstrip tab, so rebuild the toolstrip for it
	    				fToolstripClient = null;
	    				DTClient lockFocus = fMergedClient;
	    				fMergedClient = client;
	    				updateToolstrip();
	    				fMergedClient = lockFocus;
				    }
				}
				if (usingToolstrip()) {
					injectContextualActions(client.getGroup(), client);
				}
				getRootPane().revalidate();
            	repaint();
			} else if (DTProperty.TOOL_BAR.toString().equals(event.getPropertyName())) {
				// Tool bar changes refresh the desktop menu and rebuild interim tabs the same way
				// as menu bar changes.
				if (fDesktopMenu != null) {
					fDesktopMenu.refreshClient(getLastMergedClient());
				}
			    if (client == fToolstripClient || client == fMergedClient) {
			        if (client.getToolstripTabs().length == 0) {
			            // the client has no toolstrip tab, so rebuild the toolstrip for it
			            fToolstripClient = null;
			            DTClient lockFocus = fMergedClient;
			            fMergedClient = client;
			            updateToolstrip();
			            fMergedClient = lockFocus;
			        }
			    }
			} else if (fMergedClient != client) {
				// The remaining properties are handled only for the merged client.
				return;
			}
			
			if (DTProperty.TITLE.toString().equals(event.getPropertyName())) {
				updateTitle();
			} else if (DTProperty.STATUS_BAR.toString().equals(event.getPropertyName())) {
                // Status bar changes swap the bar and revalidate the root pane.
                updateStatusBar();
				getRootPane().revalidate();
            	repaint();
		    } else if (DTProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName())) {
				initiateMenuBarUpdate();
			} else if (DTProperty.PERMIT_USER_UNDOCK.toString().equals(event.getPropertyName()) ||
			        DTProperty.PERMIT_USER_MINIMIZE.toString().equals(event.getPropertyName()) ||
			        DTProperty.PERMIT_USER_MAXIMIZE.toString().equals(event.getPropertyName())) {
				// Permission changes are reflected by refreshing the desktop menu for the latest
				// merged client.
				if (fDesktopMenu != null) {
					fDesktopMenu.refreshClient(getLastMergedClient());
				}
			}
		} else if (source instanceof DTGroup && "Occupant In Front".equals(event.getPropertyName())) {
            // A group leaving the front releases the toolstrip it owned.
            if (usingToolstrip() && !(Boolean) event.getNewValue()) {
                // this group is no longer in front, so we should let
                // the toolstrip update itself
                if (source == fToolstripGroup) {
                    updateToolstrip();
                }
            }
	    } else if (source instanceof DTGroup && "Occupant Enabled".equals(event.getPropertyName())) {
	        // Disabling a group moves selection to the next showing tool if it was selected, and
	        // drops its toolstrip ownership with a forced rebuild.
	        if (!(Boolean) event.getNewValue()) {
	            DTGroup group = (DTGroup) source;
	            // we are disabling this tool group, so we must select a new one
                if (group.isSelected() && fNestingContainer != null) {
	                fNestingContainer.getNextShowingAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
	            }
                if (group == fToolstripGroup) {
                    fToolstripGroup = null;
                    fToolstripClient = null;
                    updateToolstrip(true);
                }
	        }
		} else if (source == fGroup && DTProperty.DOCKABLE.toString().equals(event.getPropertyName())) {
			// note: for desktop main frame, fGroup will be null, so this is not executed
			if (fDesktopMenu != null) {
				// Dockability of this tear-off's group refreshes the desktop menu and shows the
				// dock button only if dockable and a main frame exists.
				fDesktopMenu.refresh();
			}
			boolean dockButtonVisible = (Boolean) event.getNewValue() && fDesktop != null && fDesktop.hasMainFrame();
			if (fDockButtonBox != null) {
				fDockButtonBox.setVisible(dockButtonVisible);
			}
		} else if (source == fGroup || (fMergedContainer != null && source == fMergedContainer.getGroup())) {
			// These apply to this tear-off's group and to the group of the merged container.
			if (DTProperty.TITLE.toString().equals(event.getPropertyName()) || DTGroupProperty.APPEND_DOCUMENT_TITLE.toString().equals(event.getPropertyName())) {
                updateTitle();
			} else if (DTProperty.SMALL_ICON.toString().equals(event.getPropertyName())) {
				updateIcon();
			} else if (DTGroupProperty.MENU_BAR.toString().equals(event.getPropertyName())) {
				initiateMenuBarUpdate();
				updateToolBar();
				// Clearing fToolstripGroup makes updateToolstrip treat the group as new and
				// rebuild its tabs.
				fToolstripGroup = null; 
				updateToolstrip();
				getRootPane().revalidate();
            	repaint();
			} else if (DTProperty.TOOLSTRIP_TABS.toString().equals(event.getPropertyName())) {
			    fToolstripGroup = null;
			    updateToolstrip();
			} else if (DTGroupProperty.STATUS_BAR.toString().equals(event.getPropertyName())) {
				if (source == fGroup) {
				    // Only this frame's own group may replace the shared status bar.
				    fSharedStatusBar = (MJStatusBar) event.getNewValue();
				}
				updateStatusBar();
				getRootPane().revalidate();
            	repaint();
			} else if (DTGroupProperty.PERMIT_USER_CLOSE.toString().equals(event.getPropertyName())) {
				initiateMenuBarUpdate();
			} else if (DTProperty.PERMIT_USER_UNDOCK.toString().equals(event.getPropertyName()) ||
			        DTProperty.PERMIT_USER_MINIMIZE.toString().equals(event.getPropertyName()) ||
			        DTProperty.PERMIT_USER_MAXIMIZE.toString().equals(event.getPropertyName())) {
				if (fDesktopMenu != null) {
					fDesktopMenu.refreshClient(getLastMergedClient());
				}
			} else if (DTGroupProperty.PERMIT_USER_TILE.toString().equals(event.getPropertyName()) ||
			        DTGroupProperty.PERMIT_USER_FLOAT.toString().equals(event.getPropertyName())) {
				// The window menu's container is set to null and back to the merged container
				// after tiling or floating permissions change.
				if (fWindowMenu != null) {
					fWindowMenu.setDocumentContainer(null);
					fWindowMenu.setDocumentContainer(fMergedContainer);
				}
			}
		}
	}

	/**
	 * The small icon follows the group only for tear-offs.
	 */
	private void updateIcon() {
		if (!fIsMainFrame && fGroup != null) {
			setSmallIcon(fGroup.getSmallIcon());
		}
	}
	
	/**
	 * Window listener for this frame, used to assign the focus to the merged client on activation.
	 */
	class LocalWindowListener extends WindowAdapter {    
        /**
         * Focus is requested later on the event thread, and only if the frame is active then;
         * tear-offs skip this during a layout restore.
         */
        public void windowOpened(WindowEvent event) {
            // initial selection and focus request
            fFocusRequestPending = true;
            if (fMergedClient != null && (!fDesktop.isRestoringLayout() || fIsMainFrame)) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fMergedClient != null && isActive()) {
                            fMergedClient.requestFocus();
                            fFocusRequestPending = false;
                        }
                    }
                });
            }
        }
        
        public void windowActivated(WindowEvent event) {
            // Activation ends any aborted close attempt.
            fIsClosing = false;
            // Outside a restore, the selection is fixed up later on the event thread once the
            // frame is active, and the pending focus request is cleared afterwards.
            if (!fDesktop.isRestoringLayout()) {
            	SwingUtilities.invokeLater(new Runnable() {
            		public void run() {
			            if (isActive()) {
            		        // With a merged container but no merged client, the container's
            		        // selection is turned back on.
            		        if (fMergedClient == null && fMergedContainer != null) {
    		        	        // surface the merged group
							    fMergedContainer.setSelected(true);
    		                } else if (fSelectedClient == null && fMergedClient != null) {    			        
    			        	    // A merged client that is still selected becomes the frame's
    			        	    // selection again and receives focus if a request is pending.
    			        	    if (fMergedClient.isSelected()) {
	    				                setSelectedClient(fMergedClient);
	    				                if (fFocusRequestPending) {
	    				                    fMergedClient.requestFocus();
	    				                }
    							    } else {
    							        // An unselected merged client is unmerged when it has no
    							        // location, sits in tile -1, or floats unmaximized in a
    							        // document container whose arrangement equals 1; otherwise
    							        // the selection manager selects it.
    							        DTLocation location = fMergedClient.getLocation();
    							        if (location == null || (location instanceof DTTiledLocation && location.getTile() == -1) ||
											  (location instanceof DTFloatingLocation && !location.isMaximized() && location.getContainer() instanceof DTDocumentContainer && ((DTDocumentContainer) location.getContainer()).getArrangement() == 1)) {
    							            // selection can't be in the background
    							            unmergeClient(fMergedClient);
    							        } else {
    							            fDesktop.getSelectionManager().selectClient(fMergedClient, fFocusRequestPending);
    							        }
    							    }
    		                }
					    }
    			        fFocusRequestPending = false;
                    }
                });
            }

            // Focus tracking runs only while the frame is active.
            fFocusTracker.frameActivated();
            // On X Windows, owned on-top windows that haven't been disposed are raised with the
            // frame.
            if (PlatformInfo.isXWindows()) {
			    for (Window window : getOwnedWindows()) {
			        if (window instanceof DTOnTopWindow && !((DTOnTopWindow) window).hasBeenDisposed()) {
			            window.toFront();
			        }
			    }
			}
        }
        
        public void windowDeactivated(WindowEvent event) {
            // Deactivation deselects the secondary selection, the selected client and the merged
            // container; merges stay, so menus remain.
            if (fSecondarySelection != null) {
                fSecondarySelection.setSelected(false);
                // keep focus request pending so that focus is restored
                // when this frame is activated again
                fFocusRequestPending = true;
            }
            
            if (fSelectedClient != null) {
                fSelectedClient.setSelected(false);
            }

            if (fMergedContainer != null) {
                fMergedContainer.setSelected(false);
	        }

            fFocusTracker.frameDeactivated();
            // On X Windows on-top windows are lowered with the frame.
            if (PlatformInfo.isXWindows()) {
                for (Window window : getOwnedWindows()) {
                    if (window instanceof DTOnTopWindow) {
                        window.toBack();
                    }
                }
            }
        }
        
        /**
         * On X Windows, iconifying and deiconifying hides and shows every on-top window of this
         * frame.
         */
        public void windowIconified(WindowEvent event) {
            if (PlatformInfo.isXWindows()) {
                setOnTopWindowsVisible(null, false);
            }
        }
        
        public void windowDeiconified(WindowEvent event) {
            if (PlatformInfo.isXWindows()) {
                setOnTopWindowsVisible(null, true);
            }
        }
        
        public void windowClosing(WindowEvent event) {
            // A close request during another frame's close is ignored.
            if (fDesktop.isAnyFrameClosing()) {
                return;
            }
            
            // if the user may not close the group, dock it instead
            if (fGroup != null && !fGroup.permitUserClose()) {
            	// A group the user may not close is docked instead.
            	fDesktop.setGroupDocked(fGroup, true);
            } else {
                attemptClose();
            }
        }
    }
	
	/**
	 * Tracks the focus within this frame. When the focus is transferred 
	 * to a client in this frame, that client gets selected.
	 */
	private class FocusTracker implements PropertyChangeListener {    
        /**
         * Last focus owner seen inside this frame, used to skip repeated events; null while
         * inactive or when focus is outside the frame.
         */
        private Component fFocusOwner = null;

        public void frameActivated() {
            // On activation the expected focus frame becomes the client frame holding the last
            // focus owner, or null when there is none; owners outside this frame are forgotten.
            fFocusOwner = getMostRecentFocusOwner();
            
            if (fFocusOwner == null || SwingUtilities.isDescendingFrom(fFocusOwner, DTMultipleClientFrame.this)) {
    	        fExpectedFocusFrame = (DTClientFrame) SwingUtilities.getAncestorOfClass(DTClientFrame.class, fFocusOwner);
            } else {
                fFocusOwner = null;
            }
            // The listener is registered only for focusOwner changes and is removed in
            // frameDeactivated.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
        }
        
        public void frameDeactivated() {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
            fFocusOwner = null;
        }
        
        public void propertyChange(PropertyChangeEvent event) {
            // Null values, such as focus leaving, are ignored, as are root panes and repeats of
            // the current owner.
            if (event.getNewValue() instanceof Component) {
                Component newFocusOwner = (Component) event.getNewValue();
                
                if (newFocusOwner != fFocusOwner && !(newFocusOwner instanceof JRootPane)) {
                    fFocusOwner = newFocusOwner;
                    
                    // ignore focus owners outside this frame
                    if (!SwingUtilities.isDescendingFrom(fFocusOwner, DTMultipleClientFrame.this)) {
                        // Focus outside this frame is forgotten and causes no selection.
                        fFocusOwner = null;
                    } 
                    if (fFocusOwner != null && isActive()) {
                        // While a menu is open and the merged client lives in an on-top window on
                        // X Windows, or in an MJWindow on the Mac with heavyweight clients, the
                        // selection is not changed.
                        if (PlatformInfo.isXWindows() && MenuSelectionManager.defaultManager().getSelectedPath().length > 0 && fMergedClient != null 
                                && SwingUtilities.windowForComponent(fMergedClient.getInternalFrame()) instanceof DTOnTopWindow) {
                            // don't change the selection while a menu is in use
                            return;
                        }
                        
                        if (PlatformInfo.isMacintosh() && fDesktop.accommodateHeavyweightClients() && MenuSelectionManager.defaultManager().getSelectedPath().length > 0 && fMergedClient != null 
                                && SwingUtilities.windowForComponent(fMergedClient.getInternalFrame()) instanceof MJWindow) {
                            // don't change the selection while a menu is in use
                            return;
                        }
                        
                        DTClientFrame frame = (DTClientFrame) SwingUtilities.getAncestorOfClass(DTClientFrame.class, fFocusOwner);
                        
                        // Focus leaving the secondary selection's client frame deselects it.
                        if (fSecondarySelection != null && fSecondarySelection.getClientFrame() != frame) {
                            fSecondarySelection.setSelected(false);
                        }
                        
                        // The focused client is selected only when it matches the expected frame
                        // or none is expected, and only for lightweight parents; the expectation
                        // is then cleared.
                        if (frame != null && (fExpectedFocusFrame == null || frame == fExpectedFocusFrame)) {
                            DTClient client = frame.getClient();
                            
                            if (frame.getParent() != null && frame.getParent().isLightweight()) {
                                fDesktop.getSelectionManager().selectClient(client, false);
                            }
                            
                            fExpectedFocusFrame = null;
                        }
                    }
                }
            }
        }
    }
    
    private void logFocus(Component focusOwner) {
        if (focusOwner == null) {
            System.out.println("No focus owner");
        } else {
            DTClientFrame frame = (DTClientFrame) SwingUtilities.getAncestorOfClass(DTClientFrame.class, focusOwner);
            if (frame != null) {
                System.out.println("Focus in " + frame.getClient().getShortTitle());
            } else {
                if (focusOwner.getName() != null) {
                    System.out.println(focusOwner.getName() + " has focus");
                } else {
                    System.out.println(focusOwner.toString() + " has focus");
                }
            }
        }
    }
	
	/**
	 * Updates the title of a tear-off from its group and merged document. 
	 */
	protected void updateTitle() {
		// Tear-offs only: the group title, plus the merged document's title when the group appends
		// it; for example group "Group" and document "report.txt" give "Group - report.txt".
		if (!fIsMainFrame && fGroup != null) {
			fBaseTitle = fGroup.getTitle();
            String title = fBaseTitle;

    		if (fMergedClient != null && !fMergedClient.isSingleton() && fGroup.shouldAppendDocumentTitle()) {
    		    title = fBaseTitle + " - " + fMergedClient.getSomeTitle();
    		}
            
            // update actions button tooltip
            if (fActionsButton != null) {
        	    // The actions button tooltip is rebuilt from the group's short title.
        	    String shortTitle = fGroup.getShortTitle();
        	    fActionsButton.setToolTipText(MessageFormat.format(fDesktop.getString("tooltip.ShowActionsForThis"), new Object[] { shortTitle }));
            }
        	
    		if (getTitle() != title) {
    			setTitle(title);
    	    }
		}
	}
	
	/**
	 * Removes the old menu bar from this frame and if the frame isn't closing places the new menu bar onto the frame 
	 */
	protected void updateMenuBar() {
	    // A toolstrip frame never has a menu bar, so nothing is rebuilt.
	    if (fToolstrip != null) {
		    // no menu bar
		    return;
		}

	    // The old menu bar is removed first: a frame-built DTMenuBar is disposed, and a client's
	    // own bar is restored through restoreClientMenuBar.
	    JMenuBar formerMenuBar = getJMenuBar();
		setJMenuBar(null);
		
		if (formerMenuBar instanceof DTMenuBar) {
			((DTMenuBar) formerMenuBar).dispose();
		} else if (formerMenuBar != null) {
			restoreClientMenuBar(formerMenuBar);
		}

        // On the Mac the desktop and window menus are disposed and created anew; elsewhere the
        // desktop menu is retargeted to the latest merged client.
        if (PlatformInfo.isMacintosh()) {
            // on the mac, the desktop and window menus are recreated
            if (fDesktopMenu != null) {
                fDesktopMenu.dispose();
	    		fDesktopMenu = null;
		    }
            
		    if (fWindowMenu != null) {
		        fWindowMenu.dispose();
		        fWindowMenu = null;
		    }
        } else if (fDesktopMenu != null) {
			fDesktopMenu.setClient(getLastMergedClient());
		}
		
        // During a close no new menu bar is installed.
        if (isClosing() || fDesktop.isClosing()) {
            return;
		}
		
		JMenuBar newMenuBar = null;
		
		// The group is this tear-off's group or, in the main frame, the merged container's group.
		DTGroup group = fGroup;
		if (group == null && fMergedContainer != null) {
			group = fMergedContainer.getGroup();
		}
		
		// A merged bar is built when the client merges menus, or when the group merges and the
		// client has no bar but the group does.
		if ((fMergedClient != null && fMergedClient.isMenuMergeEnabled()) || (group != null && group.isMenuMergeEnabled() && (fMergedClient == null || (fMergedClient.getMenuBar() == null && group.getMenuBar() != null)))) {
			newMenuBar = createMenuBar(fMergedClient, group);
		} else {
		    // Otherwise the client's own bar is used, then the group's; a non-empty one gets the
		    // frame's Desktop and Window menus added, and the main frame falls back to a merged
		    // bar.
		    if (fMergedClient != null) {       
		        newMenuBar = fMergedClient.getMenuBar();
		    }
		        
		    if (newMenuBar == null && group != null) {		
				newMenuBar = group.getMenuBar();
			} 
		    
			if (newMenuBar != null && newMenuBar.getMenuCount() != 0) {
	            // menu merge is disabled, so if there is any menu bar set, use client menu bar
				augmentClientMenuBar(newMenuBar);
	        } else if (isMainFrame()) {
	            // always have a menu merge menu bar for the main frame
	            newMenuBar = createMenuBar(fMergedClient, group);
	        }
		}

		// A secondary client's menus are merged into the bar only when the bar is a DTMenuBar and
		// the client allows merging.
		if (fSecondaryMerge != null && fSecondaryMerge.isMenuMergeEnabled() && fSecondaryMerge.getMenuBar() != null && newMenuBar instanceof DTMenuBar) {
			((DTMenuBar) newMenuBar).merge(fSecondaryMerge.getMenuBar());
		}
		
		// Off the Mac, the corner panel sits beside the menu bar when there is one and in the tool
		// bar container's right corner when there isn't.
		if (fCornerButtonPanel != null && !PlatformInfo.isMacintosh()) {
		    // add/remove corner panel from menu bar
			boolean tiled = getMenuBarNeighbor() == fCornerButtonPanel;
			if (newMenuBar == null) {
				if (tiled) {
					setMenuBarNeighbor(null);
		    		getToolBarContainer().addRightCorner(fCornerButtonPanel);
	            }
			} else {
				if (!tiled) {
		    		getToolBarContainer().removeRightCorner(fCornerButtonPanel);
					setMenuBarNeighbor(fCornerButtonPanel);
	    		}
			}
		} 
		
		// with a toolstrip, use an empty menu bar unless the merged document supplies its own menu bar
		if (fToolstrip != null && (fMergedClient == null || fMergedClient.isSingleton() || fMergedClient.getMenuBar() == null || fMergedClient.getToolstripTabs().length > 0)) {
	        if (newMenuBar instanceof DTMenuBar) {
	            ((DTMenuBar) newMenuBar).dispose();
	        }
		    newMenuBar = new JMenuBar();
	    }
		setJMenuBar(newMenuBar);
	}
	
	/**
	 * Returns the window menu for this frame, targeting the merged container
	 */
	public DTWindowMenu getWindowMenu() {
		// Created lazily and aimed at the merged container.
		if (fWindowMenu == null) {
			fWindowMenu = new DTWindowMenu(fDesktop, this);
			fWindowMenu.setDocumentContainer(fMergedContainer);
		}
		return fWindowMenu;
	}
	
	/**
	 * Adds the frame's Desktop and Window menus to a client's own menu bar and removes the
	 * client's menus of the same names, recording what it did in fClientMenuInfo.
	 */
	protected void augmentClientMenuBar(JMenuBar clientMenuBar) {
		if (fClientMenuInfo == null) {
			fClientMenuInfo = new ClientMenuInfo();
		}
		
		// The original border is saved only once, so repeated calls keep the first saved border.
		if (fClientMenuInfo.fBorder == null) {
			fClientMenuInfo.fBorder = clientMenuBar.getBorder();
			clientMenuBar.setBorder(DTBorderFactory.createMenuBarBorder());
		}
        
		boolean hasMoreMenu = false;
        // The more menu is disabled while menus are added and removed, and enabled again at the
        // end.
        if (clientMenuBar instanceof MJMenuBar) {
            MJMenuBar mjMenuBar = (MJMenuBar) clientMenuBar;
            hasMoreMenu = mjMenuBar.hasMoreMenu();
            if (hasMoreMenu) mjMenuBar.setMoreMenuEnabled(false);
        }
        
        // The replacement menus are created once and aimed at the merged document's container,
        // shared or from its group.
        if (fClientMenuInfo.fTrueDesktopMenu == null || fClientMenuInfo.fTrueWindowMenu == null) {
			fClientMenuInfo.fTrueDesktopMenu = new DTDesktopMenu(fDesktop, this, getLastMergedClient(), fGroup);
			fClientMenuInfo.fTrueWindowMenu = new DTWindowMenu(fDesktop, this);
			
			if (fMergedClient != null && !fMergedClient.isSingleton()) {
				DTDocumentContainer container;
				if (contains(fSharedDocuments)) {
					container = fSharedDocuments.getDocumentContainer();
				} else {
					container = fMergedClient.getGroup().getDocumentContainer();
				}
				fClientMenuInfo.fTrueDesktopMenu.setDocumentContainer(container);
				fClientMenuInfo.fTrueWindowMenu.setDocumentContainer(container);
			}
		}
		
		int helpIndex = -1;
		
		// Menus are matched by text, ignoring case; help is found by prefix of the localized or
		// English label.
		for (int i = 0; i < clientMenuBar.getMenuCount(); i++) {
			JMenu menu = clientMenuBar.getMenu(i);
			String menuText = menu.getText();

			if (fClientMenuInfo.fTrueDesktopMenu.getText().equalsIgnoreCase(menuText)) {
				fClientMenuInfo.fClientDesktopMenu = menu;
				fClientMenuInfo.fClientDesktopIndex = i;
			} else if (fClientMenuInfo.fTrueWindowMenu.getText().equalsIgnoreCase(menuText)) {
				fClientMenuInfo.fClientWindowMenu = menu;
				fClientMenuInfo.fClientWindowIndex = i;
			} else if (menuText != null && (menuText.startsWith(MJUtilities.intlString("labelHelp")) || menuText.startsWith("Help"))) {
				helpIndex = i;
			}
		}

		// Example: [File, Desktop, Help] gives help index 2; the new menus go at 2 and 3, giving
		// [File, Desktop, Desktop, Window, Help], and removing the client's Desktop leaves [File,
		// Desktop, Window, Help].
		if (helpIndex >= 0) {
			clientMenuBar.add(fClientMenuInfo.fTrueDesktopMenu, helpIndex);
			clientMenuBar.add(fClientMenuInfo.fTrueWindowMenu, helpIndex + 1);
		} else {
			clientMenuBar.add(fClientMenuInfo.fTrueDesktopMenu);
			clientMenuBar.add(fClientMenuInfo.fTrueWindowMenu);
		}
		
		if (fClientMenuInfo.fClientDesktopMenu != null) {
			clientMenuBar.remove(fClientMenuInfo.fClientDesktopMenu);
		}
		if (fClientMenuInfo.fClientWindowMenu != null) {
			clientMenuBar.remove(fClientMenuInfo.fClientWindowMenu);
		}
		
        if (hasMoreMenu) {
            ((MJMenuBar) clientMenuBar).setMoreMenuEnabled(true);
        }
	}
	
	/**
	 * Undoes augmentClientMenuBar: restores the border, removes and disposes the frame's menus and
	 * puts the client's own Desktop and Window menus back at their recorded indices.
	 */
	protected void restoreClientMenuBar(JMenuBar clientMenuBar) {
		if (fClientMenuInfo == null) {
			return;
		}
		
		clientMenuBar.setBorder(fClientMenuInfo.fBorder);
		fClientMenuInfo.fBorder = null;
        
		boolean hasMoreMenu = false;
        if (clientMenuBar instanceof MJMenuBar) {
            MJMenuBar mjMenuBar = (MJMenuBar) clientMenuBar;
            hasMoreMenu = mjMenuBar.hasMoreMenu();
            if (hasMoreMenu) mjMenuBar.setMoreMenuEnabled(false);
        }
		
		if (fClientMenuInfo.fTrueWindowMenu != null) {
			clientMenuBar.remove(fClientMenuInfo.fTrueWindowMenu);
			fClientMenuInfo.fTrueWindowMenu.dispose();
			fClientMenuInfo.fTrueWindowMenu = null;
		}
		if (fClientMenuInfo.fTrueDesktopMenu != null) {
			clientMenuBar.remove(fClientMenuInfo.fTrueDesktopMenu);
			fClientMenuInfo.fTrueDesktopMenu.dispose();
			fClientMenuInfo.fTrueDesktopMenu = null;
		}
		
		if (fClientMenuInfo.fClientDesktopMenu != null) {
			// The Window menu is reinserted after the Desktop menu, so a Window index below the
			// Desktop index shifts it. Example: [File, Window, Desktop, Help] is now [File, Help];
			// Desktop goes to 1 instead of 2, then Window to 1, giving [File, Window, Desktop,
			// Help].
			if (fClientMenuInfo.fClientWindowMenu != null && fClientMenuInfo.fClientWindowIndex < fClientMenuInfo.fClientDesktopIndex) {
				fClientMenuInfo.fClientDesktopIndex--;
			}
			// A menu is put back only when its index is within the bar or just past the end;
			// otherwise it is dropped.
			if (clientMenuBar.getMenuCount() > fClientMenuInfo.fClientDesktopIndex) {
				clientMenuBar.add(fClientMenuInfo.fClientDesktopMenu, fClientMenuInfo.fClientDesktopIndex);
			} else if (clientMenuBar.getMenuCount() == fClientMenuInfo.fClientDesktopIndex) {
				clientMenuBar.add(fClientMenuInfo.fClientDesktopMenu);
			}
			fClientMenuInfo.fClientDesktopMenu = null;
		}
		if (fClientMenuInfo.fClientWindowMenu != null) {
			if (clientMenuBar.getMenuCount() > fClientMenuInfo.fClientWindowIndex) {
				clientMenuBar.add(fClientMenuInfo.fClientWindowMenu, fClientMenuInfo.fClientWindowIndex);
			} else if (clientMenuBar.getMenuCount() == fClientMenuInfo.fClientWindowIndex) {
				clientMenuBar.add(fClientMenuInfo.fClientWindowMenu);
			}
			fClientMenuInfo.fClientWindowMenu = null;
		}
		
        if (hasMoreMenu) {
            ((MJMenuBar) clientMenuBar).setMoreMenuEnabled(true);
        }
	}
	
	/**
	 * Updates the tool bar for the merged clients 
	 */
	protected void updateToolBar() {
	    // Toolstrip frames have no tool bar to update.
	    if (fToolstrip != null) {
	        // there is no tool bar
	        return;
	    }
	    
	    // The standard tool bar follows the merged client and also merges the secondary client's
	    // menu bar.
	    if (fToolBar != null) {
			fToolBar.setClient(fMergedClient);
		
			if (fSecondaryMerge != null && fSecondaryMerge.getMenuBar() != null) {
				fToolBar.merge(fSecondaryMerge.getMenuBar());
			}
		} else if (fToolBarSupplier != null) {
			// A supplier is first reset by merge(null), then given the merged client's menu bar
			// and then the secondary client's.
			fToolBarSupplier.merge(null);
			
			if (fMergedClient != null && fMergedClient.getMenuBar() != null) {
				fToolBarSupplier.merge(fMergedClient.getMenuBar());
			}
			
			if (fSecondaryMerge != null && fSecondaryMerge.getMenuBar() != null) {
				fToolBarSupplier.merge(fSecondaryMerge.getMenuBar());
			}
		}
	}
	
	/**
	 * Queued on the event thread so it runs after the current event has been handled.
	 */
	private void updateToolstripLater() {
	    EventQueue.invokeLater(new Runnable() {
	        public void run() {
	            DTMultipleClientFrame.this.updateToolstrip();
	        }
	    });
	}
	
	private void updateToolstrip() {
	    updateToolstrip(false);
	}
	
	/** 
	 * 
	 * @param forceUpdate if true, then update toolstrip even if toolstrip client and group are still the same
	 */
	protected void updateToolstrip(boolean forceUpdate) {
	    // Chooses which client or group owns the toolstrip, rebuilds the tabs when that choice
	    // changes or is forced, picks the tab to show and remembers the owner.
	    if (fToolstrip == null) {
	        // toolstrip turned off
	        return;
	    }
	    // The depth counter marks tab changes made here as internal; see the attribute listener
	    // and the end of this method.
	    fToolstripUpdateDepth++;
	    // While no group owns the toolstrip the current tab is a global one, saved to return to
	    // later.
	    if (fToolstripGroup == null) {
            // keep track of the last global tab so we know where to jump back to
	        fLastSelectedGlobalToolstripTab = fToolstrip.getCurrentTab();
	    }
	    
	    DTGroup mergedGroup = null;
	    DTClient mergedClient = null;
	    
	    // With the retain option, the last owner keeps its tabs while still in front, on this
	    // frame and, for groups, enabled.
	    if (fDesktop.retainLastDocumentToolstripTabs()) {
	        // keep the tabs of the last document or group while it is still in front on this frame
	        if (fToolstripClient != null && fToolstripClient.isInFront() && fToolstripClient.getLocation().getFrame() == this) {
	            mergedClient = fToolstripClient;
	        } else if (fToolstripGroup != null && fToolstripGroup.isInFront() && fToolstripGroup.isEnabled() && fToolstripGroup.getLocation().getFrame() == this) {
	            mergedGroup = fToolstripGroup;
	        }
        }
	    
	    // A merged document overrides, then the merged container's group if in front, then this
	    // tear-off's own group.
	    if (fMergedClient != null && !fMergedClient.isSingleton()) {
	        mergedClient = fMergedClient;
	    } else if (fMergedContainer != null && fMergedContainer.getGroup() != null && fMergedContainer.getGroup().isInFront()) {
	        mergedGroup = fMergedContainer.getGroup();
	    } else if (fGroup != null) {
	        mergedGroup = fGroup;
	    }
	    
	    // With the retain option, a group without a document falls back to its most recently
	    // selected in-front document, but only if a document owned the toolstrip before.
	    if (fDesktop.retainLastDocumentToolstripTabs() && mergedClient == null && mergedGroup != null && fToolstripClient != null) {
	        // keep the tabs of the most recent document
	        mergedClient = getMostRecentlySelectedInFrontDocument(mergedGroup);
	    }
	    
		// When the group's container arrangement equals 2, the most recently selected client is
		// used only if it supplies tabs.
		if (mergedClient == null && mergedGroup != null && mergedGroup.hasDocumentContainer() && mergedGroup.getDocumentContainer().getArrangement() == 2) {
		    // use the most recently selected client if it supplies toolstrip tabs
		    mergedClient = mergedGroup.getMostRecentlySelected(true);
		    
		    if (mergedClient != null && mergedClient.getToolstripTabs().length == 0) {
                mergedClient = null;
		    }
		}
		
		// A chosen client always brings its own group, overriding any group picked above.
		if (mergedClient != null) {
			mergedGroup = mergedClient.getGroup();
		}
		
		// Nothing is rebuilt unless client or group changed or the caller forced it; the depth
		// bookkeeping below still runs.
		if (mergedClient != fToolstripClient || mergedGroup != fToolstripGroup || forceUpdate) {
		    if (fDefaultViewTab != null) {
		        DefaultViewTabFactory factory = fDesktop.getDefaultViewTabFactory();
		        factory.disposeTab(fDefaultViewTab);
		        fDefaultViewTab = null;
            }
			
			// Tabs come from the client, else the group, else interim tabs built from menus and
			// tool bars.
			ToolstripTab[] tabs = new ToolstripTab[0];
		    if (mergedClient != null) {
		        tabs = mergedClient.getToolstripTabs();
		    }
		    
			// if there are no client tabs, then use group tabs
			if (tabs.length == 0 && mergedGroup != null) {
			    tabs = mergedGroup.getToolstripTabs();
			}
			
			// for groups without a toolstrip tab, provide a temporary one based on the menu bar and tool bars
			if (tabs.length == 0 && (mergedGroup == null || !mergedGroup.placeToolBarsWithDocumentBar())) {
			    // Interim tabs are built only for groups that don't support a toolstrip and don't
			    // place tool bars with the document bar.
			    DTOccupant occupant = mergedClient != null ? mergedClient : mergedGroup;
			    if (occupant != null && !mergedGroup.supportsToolstrip()) {
			        ToolstripTab[] interimTabs = createInterimToolstripTabs(occupant);
			        if (interimTabs != null) {
			            tabs = interimTabs;
			        }
			    }
			}
			
			String currentTabName = fToolstrip.getCurrentTab();
			
			// A default view tab is added only when the desktop supplies them, the group accepts
			// one, tabs exist or the group always shows the toolstrip, and no tab is already named
			// "view".
			if ((tabs.length > 0 || (mergedGroup != null && mergedGroup.alwaysShowToolstrip())) && fDesktop.supplyDefaultViewTabs() && mergedGroup != null && mergedGroup.acceptDefaultViewTab()) {
			    // does the view tab already exist in the tab set?
			    boolean hasViewTab = false;
			    for (ToolstripTab t : tabs) {
			        if ("view".equals(t.getName())) {
			            hasViewTab = true;
			            break;
			        }
			    }
			    
			    // add the default view tab if the tab does not yet exist
			    if (!hasViewTab) {
	                fDefaultViewTab = fDesktop.getDefaultViewTabFactory().createTab(mergedGroup);
	                // The array grows by one and the view tab goes last; for example 3 tabs become
	                // 4, with the view tab at index 3.
	                tabs = Arrays.copyOf(tabs, tabs.length + 1);
	                tabs[tabs.length - 1] = fDefaultViewTab;
			    }
			}
			
			// Tabs are tagged with their group so the contextual tabs can be identified and
			// removed later.
			for (ToolstripTab tab : tabs) {
	            // tag the tab so that we can remove all the contextual tabs later
			    tab.setAttribute(DTToolstripFactory.CONTEXTUAL_TAB_GROUP, mergedGroup);
	        }
			
            updateToolstripTabs(tabs);
            
            // Tool sets of all new tabs become the targeting manager's context tool sets.
            List toolSets = new ArrayList();
            for (ToolstripTab tab : tabs) {
                toolSets.addAll(TSFactory.getToolSetsFromTab(tab));
            }
            fTargetingManager.setContextToolSets(toolSets);
            
            ClientCollection model = fToolstrip.getModel();
            
            String selectedTabName;
			// Without contextual tabs, the current tab stays if global, else the saved global tab
			// is used.
			if (mergedGroup == null || tabs.length == 0) {
			    // restore the global (non-client-specific) tab
			    if (isGlobalTab(currentTabName)) {
			        selectedTabName = currentTabName;
			    } else {
			        selectedTabName = fLastSelectedGlobalToolstripTab;
			    }
			} else {
                // With contextual tabs, the group's last tab is used if it still exists, else the
                // first tab, and the group's memory is cleared; when both it and the current tab
                // are global, the current one stays.
                selectedTabName = mergedGroup.getLastSelectedToolstripTab();
			    if (selectedTabName == null || model.get(selectedTabName) == null) {
                    selectedTabName = tabs[0].getName();
                    mergedGroup.setLastSelectedToolstripTab(null);
                } else if (isGlobalTab(currentTabName) && isGlobalTab(selectedTabName)) {
    			    // keep the current global tab
    			    selectedTabName = currentTabName;
    			}
			}
		
			// If nothing chosen exists in the model, "home" is selected.
			if (selectedTabName == null || model.get(selectedTabName) == null) {
	            selectedTabName = "home";
	        }
			
			fToolstrip.setCurrentTab(selectedTabName);
			
			// forget the toolstrip client and group if no tabs were supplied
			if (tabs.length == 0) {
                // Ownership is kept only when tabs were installed; with none, both client and
                // group are forgotten.
                fToolstripClient = null;
			    fToolstripGroup = null;
			} else {
			    fToolstripClient = mergedClient;
			    fToolstripGroup = mergedGroup;
			}
		}
		
		fToolstripUpdateDepth--;
		// The selected tab is saved to the group only when the outermost update finishes.
		if (fToolstripUpdateDepth == 0) {
		    // save the tab selection only at the outermost update
		    saveTabSelectionInGroup();
		}
	}
	
    /**
     * The tab is saved only when both a toolstrip client and group exist.
     */
    protected void saveTabSelectionInGroup() {
        if (fToolstripClient != null && fToolstripGroup != null) {
            fToolstripGroup.setLastSelectedToolstripTab(fToolstrip.getCurrentTab());
        }
    }

	/**
	 * Reselects the toolstrip client, or its group when no client owns the toolstrip, and returns
	 * true only if a selection was actually made.
	 */
	boolean reselectToolstripClient(boolean focusOnly) {
	    if (fToolstripClient != null) {
	        if (!fToolstripClient.isSelected()) {
	            fToolstripClient.setSelected(true, focusOnly, true);
	            return true;
	        }
        } else if (fToolstripGroup != null && !fToolstripGroup.isSelected()) {
            fToolstripGroup.setSelected(true);
            return true;
        }
	    return false;
	}
	
	/**
	 * Finds the in-front document with the highest selection order, in the given group or in any
	 * group when null. Example: orders 3, 7, 5 give the one with 7; ties keep the earlier
	 * document.
	 */
	private DTClient getMostRecentlySelectedInFrontDocument(DTGroup group) {
		DTClient match = null;
		int positionOrder = -1;
		int size = fDocuments.size();
		for (int i = 0; i < size; i++) {
			DTClient client = fDocuments.get(i);
			if ((group == null || client.getGroup() == group) && client.isInFront() && client.getSelectionOrder() > positionOrder) {
				match = client;
				positionOrder = match.getSelectionOrder();
			}
		}
		return match;
	}
	
	/**
	 * Returns null when the occupant has neither menu bar nor tool bars; otherwise builds one tab
	 * named after the group.
	 */
	private ToolstripTab[] createInterimToolstripTabs(DTOccupant occupant) {
	    JMenuBar menuBar = occupant.getMenuBar();
	    JToolBar[] toolBars = occupant.getToolBars();
	    
	    if (menuBar == null && toolBars.length <= 0) {
	        return null;
	    }
	    
	    DTGroup group;
	    
	    // For a group the tab gets a freshly built merged menu bar; a menu-merging client also
	    // gets one, while other clients use their own bar.
	    if (occupant instanceof DTGroup) {
	        group = (DTGroup) occupant;
	        menuBar = createMenuBar(null, group);
	    } else {
	        DTClient client = (DTClient) occupant;
	        group = client.getGroup();
	        
	        if (client.isMenuMergeEnabled()) {
	            menuBar = createMenuBar(client, group);
	        }
	    }
	    
	    ToolstripTab tab = createInterimToolstripTab(group.getName(), group.getLegacyTabTitle(), menuBar, toolBars);
	    return new ToolstripTab[] { tab };
	}
	
	/**
	 * Styles menu and tool bars for the toolstrip and wraps them in one legacy section of a new
	 * tab.
	 */
	private ToolstripTab createInterimToolstripTab(String name, String displayName, JMenuBar menu, JToolBar[] bars) {
	    if (menu != null) {
	        configureMenuBarForToolstrip(menu);
	    }
	    
	    // The class lookup is tried only while the field is null; a failed lookup leaves it null.
	    if (sPickerClass == null) {
	        try {
	            // the picker class is looked up by name
	            sPickerClass = Class.forName("com.mathworks.widgets.PickerButton");
            } catch (Exception e) {
                // ignore
            }
	    }
	    
	    for (JToolBar bar : bars) {
	        configureToolBarForToolstrip(bar);
	    }
	    
	    String sectionName = getDesktop().getString("Section.menuAndToolbar.Label");
	    LegacyToolstripSection section = new LegacyToolstripSection(this, "menuAndToolbar", sectionName, menu, bars);
	    
	    // The mnemonic marker is removed from the shown title and, when found, stored as the tab's
	    // MNEMONIC attribute; the NUL character means none was found.
	    ToolstripTab tab = new DefaultToolstripTab(name, MJUtilities.exciseMnemonic(displayName));
	    
	    char mnemonic = MJUtilities.findMnemonic(displayName);
	    if (mnemonic != '\0') {
	        tab.setAttribute(ToolstripTab.MNEMONIC, "" + mnemonic);
	    }
	    
	    tab.getModel().add(section);
	    return tab;
	}
	
	/**
	 * Makes a tool bar child transparent, and for instances of the looked-up class its direct
	 * children too.
	 */
	private static void configureInterimToolBarComponent(Component component) {
	    if (component instanceof JComponent) {
	        ((JComponent) component).setOpaque(false);
	    }
	    if (sPickerClass != null && sPickerClass.isInstance(component)) {
	        for (Component comp : ((Container) component).getComponents()) {
	            if (comp instanceof JComponent) {
	                ((JComponent) comp).setOpaque(false);
	            }
	        }
	    }
	}
	
	private void configureMenuBarForToolstrip(JMenuBar menuBar) {
	    // Original UI, border and more-menu setting are backed up only if not already stored, so a
	    // second styling keeps the true originals; frame-built DTMenuBars are not backed up.
	    if (!(menuBar instanceof DTMenuBar)) {
	        // back up the original ui, border, and more menu settings so that they can be reset
	        // when the toolstrip is disabled
	        if (menuBar.getClientProperty(ORIGINAL_UI_KEY) == null) {
	            menuBar.putClientProperty(ORIGINAL_UI_KEY, menuBar.getUI());
	        }
	        
	        if (menuBar.getClientProperty(ORIGINAL_BORDER_KEY) == null) {
	            menuBar.putClientProperty(ORIGINAL_BORDER_KEY, menuBar.getBorder());
	        }
	        
	        if (menuBar instanceof MJMenuBar) {
	            MJMenuBar mjMenuBar = (MJMenuBar) menuBar;
	            if (menuBar.getClientProperty(ORIGINAL_MORE_KEY) == null) {
	                menuBar.putClientProperty(ORIGINAL_MORE_KEY, mjMenuBar.isMoreMenuEnabled());
	            }
	            mjMenuBar.setMoreMenuEnabled(false);
	        }
	    }
	    
	    // configure the menu bar for the toolstrip
	    menuBar.setUI(new BasicMenuBarUI());
	    // The bar then gets a basic UI, empty border and transparency to blend into the toolstrip.
	    menuBar.setBorder(BorderFactory.createEmptyBorder());
	    menuBar.setOpaque(false);

	    // hide the Desktop and Window menus
	    setToolstripObsoletedMenusVisible(menuBar, false);
	}
	
	/**
	 * Desktop and Window menus are matched by their localized text without ampersands.
	 */
	private void setToolstripObsoletedMenusVisible(JMenuBar menuBar, boolean visible) {
	    for (int i = 0; i < menuBar.getMenuCount(); i++) {
	        JMenu menu = menuBar.getMenu(i);
	        String menuText = menu.getText();
	        if (fDesktop.getString("menu.DesktopNoAmpersand").equals(menuText) ||
	                fDesktop.getString("menu.WindowNoAmpersand").equals(menuText)) {
	            menu.setVisible(visible);
	        }
	    }
	}
	
    private void restoreMenuBar(DTClient client) {
	    // Only bars of clients that don't merge menus are restored; their own bar is the one that
	    // toolstrip styling may have changed.
	    if (!client.isMenuMergeEnabled()) {
	        restoreMenuBar(client.getMenuBar());
	    }
	}
	
	/**
	 * Puts back each backed-up setting and clears its key; opacity is always set to true. The
	 * more-menu key exists only for MJMenuBar, so its cast holds.
	 */
	private void restoreMenuBar(JMenuBar menuBar) {
	    if (menuBar != null) {
	        menuBar.setOpaque(true);
		    MenuBarUI origUI = (MenuBarUI) menuBar.getClientProperty(ORIGINAL_UI_KEY);
		    if (origUI != null) {
		        menuBar.setUI(origUI);
		        menuBar.putClientProperty(ORIGINAL_UI_KEY, null);
		    }
		    Border origBorder = (Border) menuBar.getClientProperty(ORIGINAL_BORDER_KEY);
		    if (origBorder != null) {
		        menuBar.setBorder(origBorder);
		        menuBar.putClientProperty(ORIGINAL_BORDER_KEY, null);
		    }
		    Boolean origMore = (Boolean) menuBar.getClientProperty(ORIGINAL_MORE_KEY);
		    if (origMore != null) {
		        ((MJMenuBar) menuBar).setMoreMenuEnabled(origMore);
		        menuBar.putClientProperty(ORIGINAL_MORE_KEY, null);
		    }
	        setToolstripObsoletedMenusVisible(menuBar, true);
        }
	}
	
	private void configureToolBarForToolstrip(JToolBar toolBar) {
	    toolBar.setOpaque(false);
	    toolBar.setFloatable(false);
	    toolBar.setBorder(BorderFactory.createEmptyBorder());
	    // An explicitly set preferred size is cached and cleared so the bar sizes to the toolstrip
	    // section.
	    if (toolBar.isPreferredSizeSet()) {
	        // cache the preferred size before we set the toolbar preferred size to null
	        toolBar.putClientProperty(TOOL_BAR_PREFERRED_SIZE_KEY, toolBar.getPreferredSize());
	        toolBar.setPreferredSize(null);
	    }
	    for (Component child : toolBar.getComponents()) {
	        configureInterimToolBarComponent(child);
	    }
	    
	    // A container listener styles components added later; it is installed once per tool bar
	    // and remembered under its key.
	    if (toolBar.getClientProperty(TOOL_BAR_LISTENER_KEY) == null) {
	        ContainerListener containerListener = new ContainerListener() {
	            public void componentAdded(ContainerEvent e) {
	                configureInterimToolBarComponent(e.getChild());
	            }
                public void componentRemoved(ContainerEvent e) {}
	        };
	        toolBar.addContainerListener(containerListener);
	        toolBar.putClientProperty(TOOL_BAR_LISTENER_KEY, containerListener);
	    }
	}
	
	private void restoreToolBars(DTClient client) {
	    // Only documents without their own toolstrip tabs are handled, since only they get interim
	    // tabs.
	    if (!client.isSingleton() && client.getToolstripTabs().length == 0) {
	        JToolBar[] toolBars = client.getToolBars();
	        for (JToolBar bar : toolBars) {
	            restoreToolBar(bar);
            }
	    }
	}
	
	private void restoreToolBar(JToolBar bar) {
	    // Restores the cached preferred size and removes the container listener, clearing both
	    // keys.
	    Dimension d = (Dimension) bar.getClientProperty(TOOL_BAR_PREFERRED_SIZE_KEY);
	    if (d != null) {
	        bar.setPreferredSize(d);
	        bar.putClientProperty(TOOL_BAR_PREFERRED_SIZE_KEY, null);
	    }
	    
	    ContainerListener listener = (ContainerListener) bar.getClientProperty(TOOL_BAR_LISTENER_KEY);
        if (listener != null) {
            bar.removeContainerListener(listener);
            bar.putClientProperty(TOOL_BAR_LISTENER_KEY, null);
        }
	}
	
	/**
	 * Removes the old status bar and places the new status bar onto the frame 
	 */
	protected void updateStatusBar() {
		// The sentinel shared bar turns the status bar off entirely.
		if (fSharedStatusBar == DTProperty.NULL_STATUS_BAR) {
		    setStatusBar(null);
		} else {
		    MJStatusBar statusBar = null;
		    
		    // The merged client's bar wins, then the merged container's group bar; a missing or
		    // sentinel bar falls back to the shared one.
		    if (fMergedClient != null) {
		        statusBar = fMergedClient.getStatusBar();
		    } else if (fMergedContainer != null && fMergedContainer.getGroup() != null) {
                statusBar = fMergedContainer.getGroup().getStatusBar();
		    }
		    
		    if (statusBar == null || statusBar == DTProperty.NULL_STATUS_BAR) {
		        statusBar = fSharedStatusBar;
		    }
		    
		    setStatusBar(statusBar);
		    
			// A heavyweight south panel parent needs the bar validated and repainted explicitly.
			if (fSouthPanel != null && fSouthPanel.getParent() != null && !fSouthPanel.getParent().isLightweight()) {
			    // a heavyweight parent needs an explicit validation and repaint
				statusBar.invalidate();
				statusBar.validate();
				statusBar.repaint();
			}
		}
	}
	
	public void addDropTargetListener(DropTargetListener listener) {
		// Only one listener is kept; a second add while one is set is ignored.
		if (fDropTargetListener == null) {
			if (fSharedDocuments != null) {
				fSharedDocuments.addDropTargetListener(listener);
			}
			fDropTargetListener = listener;
		}
	}
	
	public void removeDropTargetListener(DropTargetListener listener) {
		// Removal applies only to the listener currently held.
		if (fDropTargetListener == listener) {
			if (fSharedDocuments != null) {
				fSharedDocuments.removeDropTargetListener(listener);
			}
			fDropTargetListener = null;
		}
	}
	
	/** 
	 * Attempt to close the frame
	 */ 
	void attemptClose() {
		// A tear-off closes through its group's close transaction when the desktop can have a main
		// frame; in every other case the desktop decides the close.
		if (!fIsMainFrame && fDesktop.canHaveMainFrame()) {
		    if (fGroup != null) {
		        // The closing flag makes merges during the transaction be deferred.
		        fIsClosing = true;
		        
		        // discard any close still in progress so that we start from a known state
		        fGroup.clearPreviousCloseTransaction();
		        
		        DTCloseTransaction tx = fGroup.getCloseDockedTransaction();
		        tx.setDoneListener(new DTCloseTransaction.DoneListener() {
		            public void closeTransactionDone(boolean success) {
		                // Success disposes the frame and detaches the group; failure replays the
		                // deferred merges.
		                if (success) {
                            dispose();
			    			fGroup.setContainingFrame(null);
                            fGroup.setLocation(null);
                            fGroup.setClosed();
                            fIsClosing = false;
		                } else {
		                    fIsClosing = false;
		                    
			    			if (fContainerToMergeIfNotClosed != null) {
			    				mergeContainer(fContainerToMergeIfNotClosed);
			    			}
			    			if (fClientToMergeIfNotClosed != null) {
			    				mergeClient(fClientToMergeIfNotClosed);
			    			}
		                }
		                
		                // clear this input whether or not it was used
                        fClientToMergeIfNotClosed = null;
                        // Both deferred merges are cleared whatever the outcome.
                        fContainerToMergeIfNotClosed = null;
		            }
		        });
		        
				tx.start();
			}
		} else {
			fDesktop.attemptClose();
		}
	}
	
	/**
	 * Each call creates a new action, and each construction registers it with the key binding
	 * manager.
	 */
	Action getNextToolAction() {
		return new NextToolAction();
	}
	
	Action getPrevToolAction() {
		return new PrevToolAction();
	}
	
	private class NextToolAction extends MJAbstractAction {
	    private NextToolAction() {
			DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "select-next-tool", this);
			setComponentName("NextTool");
		}
		
		/**
		 * Delegates to the nesting container's showing-tool cycling; tear-offs have no nesting
		 * container and do nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			if (fNestingContainer != null) {
				fNestingContainer.getNextShowingAction().actionPerformed(e);
			}
		}
	}
	
    private class PrevToolAction extends MJAbstractAction {
	    private PrevToolAction() {
			DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "select-previous-tool", this);
			setComponentName("PrevTool");
		}
		
		public void actionPerformed(ActionEvent e) {
			if (fNestingContainer != null) {
				fNestingContainer.getPrevShowingAction().actionPerformed(e);
			}
		}
	}
	
	Action getNextTabAction() {
		return new NextTabAction();
	}
	
	Action getPrevTabAction() {
		return new PrevTabAction();
	}
	
	private class NextTabAction extends MJAbstractAction {
	    private NextTabAction() {
			DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "select-next-tab", this);
			setComponentName("NextTab");
		}
		
		public void actionPerformed(ActionEvent e) {
			// Cycles documents in the selected client's document container, or tabs in its tabbed
			// pane when it is not in one; without a selected client or either ancestor it does
			// nothing.
			DTClient client = getSelectedClient();
			if (client == null) {
			    return;
			}
			// The containers are found as Swing ancestors of the client's component.
			Component clientComponent = client.getComponent();
			Container containerToSearch = SwingUtilities.getAncestorOfClass(DTDocumentContainer.class, clientComponent);
			if (containerToSearch != null) {
			    ((DTDocumentContainer) containerToSearch).getNextDocumentAction().actionPerformed(e);
			} else {
			    // If this is not a document, check for a tabbed group
			    containerToSearch = SwingUtilities.getAncestorOfClass(DTTabbedPane.class, clientComponent);
			    if (containerToSearch != null) {
			        ((DTTabbedPane) containerToSearch).getNextTabAction().actionPerformed(e);
			    }
			}
		}
	}
	
	private class PrevTabAction extends MJAbstractAction {
	    private PrevTabAction() {
			DTKeyBindings.getInstance().getManager().addKeyBindingAndActionInfo("MATLABDesktop", "select-previous-tab", this);
			setComponentName("PrevTab");
		}
		
		public void actionPerformed(ActionEvent e) {
	        DTClient client = getSelectedClient();
			if (client == null) {
			    return;
			}
			Component clientComponent = client.getComponent();
			Container containerToSearch = SwingUtilities.getAncestorOfClass(DTDocumentContainer.class, clientComponent);
			if (containerToSearch != null) {
			    ((DTDocumentContainer) containerToSearch).getPrevDocumentAction().actionPerformed(e);
			} else {
			    // If this not a document, check for a tabbed group
			    containerToSearch = SwingUtilities.getAncestorOfClass(DTTabbedPane.class, clientComponent);
			    if (containerToSearch != null) {
			        ((DTTabbedPane) containerToSearch).getPrevTabAction().actionPerformed(e);
			    }
			}
		}
	}

	/**
	 * A null group affects every on-top window; otherwise only those whose client belongs to the
	 * group.
	 */
	void setOnTopWindowsVisible(DTGroup group, boolean show) {
	    for (Window window : getOwnedWindows()) {
	        if (window instanceof DTOnTopWindow && !((DTOnTopWindow) window).hasBeenDisposed()) {
	            DTOccupant occupant = ((DTOnTopWindow) window).getOccupant();
	            if (group == null || (occupant instanceof DTClient && ((DTClient) occupant).getGroup() == group)) {
                    // Dockable tear-off clients and disposed windows are never shown or hidden
                    // here.
                    if (!(occupant instanceof DTClient) || !((DTClient) occupant).isDockableTearOff()) {
                        window.setVisible(show);
                    }
	            }
	        }
	    }
	}
	
	class ToggleTitlesAction extends MJAbstractAction {
		public ToggleTitlesAction() {
			super(getDesktop().getString("menuitem.Titles"));
			setComponentName("ToggleTitles");
			// The action starts checked when titles are showing.
			setSelected(fAreTitlesShowing);
		}
			
		public void actionPerformed(ActionEvent e) {
			setTitlesShowing(!fAreTitlesShowing);
		}
	}
	
	class CloseAction extends MJAbstractAction {
		public CloseAction() {
		    // The label uses the group title or desktop name, and the component name the group
		    // name, for example "CloseFigures" for a group named Figures.
		    Object[] args = new Object[1];
		    if (fGroup != null) {
		        args[0] = fGroup.getTitle();
		    } else {
		        args[0] = fDesktop.getDesktopName();
		    }
		    
		    setName(MessageFormat.format(getDesktop().getString("menuitem.CloseThis"), args));
		    
		    if (fGroup != null) {
		        args[0] = fGroup.getName();
		    }
		    
		    setComponentName("Close" + args[0]);
		    putValue(Action.SMALL_ICON, DTIcon.CLOSE.getIcon());
		}
		
		public void actionPerformed(ActionEvent e) {
			attemptClose();
		}
	}

	/**
	 * Applies the flag to this frame's clients outside document containers, its groups and its
	 * shared documents; an unchanged value does nothing.
	 */
	protected void setTitlesShowing(boolean showTitles) {
		if (showTitles != fAreTitlesShowing) {
			fAreTitlesShowing = showTitles;
			
			if (fToggleTitlesAction != null) {
				fToggleTitlesAction.setSelected(showTitles);
			}
			
			List<DTClient> clients = fDesktop.getClients();
			int size = clients.size();
			for (int i = 0; i < size; i++) {
				DTClient client = clients.get(i);
				DTLocation location = client.getLocation();
				
				if (location != null && location.getFrame() == this && !location.isInDocumentContainer()) {
					client.getInternalFrame().getTitleBar().setTitleShowing(showTitles);
				}
			}
			
			List<DTGroup> groups = fDesktop.getGroups();
			size = groups.size();
			for (int i = 0; i < size; i++) {
				DTGroup group = groups.get(i);
				if (contains(group)) {
					group.getInternalFrame().getTitleBar().setTitleShowing(showTitles);
				}
			}
			
			if (contains(fSharedDocuments)) {
				fSharedDocuments.getInternalFrame().getTitleBar().setTitleShowing(showTitles);
			}
		}
	}
	
	/**
	 * Both actions are created once and cached per frame.
	 */
	public Action getToggleTitlesAction() {
		if (fToggleTitlesAction == null) {
			fToggleTitlesAction = new ToggleTitlesAction();
		}
		return fToggleTitlesAction;
	}
	
	public Action getCloseAction() {
		if (fCloseAction == null) {
			fCloseAction = new CloseAction();
		}
		return fCloseAction;
	}

	/**
	 * Only tear-offs register as arrangement listeners, in addGroup.
	 */
	public void arrangementChanged(DTDocumentContainer container, int oldArrangement, int newArrangement) {
		// update the title bar to indicate the active document container
		updateTitle();
	}

	public void itemStateChanged(ItemEvent event) {
		// Group and shared documents frames map to their document container; other internal frames
		// give null.
		DTInternalFrame internalFrame = (DTInternalFrame) event.getItem();
		DTDocumentContainer container = null;
		
		if (internalFrame instanceof DTGroupFrame) {
			container = ((DTGroupFrame) internalFrame).getDocumentContainer();
		} else if (internalFrame instanceof DTDocumentsFrame) {
			container = ((DTDocumentsFrame) internalFrame).getDocumentContainer();
		}
		
		// Selection merges the container; deselection unmerges it only if it is the merged one and
		// the frame is active, so an inactive frame keeps its menus.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			mergeContainer(container);
		} else if (fMergedContainer == container && isActive()) {
			mergeContainer(null);
		}
	}
	
	private void mergeContainer(DTDocumentContainer container) {
		// Merging the same container again does nothing.
		if (container == fMergedContainer) {
			return;
		}
		
		// While closing, the container is parked in fContainerToMergeIfNotClosed for attemptClose
		// to replay.
		if (isClosing() || fDesktop.isClosing()) {
		    // don't change the merged container while the frame is closing
		    fContainerToMergeIfNotClosed = container;
			fMergedContainer = null;
			return;
		}
		
        fMergedContainer = container;
        
		// the actions merged with this container should override client actions
		if (fMergedContainer != null && fMergedClient != null && fMergedContainer.getGroup() != null && fMergedContainer.getGroup() != fMergedClient.getGroup()) {
			// A merged client from another group is unmerged so the container's menus and actions
			// take over.
			unmergeClient(fMergedClient);
		}

        // In the main frame other groups are deselected.
        if (fIsMainFrame && container != null) {
            deselectOtherGroups(container.getGroup());
        }
        
		if (fDesktopMenu != null) {
			fDesktopMenu.setDocumentContainer(container);
	    }
		if (fWindowMenu != null) {
			fWindowMenu.setDocumentContainer(container);
		}
		// Menus, tool bar and toolstrip follow the new container before actions are injected.
		initiateMenuBarUpdate();
		updateToolBar();
		updateToolstrip();
		// With no container the targeting manager is restored and the merged client's own actions
		// are injected; otherwise the container group's actions are.
		if (fMergedContainer == null) {
			fTargetingManager.restore();
			// if we just unmerged the container and there is a client, inject the contextual actions
			if (fMergedClient != null) {
				injectContextualActions(null, fMergedClient);
			}
		} else {
			injectContextualActions();
		}
        getRootPane().revalidate();
        updateStatusBar();
	    repaint();
	}
	
	/**
	 * Does nothing unless the merged container belongs to a group.
	 */
	private void injectContextualActions() {
		if (fMergedContainer != null && fMergedContainer.getGroup() != null) {
			injectContextualActions(fMergedContainer.getGroup(), fMergedClient);
		}
	}
	
	/**
	 * The group's actions come first with the client's added after them; without a group only the
	 * client's actions are injected, and with neither nothing is.
	 */
	private void injectContextualActions(DTGroup group, DTClient client) {
		List<Action> actions = null;
		if (group != null) {
			actions = group.getContextActions();
			if (client != null) {
				actions.addAll(client.getContextActions());
			}
		} else if (client != null) {
			actions = client.getContextActions();
		}
        
        if (actions != null) {
            fTargetingManager.inject(actions);
        }
	}
	
	/**
	 * Tool bar and menus target the shared documents while they are on this frame, and null
	 * otherwise.
	 */
	private void updateSharedDocumentControls() {
		DTDocumentContainer container = contains(fSharedDocuments) ? fSharedDocuments.getDocumentContainer() : null;
		if (fToolBar != null) {
			fToolBar.setDocumentContainer(container);
		}
		
		if (fDesktopMenu != null) {
			fDesktopMenu.setDocumentContainer(container);
		}
		if (fWindowMenu != null) {
			fWindowMenu.setDocumentContainer(container);
		}
	}
	
	/**
	 * Hands the selection to the occupant nearest the given location in the nesting container;
	 * nothing happens while closing or without a nesting container.
	 */
	private void devolveSelection(DTNestedLocation location) {
		if (isClosing() || fDesktop.isClosing()) {
			return;
		}

		if (fNestingContainer == null) {
			return;
		}		
		
		DTSelectable nextRaised = fNestingContainer.getNearestSelectable(location);
		
		if (nextRaised instanceof DTClient) {
			DTClient client = (DTClient) nextRaised;
			
			// select the nearest client if nothing is selected, otherwise only merge it
			if (!fDesktop.isUndockingGroup() && fDesktop.getSelectionManager().getSelectedClient() == null) {
				// When nothing is selected and no group is being undocked, the nearest occupant is
				// selected; otherwise it is only merged and focus is deferred.
				fDesktop.getSelectionManager().selectClient(client, true);
			} else {
				mergeClient(client);
				fFocusRequestPending = true;
			}
		} else if (nextRaised instanceof DTGroup) {
			// Groups and shared documents follow the same rule, merging their container instead of
			// a client.
			DTGroup group = (DTGroup) nextRaised;
			if (!fDesktop.isUndockingGroup() && fDesktop.getSelectionManager().getSelectedClient() == null) {
				group.setSelected(true);
			} else {
				mergeContainer(group.getDocumentContainer());
				fFocusRequestPending = true;
			}
		} else if (nextRaised instanceof DTDocuments) {
			DTDocuments documents = (DTDocuments) nextRaised;
			if (!fDesktop.isUndockingGroup() && fDesktop.getSelectionManager().getSelectedClient() == null) {
				documents.setSelected(true);
			} else {
				mergeContainer(documents.getDocumentContainer());
				fFocusRequestPending = true;
			}
		}
	}
}
