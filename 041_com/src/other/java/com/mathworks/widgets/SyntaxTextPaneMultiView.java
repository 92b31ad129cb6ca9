package com.mathworks.widgets;

import com.mathworks.matlab.api.debug.ViewProvider;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.RobotUtils;
import com.mathworks.mwswing.api.ExtendedUndoManager;
import com.mathworks.mwswing.plaf.XORSplitPaneUI;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.fold.CodeFoldingUtilities;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/**
 * <p>Special <code>SyntaxTextPane</code> class that allows multiple views of the same document.</p>
 * <p>This class allows access to one of two <code>SyntaxTextPaneBase</code> objects.
 * The first is the <code>SyntaxTextPane</code> responsible for managing the document and
 * the second is a <code>SyntaxTextPaneBase</code> object that is simply a view of the document.</p>
 * <p>Selection, caret and view operations are applied to the 'active'
 * <code>SyntaxTextPaneBase</code>. This active pane is defined as the <code>SyntaxTextPaneBase</code>
 * that has the last focus.</p>
 * <p>When implementing this class one should never call the <code>getDisplayComponent</code>
 * method within the constructor (and most likely in the constructor of the class which extends
 * this class).  Doing so will result in the incorrect 'minimumSize' being passed to the
 * parent container.  Thus this should ONLY be called after ALL 'setCharacterAttributes' calls
 * have been done.</p>
 */
public class SyntaxTextPaneMultiView implements STPInterface
{
    /**
     * The <code>SyntaxTextPane</code> which maintains the document.
     * This is always displayed within the active window.
     */
    protected SyntaxTextPane fPrimaryPane;

    /**
     * The cloned view of the document.
     * This <code>SyntaxTextPaneBase</code> is shown when the split screen is active
     * and holds a reference to the document stored in the primary <code>fPrimaryPane</code>
     */
    protected SyntaxTextPaneBase fSecondaryPane;

    /**
     * The display panel.
     */
    private MJPanel fDisplayPanel = new MJPanel(new BorderLayout());

    /**
     * The <code>JStatusBar</code> for the pane
     */
    private MJStatusBar fStatusBar;

    /**
     * The list of left panel contributors.
     */
    private Map<String, ViewProvider> fLeftPanelViewProviders = new HashMap<String, ViewProvider>();

    /**
     * The left panel
     */
    private MJPanel fPrimaryLeftPanel;

    /**
     * The left panel for fSecondaryPane
     */
    private MJPanel fSecondaryLeftPanel;

    /**
     * Action which turns split screen off
     */
    private MJAbstractAction fSplitScreenOffAction;

    /**
     * Action which turns split screen top and bottom
     */
    private MJAbstractAction fTopBottomAction;

    /**
     * Action which turns split screen left and right
     */
    private MJAbstractAction fLeftRightAction;

    /**
     * Action which changes the focus from one split screen to the other
     */
    private MJAbstractAction fChangeFocusAction;

    /**
     * Container for the combined split screen actions.
     */
    private SplitScreenActions fSplitScreenActions;

    /**
     * A constant that indicates the standard mode with no split screen
     */
    public static final int SPLIT_SCREEN_OFF = 0;

    /**
     * A constant that indicates the split screen to use top bottom order.
     */
    public static final int TOP_BOTTOM_SPLIT = 1;

    /**
     * A constant that indicates the split screen to use left right order.
     */
    public static final int LEFT_RIGHT_SPLIT = 2;

    /**
     * The current split screen mode (Defaults to <code>SPLIT_SCREEN_OFF</code>).
     */
    private int fSplitScreenMode = SPLIT_SCREEN_OFF;

    /**
     * The button for the vertical split indication in the corner
     */
    private DragButton fVerticalDragButton;

    /**
     * The button for the horizontal split indication in the corner
     */
    private DragButton fHorizontalDragButton;

    /**
     * The split pane used during split screen
     */
    private MJSplitPane fSplitPane;

    /**
     * The double click listener for taking splitscreen off.
     */
    private MouseListener fDoubleClickListener = new DoubleClickListener();

    /**
     * The default position for the split screen splitter
     */
    private static final double DEFAULT_DIVIDER_LOCATION = 0.5;

    /**
     * The current split screen splitter location
     */
    protected double fDividerLocation = DEFAULT_DIVIDER_LOCATION;

    /**
     * A cache of the last assigned min size
     */
    private Dimension fLastMinimumSize;

    /**
     * Collection holding the clients caret listeners.
     */
    private Collection<CaretListener> fCaretListeners = new HashSet<CaretListener>();

    /**
     * Collection holding the clients key listeners.
     */
    private Collection<KeyListener> fKeyListeners = new HashSet<KeyListener>();

    /**
     * Collection holding the clients focus listeners.
     */
    private Collection<FocusListener> fFocusListeners = new HashSet<FocusListener>();

    /**
     * Collection holding the clients mouse listeners.
     */
    private Collection<MouseListener> fMouseListeners = new HashSet<MouseListener>();

    /**
     * Collection holding the clients mouse wheel listeners.
     */
    private Collection<MouseWheelListener> fMouseWheelListeners = new HashSet<MouseWheelListener>();

    /**
     * Collection holding the clients overwrite listeners.
     */
    private Collection<PropertyChangeListener> fOverwriteListeners = new HashSet<PropertyChangeListener>();

    /**
     * Collection holding the clients inc. search listeners.
     */
    private Collection<Observer> fIncSearchListeners = new HashSet<Observer>();

    /**
     * Amount of space left after the slider to indicate that it is close to being off screen.
     */
    private static final int ALMOST_CLOSED_AMOUNT = Math.max(8, new MJScrollPane().getHorizontalScrollBar().getPreferredSize().height);

    /**
     * Focus listener which maintains the last active <code>SyntaxTextPaneBase</code>.
     */
    private FocusListener fLastActiveFocusListener = new LastActiveFocusListener();

    /**
     * The last used text pane
     */
    private SyntaxTextPaneBase fLastActivePane;

