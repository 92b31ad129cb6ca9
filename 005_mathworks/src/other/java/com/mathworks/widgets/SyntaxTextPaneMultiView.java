package com.mathworks.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButtonMenuItem;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.RobotUtils;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPInterface;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.LocaleSupport;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/**
 * <p/>
 * The <code>SyntaxTextPaneMultiView</code> class provides the functionality associated with
 * SyntaxTextPane with the enhancement of the ability to split the display into two views of the data.
 * <p/>
 * <code>SyntaxTextPaneMultiView</code> provides a JComponent rather than implementing the JComponent
 * functionality.
 * The intended usage is:
 * <pre>
 * <code>
 * SyntaxTextPaneMultiView multiView = new SyntaxTextPaneMultiView();
 * myJpanel.add(multiView.getDisplayComponent());
 * </code>
 * </pre>
 * <p/>
 * Note that many calls to SyntaxTextPaneMultiView are actually remapped to call the identical
 * method on an embedded SyntaxTextPane.
 *
 * @see com.mathworks.widgets.SyntaxTextPaneBase
 */
public class SyntaxTextPaneMultiView implements STPInterface {

    /**
     * fSecondaryPane is null until the first split and again after cloneCleanup. Turning the split
     * off keeps it.
     */
    protected SyntaxTextPane fPrimaryPane;
    protected SyntaxTextPaneBase fSecondaryPane;

    //
    // Primary display panel, this is the one returned when getDisplayComponent is called.
    //
    private MJPanel fDisplayPanel = new MJPanel(new BorderLayout());

    //
    // Listeners that need to be attached to a view of the document.
    //
    private List fSharedListeners = new LinkedList();
    /**
     * These lists remember listeners so that a secondary pane created later receives them too.
     * Registration order is kept and duplicates are allowed; remove drops only the first equal
     * entry.
     */
    private List fOverwriteListeners = new LinkedList();
    private List fIncSearchListeners = new LinkedList();

    //
    // This denotes the status bar set on the entire multiview, so we can set it on newly created secondary panes.
    //
    private MJStatusBar fStatusBar;

    //
    // Map from BorderLayout location to the provider of the left panel view at that location.
    //
    private Map fLeftPanelViewProviders = new HashMap();

    //
    // The component added to the left hand side.
    //
    private MJPanel fPrimaryLeftPanel;
    /**
     * Created and cleared together with fSecondaryPane, so it is non-null exactly when the
     * secondary pane is.
     */
    private MJPanel fSecondaryLeftPanel;

    //
    // The actions for split screen manipulation.
    //
    private MJAbstractAction fSplitScreenOffAction; // Synchronized with fSplitScreenMode
    private MJAbstractAction fTopBottomAction; // Synchronized with fSplitScreenMode
    private MJAbstractAction fLeftRightAction;// Synchronized with fSplitScreenMode
    private MJAbstractAction fChangeFocusAction;

    public static final int SPLIT_SCREEN_OFF = 0;
    public static final int TOP_BOTTOM_SPLIT = 1;
    public static final int LEFT_RIGHT_SPLIT = 2;

    // Store the layout of the SyntaxTextPane.
    private int fSplitScreenMode = SPLIT_SCREEN_OFF;

    //
    // Keep the split pane for future use.
    //
    private DragButton fVerticalDragButton = null;
    private DragButton fHorizontalDragButton = null;
    private MJSplitPane fSplitPane;
    private MouseListener fDoubleClickListener = new DoubleClickListener();
    /**
     * This is a proportion from 0 to 1 passed to setDividerLocation(double). It stays 0.5 except
     * during splitAndSetDividerLocation.
     */
    protected double fDividerLocation = .5;

    //
    // Keep the original minimum size of the primary component to restore it when the split is removed.
    //
    private Dimension fLastMinimumSize = null;

    //
    // Number of pixels from the edge before we consider the split screen closed.
    //
    private static final int ALMOST_CLOSED_AMOUNT = Math.max(8, (new MJScrollPane()).getHorizontalScrollBar().getPreferredSize().height);

    //
    // We keep a reference of the last pane to obtain focus, so that actions apply to that pane.
    // Also used to know where to input text by default
    //
    private FocusListener fLastActiveFocusListener = new LastActiveFocusListener();
    private SyntaxTextPaneBase fLastActivePane;

