/*
 * Builds and runs one shared preferences window: a tree of areas and panels on the left, the
 * selected panel shown as a card on the right, and OK, Cancel, Apply and Help buttons below.
 * Modules register with a dotted name and a class name, and the text before the first dot picks
 * the parent area. Panel classes are reached only through static methods found by reflection.
 * Panels are built the first time they are shown and dropped when the window closes, while the
 * tree model and its registrations outlive each frame. Size, position and the last shown area are
 * kept in static fields between openings.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MLPrefsDialog;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Method;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class PrefsDialog implements MLPrefsDialog {

    /**
     * Supplies the button labels, the dialog title (also used as the label suffix), the localized
     * name of the General area and the tree's accessible name.
     */
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");

    /**
     * Floors in pixels for the first computed window size; boundSize is applied after them, so a
     * small screen can still push the size below these values.
     */
    private static final int MINIMUM_HEIGHT = 480;
    private static final int MINIMUM_WIDTH = 550;
    
    private static final String OK_STRING = sRes.getString("button.ok");
    private static final String CANCEL_STRING = sRes.getString("button.cancel");
    private static final String APPLY_STRING = sRes.getString("button.apply");
    private static final String HELP_STRING = sRes.getString("button.help");

    private static final String OK_COMMAND = "OK";
    private static final String CANCEL_COMMAND = "Cancel";
    private static final String APPLY_COMMAND = "Apply";
    private static final String HELP_COMMAND = "Help";

    /**
     * Null whenever no window is open: showPrefsDialog uses this to choose between building a new
     * frame and bringing the existing one to front, and windowClosed clears it.
     */
    private PrefsFrame fFrame;
    private MJTree fTree;
    private MJPanel fContentPanel;
    private MJLabel fPrefAreaLabel;
    private CardLayout fCardLayout;
    /**
     * Created once in initialize and also used there as the "already initialized" flag; it is kept
     * across frame closes so registrations persist.
     */
    private PrefsTreeModel fTreeModel;
    /**
     * Node most recently passed to showItem, whether or not a panel was built for it; null before
     * the first display and after the window closes.
     */
    private PanelNode fActiveNode;
    /**
     * Reused buffers for newTreePath: two slots for root-plus-area paths and three for
     * root-area-leaf paths, refilled on every call.
     */
    private Object [] fParentPath = new Object[2];
    private Object [] fLeafPath = new Object[3];
	/**
	 * Shared instance handed out by getMLPrefsDialog; the static colour helpers and the tree
	 * model's event paths reach the dialog only through it.
	 */
	private static PrefsDialog sPrefsDialog;
	/**
	 * Only controls whether commitChanges prints stack traces; it stays false here.
	 */
	private static boolean sIsBeta = false;
	/**
	 * Window size and location saved on OK or Cancel and reused when the next frame is built; both
	 * are null until the first frame computes defaults.
	 */
	private static Dimension sDialogSize;
	private static Point sLocation;
	/**
	 * Full name of the panel that was active when the window last closed; while it is null, the
	 * no-argument showPrefsDialog falls back to the first area.
	 */
	private static String sLastArea = null;
	private MJScrollPane fScrollPane;
	private DefaultTreeCellRenderer fTreeRenderer;

	/**
	 * One listener object, so the instance added to ColorPrefs on open is the same one removed on
	 * OK or Cancel.
	 */
	private static ColorListener sColorListener = new ColorListener();
	
    private static final int PANEL_SPACE = 5;
    private static final int MAC_BUTTON_GAP = 18;

    /**
     * Package-private; callers outside the package get the shared instance from getMLPrefsDialog.
     */
    PrefsDialog() {
    }

    /**
     * Fill in and initialize everything.
     */
    private void initialize(int initTabNumber) {
        // fTreeModel is assigned before the registrar runs, so registerPanel calls made during
        // pre-registration, which call initialize(0) themselves, return here at once instead of
        // recursing; initTabNumber therefore matters only on the first call.
        if (fTreeModel != null) {
            return;
        }
        
        fTreeModel = new PrefsTreeModel();
        
        PrefsDialogRegistrar.preRegisterPanels(this, initTabNumber);
    }

    /**
     *  calls showPrefsDialog(lastArea), which shows the lastArea
     */
    public void showPrefsDialog() {
        // sLastArea is null until a window has closed once, and then doShowPanel falls back to the
        // current active node or the first area.
        showPrefsDialog(sLastArea,0);
    }

    /**
     *  calls showPrefsDialog(areaName,0), which calls showPanel(areaName)
     */
    public void showPrefsDialog(String areaName){
        showPrefsDialog(areaName,0);
    }

    /**
     *  Does the "real" work to display the Prefs Dialog and shows the
     *      areaName tree node/panel.
     *  Creates the frame if it isn't open yet, otherwise brings it to front.
     *  @param areaName Name of the tree node and panel
     *  @param tabNum Passed on to the registrar when the panels are first
     *      registered
     */
    public void showPrefsDialog(String areaName, int tabNum) {
        // Acts only on the first call; later calls ignore tabNum.
        initialize(tabNum);
        
        // Added on every call, while only OK and Cancel remove them.
        ColorPrefs.addColorListener("ColorsText",sColorListener);
        ColorPrefs.addColorListener("ColorsBackground",sColorListener);

        // On first open the panel is shown with okToChange false, so no validation is asked for;
        // on later calls okToChange is true, so the currently active panel must validate before
        // another is shown.
        if (fFrame == null) {
            fFrame = new PrefsFrame(sRes.getString("dialog.title"));
            showPanel(areaName, false);
            fFrame.show();
        } else {
            showPanel(areaName, true);
            fFrame.toFront();
        }
        // Queued so focus is requested after the window has been shown or raised and after any
        // ShowPanelEvent queued by showPanel.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
				fTree.requestFocus();
            }
        });
    }

    /**
     *  Adds an area/panel/module to the preferences dialog.
     *  @param areaName Everything up to the first "." is the "parent" (where it 
     *      will be under in the tree).
     *  @param panelClass The name of the class of the module, which must contain
     *      two static methods:
     *      <li> createPrefsPanel() -- this returns the panel that is 
     *          used to fill the right side of the pane
     *      <li> void commitPrefsChanges(boolean whetherOKorApply)
     */
    public void registerPanel(String areaName, String panelClass) {
        // Create the panel node regardless of whether we can find the methods.
        //  This allows us to create/lookup areas, as well as panels which will
        //  be added in other ways.
        
        initialize(0);
        // A second registration under an existing full name changes nothing, so the first class
        // registered for a name is the one used.
        PanelNode registerPanel;
        PanelNode foundPanel = findNode(areaName);

        if (foundPanel == null) {
            // Dotted names become leaf PanelNodes; names without a dot become AreaNodes under the
            // root. This keeps every root child an AreaNode, which findNode and PrefsFrame rely on
            // when they cast. Example: "Editor" gives an AreaNode at the top, and "Editor.Display"
            // gives a PanelNode under it.
            if (areaName.indexOf('.') > -1) { // Leaves all have "." in name...
                foundPanel = registerPanel = new PanelNode(areaName, panelClass);
            }else {
                foundPanel = registerPanel = new AreaNode(areaName, panelClass);
            }

            // For a dotted name the parent is looked up by the text before the first dot and used
            // without a null check, so its area must already be registered. For an area the parent
            // is the root.
            AreaNode areaNodeParent = findParentNode(registerPanel);

            // The root is named "root", so this only fires when a panel is registered under the
            // area whose name matches the localized General name, ignoring case; the flag is read
            // when PrefsFrame expands areas.
            if (areaNodeParent.getPanelName().equalsIgnoreCase(sRes.getString("area.general")) &&
                !areaNodeParent.isExpanded()) {
                // Only the General folder is expanded by default
                areaNodeParent.setExpanded(true);
                
            }
            // Added straight to the node's list rather than through PrefsTreeModel.addChild, so no
            // tree model event is sent here.
            areaNodeParent.add(registerPanel);
        }
        
    }

    /**
     * Remove the panel corresponding to the provided name.
     *  @param areaName Everything up to the first "." is the "parent" (where it 
     *      was in the tree).
     * @param panelClass The name of the class of the module (unused).
     */
    public void unregisterPanel(String areaName, String panelClass) {
        // Unknown names are ignored. Any card already built for the node stays in the content
        // panel.
        PanelNode panelNode = findNode(areaName);

        if (panelNode != null) {
            AreaNode areaNodeParent = findParentNode(panelNode);
            areaNodeParent.remove(panelNode);
        }
    }
    
    /**
     * Returns true if the two static implementations of the prefs methods exists
     *      and false if it doesn't.
     *  @param className Fully-qualified class name
     */
    private static boolean prefsMethodsExist(String className) {

        // Class.forName loads and initializes the class. The no-argument createPrefsPanel is tried
        // first and its failure is swallowed; if it is absent, the Dimension variant must exist,
        // otherwise the outer catch returns false. commitPrefsChanges(boolean) is also required,
        // and any other failure, such as an unknown class, also yields false.
        Method method = null;
        Method method2 = null;
        Class[] classArgType = new Class[1];
        boolean foundIt = false;

        try {
            Class theClass = Class.forName(className);

            try {
                method = theClass.getMethod("createPrefsPanel");
            } catch (Exception e) { }
            
            if (method == null) {
                classArgType[0] = Dimension.class;
                method = theClass.getMethod("createPrefsPanel", classArgType);
            }

            // Boolean.TYPE is the primitive boolean, so the method must take boolean, not Boolean.
            classArgType[0] = Boolean.TYPE;
            method2 = theClass.getMethod("commitPrefsChanges", classArgType);
          
            if ((method != null) && (method2 != null)) {
               foundIt = true; 
            }
            
        } catch (Exception e) { }
        
        return foundIt;
    }
    
    /*
     *  Returns true if the class has implemented the getHelpInfo() method.
     */
    private static boolean hasHelpMethod(String className) {
        // getMethod finds public methods, inherited ones included; when the method is missing it
        // throws NoSuchMethodException, which lands in the catch and gives false.
        boolean found;
        
        try {
            Class theClass = Class.forName(className);

            // if no error, then it has the method
            if (theClass.getMethod("getHelpInfo") == null) {
                found = false;
            } else {
                found = true;
            }
        } catch (Exception e) {
            found = false;
        }
        
        return found;
    }
    
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    static MLPrefsDialog getMLPrefsDialog() {
        if (sPrefsDialog == null) {
            sPrefsDialog = new PrefsDialog();
        }

        return sPrefsDialog;
    }

    private void showPanel(String panelName, boolean okToChange) {
        showPanel(null, panelName, okToChange);
    }

    private void showPanel(PanelNode panelNode, boolean okToChange) {
        showPanel(panelNode, null, okToChange);
    }

	/**
	 * Carries the arguments of a showPanel call made off the event dispatch thread so doShowPanel
	 * can run later on it.
	 */
	private class ShowPanelEvent implements Runnable {
		String fWhichToShow;
		PanelNode fNode;
		boolean fValidate;
		
		public ShowPanelEvent(PanelNode node, String whichToShow, boolean validate) {
			fNode = node;
			fWhichToShow = whichToShow;
			fValidate = validate;
		}
		
		public void run() {
			doShowPanel(fNode, fWhichToShow, fValidate);
		}
	}

    private void showPanel(PanelNode panelNode, String panelName, boolean okToChange) {
		// On the event thread the panel is shown before this returns; from any other thread the
		// call is queued and runs later, in posting order.
		if (EventQueue.isDispatchThread()) {
			doShowPanel(panelNode, panelName, okToChange);
		} else {
			EventQueue.invokeLater(new ShowPanelEvent(panelNode, panelName, okToChange));
		}
	}

    /**
     *  Selects and shows the given node, or else the node named panelName,
     *  or else the first area in the tree.
     *  @param panelName Name of the tree node to be shown
     *  @param okToChange Whether switching depends on the active panel
     *      validating first.
     */
    private void doShowPanel(PanelNode panelNode, String panelName, boolean okToChange) {

        // Fallback order: the given node, then the node found by name, then the first root child.
        // With a null name, findNode returns fActiveNode, which is null on first open, so the
        // first area is shown. An empty tree makes getChild throw, so at least one area must be
        // registered.
        if (panelNode == null) {
            panelNode = findNode(panelName);
            if (panelNode == null) {
                panelNode = (PanelNode) fTreeModel.getChild(fTreeModel.getRoot(), 0);
            }
        }
        
        if (okToShowItem(panelNode, okToChange)) {
            // If the selection changes, the tree's valueChanged handler calls showPanel for this
            // same node, so showItem can run twice; the second run finds the panel built and only
            // re-shows its card.
            TreePath treePath = newTreePath(panelNode);
            
            fTree.setSelectionPath(treePath);
            fTree.expandPath(treePath);
            // Repaints the tree synchronously so the new selection is drawn before showItem, which
            // may spend time building the panel.
            fTree.paintImmediately(fTree.getBounds());

            showItem(panelNode);
        }
    }

    /**
     * Null never shows. With okToChange false any node is shown. With okToChange true, showing a
     * different node requires the active panel to validate, and reselecting the active node goes
     * ahead only when its panel's AWT layout is invalid. validatePanel is not called for the
     * active node because of the short-circuit.
     */
    private boolean okToShowItem(PanelNode panelNode, boolean okToChange) {
        if (panelNode == null) return false;

        if (okToChange && (panelNode == fActiveNode || !validatePanel(null))) {
            boolean isFrameValid = true;

            if ((panelNode == fActiveNode) && panelNode.getPanel() != null) {
                // isValid is AWT layout validity, not the panel's own preference validation.
                isFrameValid = panelNode.getPanel().isValid();
            }
            if (isFrameValid) return false;
        }
        
        return true;
    }

    /**
     * Builds the panel on first display and switches the card layout to it; later displays only
     * switch cards.
     */
    private void showItem(PanelNode panelNode) {
        Container cardPanel = null;
        String panelName = panelNode.getPanelName();
        
        if (panelNode.getPanel() == null) {
            // If either static entry point is missing, nothing is built and the content area keeps
            // its previous card, yet fActiveNode still moves to this node below.
            if (prefsMethodsExist(panelNode.getClassName())) {
                
                Cursor c = fTree.getCursor();
                fTree.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                // The panel is offered the current size of the right-hand scroll pane as its
                // initial size; isBeta is true here, so creation failures are printed.
                cardPanel = (Container) callCreatePrefsPanelMethod(panelNode.getClassName(),
                    fScrollPane.getSize(), true);
                
                if (cardPanel != null) {
                    setPrefsAreaLabel(panelName);
                    panelNode.setPanel(cardPanel);
                    // The card is keyed by the full panel name, the same key passed to
                    // fCardLayout.show.
                    fContentPanel.add(cardPanel, panelName);
                    // initPrefsPanel is optional and is called after the card is added; a missing
                    // method returns null silently because isBeta is false.
                    callClassMethod(panelNode.getClassName(), "initPrefsPanel",
                        false);
                    fCardLayout.show(fContentPanel, panelName);
					// CardLayout's own preferred size is the largest card's, so setting the card's
					// size lets the scroll pane fit and scroll the shown panel alone.
					fContentPanel.setPreferredSize(cardPanel.getPreferredSize());
					fContentPanel.revalidate(); 
                }
                fTree.setCursor(c);
            }
        } else {
            setPrefsAreaLabel(panelName);
            fCardLayout.show(fContentPanel, panelName);
			fContentPanel.setPreferredSize(panelNode.getPanel().getPreferredSize());
			fContentPanel.revalidate();
        }
        
        fActiveNode = panelNode;
    }
    
    /**
     *  Returns the node corresponding to panelName, or null if it can't
     *  be found.  If the panelName is null, then it returns the active
     *  node.
     *  @param panelName The name of the panel, which is the full name (as
     *      opposed to the tree's display name -- so, it might be 
     *      something like "matlab.env.general", rather than "general"
     */
    private PanelNode findNode(String panelName) {
        // Looks only at two levels, root children and their children, comparing full names.
        // Example: "Editor" matches at the first level, and "Editor.Display" is found inside the
        // "Editor" area.
        PanelNode panelNodeChild = null;
        
        if (panelName != null) {
            AreaNode rootNode = (AreaNode)fTreeModel.getRoot();
            int numChildren = rootNode.getChildCount();
            
            for (int i=0; i < numChildren; i++) {
                panelNodeChild = (PanelNode) rootNode.getChild(i);

                if (panelName.equals(panelNodeChild.getPanelName())) {
                    return panelNodeChild;
                }

                // The cast holds because registerPanel only puts AreaNodes directly under the
                // root.
                AreaNode areaNode = (AreaNode) panelNodeChild;
                int innerNumChildren = areaNode.getChildCount();

                int j = 0;
                for (j=0; j<innerNumChildren; j++) {
                    panelNodeChild = (PanelNode)areaNode.getChild(j);

                    if (panelName.equals(panelNodeChild.getPanelName())) {
                        // Pushing i to the end stops the outer loop after the break; since j is
                        // then below innerNumChildren, the match is not cleared below.
                        i = numChildren; // ends outer loop when done
                        break;
                    }
                }
                // No match in this area resets the result, so an unmatched name yields null after
                // the last area; with no areas at all it stays null.
                if (j == innerNumChildren) {
                    panelNodeChild = null;
                }
            }
        } else {
            panelNodeChild = fActiveNode;
        }
        
        return panelNodeChild;
    }

    /**
     *  Looks for the first . and returns the AreaNode for the parent.
     *  Area nodes and leaves without a . have the root node as parent.
     *  @param panelNode An instance of PanelNode node whose parent is needed
     *  @return AreaNode of the parent
     */
    private AreaNode findParentNode(PanelNode panelNode) {

        // A PanelNode and an empty AreaNode both report isLeaf true; an empty area has no dot and
        // so also reaches the root branch. Only the first dot counts: "A.B.C" looks up "A", and
        // null comes back if "A" is not registered.
        if (panelNode.isLeaf()) {
            int indexOfPeriod = panelNode.getPanelName().indexOf('.');
            
            if (indexOfPeriod == -1) {
                // A leaf node with no . in its name (different than
                //  an area node - which is handled in the else clause)
                //  goes directly under the root.
                panelNode = (AreaNode) fTreeModel.getRoot();
            } else {
                panelNode = findNode(panelNode.getPanelName().substring(0,indexOfPeriod));
            }
        } else {
            panelNode = (AreaNode) fTreeModel.getRoot();
        }

        return (AreaNode) panelNode;
    }

    private TreePath newTreePath(PanelNode panelNode) {
        Object[] treePath;
        
        // Any AreaNode gets a two-element path even while empty and reporting leaf; a plain
        // PanelNode gets three. Example: "Editor.Display" gives [root, Editor, Editor.Display].
        if (!panelNode.isLeaf() || (panelNode instanceof AreaNode)) {
            treePath = fParentPath;
            treePath[0] = fTreeModel.getRoot();
            treePath[1] = panelNode;
        } else {
            treePath = fLeafPath;
            treePath[0] = fTreeModel.getRoot();
            treePath[1] = findParentNode(panelNode);
            treePath[2] = panelNode;
        }
        
        return new TreePath(treePath);
    }

    /**
     * Returns true when no window is visible, no node is active, the panel is unbuilt or hidden,
     * or validatePrefsPanel is missing or fails (null result); only a returned false blocks.
     */
    private boolean validatePanel(PanelNode panelNode) {
        boolean validates = true;
        String className = null;
        Boolean result = null;
        
        if ((fFrame == null) || !fFrame.isVisible()) return validates;
        
        if (panelNode == null) {
            panelNode = fActiveNode;
        }
        
        /* className will be null if we can't find one: */
        if (panelNode != null) {
            Container panel = panelNode.getPanel();

            if ((panel != null) && panel.isVisible()) {
                className = panelNode.getClassName();
            }
        }
            
        if (className != null) {
            result = (Boolean) callClassMethod(className, "validatePrefsPanel", false);
        }
        validates = ( (result == null) ? true : result.booleanValue() ); 

        if (!validates && (panelNode != null)) {
            // We've already tried the current node, don't go up the chain to
            // validate it again:
            showPanel(panelNode, false);
        }
        
        return validates;
    }

    /**
     * Invokes a public static no-argument method, passing null as the receiver. Any failure
     * returns null; when isBeta is set the message names theClass, which is still null if the
     * class itself was not found.
     */
    private static Object callClassMethod(String className, String methodName, boolean isBeta) {
        Object methodCall = null;
        Class theClass = null;

        try {
            theClass = Class.forName(className);
            methodCall = theClass.getMethod(methodName).invoke(null);
            
        } catch (Exception e) {
            if (isBeta) {
                System.err.println("PrefsDialog: unable to find class " + theClass + ", with method " + 
                    methodName + ".");
                e.printStackTrace();
            }
        }
        
        return methodCall;
    }

    /**
     * Prefers createPrefsPanel(Dimension) with initSize and falls back to the no-argument form.
     * Any exception, including one thrown by the panel's own code, yields null.
     */
    private static Object callCreatePrefsPanelMethod(String className, Dimension initSize, boolean isBeta) {
        Object methodCall = null;
        Method method = null;
        Object[] objArgs = null;
        
        try {
            Class theClass = Class.forName(className);
            Class[] classArgs = new Class[1];
            classArgs[0] = Dimension.class;

            try {
                method = theClass.getMethod("createPrefsPanel", classArgs);
                objArgs = new Dimension[1];
                objArgs[0] = initSize;
            } catch (Exception e) {}
            
            if (method == null) {
                method = theClass.getMethod("createPrefsPanel");
                objArgs = new Object[0];
            }
            
            methodCall = method.invoke(null, objArgs);
            
        } catch (Exception e) {
            if (isBeta) {
                System.err.println("PrefsDialog: unable to find class " + 
                    className + ", with method createPrefsPanel.");
                e.printStackTrace();
            }
        }
        
        return methodCall;
    }
    
    private void setPrefsAreaLabel(String id) {
        // Example: "Editor.Display" shows as "Editor Display" followed by the localized dialog
        // title.
        fPrefAreaLabel.setText(id.replace('.', ' ') + " " + sRes.getString("dialog.title"));
        // Invalidating the label and validating the frame re-lays out the header for the new text
        // width.
        fPrefAreaLabel.invalidate();
        fFrame.validate();
    }

    /**
     * The window itself, built new on each opening; its constructor fills the outer dialog's
     * fTree, fContentPanel, fScrollPane, fCardLayout and fPrefAreaLabel, and it handles its own
     * window, button and tree events.
     */
    class PrefsFrame extends MJFrame
        implements WindowListener, ActionListener, TreeExpansionListener, TreeSelectionListener,
        TreeWillExpandListener {

        PrefsFrame(final String title) {
            super(title);
            // This font drives both the size metrics below and the bold area label.
            final Font font = UIManager.getFont("Panel.font");
            final FontMetrics fm = getFontMetrics(font);

			setName("PreferencesWindow");
			
            addWindowListener(this);

            fTree = new MJTree(fTreeModel);
            fTree.getAccessibleContext().setAccessibleName(sRes.getString("prefsdialog.acc.tree"));
            fTree.setName("Preference Panel Tree");
            // Hiding the root makes the areas appear as the top level; root handles keep them
            // expandable.
            fTree.setRootVisible(false);
            fTree.setShowsRootHandles(true);
            fTreeRenderer = new DefaultTreeCellRenderer();
            // fTree and fTreeRenderer must both be set first, because these static helpers do
            // nothing while either is null; they act through sPrefsDialog.
            setBackgroundColor();
            setTextColor();
            fTreeRenderer.setLeafIcon(null);
            fTreeRenderer.setOpenIcon(null);
            fTreeRenderer.setClosedIcon(null);
            fTreeRenderer.setBorderSelectionColor(null);  // no border around the selected node
            fTree.setCellRenderer(fTreeRenderer);
            fTree.addTreeExpansionListener(this);
            fTree.addTreeSelectionListener(this);
            fTree.addTreeWillExpandListener(this);
			fTree.setCellViewerEnabled(true);
            // First-time size in font units. Example off the Mac: a line height of 15 and an "M"
            // width of 9 give 600 by 720, kept because both exceed the floors, then bounded to the
            // screen.
            if (sDialogSize == null) {

                int lines = PlatformInfo.isMacintosh() ? 37 : 40;
                int columns = PlatformInfo.isMacintosh() ? 72 : 80;

                int height = Math.max(fm.getHeight()*lines, MINIMUM_HEIGHT);
                int width = Math.max(fm.stringWidth("M")*columns,  MINIMUM_WIDTH);
                sDialogSize = boundSize(width, height);

                Rectangle screenBounds = MJUtilities.getScreenBounds();
                // Centred horizontally and one third of the way down. Example: a 1920x1080 screen
                // and a 720x600 window give x 600 and y 160; negative results clamp to 0.
                screenBounds.x = Math.max(0, (screenBounds.width - sDialogSize.width)/2);
                screenBounds.y = Math.max(0, (screenBounds.height - sDialogSize.height)/3);
                sLocation = new Point(screenBounds.x, screenBounds.y);
            } else {
                // A saved size is clamped again in case the screen is now smaller.
                sDialogSize = boundSize(sDialogSize.width, sDialogSize.height);
            }
            
            AreaNode rootNode = (AreaNode) fTreeModel.getRoot();
            int numChildren = rootNode.getChildCount();
            
            // Expands areas flagged expanded, or the only area when there is just one. fActiveNode
            // is null while the frame is built, so any treeExpanded call here skips showPanel.
            for (int i=0; i < numChildren; i++) {
                AreaNode node = (AreaNode) rootNode.getChild(i);
                if (node.isExpanded() || (numChildren == 1)) {
                    fTree.expandPath(newTreePath(node));
                }
            }
            MJPanel treePanel = new MJPanel(new BorderLayout());
            treePanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(PANEL_SPACE, PANEL_SPACE, PANEL_SPACE, PANEL_SPACE),
                BorderFactory.createEtchedBorder()));
            MJScrollPane treeScrollPane = new MJScrollPane(fTree);
            treeScrollPane.setBorder(BorderFactory.createEmptyBorder());
            if (PlatformInfo.isMacintosh()) {
                treeScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
            
            // The width is 19 "M" widths; the height of 1 does not matter because BorderLayout's
            // WEST slot uses only the preferred width and stretches the height.
            int treeColWidth = 19 * fm.charWidth('M');
            treeScrollPane.setPreferredSize(new Dimension(treeColWidth, 1));
            treeScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            treeScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            treePanel.add(treeScrollPane, BorderLayout.CENTER);
            getContentPane().add(treePanel, BorderLayout.WEST);

            fCardLayout = new CardLayout();
            fContentPanel = new MJPanel(fCardLayout);
            fContentPanel.setName("Preference Content Panel");

            fPrefAreaLabel = new MJLabel("");
            fPrefAreaLabel.setFont(font.deriveFont(Font.BOLD));

            MJPanel labelPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT));
            labelPanel.setOpaque(true);
            
            // Header shading from the frame background. When every component is below 50, the
            // panel gets a white foreground and a brighter background; otherwise each component is
            // scaled by 7/8, for example 238 becoming 208.
            Color color = getBackground();
            Color labelColor;
            int threshold = 50;
            if ( (color.getRed() < threshold) && (color.getGreen() < threshold) 
                && (color.getBlue() < threshold) ) {
                labelPanel.setForeground(Color.white);
                labelColor = color.brighter();
            } else {
                int seven_eighths = 7;
                int eight = 8;
                
                labelColor = new Color( (seven_eighths * color.getRed())/eight,
                    (seven_eighths * color.getGreen())/eight,
                    (seven_eighths * color.getBlue())/eight);
            }
            labelPanel.setBackground(labelColor);            
            labelPanel.add(fPrefAreaLabel);

            MJPanel contentLabelPanel = new MJPanel(new BorderLayout(PANEL_SPACE,PANEL_SPACE*2));
            contentLabelPanel.setBorder(BorderFactory.createEmptyBorder(PANEL_SPACE, 0, PANEL_SPACE, 
                PANEL_SPACE));
            // The size of this pane is what showItem offers new panels as their initial size.
            fScrollPane = new MJScrollPane(fContentPanel);
            fScrollPane.setBorder(BorderFactory.createEmptyBorder());
            
            if (PlatformInfo.isMacintosh()) {
                fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            }
            fScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            contentLabelPanel.add(fScrollPane, BorderLayout.CENTER);
            contentLabelPanel.add(labelPanel, BorderLayout.NORTH);
            
            getContentPane().add(contentLabelPanel, BorderLayout.CENTER);
            
            MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
            // Each button's action command is one of the command strings that doAction matches.
            MJButton b = new MJButton(OK_STRING);
            b.setName(OK_COMMAND);
            b.setActionCommand(OK_COMMAND);
            b.addActionListener(this);
            MJButton c = new MJButton(CANCEL_STRING);
            c.setName(CANCEL_COMMAND);
            c.setActionCommand(CANCEL_COMMAND);
            c.addActionListener(this);
            MJButton a = new MJButton(APPLY_STRING);
            a.setName(APPLY_COMMAND);
            a.setActionCommand(APPLY_COMMAND);
            a.addActionListener(this);
            MJButton h = new MJButton(HELP_STRING);
            h.setName(HELP_COMMAND);
            h.setActionCommand(HELP_COMMAND);
            h.addActionListener(this);
            // The Mac order is Help, Apply, Cancel, OK followed by a fixed gap; elsewhere it is
            // OK, Cancel, Apply, Help.
            if (PlatformInfo.isMacintosh()) {
                buttonPanel.add(h);
                buttonPanel.add(a);
                buttonPanel.add(c);
                buttonPanel.add(b);
                // Pads the right-aligned buttons away from the right edge
                buttonPanel.add(Box.createRigidArea(new Dimension(MAC_BUTTON_GAP, 1)));
            } else {
                buttonPanel.add(b);
                buttonPanel.add(c);
                buttonPanel.add(a);
                buttonPanel.add(h);
            }
            getContentPane().add(buttonPanel,  BorderLayout.SOUTH);
            // As the root pane's default button, OK is pressed by Enter.
            getRootPane().setDefaultButton(b);
            setCloseOnEscapeEnabled(true);
			
			setLocation(sLocation);
            // pack lays the components out, then setSize replaces the packed size with the
            // computed or saved one.
            pack();
            setSize(sDialogSize);
        }

        /**
         * Keeps a 20-pixel margin on each axis. Example: 720x800 on a 1366x768 screen becomes
         * 720x748.
         */
        private Dimension boundSize(int w, int h) {
            Rectangle screenBounds = 
                MJUtilities.getScreenBounds();
            
            return new Dimension(Math.min(w, screenBounds.width-20),
                Math.min(h, screenBounds.height-20));
        }

        public void actionPerformed(ActionEvent e) {
            doAction(e.getActionCommand());
        }

        /**
         * Also reached when doShowPanel or validatePanel changes the selection in code; showPanel
         * with true makes the active panel validate first.
         */
        public void valueChanged(TreeSelectionEvent e) {
            PanelNode node = (PanelNode) e.getPath().getLastPathComponent();
            showPanel(node, true);
            fTree.requestFocus();
        }

        /**
         * The flag is remembered for the next frame. If the shown panel is a leaf inside the
         * collapsed area, the area's own panel is shown instead, subject to validation.
         */
        public void treeCollapsed(TreeExpansionEvent e) {
            final AreaNode node = (AreaNode) e.getPath().getLastPathComponent();
            node.setExpanded(false);
            
            if ((fActiveNode != null) && fActiveNode.isLeaf() && (findParentNode(fActiveNode) == node)) {
                showPanel(node, true);
            }
        }

        /**
         * Shows the expanded area's own panel unless a leaf inside it is already active; skipped
         * while fActiveNode is null.
         */
        public void treeExpanded(TreeExpansionEvent e) {
            final AreaNode node = (AreaNode)e.getPath().getLastPathComponent();
            node.setExpanded(true);
            if ((fActiveNode != null) &&
                (!fActiveNode.isLeaf() || (findParentNode(fActiveNode) != node))) {
                showPanel(node, true);
            }
        }

        public void treeWillExpand(TreeExpansionEvent e) { }
        public void treeWillCollapse(TreeExpansionEvent e) { }
        /**
         * Closing the window acts as Cancel, so the panels are committed with false and the frame
         * is disposed, which triggers windowClosed.
         */
        public void windowClosing(WindowEvent e) { doAction(CANCEL_COMMAND); }
        public void windowClosed(WindowEvent e) { 
            // Drops every card and each node's panel so the next opening rebuilds panels, records
            // the active area for the no-argument showPrefsDialog, and clears fFrame so the next
            // call builds a new frame.
            fContentPanel.removeAll();
            removeAllPanels((AreaNode) fTreeModel.getRoot());
			if (fActiveNode != null)
				sLastArea = fActiveNode.getPanelName();
            fActiveNode = null;
            fFrame = null;
			
        }
        public void windowOpened(WindowEvent e) { }
        public void windowIconified(WindowEvent e) { }
        public void windowDeiconified(WindowEvent e) { }
        public void windowActivated(WindowEvent e) { }
        public void windowDeactivated(WindowEvent e) { }

        /**
         * Recurses into non-empty areas; an empty area reports leaf and has no children to clear.
         */
        private void removeAllPanels(AreaNode areaNode) {
            final int numChildren = areaNode.getChildCount();
            for (int i=0; i<numChildren; i++) {
                PanelNode panelNode = (PanelNode) areaNode.getChild(i);
                panelNode.setPanel(null);
                if (!panelNode.isLeaf()) {
                    removeAllPanels((AreaNode)panelNode);
                }
            }
        }

        /**
         * Only cards built during this opening are committed. The method is looked up on each
         * card's runtime class, not on the registered class name, so a card's class or a public
         * superclass must declare static commitPrefsChanges(boolean). Each failure is printed and
         * the loop continues.
         */
        private void commitChanges(final boolean isOkOrApply) {
            Class panelClass = null;
            int count = fContentPanel.getComponentCount();
            for (int i=0; i<count; i++) {
                try {
                    panelClass = fContentPanel.getComponent(i).getClass();
                    panelClass.getMethod("commitPrefsChanges", new Class[]{Boolean.TYPE}).invoke(null, 
                        new Boolean[]{new Boolean(isOkOrApply)});
                } catch (java.lang.NoSuchMethodException e) {
                    System.err.println("PrefsDialog.commitChanges: unable to find method "
                        + "commitPrefsChanges in class " + panelClass + ".");
                } catch (Exception e) {
                    System.err.println("PrefsDialog.commitChanges: exception detected in method"
                        + " commitPrefsChanges in class " + panelClass + ".");
                    if (sIsBeta) e.printStackTrace();
                }
            }
        }

        /**
         * OK and Apply need the active panel to validate before committing with true. Cancel
         * commits with false without validation. OK and Cancel also save the geometry, detach the
         * colour listeners and dispose the frame.
         */
        private void doAction(String actionCommand) {
            if (actionCommand.equals(OK_COMMAND)) {
                if (validatePanel(null)) 
                {
					sLocation = fFrame.getLocation(); // must be done before dispose
					sDialogSize = fFrame.getSize();
                    commitChanges(true);
                    ColorPrefs.removeColorListener("ColorsText",sColorListener);
                    ColorPrefs.removeColorListener("ColorsBackground",sColorListener);
                    fFrame.dispose();
                }
            }
            else if (actionCommand.equals(CANCEL_COMMAND)) {
                sLocation = fFrame.getLocation(); // must be done before dispose
				sDialogSize = fFrame.getSize();
                commitChanges(false);
                ColorPrefs.removeColorListener("ColorsText",sColorListener);
                ColorPrefs.removeColorListener("ColorsBackground",sColorListener);
                fFrame.dispose();
            }
            else if (actionCommand.equals(APPLY_COMMAND)) {
                if (validatePanel(null)) {
                    commitChanges(true);
                }
            }
            else if (actionCommand.equals(HELP_COMMAND)) {
                // Defaults are the environment help map file and the general preferences topic.
                final String DEFAULT_MAPFILE = "matlab_env";
                final String MATLAB_ENV_DOCROOT = "matlab";
                final String DEFAULT_TOPIC = "matlabenvironment_preferences";
                String mapfile = MLHelpServices.getMapfileName(MATLAB_ENV_DOCROOT, DEFAULT_MAPFILE);
                String topic = DEFAULT_TOPIC;


                // A panel's own help is used only once it has been built and its class offers
                // getHelpInfo.
                if ((fActiveNode != null) && (fActiveNode.getPanel() != null)) {
                    // get help info from panel, if possible, otherwise use default
                    // info set above.
                    if (hasHelpMethod(fActiveNode.getClassName())) {
                        Object helpInfo = callClassMethod(fActiveNode.getClassName(), "getHelpInfo", false);
                        
                        if ((helpInfo != null) && (helpInfo instanceof String[])) {
                            String[] helpStrings = (String[]) helpInfo;
                            // lets panels request help on another docroot, 
                            // if they install the mapfile...
                            if (helpStrings.length == 2) {
                                mapfile = helpStrings[0];
                                topic = helpStrings[1];
                            }
                        }
                    } // if help is null or isn't an array, just use defaults.
                }
                
                MLHelpServices.displayTopic(mapfile, topic);
            }
        }
    }
    
    /**
     * Tree node for one registered name. fPanel is null until showItem builds it and again after
     * the window closes.
     */
    static class PanelNode {
        private Container fPanel;
        private String fPanelName;
        private String fClassName;
        private String fToString;

        public PanelNode(String panelName, String className) {
            fPanelName = panelName;
            fClassName = className;
        }
        public String getPanelName() { return fPanelName; }
        public String getClassName() { return fClassName; }
        public Container getPanel() { return fPanel; }
        public void setPanel(Container panel) { fPanel = panel; }
        public boolean isLeaf() { return true; }

        /**
         * Cached display text: the part after the first dot when there is one and it is not at
         * either end. Example: "Editor.Display" shows "Display", while "Editor." and ".x" show in
         * full.
         */
        public String toString() {
            if (fToString == null) {
                int index = fPanelName.indexOf('.');
                if ((index > 0) && (fPanelName.length()-1 > index)) {
                    fToString = fPanelName.substring(index+1);
                } else {
                    fToString = fPanelName;
                }
            }
            
            return fToString;
        }
    }

    /**
     * Tree node that also holds child nodes in insertion order; defaults to room for four.
     */
    static class AreaNode extends PanelNode {
        boolean fExpanded;
        Vector fItems;
        
        public AreaNode(String panelName, String className) {
            this(panelName, className, 4);
        }
        
        public AreaNode(String panelName, String className, int children) {
            super(panelName, className);
            fItems = new Vector(children);
        }

        public void add(PanelNode node) {
            fItems.addElement(node);
        }

        public boolean remove(PanelNode node) {
            return fItems.removeElement(node);
        }

        public boolean isExpanded() { return fExpanded; }
        public void setExpanded(boolean value) { fExpanded = value; }
        /**
         * An area with no children reports leaf, so the tree draws it without an expand handle.
         */
        public boolean isLeaf() { return fItems.size() == 0; }
        public Object getChild(int index) { return fItems.elementAt(index); }
        public int getChildCount() { return fItems.size(); }
        public int getIndexOfChild(Object panelNode) {
            return fItems.indexOf(panelNode);
        }
    }

    /**
     * Minimal TreeModel over the node classes; the parent arguments are cast to AreaNode, so
     * callers must pass areas as parents.
     */
    static class PrefsTreeModel implements TreeModel {
        private final int ADD_EVENT = 0;
        private final int REMOVE_EVENT = 1;
        Vector fListeners = new Vector(4);
        /**
         * The root has no class, so it never yields a panel, and it is hidden by the tree.
         */
        AreaNode fRoot = new AreaNode("root", null, 16);
        
        public PrefsTreeModel() { }
        public void addTreeModelListener(TreeModelListener l) {
            fListeners.addElement(l);
        }
        public void removeTreeModelListener(TreeModelListener l) {
            fListeners.removeElement(l);
        }
        public Object getChild(Object parent, int index) {
            return ((AreaNode) parent).getChild(index);
        }
        /**
         * Plain PanelNodes always have no children.
         */
        public int getChildCount(Object parent) {
            if (parent instanceof AreaNode) {
                return ((AreaNode)parent).getChildCount();
            }
            return 0;
        }
        public int getIndexOfChild(Object parent, Object child) {
            return ((AreaNode)parent).getIndexOfChild(child);
        }
        public Object getRoot() { return fRoot; }
        public boolean isLeaf(Object node) {
            return ((PanelNode)node).isLeaf();
        }
        /**
         * Tree edits are ignored, so the model never changes through the tree itself.
         */
        public void valueForPathChanged(javax.swing.tree.TreePath path, Object newValue) { }

        void addChild(Object parent, Object child) {
            ((AreaNode)parent).add((PanelNode)child);
            notifyListeners(ADD_EVENT, parent);
        }
        
        /**
         * Listeners are told only when the child was actually present and removed.
         */
        void removeChild(Object parent, Object child) {
            if (((AreaNode)parent).remove((PanelNode)child)) {
                notifyListeners(REMOVE_EVENT, parent);
            }
        }
        
        /**
         * The event carries the path to the parent, built by the shared instance, so sPrefsDialog
         * must exist; no child indices are included. The listener list is locked while it is
         * walked.
         */
        private void notifyListeners(int eventType, Object node) {
            if (fListeners.size() > 0) {
                synchronized(fListeners) {
                    if (eventType == ADD_EVENT) {
                        TreeModelEvent e = new TreeModelEvent(this, 
                            sPrefsDialog.newTreePath((PanelNode)node));
                        for (int i=0; i<fListeners.size(); i++) {
                            ((TreeModelListener)fListeners.elementAt(i)).treeNodesInserted(e);
                        }
                    } else 
                    if (eventType == REMOVE_EVENT) {
                        TreeModelEvent e = new TreeModelEvent(this, 
                            sPrefsDialog.newTreePath((PanelNode)node));
                        for (int i=0; i<fListeners.size(); i++) {
                            ((TreeModelListener)fListeners.elementAt(i)).treeNodesRemoved(e);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Sets the tree background and the renderer's unselected-row background to the preference
     * colour so unselected rows match the tree; does nothing unless the shared dialog has a tree
     * and renderer.
     */
    private static void setBackgroundColor() {
        if (sPrefsDialog != null) {
            if ((sPrefsDialog.fTree != null) && (sPrefsDialog.fTreeRenderer != null)) {
                Color bgColor = ColorPrefs.getBackgroundColor();
                                    
                sPrefsDialog.fTree.setBackground(bgColor);            
                sPrefsDialog.fTreeRenderer.setBackgroundNonSelectionColor(bgColor);
                sPrefsDialog.fTree.repaint();  // Forces repaint
            }
        }
    }

    /**
     * The same pattern for the tree's foreground and the renderer's unselected text colour.
     */
    public static void setTextColor() {
        if (sPrefsDialog != null) {
            if ((sPrefsDialog.fTree != null) && (sPrefsDialog.fTreeRenderer != null)) {
                Color textColor = ColorPrefs.getTextColor();
                
                sPrefsDialog.fTree.setForeground(textColor);            
                sPrefsDialog.fTreeRenderer.setTextNonSelectionColor(textColor);
                sPrefsDialog.fTree.repaint();  // Forces repaint
            }
        }
    }
    
    /**
     * Registered for both colour keys and routes each change to the matching helper; other keys
     * are ignored.
     */
    private static class ColorListener implements PrefListener {
        public void prefChanged(PrefEvent e){
            if(e.getPrefKey().equals("ColorsText"))
                PrefsDialog.setTextColor();
            else if (e.getPrefKey().equals("ColorsBackground"))
                PrefsDialog.setBackgroundColor();
        }
    }
}