    /**
     * Dimension used as a standard value as zero width and height
     */
    private static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);

    /**
     * List of ViewHierarchy Listeners we keep track of so we can refresh the view if needed.
     */
    private final List<ViewHierarchyChangeListener> fViewHierarchyListeners = new ArrayList<ViewHierarchyChangeListener>();

    /**
     * This is the panel name of the left panel where the breakpoints are displayed.
     */
    public static final String BREAKPOINT_MARGIN_PANEL_NAME = "Breakpoint-Margin-Panel";

    /**
     * Creates a new <code>SyntaxTextPaneMultiView</code> object.
     * <p>The split screen is turned off by default.</p>
     */
    public SyntaxTextPaneMultiView()
    {
        // createPrimarySTP is overridable and runs from this constructor, so a subclass override
        // runs before the subclass's own fields are initialised.
        fPrimaryPane = createPrimarySTP();
        fPrimaryLeftPanel = new MJPanel(new BorderLayout());
        // Only the primary left panel gets this name; the secondary left panel is left unnamed.
        fPrimaryLeftPanel.setName(BREAKPOINT_MARGIN_PANEL_NAME);

        // Register the actions
        fSplitScreenOffAction = new SplitScreenAction(SPLIT_SCREEN_OFF, "split-screen-off");
        fTopBottomAction = new SplitScreenAction(TOP_BOTTOM_SPLIT, "split-screen-top-bottom");
        fLeftRightAction = new SplitScreenAction(LEFT_RIGHT_SPLIT, "split-screen-left-right");
        fChangeFocusAction = new SwitchFocusAction("split-screen-switch-focus");

        //Register the split screen actions as a group and put on standard context menu (of the primary pane)
        fSplitScreenActions = new SplitScreenActions(fTopBottomAction, fLeftRightAction, fSplitScreenOffAction, fChangeFocusAction);
        // The split screen submenu is added only to the primary pane's context menu, after a
        // separator.
        final JPopupMenu contextMenu = fPrimaryPane.getContextMenu();
        contextMenu.addSeparator();
        contextMenu.add(fSplitScreenActions.createMenu());

        // Registered through this class's own addFocusListener rather than on the primary pane
        // directly. The listener is therefore stored in fFocusListeners and replayed onto the
        // secondary pane when it is created, which is how fLastActivePane can follow both panes.
        addFocusListener(fLastActiveFocusListener);

        // Listen for ui install/uninstall so that we can re-add our widgets.
        addReinstallListener();
    }

    /**
     * Set the split screen mode.
     * @param type The type of the split screen. <code>SPLIT_SCREEN_OFF</code> indicates that the split screen should be turned off.
     */
    protected void splitScreen(int type) throws IllegalArgumentException
    {
        // Turning a split on copies the primary's caret, selection and scroll position into the
        // secondary pane. Turning it off copies them back only when the secondary pane was the
        // active one. Switching directly between the two orientations, or passing the current
        // mode, only rebuilds the panel.
        if ((type != SPLIT_SCREEN_OFF && type != TOP_BOTTOM_SPLIT && type != LEFT_RIGHT_SPLIT))
        {
            throw new IllegalArgumentException("Not acceptable type " + type);
        }

        // Variables
        int caretDot = -1;
        int caretMark = -1;
        Rectangle boundingRect = null;
        SyntaxTextPaneBase visibleDoc = null;

        // Only an off-to-on change prepares the secondary pane; changing orientation while split
        // skips this block.
        if ((type != SPLIT_SCREEN_OFF) && fSplitScreenMode == SPLIT_SCREEN_OFF)
        {
            fChangeFocusAction.setEnabled(true);

            // The clone is made once and kept while the split is turned off and on again. Only
            // cloneCleanup drops it, and the next split after that creates a new one.
            if (fSecondaryPane == null)
            {
                fSecondaryPane = fPrimaryPane.getClonedView();
                // The accessible name is copied once, at creation; setAccessibleName keeps both
                // panes in step afterwards.
                fSecondaryPane.getAccessibleContext().setAccessibleName(fPrimaryPane.getAccessibleContext().getAccessibleName());
                fSecondaryLeftPanel = new MJPanel(new BorderLayout());

                // Populate the fSecondaryLeftPanel with the views
                Set<String> panelLocations = fLeftPanelViewProviders.keySet();
                // The secondary left panel is installed here only when at least one provider
                // exists; otherwise addToLeftPanel installs it later.
                if (!panelLocations.isEmpty())
                {
                    for (String constraintString : panelLocations)
                    {
                        fSecondaryLeftPanel.add(fLeftPanelViewProviders.get(constraintString).getView(fSecondaryPane), constraintString);
                    }
                    fSecondaryPane.setLeftPanel(fSecondaryLeftPanel);
                }

                // Set up the listeners
                if (fStatusBar != null) fSecondaryPane.setClientStatusBar(fStatusBar);

                // The add methods reach the secondary pane only once it exists, so every client
                // listener registered so far is replayed onto the new clone. The collections are
                // HashSets, so the replay order is not the order of registration.
                for (CaretListener cl : fCaretListeners)
                    fSecondaryPane.addCaretListener(cl);
                for (KeyListener kl : fKeyListeners)
                    fSecondaryPane.addKeyListener(kl);
                for (MouseListener ml : fMouseListeners)
                    fSecondaryPane.addMouseListener(ml);
                for (MouseWheelListener mwl : fMouseWheelListeners)
                    fSecondaryPane.addMouseWheelListener(mwl);
                for (FocusListener fl : fFocusListeners)
                    fSecondaryPane.addFocusListener(fl);
                for (PropertyChangeListener pcl : fOverwriteListeners)
                    fSecondaryPane.addOverwriteListener(pcl);
                for (Observer o : fIncSearchListeners)
                    fSecondaryPane.addIncSearchObserver(o);
                for (ViewHierarchyChangeListener vh : fViewHierarchyListeners)
                    fSecondaryPane.addViewHierarchyChangeListener(vh);

                // Sync up the inputmaps/actionmaps/actions
                fSecondaryPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fPrimaryPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
                // The secondary pane is given the primary's input and action maps so a key binding
                // behaves the same in both panes. setInputMap and setActionMap on this class keep
                // them matched afterwards.
                fSecondaryPane.setInputMap(JComponent.WHEN_FOCUSED, fPrimaryPane.getInputMap(JComponent.WHEN_FOCUSED));
                fSecondaryPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, fPrimaryPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
                fSecondaryPane.setActionMap(fPrimaryPane.getActionMap());
            }

            // Sync up the collapsed/expanded state of code folds
            syncCodeFoldingState(fPrimaryPane, fSecondaryPane);

            // Update caret position etc with primary STP info
            caretDot = fPrimaryPane.getCaret().getDot();
            // The new secondary pane opens with the primary's caret, mark and visible extent.
            caretMark = fPrimaryPane.getCaret().getMark();
            boundingRect = fPrimaryPane.getExtentBounds();
            visibleDoc = fSecondaryPane;
        }
        else if (type == SPLIT_SCREEN_OFF)
        {
            fChangeFocusAction.setEnabled(false);

            final SyntaxTextPaneBase activeSTP = getActiveSTP();
            // With the split already off, getActiveSTP returns the primary, so nothing is copied.
            if (activeSTP != null && activeSTP.equals(fSecondaryPane))
            {
                // Update caret position etc with the secondary STP info IF it is the active pane
                caretDot = fSecondaryPane.getCaret().getDot();
                caretMark = fSecondaryPane.getCaret().getMark();
                boundingRect = fSecondaryPane.getExtentBounds();
                visibleDoc = fPrimaryPane;
            }

            // JumpList entries for the secondary pane are dropped when it is hidden; the pane
            // itself is kept for the next split.
            if (fSecondaryPane != null)
                JumpList.removeEntries(fSecondaryPane);
        }

        fSplitScreenMode = type;
        populatePanel(type);

        // caretDot stays -1 when nothing has to be carried over. That happens when switching
        // between the two split orientations, or when turning the split off while the primary pane
        // was active.
        if (caretDot != -1)
        {
            // The selection is restored anchor first: setDot places the mark and moveDot extends
            // to the dot, so a backward selection stays backward. For example, mark 30 and dot 12
            // select 12 to 30 with the caret at 12. This runs after populatePanel, so the target
            // pane is already in the display panel when it is scrolled to the copied extent.
            visibleDoc.getCaret().setDot(caretMark);
            visibleDoc.getCaret().moveDot(caretDot);
            visibleDoc.scrollRectToVisible(boundingRect);
        }
    }

    /**
     * Called on every switch into a split, not just when the clone is created, so the secondary
     * pane's folds match the primary's at that moment.
     */
    private static void syncCodeFoldingState(SyntaxTextPaneBase doc1, SyntaxTextPaneBase doc2)
    {
        CodeFoldingUtilities.syncViewCodeFoldingStates(doc1, doc2);
    }

    /**
     * Populates the panels depending on the split screen type.
     * @param type The type of the split screen. Takes the same values as <code>fSplitScreenMode</code>
     */
    protected void populatePanel(int type) throws IllegalArgumentException
    {
        // Checked again here because subclasses can call populatePanel directly.
        if (type != SPLIT_SCREEN_OFF && type != TOP_BOTTOM_SPLIT && type != LEFT_RIGHT_SPLIT)
        {
            throw new IllegalArgumentException("Not acceptable type " + type);
        }

        // Remove everything from the panel
        fDisplayPanel.removeAll();

        // A new split pane is built on every switch into a split mode, so divider listeners belong
        // to that instance only. The casts to BasicSplitPaneUI below assume the installed UI is of
        // that type.
        if (type != SPLIT_SCREEN_OFF)
        {
            // Set up the split screen splitter panel

            // Pick up the background colour when the user changes the whole appearance
            fSplitPane = new MJSplitPane()
            {
                // Installs an XORSplitPaneUI built from the current editor background colour
                // whenever the UI is updated, so the divider follows the editor's colour after an
                // appearance change.
                public void updateUI()
                {
                    setUI(new XORSplitPaneUI(ColorPrefs.getBackgroundColor()));
                }
            };

            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addMouseListener(fDoubleClickListener);

            // A resize weight of 0.5 shares any change in the split pane's size equally between
            // the two panes.
            fSplitPane.setResizeWeight(0.5);
            fSplitPane.setBorder(BorderFactory.createEmptyBorder());

            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addComponentListener(new ComponentAdapter()
            {
                // Any move of the divider that brings it near either edge turns the split off at
                // once.
                public void componentMoved(ComponentEvent ce)
                {
                    if (isSplitScreenAlmostClosed())
                    {
                        triggerSplitScreenAction(SPLIT_SCREEN_OFF);
                    }
                }

            });

            // Set up the correct orientation of the components + asign the component
            if (type == TOP_BOTTOM_SPLIT)
            {
                // For top-bottom the divider's border is removed as well; the left-right divider
                // keeps its default border.
                fSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
            }
            else
            {
                fSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            }

            // Set up the first text pane for the split screen
            JComponent displayComponent = SyntaxTextPane.getDisplayComponent(fPrimaryPane);

            // Cache the minimum size and then set the component's minimum size to zero (Note: we are breaking the default contract by not reporting its true size)
            if (fLastMinimumSize == null)
            {
                fLastMinimumSize = displayComponent.getMinimumSize();
            }
            // The minimum size is cached before it is zeroed so it can be put back when the split
            // is turned off. Zero minimum sizes let the divider move right up to either edge of
            // the split pane.
            displayComponent.setMinimumSize(EMPTY_DIMENSION);
            fSplitPane.setLeftComponent(displayComponent);

            // Set up the second text pane for the split screen
            displayComponent = SyntaxTextPane.getDisplayComponent(fSecondaryPane);
            // Only the primary's minimum size is cached. The secondary pane is not shown once the
            // split is off, so its zero minimum is left in place.
            displayComponent.setMinimumSize(EMPTY_DIMENSION);
            fSplitPane.setRightComponent(displayComponent);

            // Set the divider's location and add the panel to the main panel
            fSplitPane.setDividerLocation(fDividerLocation);
            // Applies the stored fraction, which splitAndSetDividerLocation may have set just
            // before this runs.
            fDisplayPanel.add(fSplitPane, BorderLayout.CENTER);

            ((MWEditorUI) Utilities.getEditorUI(fPrimaryPane)).setCornerVisibility(false);

        }
        else
        {
            // Only the most recent split pane still holds the double-click listener. removeAll has
            // already taken it out of the panel.
            if (fSplitPane != null)
            {
                ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().removeMouseListener(fDoubleClickListener);
            }
            // If the main editor pane is set up then put it back into the window
            JComponent displayComponent = SyntaxTextPane.getDisplayComponent(fPrimaryPane);

            // Re-apply the cached minimum size
            if (fLastMinimumSize != null)
            {
                // fLastMinimumSize is set only once a split has been shown, so before that the
                // primary keeps its own minimum size.
                displayComponent.setMinimumSize(fLastMinimumSize);
                fLastMinimumSize = null;
            }

            fDisplayPanel.add(displayComponent, BorderLayout.CENTER);

            // Add the drag buttons if needed
            if (fVerticalDragButton == null)
            {
                // The corner buttons are created and added to the editor UI only once; later calls
                // just show them again. reinstallPrimaryPaneComponents adds the same buttons to a
                // new editor UI.
                fVerticalDragButton = new DragButton(true);
                fHorizontalDragButton = new DragButton(false);
                ((MWEditorUI) Utilities.getEditorUI(fPrimaryPane)).addCorners(fVerticalDragButton, fHorizontalDragButton);
            }
            ((MWEditorUI) Utilities.getEditorUI(fPrimaryPane)).setCornerVisibility(true);
        }

        // Every mode change, including re-applying the same mode, hands focus to the primary pane.
        // Once focus arrives, the primary also becomes the last active pane.
        fDisplayPanel.revalidate();
        // Give the primary pane the focus
        fPrimaryPane.requestFocusInWindow();
    }

    /**
     * Registers a listener to the <code>fPrimaryPane</code>'s UI
     * so that we have a hook in to when the UI is reinstalled.
     */
    private void addReinstallListener()
    {
        fPrimaryPane.addPropertyChangeListener(new PropertyChangeListener()
                                               {
                                                   public void propertyChange(PropertyChangeEvent pce)
                                                   {
                                                       // JComponent.setUI fires a "UI" property change, so
                                                       // this catches every reinstall of the primary pane's
                                                       // UI.
                                                       if ("UI".equals(pce.getPropertyName()))
                                                       {
                                                           reinstallPrimaryPaneComponents();
                                                       }
                                                   }
                                               });
    }

    /**
     * Reinstalls the <code>fVerticalDragButton<code> components and the
     * provided <code>fLeftPanelViewProviders</code>
     */
    private void reinstallPrimaryPaneComponents()
    {
        // Only reinstall when the primary pane has been invalidated while the old
        // fPrimaryLeftPanel, where the breakpoints live, is still valid
        if (!fPrimaryPane.isValid() && fPrimaryLeftPanel.isValid())
        {
            // Re-add ourself to the corners
            MWEditorUI editorUI = (MWEditorUI) Utilities.getEditorUI(fPrimaryPane);
            // Nothing is reinstalled while the editor UI is null. An editor UI that is not an
            // MWEditorUI fails the cast above with ClassCastException.
            if (editorUI != null)
            {
                // Re-toggle the split screen to make sure all components are hooked up
                // just adding the buttons back in does not seem to re-enable the dragging of the splitpane!
                splitScreen(getSplitScreenMode());
                editorUI.addCorners(fVerticalDragButton, fHorizontalDragButton);

                // Re-add each left component to the primary left panel
                for (String key : fLeftPanelViewProviders.keySet())
                {
                    // Calls addToLeftPanel with a key the map already holds, so put only replaces
                    // a value and does not change the key set being iterated. Each provider builds
                    // its view again for the primary pane and, when it exists, for the secondary
                    // pane.
                    addToLeftPanel(fLeftPanelViewProviders.get(key), key);
                }
            }
        }
    }

    /**
     * Provides the primary <code>SyntaxTextPane</code>. Allows for sub classes
     * to return a sub class of <code>SyntaxTextPane</code>.
     *
     * @return The primary <code>SyntaxTextPane</code> to use for the view.
     */
    protected SyntaxTextPane createPrimarySTP()
    {
        return new SyntaxTextPane();
    }

    /**
     * Access the <code>SyntaxTextPaneBase</code> that has focus.
     * This is the <code>SyntaxTextPaneBase</code> that appears 'active' with the most recent focus.
     * @return The <code>SyntaxTextPaneBase</code> with focus, or the primary pane if the split screen is off or none has had the focus.
     */
    protected SyntaxTextPaneBase getActiveSTP()
    {
        // With the split off this is always the primary, even if the secondary pane had focus
        // last. fLastActivePane stays null until some pane gains focus.
        if (getSplitScreenMode() == SPLIT_SCREEN_OFF || fLastActivePane == null)
            return fPrimaryPane;
        else
            return fLastActivePane;
    }

    protected SyntaxTextPane getPrimarySTP()
    {
        return fPrimaryPane;
    }

    /**
     * Null is ignored. The listener goes to the primary pane now and is stored so the secondary
     * pane gets it when it is created.
     */
    public void addViewHierarchyChangeListener(final ViewHierarchyChangeListener l)
    {
        if (l != null)
        {
            fPrimaryPane.addViewHierarchyChangeListener(l);
            fViewHierarchyListeners.add(l);
        }
    }

    /**
     * Null is ignored; the listener is taken off both panes and out of the stored list.
     */
    public void removeViewHierarchyChangeListener(final ViewHierarchyChangeListener l)
    {
        if (l != null)
        {
            fPrimaryPane.removeViewHierarchyChangeListener(l);
            if (fSecondaryPane != null)
            {
                fSecondaryPane.removeViewHierarchyChangeListener(l);
            }
            fViewHierarchyListeners.remove(l);
        }
    }

    // --------------------------------------------------------------- //
    // Standard STP methods which are implemented using the primary pane
    // --------------------------------------------------------------- //
    // Also any additional actions are updated to appropriate text pane

    public void read(InputStream in, Object desc, String createKitForCT) throws IOException
    {
        this.fPrimaryPane.read(in, desc, createKitForCT);
        // The secondary pane is given the same content type and then pointed back at the primary's
        // newly read document.
        updateSecondaryPaneContentType(createKitForCT);
    }

    public void read(File file) throws IOException
    {
        this.fPrimaryPane.read(file);
        // Reading a file passes no content type, so the type the primary ends up with is passed
        // on.
        updateSecondaryPaneContentType(fPrimaryPane.getContentType());
    }

    public void read(InputStream in, Object desc, String createKitForCT, String encoding) throws IOException
    {
        this.fPrimaryPane.read(in, desc, createKitForCT, encoding);
        updateSecondaryPaneContentType(createKitForCT);
    }

    public void write(Writer writer) throws IOException
    {
        this.fPrimaryPane.write(writer);
    }

    public void write(OutputStream out) throws IOException
    {
        this.fPrimaryPane.write(out);
    }

    public void write(File file) throws IOException
    {
        this.fPrimaryPane.write(file);
    }

    public void setDocument(Document doc)
    {
        this.fPrimaryPane.setDocument(doc);
        if (fSecondaryPane != null)
        {
            fSecondaryPane.setDocument(doc);
            // if there is a primary pane, the secondary pane is a clone using the primary's doc.
            // make sure that the secondary pane is using the new primary document in case if the primarytxt pane's document has been reloaded
        }
    }

    public void setContentType(String type)
    {
        this.fPrimaryPane.setContentType(type);
        updateSecondaryPaneContentType(type);
    }

    public String getContentType()
    {
        return this.fPrimaryPane.getContentType();
    }

    public void setClientStatusBar(MJStatusBar statusBar)
    {
        // Store the status bar along the way
        this.fStatusBar = statusBar;

        // The status bar is stored so that a secondary pane created later receives it too.
        this.fPrimaryPane.setClientStatusBar(statusBar);
        if (fSecondaryPane != null) fSecondaryPane.setClientStatusBar(statusBar);
    }

    public Document getDocument()
    {
        return this.fPrimaryPane.getDocument();
    }

    public EditorKit getEditorKit()
    {
        return this.fPrimaryPane.getEditorKit();
    }

    public ExtendedUndoManager getUndoManager()
    {
        return this.fPrimaryPane.getUndoManager();
    }

    public void addUndoManagerListener(UndoManagerListener l)
    {
        this.fPrimaryPane.addUndoManagerListener(l);
    }

    public void removeUndoManagerListener(UndoManagerListener l)
    {
        this.fPrimaryPane.removeUndoManagerListener(l);
    }

    public void setUndoManagerLimit(int limit)
    {
        this.fPrimaryPane.setUndoManagerLimit(limit);
    }

    public void setUndoDirtyMarker()
    {
        this.fPrimaryPane.setUndoDirtyMarker();
    }

    public void setUndoCleanMarker()
    {
        this.fPrimaryPane.setUndoCleanMarker();
    }

    public void discardAllUndoEdits()
    {
        this.fPrimaryPane.discardAllUndoEdits();
    }

    public boolean isDirty()
    {
        return this.fPrimaryPane.isDirty();
    }

    public void setHighlightedLines(int[] lineNums)
    {
        this.fPrimaryPane.setHighlightedLines(lineNums);
    }

    public void setBoldLines(int[] lineNums)
    {
        this.fPrimaryPane.setBoldLines(lineNums);
    }

    public void setDrawAboveLines(int[] lineNums)
    {
        this.fPrimaryPane.setDrawAboveLines(lineNums);
    }

    public void setFilename(String name)
    {
        this.fPrimaryPane.setFilename(name);
    }

    public String getFilename()
    {
        return this.fPrimaryPane.getFilename();
    }

    public String getUniqueKey()
    {
        return this.fPrimaryPane.getUniqueKey();
    }

    public MJAbstractAction getCutAction()
    {
        return this.fPrimaryPane.getCutAction();
    }

    public MJAbstractAction getCopyAction()
    {
        return this.fPrimaryPane.getCopyAction();
    }

    public MJAbstractAction getPasteAction()
    {
        return this.fPrimaryPane.getPasteAction();
    }

    public MJAbstractAction getUndoAction()
    {
        return this.fPrimaryPane.getUndoAction();
    }

    public MJAbstractAction getRedoAction()
    {
        return this.fPrimaryPane.getRedoAction();
    }

    public MJAbstractAction getIndentAction()
    {
        return this.fPrimaryPane.getIndentAction();
    }

    public MJAbstractAction getUnindentAction()
    {
        return this.fPrimaryPane.getUnindentAction();
    }

    public MJAbstractAction getSmartIndentAction()
    {
        return this.fPrimaryPane.getSmartIndentAction();
    }

    public MJAbstractAction getSelectAllAction()
    {
        return this.fPrimaryPane.getSelectAllAction();
    }

    public MJAbstractAction getDeleteAction()
    {
        return this.fPrimaryPane.getDeleteAction();
    }

    public MJAbstractAction getCommentAction()
    {
        return this.fPrimaryPane.getCommentAction();
    }

    public MJAbstractAction getUncommentAction()
    {
        return this.fPrimaryPane.getUncommentAction();
    }

    public MJAbstractAction getWrapCommentsAction()
    {
        return this.fPrimaryPane.getWrapCommentsAction();
    }

    public MJAbstractAction getToUpperCaseAction()
    {
        return this.fPrimaryPane.getToUpperCaseAction();
    }

    public MJAbstractAction getToLowerCaseAction()
    {
        return this.fPrimaryPane.getToLowerCaseAction();
    }


    public MJAbstractAction getPrevJumpAction()
    {
        return this.fPrimaryPane.getPrevJumpAction();
    }

    public MJAbstractAction getNextJumpAction()
    {
        return this.fPrimaryPane.getNextJumpAction();
    }

    public MJAbstractAction getCollapseAllFoldsAction()
    {
        return this.fPrimaryPane.getCollapseAllFoldsAction();
    }

    public MJAbstractAction getExpandAllFoldsAction()
    {
        return this.fPrimaryPane.getExpandAllFoldsAction();
    }

    public MJAbstractAction getExpandFoldAction()
    {
        return this.fPrimaryPane.getExpandFoldAction();
    }

    public MJAbstractAction getCollapseFoldAction()
    {
        return this.fPrimaryPane.getCollapseFoldAction();
    }

    public void validateCodeFoldActions()
    {
        getActiveSTP().validateCodeFoldActions();
    }

    public MJAbstractAction getCodeFoldingMenuAction()
    {
        return this.fPrimaryPane.getCodeFoldingMenuAction();
    }

    public MJPopupMenu getContextMenu()
    {
        return this.fPrimaryPane.getContextMenu();
    }

    public ActionMap getActionMap()
    {
        return this.fPrimaryPane.getActionMap();
    }

    /**
     * Also applied to an existing clone; a clone made later copies the primary's map when it is
     * created.
     */
    public void setActionMap(ActionMap map)
    {
        this.fPrimaryPane.setActionMap(map);
        if (this.fSecondaryPane != null)
        {
            fSecondaryPane.setActionMap(map);
        }
    }

    public InputMap getInputMap(int condition)
    {
        return this.fPrimaryPane.getInputMap(condition);
    }

    public InputMap getInputMap()
    {
        return this.fPrimaryPane.getInputMap();
    }

    public void setInputMap(int condition, InputMap map)
    {
        this.fPrimaryPane.setInputMap(condition, map);
        if (this.fSecondaryPane != null)
        {
            fSecondaryPane.setInputMap(condition, map);
        }
    }

    public void setCursor(Cursor cursor)
    {
        if (fPrimaryPane != null) fPrimaryPane.setCursor(cursor);
        if (fSecondaryPane != null) fSecondaryPane.setCursor(cursor);
    }

    public Color getLineNumberBackgroundColor()
    {
        return this.fPrimaryPane.getLineNumberBackgroundColor();
    }

    public Color getLineNumberForeColor()
    {
        return this.fPrimaryPane.getLineNumberForeColor();
    }

    public int getMinLineFromDocEvent(DocumentEvent e) {return this.fPrimaryPane.getMinLineFromDocEvent(e);}

    public int getMaxLineFromDocEvent(DocumentEvent e) {return this.fPrimaryPane.getMaxLineFromDocEvent(e);}

    public int getNumLines()
    {
        return this.fPrimaryPane.getNumLines();
    }

    public int getLineHeight()
    {
        return this.fPrimaryPane.getLineHeight();
    }

    public int getLineAscent()
    {
        return this.fPrimaryPane.getLineAscent();
    }

    public void startBlockEdit()
    {
        this.fPrimaryPane.startBlockEdit();
    }

    public void endBlockEdit()
    {
        this.fPrimaryPane.endBlockEdit();
    }

    public int getLineFromPos(int pos) throws BadLocationException
    {
        return this.fPrimaryPane.getLineFromPos(pos);
    }

    public int getFirstNonWhitespace(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getFirstNonWhitespace(line);
    }

    public int getLineStart(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineStart(line);
    }

    public int getLineEndNoEOL(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineEndNoEOL(line);
    }

    public int getLineEnd(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineEnd(line);
    }

    public int getLineEndFromPos(int pos) throws BadLocationException
    {
        return this.fPrimaryPane.getLineEndFromPos(pos);
    }

    public String getLineText(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineText(line);
    }

    public String getLineTextNoEOL(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineTextNoEOL(line);
    }

    public int getLineLength(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineLength(line);
    }

    public int getLineLengthNoEOL(int line) throws BadLocationException
    {
        return this.fPrimaryPane.getLineLengthNoEOL(line);
    }

    public char getCharAt(int loc) throws BadLocationException
    {
        return this.fPrimaryPane.getCharAt(loc);
    }

    public char[] getChars(int offset, int length) throws BadLocationException
    {
        return this.fPrimaryPane.getChars(offset, length);
    }

    public void insert(int pos, String str) throws BadLocationException
    {
        this.fPrimaryPane.insert(pos, str);
    }

    public void insert(int pos, char ch) throws BadLocationException
    {
        this.fPrimaryPane.insert(pos, ch);
    }

    public void delete(int startPos, int endPos) throws BadLocationException
    {
        this.fPrimaryPane.delete(startPos, endPos);
    }

    public void replace(int startPos, int length, String str) throws BadLocationException
    {
        this.fPrimaryPane.replace(startPos, length, str);
    }

    public String getText()
    {
        return this.fPrimaryPane.getText();
    }

    public String getText(int offset, int length) throws BadLocationException
    {
        return this.fPrimaryPane.getText(offset, length);
    }

    public String getTextStartEnd(int start, int end) throws BadLocationException
    {
        return this.fPrimaryPane.getTextStartEnd(start, end);
    }

    public String getTerminator()
    {
        return this.fPrimaryPane.getTerminator();
    }

    public int getLength()
    {
        return this.fPrimaryPane.getLength();
    }

    public int getTotalWidthInChars(int pos, int length) throws BadLocationException
    {
        return this.fPrimaryPane.getTotalWidthInChars(pos, length);
    }

    public int getColFromPos(int pos) throws BadLocationException
    {
        return this.fPrimaryPane.getColFromPos(pos);
    }

    public int[] getTokenLocations(int start, int end, TokenID[] tokenTypes) throws BadLocationException
    {
        return this.fPrimaryPane.getTokenLocations(start, end, tokenTypes);
    }

    public void printDocument(String headerString, int startPos, int endPos)
    {
        this.fPrimaryPane.printDocument(headerString, startPos, endPos);
    }

    public int getWordStartFromPos(int pos) throws BadLocationException
    {
        return this.fPrimaryPane.getWordStartFromPos(pos);
    }

    public int getWordEndFromPos(int pos) throws BadLocationException
    {
        return this.fPrimaryPane.getWordEndFromPos(pos);
    }

    public void setEditable(boolean b)
    {
        this.fPrimaryPane.setEditable(b);
    }

    public boolean isEditable()
    {
        return this.fPrimaryPane.isEditable();
    }

    public void addCaretListener(CaretListener cl)
    {
        // Recorded in the set first so a later clone receives it, then attached to each pane that
        // exists now. The other add and remove methods below follow the same order.
        this.fCaretListeners.add(cl);

        this.fPrimaryPane.addCaretListener(cl);
        if (fSecondaryPane != null)
            fSecondaryPane.addCaretListener(cl);
    }

    public void removeCaretListener(CaretListener cl)
    {
        this.fCaretListeners.remove(cl);

        this.fPrimaryPane.removeCaretListener(cl);
        if (fSecondaryPane != null)
            fSecondaryPane.removeCaretListener(cl);
    }

    public void addKeyListener(KeyListener kl)
    {
        this.fKeyListeners.add(kl);

        this.fPrimaryPane.addKeyListener(kl);
        if (fSecondaryPane != null)
            fSecondaryPane.addKeyListener(kl);
    }

    public void removeKeyListener(KeyListener kl)
    {
        this.fKeyListeners.remove(kl);

        this.fPrimaryPane.removeKeyListener(kl);
        if (fSecondaryPane != null)
            fSecondaryPane.removeKeyListener(kl);
    }

    public void addOverwriteListener(PropertyChangeListener pcl)
    {
        this.fOverwriteListeners.add(pcl);

        this.fPrimaryPane.addOverwriteListener(pcl);
        if (fSecondaryPane != null)
            fSecondaryPane.addOverwriteListener(pcl);
    }

    public void removeOverwriteListener(PropertyChangeListener pcl)
    {
        this.fOverwriteListeners.remove(pcl);

        this.fPrimaryPane.removeOverwriteListener(pcl);
        if (fSecondaryPane != null)
            fSecondaryPane.removeOverwriteListener(pcl);
    }

    public void addIncSearchObserver(Observer o)
    {
        this.fIncSearchListeners.add(o);

        this.fPrimaryPane.addIncSearchObserver(o);
        if (fSecondaryPane != null)
            fSecondaryPane.addIncSearchObserver(o);
    }

    public void removeIncSearchObserver(Observer o)
    {
        this.fIncSearchListeners.remove(o);

        this.fPrimaryPane.removeIncSearchObserver(o);
        if (fSecondaryPane != null)
            fSecondaryPane.removeIncSearchObserver(o);
    }

    public void addMouseListener(MouseListener ml)
    {
        this.fMouseListeners.add(ml);

        this.fPrimaryPane.addMouseListener(ml);
        if (fSecondaryPane != null)
            fSecondaryPane.addMouseListener(ml);
    }

    public void removeMouseListener(MouseListener ml)
    {
        this.fMouseListeners.remove(ml);

        this.fPrimaryPane.removeMouseListener(ml);
        if (fSecondaryPane != null)
            fSecondaryPane.removeMouseListener(ml);
    }

    public void addMouseWheelListener(MouseWheelListener mwl)
    {
        this.fMouseWheelListeners.add(mwl);

        this.fPrimaryPane.addMouseWheelListener(mwl);
        if (fSecondaryPane != null)
            fSecondaryPane.addMouseWheelListener(mwl);
    }

    public void removeMouseWheelListener(MouseWheelListener mwl)
    {
        this.fMouseWheelListeners.remove(mwl);

        this.fPrimaryPane.removeMouseWheelListener(mwl);
        if (fSecondaryPane != null)
            fSecondaryPane.removeMouseWheelListener(mwl);
    }

    public void addFocusListener(FocusListener fl)
    {
        this.fFocusListeners.add(fl);

        this.fPrimaryPane.addFocusListener(fl);
        if (fSecondaryPane != null)
            fSecondaryPane.addFocusListener(fl);
    }

    public void removeFocusListener(FocusListener fl)
    {
        this.fFocusListeners.remove(fl);

        this.fPrimaryPane.removeFocusListener(fl);
        if (fSecondaryPane != null)
            fSecondaryPane.removeFocusListener(fl);
    }

    public Component getComponentForDialog()
    {
        return fDisplayPanel;
    }

    // --------------------------------------------------------------- //
    // Standard STP methods which are implemented using the active pane
    // --------------------------------------------------------------- //

    public boolean isSelectionEmpty()
    {
        return getActiveSTP().isSelectionEmpty();
    }

    public int getCaretPosition()
    {
        return getActiveSTP().getCaretPosition();
    }

    public void setCaretPosition(int position)
    {
        getActiveSTP().setCaretPosition(position);
    }

    public boolean isComposing()
    {
        return getActiveSTP().isComposing();
    }

    public JTextComponent getActiveTextComponent()
    {
        return getActiveSTP().getActiveTextComponent();
    }

    public int getSelectionStart()
    {
        return getActiveSTP().getSelectionStart();
    }

    public int getSelectionEnd()
    {
        return getActiveSTP().getSelectionEnd();
    }

    public int getSelectionDot()
    {
        return getActiveSTP().getSelectionDot();
    }

    public int getSelectionMark()
    {
        return getActiveSTP().getSelectionMark();
    }

    public void setSelectionStart(int selectionStart)
    {
        getActiveSTP().setSelectionStart(selectionStart);
    }

    public void setSelectionEnd(int selectionEnd)
    {
        getActiveSTP().setSelectionEnd(selectionEnd);
    }

    public void select(int selectionStart, int selectionEnd)
    {
        getActiveSTP().select(selectionStart, selectionEnd);
    }

    public void setCursorPercentFromTop(int percentFromTop)
    {
        getActiveSTP().setCursorPercentFromTop(percentFromTop);
    }

    public String getSelectedText()
    {
        return getActiveSTP().getSelectedText();
    }

    public Caret getCaret()
    {
        return getActiveSTP().getCaret();
    }

    public EditorUI getEditorUI()
    {
        return getActiveSTP().getEditorUI();
    }

    public Rectangle modelToView(int offset) throws BadLocationException
    {
        return getActiveSTP().modelToView(offset);
    }

    public Rectangle getExtentBounds()
    {
        return getActiveSTP().getExtentBounds();
    }

    public Rectangle getExtentBounds(Rectangle r)
    {
        return getActiveSTP().getExtentBounds(r);
    }

    public Rectangle getBounds()
    {
        return getActiveSTP().getBounds();
    }

    public Point getLocationOnScreen()
    {
        return getActiveSTP().getLocationOnScreen();
    }

    public void requestFocus()
    {
        getActiveSTP().requestFocus();
    }

    public void endIncSearch()
    {
        getActiveSTP().endIncSearch();
    }

    public void startIncSearch(boolean b)
    {
        getActiveSTP().startIncSearch(b);
    }

    public boolean isInsertMode()
    {
        return getActiveSTP().isInsertMode();
    }


    public void selectAndCenterIfNotVisible(int start, int length)
    {
        getActiveSTP().selectAndCenterIfNotVisible(start, length);
    }

    public int getLineFromY(int y) throws BadLocationException
    {
        return getActiveSTP().getLineFromY(y);
    }

    public void paste()
    {
        getActiveSTP().paste();
    }

    public void replaceSelection(String replaceWith)
    {
        getActiveSTP().replaceSelection(replaceWith);
    }

    public Point getPointFromPos(int startPos) throws BadLocationException
    {
        return getActiveSTP().getPointFromPos(startPos);
    }

    public int getPosFromPoint(Point point) throws BadLocationException
    {
        return getActiveSTP().getPosFromPoint(point);
    }

    public void setSelFocusOverride(boolean override)
    {
        getActiveSTP().setSelFocusOverride(override);
    }


    // --------------------------------------------------------------- //
    // CLEANUP
    // --------------------------------------------------------------- //

    /**
     * Clean up method which should be called if this class is no longer required.
     * <p>All clones and used action are cleared.</p>
     */
    public void cleanup()
    {
        // Clean up the clone and all actions used (if it exists)
        cloneCleanup();

        // Clear left panel views
        for (String constraint : fLeftPanelViewProviders.keySet())
        {
            // cloneCleanup has already cleared the secondary views, which needs the providers map,
            // so the map is cleared only after both loops.
            Component view = fLeftPanelViewProviders.get(constraint).clearView(fPrimaryPane);
            if (view != null)
                fPrimaryLeftPanel.remove(view);
        }
        fLeftPanelViewProviders.clear();

        // Takes the listener out of fFocusListeners and off the primary pane. The secondary pane's
        // copy was already removed by cloneCleanup.
        removeFocusListener(fLastActiveFocusListener);

        // Clean up the primary pane
        fPrimaryPane.cleanup();
    }

    /**
     * This clean up method simply nulls the copied objects and the resources used.
     * Thus allowing these to be free'd in the next garbage collection.
     * <p>This means that if any new actions (and similar) are added they will need to be cleaned up within this method!</p>
     */
    protected void cloneCleanup()
    {
        // Client listeners are taken off the clone before removeClonedView unbinds it from the
        // primary.
        if (fSecondaryPane != null)
        {
            // Clear the listeners
            for (CaretListener cl : fCaretListeners)
                fSecondaryPane.removeCaretListener(cl);
            for (KeyListener kl : fKeyListeners)
                fSecondaryPane.removeKeyListener(kl);
            for (MouseListener ml : fMouseListeners)
                fSecondaryPane.removeMouseListener(ml);
            for (MouseWheelListener mwl : fMouseWheelListeners)
                fSecondaryPane.removeMouseWheelListener(mwl);
            for (FocusListener fl : fFocusListeners)
                fSecondaryPane.removeFocusListener(fl);
            for (PropertyChangeListener pcl : fOverwriteListeners)
                fSecondaryPane.removeOverwriteListener(pcl);
            for (Observer o : fIncSearchListeners)
                fSecondaryPane.removeIncSearchObserver(o);

            // Remove clone bindings
            fPrimaryPane.removeClonedView(fSecondaryPane);
            // Clear left panel views
            for (String constraint : fLeftPanelViewProviders.keySet())
            {
                final Component view = fLeftPanelViewProviders.get(constraint).clearView(fSecondaryPane);
                if (view != null)
                    fSecondaryLeftPanel.remove(view);
            }

            // Nulling the clone makes the next split create a fresh one; the split mode itself is
            // not changed here.
            fSecondaryPane = null;
            fSecondaryLeftPanel = null;
        }
    }

    // ---------------- //
    // ADDITIONAL METHODS
    // ---------------- //

    /**
     * Returns the component to be inserted into the parent container. It also does the additional splitscreen population logic if required.
     * Note: You should never call this method within the constructor (and most likely in the constructor of the class which extends this class).
     * Doing so will result in the incorrect 'minimumSize' being passed to the parent container.  Thus this should ONLY be called after
     * ALL 'setCharacterAttributes' calls have been done.
     *
     * @return The component to be inserted into the parent container.
     */
    public Component getDisplayComponent()
    {
        // Re-apply the current split screen mode
        splitScreen(getSplitScreenMode());

        // Every call re-applies the current mode, so it rebuilds the panel and moves focus to the
        // primary pane.
        return fDisplayPanel;
    }

    /**
     * Adds a component to the left panel. Allows for additional left-hand side UI elements e.g. line numbers, breakpoints etc.
     * <p>A <code>ViewProvider</code> is used here as we may have to use the component multiple times (i.e. on the cloned <code>SyntaxTextPaneBase</code>),
     * thus to ensure that it is created for the correct STP the ViewProvider will generate the correct one.</p>
     *
     * @param component The <code>ViewProvider</code> which creates the component to add to the left panel.
     * @param constraint The location to add the component on the left panel (Must match one of BorderLayout.[EAST|WEST|SOUTH|NORTH]).
     * @throws IllegalArgumentException If <code>constraint</code> was not a valid
     */
    public void addToLeftPanel(ViewProvider component, String constraint) throws IllegalArgumentException
    {
        // constraint must be non-null, or equals throws NullPointerException. Only the four edge
        // constants are accepted, so BorderLayout.CENTER is rejected.
        if (constraint.equals(BorderLayout.EAST) ||
            constraint.equals(BorderLayout.WEST) ||
            constraint.equals(BorderLayout.SOUTH) ||
            constraint.equals(BorderLayout.NORTH))
        {
            // The map keeps one provider per location; adding a second provider for the same
            // location replaces the first in the map.
            fLeftPanelViewProviders.put(constraint, component);
            fPrimaryLeftPanel.add(component.getView(this.fPrimaryPane), constraint);
            fPrimaryPane.setLeftPanel(fPrimaryLeftPanel);

            // When a clone exists the provider also builds a view for it, so both panes show the
            // same margins.
            if (fSecondaryPane != null)
            {
                fSecondaryLeftPanel.add(component.getView(this.fSecondaryPane), constraint);
                fSecondaryPane.setLeftPanel(fSecondaryLeftPanel);
            }
        }
        else
        {
            throw new IllegalArgumentException("location must be one of the BorderLayout types");
        }
    }

    /**
     * Remove a left hand panel component.
     * @param component <code>ViewProvider</code> being removed.
     */
    public void removeFromLeftPanel(ViewProvider component)
    {
        // The provider is asked for its view again for each pane and then told to clear it.
        fPrimaryLeftPanel.remove(component.getView(this.fPrimaryPane));
        component.clearView(this.fPrimaryPane);

        if (fSecondaryLeftPanel != null)
        {
            fSecondaryLeftPanel.remove(component.getView(this.fSecondaryPane));
            component.clearView(this.fSecondaryPane);
        }

        // Look for the component within the hashmap and remove it
        final Set<String> keySet = fLeftPanelViewProviders.keySet();
        // Only the first key mapped to this provider is removed; a provider added under several
        // locations keeps its other entries.
        if (!keySet.isEmpty())
        {
            for (String key : keySet)
            {
                if (fLeftPanelViewProviders.get(key).equals(component))
                {
                    // Safe to remove here as the loop ends straight after
                    keySet.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * Accesses the current used split screen mode.
     * @return The split screen mode.
     * @see #SPLIT_SCREEN_OFF
     * @see #TOP_BOTTOM_SPLIT
     * @see #LEFT_RIGHT_SPLIT
     */
    public int getSplitScreenMode()
    {
        return fSplitScreenMode;
    }

    /**
     * Accesses the set of actions to populate the split screen amongst menu items or toolbars.
     * @return A set of actions implementing the split screen functionality.
     */
    public SplitScreenActions getSplitScreenActions()
    {
        return fSplitScreenActions;
    }

    /**
     * Registers the provided <code>MJAbstractAction</code> to the keybinding registry.
     * @param action The action to register.
     * @param actionName The name to register the action as.
     */
    private static void registerActionWithKeybindingRegistry(MJAbstractAction action, String actionName)
    {
        MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABEditor", actionName, action);
    }

    private void updateSecondaryPaneContentType(final String contentType)
    {
        if (this.fSecondaryPane != null)
        {
            fSecondaryPane.setContentType(contentType);
            // The document is set again after the content type. If changing the content type gave
            // the secondary pane a new document, this puts it back to sharing the primary's.
            fSecondaryPane.setDocument(fPrimaryPane.getDocument());
        }
    }

    /**
     * Implements an MJAction that can do the actual split screen.
     * The action covers the basic split screen setup options.
     */
    private class SplitScreenAction extends MJAbstractAction
    {

        /**
         * The type which the split screen should use.
         */
        private int iMode;

        /**
         * Each action registers itself with the key binding registry under the MATLABEditor group,
         * so every instance of this class registers its own four actions.
         */
        private SplitScreenAction(int type, String actionName)
        {
            // Only the split screen off action starts selected
            if (type == SPLIT_SCREEN_OFF)
                setSelected(true);
            else
                setSelected(false);

            iMode = type;

            // Register the action with the name
            registerActionWithKeybindingRegistry(this, actionName);
        }

        public void actionPerformed(ActionEvent ae)
        {
            // Runs splitScreen directly, so the action works the same when fired from
            // triggerSplitScreenAction as from a menu.
            splitScreen(iMode);

            // Turn on the 'selection' of the action after performing it.
            if (!isSelected())
                setSelected(true);
        }

        public int getType()
        {
            return iMode;
        }
    }

    /**
     * Implementation of an action which switches the focus between the two <code>SyntaxTextPane</code>s.
     * The action is only enabled if the split screen is set.
     */
    private class SwitchFocusAction extends MJAbstractAction
    {

        private SwitchFocusAction(String actionName)
        {
            // Register the action with the name
            registerActionWithKeybindingRegistry(this, actionName);
        }

        public void actionPerformed(ActionEvent ae)
        {
            // Check that we are in split screen
            if (getSplitScreenMode() != SPLIT_SCREEN_OFF)
            {
                // getActiveSTP never returns null, since it falls back to the primary. With the
                // split on and nothing focused yet it also picks the primary, so the first switch
                // goes to the secondary pane.
                if (getActiveSTP().equals(fPrimaryPane))
                    fSecondaryPane.requestFocusInWindow();
                else
                    fPrimaryPane.requestFocusInWindow();
            }
        }
    }

    /**
     * Implementation of a <code>FocusListener</code> which simply maintains a link to the last active STP.
     */
    private class LastActiveFocusListener implements FocusListener
    {
        public void focusGained(FocusEvent e)
        {
            // The cast holds because this listener is only attached to the text panes through
            // addFocusListener. Attached to any other component it would throw ClassCastException
            // here.
            fLastActivePane = (SyntaxTextPaneBase) e.getSource();
        }

        public void focusLost(FocusEvent e)
        {
        }
    }

    /**
     * Allows to programmatical set a selected button.
     * Note use this method with care as it does not consider the case when the button is <code>null</code>.
     * @param type The type to set selected
     */
    private void triggerSplitScreenAction(int type)
    {
        // Any type other than SPLIT_SCREEN_OFF and TOP_BOTTOM_SPLIT falls through to the
        // left-right action, so callers must pass one of the three constants. Each action is
        // marked selected before it runs, so the menu state matches even though no user event came
        // in.
        if (type == SPLIT_SCREEN_OFF)
        {
            fSplitScreenOffAction.setSelected(true);
            fSplitScreenOffAction.actionPerformed(new ActionEvent(this, 0, null));
        }
        else if (type == TOP_BOTTOM_SPLIT)
        {
            fTopBottomAction.setSelected(true);
            fTopBottomAction.actionPerformed(new ActionEvent(this, 0, null));
        }
        else
        {
            fLeftRightAction.setSelected(true);
            fLeftRightAction.actionPerformed(new ActionEvent(this, 0, null));
        }
    }


    /**
     * Gets the orientation of the split screen. Returns -1 if NOT currently in split screen mode.
     *
     * @return Gets the orientation of the split screen. Returns -1 if NOT currently in split screen mode.
     */
    private int getSplitOrientation()
    {
        Component[] components = fDisplayPanel.getComponents();
        for (int i = 0; i != components.length; i++)
        {
            if (components[i] instanceof MJSplitPane)
            {
                return ((JSplitPane) components[i]).getOrientation();
            }
        }
        return -1;
    }

    /**
     * Implements the drag button used for starting the split screen.
     */
    private class DragButton extends MJPanel
    {
        private final boolean iVertical;

        private DragButton(boolean vertical)
        {
            iVertical = vertical;

            // Maintains the size and cursor type
            int width = Math.max(4, ALMOST_CLOSED_AMOUNT / 3);

            // The button is 1 pixel along one axis and width pixels along the other. width is a
            // third of ALMOST_CLOSED_AMOUNT but at least 4: an amount of 15 gives 5, while the
            // smallest amount, 8, gives 8 / 3 = 2, raised to 4.
            if (iVertical)
            {
                setPreferredSize(new Dimension(1, width));
                setMinimumSize(new Dimension(1, width));
                setName("VerticalSplitWidget");
                setToolTipText(SyntaxTextPaneUtilities.intlString("top-bottom-tooltip"));
            }
            else
            {
                setPreferredSize(new Dimension(width, 1));
                setMinimumSize(new Dimension(width, 1));
                setName("HorizontalSplitWidget");
                setToolTipText(SyntaxTextPaneUtilities.intlString("left-right-tooltip"));
            }

            // Slightly different colour and cursor
            setBackground(Color.DARK_GRAY.brighter());
            // The cursor shows the direction the divider will move: south-resize for the
            // top-bottom button, east-resize for the left-right one.
            if (iVertical)
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            }
            else
            {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            }
            // Add the mouse listener for click and drag
            DragButtonMouseListener listener = new DragButtonMouseListener(iVertical);
            // Each button has its own listener, so the orientation and the drag state are kept per
            // button.
            addMouseListener(listener);
            addMouseMotionListener(listener);
        }
    }

    /**
     * Simple mouse listener that starts the split screen behaviour when the user clicks and/or drags the drag buttons.
     * <p>When the user clicks on the button, then we start a split screen with the divider location in
     * the center. When the user drags the button, we momentarily go into split-screen with
     * the divider all the way at the top and then move the divider to be centered on the button.</p>
     */
    private class DragButtonMouseListener extends MouseAdapter implements MouseMotionListener, WindowFocusListener
    {
        private final boolean iVertical;

        private Robot iRobot;
        /** reference to the window that should be set to the "drag" cursor during the drag operation */
        private Window iWindow;

        DragButtonMouseListener(boolean vertical)
        {
            iVertical = vertical;
        }

        public void mouseClicked(MouseEvent e)
        {
            // Only left clicks on a DragButton split. The button's own orientation picks
            // top-bottom or left-right, and the divider is centered.
            if (SwingUtilities.isLeftMouseButton(e) && e.getSource() instanceof DragButton)
            {
                // Start a split screen with the divider location in the center of the window
                splitAndSetDividerLocation(((DragButton) e.getSource()).iVertical ? TOP_BOTTOM_SPLIT : LEFT_RIGHT_SPLIT,
                    DEFAULT_DIVIDER_LOCATION);
            }
        }

        public void mouseDragged(MouseEvent e)
        {
            // Only the first drag event of a gesture acts. Splitting changes the mode, so later
            // drag events skip this block.
            if ((getSplitScreenMode() == SPLIT_SCREEN_OFF) && SwingUtilities.isLeftMouseButton(e))
            {
                // The robot is created lazily on the first drag. If creation fails it stays null,
                // the click fallback below is used, and creation is tried again on the next drag.
                if (iRobot == null && isRobotSupportedForSplitScreen())
                {
                    try
                    {
                        iRobot = RobotUtils.createRobot();
                    }
                    catch (AWTException ae)
                    {
                        // The exception is printed only when the netbeans.debug.exceptions system
                        // property is true; otherwise the failure passes silently to the fallback.
                        if (Boolean.getBoolean("netbeans.debug.exceptions"))
                        {
                            ae.printStackTrace();
                        }
                    }
                }
                if (iRobot != null)
                {
                    // Same cursor type as the one set on the button itself, so the pointer keeps
                    // its shape once it leaves the button.
                    final Cursor zeCursor = Cursor.getPredefinedCursor(iVertical ? Cursor.S_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR);
                    iWindow = SwingUtilities.windowForComponent(fPrimaryPane);
                    assert iWindow != null : "Window for text component should not be null when entering splitscreen";
                    // Robot-driven hand-over of the drag to the split pane divider. The cursor is
                    // pinned on the whole window first so it keeps the resize shape while the
                    // pointer moves. Next the button is released, which ends the drag on this
                    // button. The split is then opened with the divider at 0.0, the pointer is
                    // moved onto the middle of the divider, and the button is pressed again so
                    // further motion drags the divider instead of this button.
                    GlobalCursor.set(iWindow, zeCursor);

                    // Stop the current drag action
                    iRobot.mouseRelease(InputEvent.BUTTON1_MASK);

                    // Start a split screen with the divider location in the top of the window
                    splitAndSetDividerLocation(((DragButton) e.getSource()).iVertical ? TOP_BOTTOM_SPLIT : LEFT_RIGHT_SPLIT, 0.0);

                    // Move the mouse to the current divider position
                    Point newDividerPosition = ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().getLocationOnScreen();
                    Point buttonPosition = ((Component) e.getSource()).getLocationOnScreen();

                    // The pointer keeps the button's coordinate on one axis and lands on the
                    // divider's middle on the other. For example, for a top-bottom split with the
                    // divider at screen y 300 and a divider size of 10, the pointer goes to y 305.
                    if (iVertical)
                    {
                        iRobot.mouseMove(buttonPosition.x, newDividerPosition.y + fSplitPane.getDividerSize() / 2);
                    }
                    else
                    {
                        iRobot.mouseMove(newDividerPosition.x + fSplitPane.getDividerSize() / 2, buttonPosition.y);
                    }

                    // Now move the divider to centered under the button by pressing down and waiting for a drag
                    iRobot.mousePress(InputEvent.BUTTON1_MASK);

                    // Check to see if we are already registered for mouse events
                    boolean isRegistered = false;
                    // Scans the divider's listeners so this one is added only once. The window
                    // focus listener is added together with it under the same check.
                    MouseListener[] listeners = ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().getMouseListeners();
                    for (int i = 0; i != listeners.length; i++)
                    {
                        if (listeners[i] == this)
                        {
                            isRegistered = true;
                        }
                    }

                    // Add this as a new listener for mouse pressed/released events
                    if (!isRegistered)
                    {
                        ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addMouseListener(this);
                        // Losing window focus mid-drag ends the operation the same way a release
                        // does, so the pinned window cursor is cleared even if the divider never
                        // sees the release.
                        iWindow.addWindowFocusListener(this);
                    }
                }
                else
                {
                    // This is the fallback option for platforms that don't support the robot
                    mouseClicked(e);
                }
            }
        }

        /**
         * Returns whether the robot is supported by the platform.
         *
         * @return Whether the robot is supported by the platform.
         */
        private boolean isRobotSupportedForSplitScreen()
        {
            // The robot driven drag is not used on Linux
            return RobotUtils.isSupportedRobotPlatform() && !PlatformInfo.isLinux();
        }

        public void mouseReleased(MouseEvent mouseEvent)
        {
            // Releases coming from a DragButton are ignored, such as the one the robot sends when
            // the drag on the button is stopped. Only a release on the divider ends the drag
            // operation.
            if (!(mouseEvent.getSource() instanceof DragButton))
            {
                endInitialDragOperation();
            }
        }

        private void endInitialDragOperation()
        {
            // Reached from a release on the divider and from losing window focus. After the first
            // call the focus listener is gone and iWindow is null, so a repeat only removes the
            // divider listener and checks the closing rule again.
            assert fSplitPane != null : "Split pane should not be null when ending the drag";
            // When the mouse is released remove this as a listener and check to see if we should close
            // the split screen
            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().removeMouseListener(this);
            // remove the "drag" cursor from the text pane
            if (iWindow != null)
            {
                GlobalCursor.clear(iWindow);
                iWindow.removeWindowFocusListener(this);
                iWindow = null;
            }
            // A drag that leaves the divider near either edge turns the split off instead of
            // keeping a sliver of one pane.
            if (getSplitScreenMode() != SPLIT_SCREEN_OFF && isSplitScreenAlmostClosed())
            {
                triggerSplitScreenAction(SPLIT_SCREEN_OFF);
            }
        }

        public void mouseMoved(MouseEvent mouseEvent)
        {
            /*
            do nothing
            */
        }

        /*
         * do nothing
         */
        public void windowGainedFocus(WindowEvent e)
        {
            // do nothing
        }

        /*
         * restore the "normal" cursor
         */
        public void windowLostFocus(WindowEvent e)
        {
            endInitialDragOperation();
        }
    }

    private class DoubleClickListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            // Double-clicking the divider turns the split off. populatePanel adds this listener to
            // each new divider and removes it from the last one when the split goes off.
            if (e.getClickCount() == 2)
            {
                triggerSplitScreenAction(SPLIT_SCREEN_OFF);
            }
        }
    }

    /**
     * Checks to see whether the split screen is based on the default and almost closed.
     *
     * @return Whether the split screen is based on the default and almost closed.
     */
    private boolean isSplitScreenAlmostClosed()
    {
        final int nearCloseAmount = ALMOST_CLOSED_AMOUNT;
        // True when the divider is within ALMOST_CLOSED_AMOUNT pixels of either end. For example,
        // with a minimum of 0, a maximum of 400 and an amount of 15, any location up to 15 or from
        // 385 on counts as almost closed.
        return (fSplitPane.getDividerLocation() <= fSplitPane.getMinimumDividerLocation() + nearCloseAmount) ||
               (fSplitPane.getDividerLocation() >= fSplitPane.getMaximumDividerLocation() - nearCloseAmount);
    }

    /**
     * Fires an event for a split screen of the type and with the divider location as set.
     * @param type The type argument (See <code>fSplitScreenMode</code> for types).
     * @param splitLocation The location of the split, e.g. 0.5 (50%) will place the splitter in the center.
     */
    protected void splitAndSetDividerLocation(int type, double splitLocation)
    {
        // Checked here as well, before fDividerLocation is touched. Past this point
        // triggerSplitScreenAction would treat any unknown type as a left-right split.
        if (type != SPLIT_SCREEN_OFF && type != TOP_BOTTOM_SPLIT && type != LEFT_RIGHT_SPLIT)
        {
            throw new IllegalArgumentException("Not acceptable type " + type);
        }

        // Out-of-range fractions are replaced by the default instead of being rejected. For
        // example, 1.5 and -0.2 both give a centered divider.
        if (splitLocation < 0 || splitLocation > 1.0)
        {
            splitLocation = DEFAULT_DIVIDER_LOCATION;
        }

        // Set the divider location
        fDividerLocation = splitLocation;
        // populatePanel reads fDividerLocation when it builds the split pane. So the fraction is
        // set just for this trigger and then put back to 0.5, and a later split from a menu action
        // or from getDisplayComponent opens centered.
        triggerSplitScreenAction(type);
        // Set back to default incase this is not called next time
        fDividerLocation = DEFAULT_DIVIDER_LOCATION;
    }

    protected double getSplitDividerLocation()
    {
        // While the split is off this is the stored fraction. It is normally the default 0.5,
        // because splitAndSetDividerLocation resets it after use.
        if (getSplitScreenMode() == SPLIT_SCREEN_OFF)
        {
            return fDividerLocation;
        }
        else
        {
            assert fSplitPane != null : "The split pane should not be null if we are in split screen mode";
            if (getSplitScreenMode() == TOP_BOTTOM_SPLIT)
            {
                // Converts the pixel position back to the fraction used by
                // setDividerLocation(double), leaving out the divider itself. For example, a
                // divider at 195 in a 400 pixel high pane with a 10 pixel divider gives 195 / 390
                // = 0.5.
                return ((double) fSplitPane.getDividerLocation()) / (fSplitPane.getHeight() - fSplitPane.getDividerSize());
            }
            else
            {
                return ((double) fSplitPane.getDividerLocation()) / (fSplitPane.getWidth() - fSplitPane.getDividerSize());
            }
        }
    }

    /** For Accessibility: Calls the underlying SyntaxTextPaneBase processKeyEvent. 
     * 
     * @param e Generated key event.
     */
    protected void processKeyEvent(KeyEvent e)
    {
        // Key events go to whichever pane is currently active.
        getActiveSTP().processKeyEvent(e);
    }

    /** For Accessibility: Set the accessible name for the context.
     * 
     * @param name Accesible name.
     */
    public void setAccessibleName(final String name)
    {
        // Both panes get the same name; a clone made later copies it from the primary.
        fPrimaryPane.getAccessibleContext().setAccessibleName(name);
        if (fSecondaryPane != null) fSecondaryPane.getAccessibleContext().setAccessibleName(name);
    }
}