    //
    // Empty dimension used for setting the SyntaxTextPane minimum size.
    //
    private static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);


    /**
     * The split screen is off when created.
     * You always need to use
     * <code>getDisplayComponent</code> to obtain a component to include on your panel.
     */

    public SyntaxTextPaneMultiView() {
        // Create the primary pane.
        fPrimaryPane = createPrimarySTP();

        // Create primary left panel.
        fPrimaryLeftPanel = new MJPanel(new BorderLayout());

        // Prepare the actions.
        fSplitScreenOffAction = new SplitScreenAction(SPLIT_SCREEN_OFF, LocaleSupport.getString("split-screen-off"));
        fTopBottomAction = new SplitScreenAction(TOP_BOTTOM_SPLIT, LocaleSupport.getString("split-screen-top-bottom"));
        fLeftRightAction = new SplitScreenAction(LEFT_RIGHT_SPLIT, LocaleSupport.getString("split-screen-left-right"));
        fChangeFocusAction = new SwitchFocusAction(LocaleSupport.getString("split-screen-switch-focus"));

        // Add split-screen context menu to primary pane.
        JPopupMenu contextMenu = fPrimaryPane.getContextMenu();
        contextMenu.addSeparator();
        contextMenu.add(getSplitScreenMenu());

        //
        // Keep track of the last pane that gained focus.
        // Used for the context menu action triggers and when sending key events to the SyntaxTextPanes.
        //
        addFocusListener(fLastActiveFocusListener);
    }

    /**
     * Split the screen according to the parameter.
     */
    protected void splitScreen(int splitScreenMode) throws IllegalArgumentException {
        if (splitScreenMode != SPLIT_SCREEN_OFF && splitScreenMode != TOP_BOTTOM_SPLIT && splitScreenMode != LEFT_RIGHT_SPLIT) {
            throw new IllegalArgumentException("Not acceptable type " + splitScreenMode);
        }

        //
        // Retrieve focus (scrolling and cursor) information from the pane being left
        // in order to set it on the pane that will be shown.
        //
        int dot = -1;
        int mark = -1;
        Rectangle extentBounds = null;
        SyntaxTextPaneBase activePane = null;

        // Caret and scroll state are copied only when going from unsplit to split. Switching
        // directly between top-bottom and left-right leaves dot at -1, and so does turning off a
        // view that is already unsplit.
        if ((splitScreenMode != SPLIT_SCREEN_OFF) && (fSplitScreenMode == SPLIT_SCREEN_OFF)) {
            // Before asking to create a secondary pane, we enable the split-screen focus function key.
            fChangeFocusAction.setEnabled(true);
            // The secondary pane survives turning the split off and is discarded only by
            // cloneCleanup. The listeners, maps and left panel below are therefore applied once,
            // when the pane is first created. Later changes reach it through the add, remove and
            // set methods, which check fSecondaryPane.
            if (fSecondaryPane == null) { // Don't recreate the secondary pane if it already exists.
                // Create secondary pane as the clone of primary pane
                fSecondaryPane = fPrimaryPane.getClonedView();
                fSecondaryLeftPanel = new MJPanel(new BorderLayout());

                //
                // Add all providers components for the left panel.
                //
                Set set = fLeftPanelViewProviders.keySet();
                // The secondary gets a left panel only when providers exist. Otherwise
                // addToLeftPanel sets one later.
                if (set.size() > 0) {
                    Iterator it = set.iterator();
                    while (it.hasNext()) {
                        String location = (String) it.next();
                        fSecondaryLeftPanel.add(((ViewProvider) fLeftPanelViewProviders.get(location)).getView(fSecondaryPane), location);
                    }
                    fSecondaryPane.setLeftPanel(fSecondaryLeftPanel);
                }

                // Set the status bar on the secondary pane before adding the listeners.
                if (fStatusBar != null) {
                    fSecondaryPane.setClientStatusBar(fStatusBar);
                }

                //
                // Add all listeners that should be shared on both panes.
                //
                Iterator iterator = fSharedListeners.iterator();
                while (iterator.hasNext()) {
                    Object currentListener = iterator.next();
                    // Each remembered listener is attached under the first interface it matches,
                    // tested in this order. An object implementing both MouseWheelListener and
                    // MouseListener is added as both. The removal loop in cloneCleanup uses the
                    // same order.
                    if (currentListener instanceof CaretListener) {
                        fSecondaryPane.addCaretListener((CaretListener) currentListener);
                    } else if (currentListener instanceof KeyListener) {
                        fSecondaryPane.addKeyListener((KeyListener) currentListener);
                    } else if (currentListener instanceof MouseWheelListener) {
                        fSecondaryPane.addMouseWheelListener((MouseWheelListener) currentListener);
                        if (currentListener instanceof MouseListener) {
                            fSecondaryPane.addMouseListener((MouseListener) currentListener);
                        }
                    } else if (currentListener instanceof MouseListener) {
                        fSecondaryPane.addMouseListener((MouseListener) currentListener);
                    } else if (currentListener instanceof FocusListener) {
                        fSecondaryPane.addFocusListener((FocusListener) currentListener);
                    }
                }

                iterator = fOverwriteListeners.iterator();
                while (iterator.hasNext()) {
                    fSecondaryPane.addOverwriteListener((PropertyChangeListener) iterator.next());
                }

                iterator = fIncSearchListeners.iterator();
                while (iterator.hasNext()) {
                    fSecondaryPane.addIncSearchObserver((Observer) iterator.next());
                }

                // Set the same key mappings on this pane.
                fSecondaryPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW,
                        fPrimaryPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
                fSecondaryPane.setInputMap(JComponent.WHEN_FOCUSED,
                        fPrimaryPane.getInputMap(JComponent.WHEN_FOCUSED));
                fSecondaryPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                        fPrimaryPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
                fSecondaryPane.setActionMap(fPrimaryPane.getActionMap());
            }
            // Get focus related information from primary.
            dot = fPrimaryPane.getCaret().getDot();
            mark = fPrimaryPane.getCaret().getMark();
            extentBounds = fPrimaryPane.getExtentBounds();
            activePane = fSecondaryPane;
        } else if (splitScreenMode == SPLIT_SCREEN_OFF) {
            // Disable the switch-focus action.
            fChangeFocusAction.setEnabled(false);

            // Get focus related information from the secondary pane only if it was focused.
            SyntaxTextPaneBase active = getActiveSTP();
            // This still sees the old mode, because fSplitScreenMode is only updated further down,
            // so getActiveSTP can still return the secondary pane here. Caret and scroll state
            // move to the primary only when the secondary had focus. Otherwise dot stays -1 and
            // nothing is restored.
            if (active != null && active.equals(fSecondaryPane)) {
                dot = fSecondaryPane.getCaret().getDot();
                mark = fSecondaryPane.getCaret().getMark();
                extentBounds = fSecondaryPane.getExtentBounds();
                activePane = fPrimaryPane;
            }

            // Remove the secondary pane from the jump list
            if (fSecondaryPane != null) {
                // The secondary pane is kept while hidden, so its jump-list entries are dropped to
                // stop jumps from landing in a view that is not shown.
                JumpList.removeEntries(fSecondaryPane);
            }
        }

        //
        // Remember the right split screen type.
        //
        fSplitScreenMode = splitScreenMode;

        //
        // Display the secondary pane if appropriate.
        //
        populatePanel(splitScreenMode);

        //
        // Now that the new layout is in place, restore focus and scrolling.
        //
        if (dot != -1) {
            // The selection is rebuilt as setDot on the old mark, then moveDot to the old dot, so
            // the anchor and the moving end stay where they were. For a backward selection with
            // mark 40 and dot 10, the caret ends at 10 and 40 stays the anchor. Calling setDot
            // last would collapse it to a bare caret at the mark.
            activePane.getCaret().setDot(mark);
            activePane.getCaret().moveDot(dot);
            activePane.scrollRectToVisible(extentBounds);
        }
    }

    protected void populatePanel(int splitScreenMode) throws IllegalArgumentException {
        if (splitScreenMode != SPLIT_SCREEN_OFF && splitScreenMode != TOP_BOTTOM_SPLIT && splitScreenMode != LEFT_RIGHT_SPLIT) {
            throw new IllegalArgumentException("Not acceptable type " + splitScreenMode);
        }

        // Empty panel.
        fDisplayPanel.removeAll();
        if (splitScreenMode != SPLIT_SCREEN_OFF) {
            //
            // Alright, we need a JSplitPane.
            //
            fSplitPane = new MJSplitPane();
            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addMouseListener(fDoubleClickListener);
            // Extra space gained on resize is shared equally between the two panes.
            fSplitPane.setResizeWeight(.5);
            fSplitPane.setBorder(BorderFactory.createEmptyBorder());

            //
            // Track the user resizing the split pane.
            //
            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addComponentListener(new ComponentAdapter() {
                // Moving the divider within ALMOST_CLOSED_AMOUNT of either edge turns the split
                // off through the off action, so the menu selection follows the change.
                public void componentMoved(ComponentEvent e) {
                    //
                    // If the user moved the divider close enough to the edges, we will close the split, so
                    // behave as if we use double clicked there.
                    //
                    if (isSplitScreenAlmostClosed()) {
                        triggerSplitScreenAction(SPLIT_SCREEN_OFF);
                    }
                }
            });

            //
            // Decide the orientation. PLEASE NOTE: TOP_BOTTOM here means
            // a VERTICAL_SPLIT in terms of JSplitPane.
            //
            // TOP_BOTTOM_SPLIT => Horizontal division, top - bottom
            // LEFT_RIGHT_SPLIT => Vertical division, right - left
            //
            // Also, give somewhat different border to the two reinforcing the split look.
            //
            if (splitScreenMode == TOP_BOTTOM_SPLIT) {
                fSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.DARK_GRAY));
            } else {
                fSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
                ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.DARK_GRAY));
            }

            //
            // Get proper component to use.
            //
            final JComponent primaryComp = SyntaxTextPane.getDisplayComponent(fPrimaryPane);
            if (fLastMinimumSize == null) {
                fLastMinimumSize = primaryComp.getMinimumSize();
            }

            // Use a minimum size of zero for resizing.
            primaryComp.setMinimumSize(EMPTY_DIMENSION);
            fSplitPane.setLeftComponent(primaryComp);

            final JComponent secondaryComp = SyntaxTextPane.getDisplayComponent(fSecondaryPane);
            secondaryComp.setMinimumSize(EMPTY_DIMENSION);
            fSplitPane.setRightComponent(secondaryComp);

            //
            // After adding, make sure the divider is where should be.
            //
            fSplitPane.setDividerLocation(fDividerLocation);
            fDisplayPanel.add(fSplitPane, BorderLayout.CENTER);
            ((MWEditorUI) Utilities.getEditorUI(fPrimaryPane)).setCornerVisibility(false);
        } else {
            // If there was a split, remove listener and reference
            if (fSplitPane != null) {
                ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().removeMouseListener(fDoubleClickListener);
                fSplitPane = null;
            }

            //
            // Split mode is off: show only the primary pane and restore its original minimum size.
            //
            final JComponent primaryComp = SyntaxTextPane.getDisplayComponent(fPrimaryPane);
            if (fLastMinimumSize != null) {
                primaryComp.setMinimumSize(fLastMinimumSize);
                fLastMinimumSize = null;
            }
            fDisplayPanel.add(primaryComp, BorderLayout.CENTER);

            // The drag buttons are created once, on the first unsplit layout, and installed as
            // corners of the primary's editor UI. Split layouts hide these corners and the unsplit
            // layout shows them again.
            if (fVerticalDragButton == null) {
                fVerticalDragButton = new DragButton(true);
                fHorizontalDragButton = new DragButton(false);
                ((MWEditorUI) Utilities.getEditorUI(fPrimaryPane)).addCorners(fVerticalDragButton, fHorizontalDragButton);
            }
            ((MWEditorUI) Utilities.getEditorUI(fPrimaryPane)).setCornerVisibility(true);
        }

        //
        // Make sure our new layout is respected.
        //
        fDisplayPanel.revalidate();
        // Every relayout asks for focus on the primary pane. This happens even right after a split
        // has copied the caret into the secondary.
        fPrimaryPane.requestFocusInWindow();
    }

    //
    // This function is invoked to obtain the primary pane. Derived classes can override
    // this function to substitute an alternate implementation of the SyntaxTextPane.
    //
    protected SyntaxTextPane createPrimarySTP() {
        return new SyntaxTextPane();
    }

    protected SyntaxTextPane getPrimarySTP() {
        return fPrimaryPane;
    }

    protected SyntaxTextPaneBase getActiveSTP() {
        // fLastActivePane counts only while split. When unsplit, the primary is used even if the
        // secondary had focus last.
        if (getSplitScreenMode() != SPLIT_SCREEN_OFF && fLastActivePane != null) {
            return fLastActivePane;
        }
        return fPrimaryPane;
    }

    public void read(InputStream in, Object target, String contentType) throws IOException {
        fPrimaryPane.read(in, target, contentType); // This will cause contentType change, so sync with secondary.
        updateSecondaryPaneContentType(contentType);
    }

    public void read(InputStream in, Object target, String contentType, String encoding) throws IOException {
        fPrimaryPane.read(in, target, contentType, encoding); // This will cause contentType change, so sync with secondary.
        updateSecondaryPaneContentType(contentType);
    }

    public void write(Writer out) throws IOException {
        fPrimaryPane.write(out);
    }

    public void write(OutputStream out) throws IOException {
        fPrimaryPane.write(out);
    }

    /**
     * Set the document, the same instance is used for both panes if splitting.
     */
    public void setDocument(Document newDocument) {
        // Both panes are given the same document, so they remain two views of one text.
        fPrimaryPane.setDocument(newDocument);
        if (fSecondaryPane != null) {
            fSecondaryPane.setDocument(newDocument);
        }
    }

    public void setContentType(String type) {
        fPrimaryPane.setContentType(type);
        updateSecondaryPaneContentType(type);
    }

    public String getContentType() {
        return fPrimaryPane.getContentType();
    }

    // TODO Check methods below if to be duplicated fully or not.
    public void setClientStatusBar(MJStatusBar sb) {
        fStatusBar = sb;
        fPrimaryPane.setClientStatusBar(sb);
        if (fSecondaryPane != null) {
            fSecondaryPane.setClientStatusBar(sb);
        }
    }

    public Document getDocument() {
        return fPrimaryPane.getDocument();
    } // DON'T DUPLICATE

    public void addUndoManagerListener(UndoManagerListener listener) {
        fPrimaryPane.addUndoManagerListener(listener);
    }

    public void removeUndoManagerListener(UndoManagerListener listener) {
        fPrimaryPane.removeUndoManagerListener(listener);
    }

    public void setUndoManagerLimit(int numEdits) {
        fPrimaryPane.setUndoManagerLimit(numEdits);
    } // TODO BYPASS?

    public void setUndoDirtyMarker() {
        fPrimaryPane.setUndoDirtyMarker();
    } // TODO BYPASS?

    public void setUndoCleanMarker() {
        fPrimaryPane.setUndoCleanMarker();
    }

    public void discardAllUndoEdits() {
        fPrimaryPane.discardAllUndoEdits();
    }

    public boolean isDirty() {
        return fPrimaryPane.isDirty();
    }

    public void setHighlightedLines(int lines[]) {
        fPrimaryPane.setHighlightedLines(lines);
    } // TODO BYPASS?

    public void setBoldLines(int lines[]) {
        fPrimaryPane.setBoldLines(lines);
    } // TODO BYPASS?

    public void setDrawAboveLines(int lines[]) {
        fPrimaryPane.setDrawAboveLines(lines);
    } // TODO BYPASS?

    public void setFilename(String filename) {
        fPrimaryPane.setFilename(filename);
    }

    public String getFilename() {
        return fPrimaryPane.getFilename();
    }

    public MJAbstractAction getCutAction() {
        return fPrimaryPane.getCutAction();
    }

    public MJAbstractAction getCopyAction() {
        return fPrimaryPane.getCopyAction();
    }

    public MJAbstractAction getPasteAction() {
        return fPrimaryPane.getPasteAction();
    }

    public MJAbstractAction getUndoAction() {
        return fPrimaryPane.getUndoAction();
    }

    public MJAbstractAction getRedoAction() {
        return fPrimaryPane.getRedoAction();
    }

    public MJAbstractAction getIndentAction() {
        return fPrimaryPane.getIndentAction();
    }

    public MJAbstractAction getUnindentAction() {
        return fPrimaryPane.getUnindentAction();
    }

    public MJAbstractAction getSmartIndentAction() {
        return fPrimaryPane.getSmartIndentAction();
    }

    public MJAbstractAction getBalanceAction() {
        return fPrimaryPane.getBalanceAction();
    }

    public MJAbstractAction getSelectAllAction() {
        return fPrimaryPane.getSelectAllAction();
    }

    public MJAbstractAction getDeleteAction() {
        return fPrimaryPane.getDeleteAction();
    }

    public MJAbstractAction getCommentAction() {
        return fPrimaryPane.getCommentAction();
    }

    public MJAbstractAction getUncommentAction() {
        return fPrimaryPane.getUncommentAction();
    }

    public MJAbstractAction getToUpperCaseAction() {
        return fPrimaryPane.getToUpperCaseAction();
    }

    public MJAbstractAction getToLowerCaseAction() {
        return fPrimaryPane.getToLowerCaseAction();
    }

    public MJAbstractAction getReverseCaseAction() {
        return fPrimaryPane.getReverseCaseAction();
    }

    public MJAbstractAction getPrevJumpAction() {
        return fPrimaryPane.getPrevJumpAction();
    }

    public MJAbstractAction getNextJumpAction() {
        return fPrimaryPane.getNextJumpAction();
    }

    //
    // Do we protect this better? Just for the user who needs the context menu, a new one per SyntaxTextPane might actually
    // be better.
    //
    public MJPopupMenu getContextMenu() {
        return fPrimaryPane.getContextMenu();
    } // TODO What do we do about context menu?

    public ActionMap getActionMap() {
        return fPrimaryPane.getActionMap();
    }

    public void setActionMap(ActionMap map) {
        fPrimaryPane.setActionMap(map);
        if (fSecondaryPane != null) {
            fSecondaryPane.setActionMap(map);
        }
    }

    public InputMap getInputMap(int condition) {
        return fPrimaryPane.getInputMap(condition);
    } // DON'T DUPLICATE

    public InputMap getInputMap() {
        return fPrimaryPane.getInputMap();
    } // DON'T DUPLICATE

    //
    // Identical InputMaps are set to primary and secondary.
    //
    public void setInputMap(int condition, InputMap map) {
        fPrimaryPane.setInputMap(condition, map);
        if (fSecondaryPane != null) {
            fSecondaryPane.setInputMap(condition, map);
        }
    }

    public void setCursor(Cursor cursor) {
        if (fPrimaryPane != null) {
            fPrimaryPane.setCursor(cursor);
        }
        if (fSecondaryPane != null) {
            fSecondaryPane.setCursor(cursor);
        }
    }

    //
    // Only retrieved from the primary SyntaxTextPane.
    //
    public Color getLineNumberBackgroundColor() {
        return fPrimaryPane.getLineNumberBackgroundColor();
    } // DON'T DUPLICATE.

    public Color getLineNumberForeColor() {
        return fPrimaryPane.getLineNumberForeColor();
    } // DON'T DUPLICATE?

    public int getMinLineFromDocEvent(DocumentEvent evt) {
        return fPrimaryPane.getMinLineFromDocEvent(evt);
    } // DON'T DUPLICATE?

    public int getMaxLineFromDocEvent(DocumentEvent evt) {
        return fPrimaryPane.getMaxLineFromDocEvent(evt);
    } // DON'T DUPLICATE?

    public int getNumLines() {
        return fPrimaryPane.getNumLines();
    } // DON'T DUPLICATE?

    //
    // Retrieved from the primary to ensure consistent layout.
    //
    public int getLineHeight() {
        return fPrimaryPane.getLineHeight();
    }

    public int getLineAscent() {
        return fPrimaryPane.getLineAscent();
    }

    public void startBlockEdit() {
        fPrimaryPane.startBlockEdit();
    } // SHOULD BYPASS

    public void endBlockEdit() {
        fPrimaryPane.endBlockEdit();
    } // SHOULD BYPASS

    /**
     * Both panes show one document, so line and text queries give the same answer from either pane
     * and use the primary.
     */
    public int getLineFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getLineFromPos(pos);
    } // DON'T DUPLICATE

    public int getFirstNonWhitespace(int pos) throws BadLocationException {
        return fPrimaryPane.getFirstNonWhitespace(pos);
    } // DON'T DUPLICATE

    public int getLineStart(int line) throws BadLocationException {
        return fPrimaryPane.getLineStart(line);
    } // DON'T DUPLICATE

    public int getLineEndNoEOL(int line) throws BadLocationException {
        return fPrimaryPane.getLineEndNoEOL(line);
    } // DON'T DUPLICATE

    public int getLineEnd(int line) throws BadLocationException {
        return fPrimaryPane.getLineEnd(line);
    } // DON'T DUPLICATE

    public int getLineEndFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getLineEndFromPos(pos);
    } // DON'T DUPLICATE

    public String getLineText(int line) throws BadLocationException {
        return fPrimaryPane.getLineText(line);
    } // DON'T DUPLICATE

    public String getLineTextNoEOL(int line) throws BadLocationException {
        return fPrimaryPane.getLineTextNoEOL(line);
    } // DON'T DUPLICATE

    public int getLineLength(int line) throws BadLocationException {
        return fPrimaryPane.getLineLength(line);
    } // DON'T DUPLICATE. Document is the same, the answer will be identical.

    public int getLineLengthNoEOL(int line) throws BadLocationException {
        return fPrimaryPane.getLineLengthNoEOL(line);
    } // DON'T DUPLICATE

    public char getCharAt(int pos) throws BadLocationException {
        return fPrimaryPane.getCharAt(pos);
    } // TODO PRONE TO ERROR?

    public char[] getChars(int pos, int len) throws BadLocationException {
        return fPrimaryPane.getChars(pos, len);
    } // TODO PRONE TO ERROR?

    public void insert(int pos, String text) throws BadLocationException {
        fPrimaryPane.insert(pos, text);
    } // PRONE TO ERROR if secondary view model not set as primary model.

    public void insert(int pos, char c) throws BadLocationException {
        fPrimaryPane.insert(pos, c);
    } // PRONE TO ERROR if secondary view model not set as primary model.

    public void delete(int start, int end) throws BadLocationException {
        fPrimaryPane.delete(start, end);
    } // PRONE TO ERROR if secondary view model not set as primary model.

    public void replace(int start, int end, String text) throws BadLocationException {
        fPrimaryPane.replace(start, end, text);
    } // PRONE TO ERROR if secondary view model not set as primary model.

    public String getText() {
        return fPrimaryPane.getText();
    } // TODO PRONE TO ERROR?

    public String getText(int pos, int len) throws BadLocationException {
        return fPrimaryPane.getText(pos, len);
    } // TODO PRONE TO ERROR?

    public String getTextStartEnd(int start, int end) throws BadLocationException {
        return fPrimaryPane.getTextStartEnd(start, end);
    } // TODO PRONE TO ERROR?

    public String getTerminator() {
        return fPrimaryPane.getTerminator();
    } // DON'T DUPLICATE

    public int getLength() {
        return fPrimaryPane.getLength();
    } // DON'T DUPLICATE. The document is the same for primary and secondary, so the external interface
    // is identical.

    public int getTotalWidthInChars(int start, int end) throws BadLocationException {
        return fPrimaryPane.getTotalWidthInChars(start, end);
    }

    public int getColFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getColFromPos(pos);
    } // DON'T DUPLICATE?

    public int[] getTokenLocations(int start, int end, TokenID tkns[]) throws BadLocationException {
        return fPrimaryPane.getTokenLocations(start, end, tkns);
    } // DON'T DUPLICATE?

    public void printDocument(String title, int start, int end) {
        fPrimaryPane.printDocument(title, start, end);
    } // DON'T DUPLICATE?

    public int getWordStartFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getWordStartFromPos(pos);
    } // DON'T DUPLICATE?

    public int getWordEndFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getWordEndFromPos(pos);
    } // DON'T DUPLICATE?

    public boolean isMReservedKeyword(String s) {
        return fPrimaryPane.isMReservedKeyword(s);
    } // DON'T DUPLICATE?

    public void setEditable(boolean editable) {
        fPrimaryPane.setEditable(editable);
    }

    public boolean isEditable() {
        return fPrimaryPane.isEditable();
    }

    //
    // Shared listeners are added to both panes and remembered for a secondary pane created later.
    //
    public void addCaretListener(CaretListener caretListener) {
        fSharedListeners.add(caretListener);
        fPrimaryPane.addCaretListener(caretListener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addCaretListener(caretListener);
        }
    }

    public void removeCaretListener(CaretListener caretListener) {
        fSharedListeners.remove(caretListener);
        fPrimaryPane.removeCaretListener(caretListener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeCaretListener(caretListener);
        }
    }

    public void addKeyListener(KeyListener keyListener) {
        fSharedListeners.add(keyListener);
        fPrimaryPane.addKeyListener(keyListener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addKeyListener(keyListener);
        }
    }

    public void removeKeyListener(KeyListener keyListener) {
        fSharedListeners.remove(keyListener);
        fPrimaryPane.removeKeyListener(keyListener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeKeyListener(keyListener);
        }
    }

    public void addOverwriteListener(PropertyChangeListener listener) {
        fOverwriteListeners.add(listener);
        fPrimaryPane.addOverwriteListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addOverwriteListener(listener);
        }
    }

    public void removeOverwriteListener(PropertyChangeListener listener) {
        fOverwriteListeners.remove(listener);
        fPrimaryPane.removeOverwriteListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeOverwriteListener(listener);
        }
    }

    public void addIncSearchObserver(Observer listener) {
        fIncSearchListeners.add(listener);
        fPrimaryPane.addIncSearchObserver(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addIncSearchObserver(listener);
        }
    }

    public void removeIncSearchObserver(Observer listener) {
        fIncSearchListeners.remove(listener);
        fPrimaryPane.removeIncSearchObserver(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeIncSearchObserver(listener);
        }
    }

    public void addMouseListener(MouseListener listener) {
        fSharedListeners.add(listener);
        fPrimaryPane.addMouseListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addMouseListener(listener);
        }
    }

    public void removeMouseListener(MouseListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeMouseListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeMouseListener(listener);
        }
    }

    public void addMouseWheelListener(MouseWheelListener listener) {
        fSharedListeners.add(listener);
        fPrimaryPane.addMouseWheelListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addMouseWheelListener(listener);
        }
    }

    public void removeMouseWheelListener(MouseWheelListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeMouseWheelListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeMouseWheelListener(listener);
        }
    }

    public void addFocusListener(FocusListener listener) {
        fSharedListeners.add(listener);
        fPrimaryPane.addFocusListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.addFocusListener(listener);
        }
    }

    public void removeFocusListener(FocusListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeFocusListener(listener);
        if (fSecondaryPane != null) {
            fSecondaryPane.removeFocusListener(listener);
        }
    }

    public Component getComponentForDialog() {
        return fDisplayPanel;
    }

    /**
     * Caret and selection calls go to the pane that last had focus while split, so their results
     * depend on which view the user worked in.
     */
    public boolean isSelectionEmpty() {
        return getActiveSTP().isSelectionEmpty();
    }

    public int getCaretPosition() {
        return getActiveSTP().getCaretPosition();
    }

    public void setCaretPosition(int position) {
        getActiveSTP().setCaretPosition(position);
    }

    public boolean isComposing() {
        return getActiveSTP().isComposing();
    }

    public JTextComponent getActiveTextComponent() {
        return getActiveSTP().getActiveTextComponent();
    }

    public int getSelectionStart() {
        return getActiveSTP().getSelectionStart();
    }

    public int getSelectionEnd() {
        return getActiveSTP().getSelectionEnd();
    }

    public int getSelectionDot() {
        return getActiveSTP().getSelectionDot();
    }

    public int getSelectionMark() {
        return getActiveSTP().getSelectionMark();
    }

    public void setSelectionStart(int selectionStart) {
        getActiveSTP().setSelectionStart(selectionStart);
    }

    public void setSelectionEnd(int selectionEnd) {
        getActiveSTP().setSelectionEnd(selectionEnd);
    }

    public void select(int selectionStart, int selectionEnd) {
        getActiveSTP().select(selectionStart, selectionEnd);
    }

    public void setDotMinScroll(int dot) {
        getActiveSTP().setDotMinScroll(dot);
    }

    public void setCursorPercentFromTop(int percent) {
        getActiveSTP().setCursorPercentFromTop(percent);
    }

    public String getSelectedText() {
        return getActiveSTP().getSelectedText();
    }

    public Caret getCaret() {
        return getActiveSTP().getCaret();
    }

    public EditorUI getEditorUI() {
        return getActiveSTP().getEditorUI();
    }

    public Rectangle modelToView(int pos) throws BadLocationException {
        return getActiveSTP().modelToView(pos);
    }

    public Rectangle getExtentBounds() {
        return getActiveSTP().getExtentBounds();
    }

    public Rectangle getExtentBounds(Rectangle bounds) {
        return getActiveSTP().getExtentBounds(bounds);
    }

    public Rectangle getBounds() {
        return getActiveSTP().getBounds();
    }

    public Point getLocationOnScreen() {
        return getActiveSTP().getLocationOnScreen();
    }

    public void requestFocus() {
        getActiveSTP().requestFocus();
    }

    public void endIncSearch() {
        getActiveSTP().endIncSearch();
    }

    public void startIncSearch(boolean isRegexp) {
        getActiveSTP().startIncSearch(isRegexp);
    }

    public boolean isInsertMode() {
        return getActiveSTP().isInsertMode();
    }

    public void selectAndCenter(int selectionStart, int selectionEnd) {
        getActiveSTP().selectAndCenter(selectionStart, selectionEnd);
    }

    public int getLineFromY(int offset) throws BadLocationException {
        return getActiveSTP().getLineFromY(offset);
    }

    public void paste() {
        getActiveSTP().paste();
    }

    public void replaceSelection(String content) {
        getActiveSTP().replaceSelection(content);
    }

    public Point getPointFromPos(int pos) throws BadLocationException {
        return getActiveSTP().getPointFromPos(pos);
    }

    public int getPosFromPoint(Point point) throws BadLocationException {
        return getActiveSTP().getPosFromPoint(point);
    }

    public void setSelFocusOverride(boolean override) {
        getActiveSTP().setSelFocusOverride(override);
    }

    public void cleanup() {
        cloneCleanup();

        //
        // We now remove all the components used by the provider.
        //
        Set set = fLeftPanelViewProviders.keySet();
        if (set.size() > 0) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String location = (String) it.next();
                // cloneCleanup runs first, while the listener lists and providers are still
                // populated, so the secondary pane is detached from all of them. Only then are the
                // primary views cleared and the provider map emptied.
                Component removed = ((ViewProvider) fLeftPanelViewProviders.get(location)).clearView(fPrimaryPane);
                if (removed != null) {
                    fPrimaryLeftPanel.remove(removed);
                }
            }
        }
        fLeftPanelViewProviders.clear();

        // Remove the focus listener we added and then clean up the primary pane.
        removeFocusListener(fLastActiveFocusListener);
        fPrimaryPane.cleanup();
    }

    protected void cloneCleanup() {
        if (fSecondaryPane != null) {
            //
            // Remove all the shared listeners now.
            //
            Iterator iterator = fSharedListeners.iterator();
            while (iterator.hasNext()) {
                Object currentListener = iterator.next();
                if (currentListener instanceof CaretListener) {
                    fSecondaryPane.removeCaretListener((CaretListener) currentListener);
                } else if (currentListener instanceof KeyListener) {
                    fSecondaryPane.removeKeyListener((KeyListener) currentListener);
                } else if (currentListener instanceof MouseWheelListener) {
                    fSecondaryPane.removeMouseWheelListener((MouseWheelListener) currentListener);
                    if (currentListener instanceof MouseListener) {
                        fSecondaryPane.removeMouseListener((MouseListener) currentListener);
                    }
                } else if (currentListener instanceof MouseListener) {
                    fSecondaryPane.removeMouseListener((MouseListener) currentListener);
                } else if (currentListener instanceof FocusListener) {
                    fSecondaryPane.removeFocusListener((FocusListener) currentListener);
                }
            }

            //
            // Now, remove the overwrite listeners and incremental search observers.
            //
            iterator = fOverwriteListeners.iterator();
            while (iterator.hasNext()) {
                fSecondaryPane.removeOverwriteListener((PropertyChangeListener) iterator.next());
            }

            iterator = fIncSearchListeners.iterator();
            while (iterator.hasNext()) {
                fSecondaryPane.removeIncSearchObserver((Observer) iterator.next());
            }

            // All listeners are detached from the clone before it is handed to removeClonedView.
            fPrimaryPane.removeClonedView(fSecondaryPane);

            //
            // Remove all the components used by the provider.
            //
            Set set = fLeftPanelViewProviders.keySet();
            if (set.size() > 0) {
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    String location = (String) it.next();
                    Component removed = ((ViewProvider) fLeftPanelViewProviders.get(location)).clearView(fSecondaryPane);
                    if (removed != null) {
                        fSecondaryLeftPanel.remove(removed);
                    }
                }
            }

            //
            // Help the garbage collector.
            //
            fSecondaryPane = null;
            fSecondaryLeftPanel = null;
        }
    }

    public Component getDisplayComponent() {
        // The layout for the current mode is rebuilt on every call. The constructor never fills
        // fDisplayPanel, so the first call creates the visible content and the drag buttons.
        splitScreen(getSplitScreenMode());
        return fDisplayPanel;
    }

    public void addToLeftPanel(ViewProvider provider, String location) throws IllegalArgumentException {
        // Only the four edge constants are accepted, so CENTER is rejected. A null location throws
        // NullPointerException from equals.
        if (location.equals(BorderLayout.EAST) || location.equals(BorderLayout.WEST) ||
                location.equals(BorderLayout.SOUTH) || location.equals(BorderLayout.NORTH)) {
            // The map holds one provider per location, so adding at an occupied location replaces
            // the earlier provider's entry.
            fLeftPanelViewProviders.put(location, provider);
            fPrimaryLeftPanel.add(provider.getView(fPrimaryPane), location);
            fPrimaryPane.setLeftPanel(fPrimaryLeftPanel);

            if (fSecondaryPane != null) {
                fSecondaryLeftPanel.add(provider.getView(fSecondaryPane), location);
                fSecondaryPane.setLeftPanel(fSecondaryLeftPanel);
            }
        } else {
            throw new IllegalArgumentException("location must be one of the BorderLayout types");
        }
    }

    //
    // We remove the panel associated with this view.
    //
    public void removeFromLeftPanel(ViewProvider provider) {
        fPrimaryLeftPanel.remove(provider.getView(fPrimaryPane));
        provider.clearView(fPrimaryPane);

        if (fSecondaryLeftPanel != null) {
            fSecondaryLeftPanel.remove(provider.getView(fSecondaryPane));
            provider.clearView(fSecondaryPane);
        }

        //
        // Remove the first entry registered for this provider.
        //
        Set set = fLeftPanelViewProviders.keySet();
        if (set.size() > 0) {
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String location = (String) it.next();
                // Only the first location found holding this provider is removed from the map, and
                // HashMap order decides which one that is. A provider added at two locations keeps
                // its other entry.
                if (fLeftPanelViewProviders.get(location).equals(provider)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    public int getSplitScreenMode() {
        return fSplitScreenMode;
    }

    /**
     * Each call builds new radio items around the shared actions. The ButtonGroup makes the three
     * items exclusive within that menu, while the selection itself lives in the actions.
     */
    public JMenu getSplitScreenMenu() {
        MJMenu menu = new MJMenu(LocaleSupport.getString("split-screen-menu"));
        MJRadioButtonMenuItem topBottomItem = new MJRadioButtonMenuItem(fTopBottomAction);
        MJRadioButtonMenuItem leftRightItem = new MJRadioButtonMenuItem(fLeftRightAction);
        MJRadioButtonMenuItem offItem = new MJRadioButtonMenuItem(fSplitScreenOffAction);

        ButtonGroup group = new ButtonGroup();
        group.add(topBottomItem);
        group.add(leftRightItem);
        group.add(offItem);

        menu.add(topBottomItem);
        menu.add(leftRightItem);
        menu.add(offItem);
        menu.addSeparator();
        menu.add(fChangeFocusAction);
        return menu;
    }

    public MJAbstractAction[] getSplitScreenActions() {
        return new MJAbstractAction[]{fTopBottomAction, fLeftRightAction, fSplitScreenOffAction, fChangeFocusAction};
    }

    protected void registerActionWithKeybindingRegistry(MJAbstractAction action) {
        String actionString = null;
        if (action instanceof SplitScreenAction) {
            // Any mode other than off or top-bottom is named SplitScreenLeftRight. An action of
            // neither class gets a null command key and component name.
            if (((SplitScreenAction) action).iMode == SPLIT_SCREEN_OFF) {
                actionString = "SplitScreenOff";
            } else if (((SplitScreenAction) action).iMode == TOP_BOTTOM_SPLIT) {
                actionString = "SplitScreenTopBottom";
            } else {
                actionString = "SplitScreenLeftRight";
            }
        } else if (action instanceof SwitchFocusAction) {
            actionString = "SplitScreenSwitchFocus";
        }

        action.putValue(AbstractAction.ACTION_COMMAND_KEY, actionString);
        action.setComponentName(actionString);
    }

    //
    // Sync contentType and document of the secondary pane with the primary.
    //
    private void updateSecondaryPaneContentType(String type) {
        // setDocument comes after setContentType so the secondary shows the primary's document
        // even if changing the content type installed a new one. Nothing happens until a secondary
        // exists.
        if (fSecondaryPane != null) {
            fSecondaryPane.setContentType(type);
            fSecondaryPane.setDocument(fPrimaryPane.getDocument());
        }
    }

    // Actions used to select the different layouts of the SyntaxTextPane.
    protected class SplitScreenAction extends MJAbstractAction {
        private int iMode;

        private SplitScreenAction(int mode, String name) {
            super(name);
            // Only the off action starts selected, matching the initial SPLIT_SCREEN_OFF mode.
            if (mode == SPLIT_SCREEN_OFF) {
                setSelected(true);
            } else {
                setSelected(false);
            }
            // iMode must be assigned before registration, because registration reads it to choose
            // the command name.
            iMode = mode;

            registerActionWithKeybindingRegistry(this);
        }

        public int getType() {
            return iMode;
        }

        public void actionPerformed(ActionEvent e) {
            splitScreen(iMode);

            // Always keep at least one action selected for the menu.
            if (!isSelected()) {
                setSelected(true);
            }
        }
    }

    protected class SwitchFocusAction extends MJAbstractAction {
        public SwitchFocusAction(String name) {
            super(name);
            registerActionWithKeybindingRegistry(this);
        }

        public void actionPerformed(ActionEvent e) {
            if (getSplitScreenMode() != SPLIT_SCREEN_OFF) {
                SyntaxTextPaneBase active = getActiveSTP();
                // While split, the secondary pane always exists, so it can be focused directly.
                if (active.equals(fPrimaryPane)) {
                    fSecondaryPane.requestFocusInWindow();
                } else {
                    fPrimaryPane.requestFocusInWindow();
                }
            }
        }
    }

    /**
     * This listener is registered through addFocusListener in the constructor, so it sits in
     * fSharedListeners. It is also attached to the secondary pane when that pane is created, so
     * the event source is always one of the two panes.
     */
    private class LastActiveFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
            fLastActivePane = (SyntaxTextPaneBase) e.getSource();
        }

        public void focusLost(FocusEvent e) {
            // Unused
        }
    }

    //
    // Mechanism to set the split layout triggering the action. It will effectively trigger the action
    // but also ensure that the menu reflects that change.
    //
    private void triggerSplitScreenAction(int targetDivision) {
        if (targetDivision == SPLIT_SCREEN_OFF) {
            // Selecting the action before running it keeps the radio items in line with the layout
            // when the change comes from the divider rather than the menu.
            fSplitScreenOffAction.setSelected(true);
            fSplitScreenOffAction.actionPerformed(new ActionEvent(this, 0, null));
        } else if (targetDivision == TOP_BOTTOM_SPLIT) {
            fTopBottomAction.setSelected(true);
            fTopBottomAction.actionPerformed(new ActionEvent(this, 0, null));
        } else {
            fLeftRightAction.setSelected(true);
            fLeftRightAction.actionPerformed(new ActionEvent(this, 0, null));
        }
    }

    private int getSplitOrientation() {
        Component comp[] = fDisplayPanel.getComponents();
        // Returns -1 when the display holds no split pane, which is the unsplit layout.
        for (int i = 0; i != comp.length; ++i) {
            if (comp[i] instanceof MJSplitPane) {
                return ((MJSplitPane) comp[i]).getOrientation();
            }
        }

        return -1;
    }

    //
    // Small panel placed in a corner of the primary pane; pressing it starts a split.
    //
    private class DragButton extends MJPanel {
        private boolean iVertical;
        Robot iRobot;

        private DragButton(boolean vertical) {
            iVertical = vertical;

            // The button thickness is a third of ALMOST_CLOSED_AMOUNT but at least 4 pixels. A
            // 15-pixel scroll bar gives 5, while the floor of 8 gives 2, which is raised to 4.
            int dimen = Math.max(4, ALMOST_CLOSED_AMOUNT / 3);
            if (iVertical) {
                setPreferredSize(new Dimension(1, dimen));
                setMinimumSize(new Dimension(1, dimen));
                setName("VerticalSplitWidget");
                setToolTipText(LocaleSupport.getString("top-bottom-tooltip"));
            } else {
                setPreferredSize(new Dimension(dimen, 1));
                setMinimumSize(new Dimension(dimen, 1));
                setName("HorizontalSplitWidget");
                setToolTipText(LocaleSupport.getString("left-right-tooltip"));
            }
            setBackground(Color.DARK_GRAY.brighter());
            if (iVertical) {
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            }

            try {
                iRobot = RobotUtils.createRobot();
            } catch (AWTException e) {
                // Creating a Robot can fail. The exception is printed only when the
                // netbeans.debug.exceptions system property is true. iRobot then stays null, and
                // the mouse listener falls back to centering the divider.
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    e.printStackTrace();
                }
            }

            //
            // The listener uses the Robot, if available, to hand the drag over to the split pane divider.
            //
            addMouseListener(new DragButtonMouseListener(iVertical, iRobot));
        }
    }

    //
    // This class is just a helper to deal with a mouse that press and moves quickly from the BUTTON
    // to the SPLIT PANE.
    //
    private class DragButtonMouseListener extends MouseAdapter implements MouseMotionListener, WindowFocusListener {
        private Robot iRobot;
        private boolean iVertical;
        private boolean iDidDrag = false;

        DragButtonMouseListener(boolean vertical, Robot rob) {
            iRobot = rob;
            iVertical = vertical;
        }

        public void mousePressed(MouseEvent e) {
            // The same listener is also placed on the divider during a drag. Presses there are
            // ignored, and so are presses while a split is already showing.
            if (getSplitScreenMode() == SPLIT_SCREEN_OFF && e.getSource() instanceof DragButton) {
                if (iRobot != null) {
                    Cursor usecursor = Cursor.getPredefinedCursor((iVertical ? Cursor.S_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR));

                    MJUtilities.setGlobalCursor(SwingUtilities.windowForComponent(fPrimaryPane), usecursor);
                    // With a Robot, the press on the drag button is ended by a synthetic release
                    // and the split is created. A synthetic press is then made over the new
                    // divider, so the same physical drag carries on as a divider drag. The global
                    // cursor keeps the resize shape while the pointer crosses other components.
                    iRobot.mouseRelease(MouseEvent.BUTTON1_MASK);
                }

                // Split into two with the divider at the top or left edge.
                splitAndSetDividerLocation(((DragButton) e.getSource()).iVertical ? TOP_BOTTOM_SPLIT : LEFT_RIGHT_SPLIT, 0);

                if (iRobot != null) {
                    // Depress the button in the middle of the drag bar.
                    Point split = ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().getLocationOnScreen();
                    Point button = ((DragButton) e.getSource()).getLocationOnScreen();
                    if (iVertical) {
                        // Only the coordinate across the divider changes. For a top-bottom split
                        // the pointer keeps the button's x and goes to the divider's top plus half
                        // its thickness, for example 5 pixels in for a 10-pixel divider.
                        iRobot.mouseMove(button.x, split.y + (fSplitPane.getDividerSize() / 2));
                    } else {
                        iRobot.mouseMove(split.x + (fSplitPane.getDividerSize() / 2), button.y);
                    }

                    iRobot.mousePress(MouseEvent.BUTTON1_MASK);

                    // Then we start listening for motion events.
                    MouseListener register[] = ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().getMouseListeners();
                    // The listener is registered on the divider only when it is not already there,
                    // so a repeated press never adds it twice.
                    boolean notadded = true;
                    for (int i = 0; i != register.length; ++i) {
                        if (register[i] == this) {
                            notadded = false;
                        }
                    }

                    // A new press starts with no drag recorded. Only drag events from the divider
                    // set this flag.
                    iDidDrag = false;

                    if (notadded) {
                        ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addMouseListener(this);
                        ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().addMouseMotionListener(this);
                        MJFrame frame = MJFrame.getFrame(fSplitPane);
                        // Outside an MJFrame there is no window-focus fallback, so only a release
                        // on the divider ends the drag.
                        if (frame != null) {
                            frame.addWindowFocusListener(this);
                        }
                    }
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Without a Robot, this listener is only on the drag button. The split opened at the
            // edge is centered on release instead of following the mouse.
            if (iRobot == null) {
                //
                // Without a Robot the drag cannot be handed over, so just center the divider.
                //
                fSplitPane.setDividerLocation(0.5);
                return;
            }

            //
            // The mouse might be released over the DragButton, in which case we should NOT remove the listeners.
            //
            if (!(e.getSource() instanceof DragButton)) {
                endInitialDragOperation();
            }
        }

        private void endInitialDragOperation() {
            MJUtilities.clearGlobalCursor(SwingUtilities.windowForComponent(fPrimaryPane));

            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().removeMouseListener(this);
            ((BasicSplitPaneUI) fSplitPane.getUI()).getDivider().removeMouseMotionListener(this);

            MJFrame frame = MJFrame.getFrame(fSplitPane);
            if (frame != null) {
                frame.removeWindowFocusListener(this);
            }

            if (getSplitScreenMode() != SPLIT_SCREEN_OFF) {
                //
                // If the divider ended up near an edge, either center it (no drag happened) or close the split.
                //
                if (isSplitScreenAlmostClosed()) {
                    // mousePressed opened the split with the divider at the edge, which counts as
                    // almost closed. If the user released without dragging, the divider is
                    // centered instead of the split closing again.
                    if (!iDidDrag) { // Didn't drag it, move back to flat split.
                        fSplitPane.setDividerLocation(0.5);
                    } else {
                        triggerSplitScreenAction(SPLIT_SCREEN_OFF);
                    }
                }
            }

            iDidDrag = false;
        }

        public void mouseDragged(MouseEvent e) {
            if (!(e.getSource() instanceof DragButton)) {
                iDidDrag = true;
            }
        }

        public void mouseMoved(MouseEvent e) {
            // Unused
        }

        public void windowGainedFocus(WindowEvent e) {
            // Unused
        }

        /**
         * If the window loses focus mid-drag, no release may ever reach the divider. Ending here
         * clears the global cursor and detaches the listeners, and it may also center or close the
         * split.
         */
        public void windowLostFocus(WindowEvent e) {
            //
            // This is a failsafe, in case the user never releases the button and the focus is lost somewhere else.
            //
            endInitialDragOperation();
        }
    }

    //
    // Double clicking the split pane divider closes the split.
    //
    private class DoubleClickListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                triggerSplitScreenAction(SPLIT_SCREEN_OFF);
            }
        }
    }

    //
    // Whether the divider is within ALMOST_CLOSED_AMOUNT pixels of either end.
    //
    private boolean isSplitScreenAlmostClosed() {
        int almost = ALMOST_CLOSED_AMOUNT;
        // With ALMOST_CLOSED_AMOUNT at 15, a minimum divider location of 0 and a maximum of 400,
        // locations up to 15 or from 385 count as almost closed. Both limits are inclusive.
        if (fSplitPane.getDividerLocation() <= fSplitPane.getMinimumDividerLocation() + almost) {
            return true;
        }
        if (fSplitPane.getDividerLocation() >= fSplitPane.getMaximumDividerLocation() - almost) {
            return true;
        }

        return false;
    }

    //
    // Split with the divider at the given proportion, in the manner of a JSplitPane.
    // Values outside [0, 1] fall back to half/half.
    //
    protected void splitAndSetDividerLocation(int splitType, double divider) {
        if (splitType != SPLIT_SCREEN_OFF && splitType != TOP_BOTTOM_SPLIT && splitType != LEFT_RIGHT_SPLIT) {
            throw new IllegalArgumentException("Not acceptable type " + splitType);
        }

        // Acceptable division? We will respect the value only in the case it is correct.
        if (divider < 0.0 || divider > 1.0) {
            divider = 0.5;
        }

        // fDividerLocation is read only by populatePanel, which runs inside
        // triggerSplitScreenAction through the action and splitScreen. It is reset to 0.5
        // afterwards so that later splits from the menu open centered. The drag buttons pass 0,
        // which opens the split with the divider at the top or left edge.
        fDividerLocation = divider;
        triggerSplitScreenAction(splitType);
        fDividerLocation = 0.5;
    }

    protected double getSplitDividerLocation() {
        if (fSplitPane != null && getSplitScreenMode() != SPLIT_SCREEN_OFF) {
            if (getSplitScreenMode() == TOP_BOTTOM_SPLIT) {
                // Converts the pixel position back to a proportion of the distance the divider can
                // travel. Height 410, divider size 10 and location 200 give 200 / 400 = 0.5. When
                // unsplit, the stored proportion is returned instead, normally 0.5.
                return (double) fSplitPane.getDividerLocation() / (fSplitPane.getHeight() - fSplitPane.getDividerSize());
            } else {
                return (double) fSplitPane.getDividerLocation() / (fSplitPane.getWidth() - fSplitPane.getDividerSize());
            }
        }

        return fDividerLocation;
    }

    //
    // Forwards the key event to the active pane.
    //
    protected void processKeyEvent(KeyEvent e) {
        // Key events go to the last focused pane while split, and to the primary otherwise.
        getActiveSTP().processKeyEvent(e);
    }

    public interface ViewProviderKey {
        boolean requestFocusInWindow();
    }

    public interface ViewProvider {
        Component getView(ViewProviderKey key);

        Component clearView(ViewProviderKey key);
    }
}
