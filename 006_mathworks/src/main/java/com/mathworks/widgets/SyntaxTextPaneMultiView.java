/*
 * Shows one editable document in either one syntax text pane or two panes side by side or stacked,
 * and exposes the pair through the STPInterface methods. Document, text and undo calls go to the
 * primary pane, while caret, selection and view calls go to whichever pane last gained focus.
 * Listeners, left-panel view providers, the status bar and the key bindings given to the wrapper
 * are stored so that the secondary pane, which is cloned from the primary on the first split, gets
 * them too; cloneCleanup removes them again. splitScreen saves the caret and scroll position,
 * records the mode, rebuilds the display panel in populatePanel and then restores that position in
 * the newly active pane. Drag buttons in the editor corners open a split when clicked or dragged,
 * and a divider that is double-clicked or moved close to an edge closes it.
 */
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
import com.mathworks.mwswing.plaf.XORSplitPaneUI;
import com.mathworks.mwswing.undo.UndoManagerListener;
import com.mathworks.services.ColorPrefs;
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
import java.beans.PropertyChangeListener;
import java.io.File;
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

import javax.swing.Action;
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
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.EditorUI;
import org.netbeans.editor.JumpList;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.Utilities;

/*
  Container for additional syntax text pane views.
  <p>syntax text pane multiviews support split screen.
  @see SplitScreenAction for available split screen options
*/


public class SyntaxTextPaneMultiView implements STPInterface {

    /**
     * Owns every document read, write, undo and text query made through this class. It is built by
     * createPrimarySTP during construction and is never replaced afterwards.
     */
    protected SyntaxTextPane fPrimaryPane;
    /**
     * Null until the first split, when splitScreen fills it from the primary's getClonedView.
     * Turning the split off keeps it, so a later split reuses it with its listeners still
     * attached. Only cloneCleanup sets it back to null.
     */
    protected SyntaxTextPaneBase fSecondaryPane;
    // display panel
    private MJPanel fDisplayPanel = new MJPanel(new BorderLayout());
    // listeners that must be hooked up to secondary pane
    private List fSharedListeners = new LinkedList();
    /**
     * Overwrite listeners are kept apart from fSharedListeners because they are typed as
     * PropertyChangeListener and are attached through their own add and remove methods on each
     * pane.
     */
    private List fOverwriteListeners = new LinkedList();
    /**
     * Incremental-search observers, kept here so they can be replayed onto the secondary pane when
     * it is created and removed from it in cloneCleanup.
     */
    private List fIncSearchListeners = new LinkedList();
    // statusbar displayed under stp
    private MJStatusBar fStatusBar;
    // additional left panels
    private Map fLeftPanelViewProviders = new HashMap();
    /**
     * Holds one view for each BorderLayout location in fLeftPanelViewProviders. addToLeftPanel
     * installs it on the primary pane with setLeftPanel.
     */
    private MJPanel fPrimaryLeftPanel;
    /**
     * Exists only while fSecondaryPane does: it is created next to the clone in splitScreen and
     * nulled in cloneCleanup, and removeFromLeftPanel uses it as the test for a live secondary
     * pane.
     */
    private MJPanel fSecondaryLeftPanel;

    /**
     * The same four action instances back the context-menu entry, every menu built by
     * getSplitScreenMenu and the array from getSplitScreenActions, so their enabled and selected
     * state is shared by all of them.
     */
    private MJAbstractAction fSplitScreenOffAction;
    private MJAbstractAction fTopBottomAction;
    private MJAbstractAction fLeftRightAction;
    private MJAbstractAction fChangeFocusAction;

    /**
     * Split modes; splitScreen, populatePanel and splitAndSetDividerLocation each reject any other
     * value with IllegalArgumentException.
     */
    public final static int SPLIT_SCREEN_OFF = 0;
    public final static int TOP_BOTTOM_SPLIT = 1;
    public final static int LEFT_RIGHT_SPLIT = 2;

    /**
     * Written only in splitScreen, after the caret state has been captured and before the panel is
     * rebuilt.
     */
    private int fSplitScreenMode = SPLIT_SCREEN_OFF;
    /**
     * Stays null until populatePanel first lays out the unsplit view. After that, a non-null value
     * shows that the corner drag buttons were already installed, so they are added only once.
     */
    private DragButton fVerticalDragButton = null;
    /**
     * A new split pane is built each time populatePanel lays out a split, and the field is nulled
     * when the split is turned off. isSplitScreenAlmostClosed and the drag handover read it
     * without a null check, so they must run only while a split is shown.
     */
    private MJSplitPane fSplitPane;
    /**
     * One shared instance, added to each new divider and removed from the old divider when the
     * split is turned off.
     */
    private MouseListener fDoubleClickListener = new DoubleClickListener();

    /**
     * Divider position as a fraction from 0.0 to 1.0, passed to
     * JSplitPane.setDividerLocation(double) when a split is laid out. splitAndSetDividerLocation
     * overrides it for a single layout and then puts it back to 0.5.
     */
    protected double fDividerLocation = 0.50d;
    /**
     * The primary display component's minimum size from before a split set it to zero. It is
     * restored and cleared when the split is turned off; null means nothing is saved.
     */
    private Dimension fLastMinimumSize = null;

    /**
     * Distance in pixels from either divider limit at which the split closes itself. It is at
     * least 8, or the height of a horizontal scroll bar if that is larger: a 17-pixel scroll bar
     * gives 17. It also sets the drag button thickness.
     */
    private static final int ALMOST_CLOSED_AMOUNT = Math.max(8, new MJScrollPane().getHorizontalScrollBar().getPreferredSize().height);

    /**
     * Records which pane last gained focus. Because it is registered through addFocusListener it
     * lands in fSharedListeners and is replayed onto the secondary pane, so focus in either pane
     * is tracked.
     */
    private FocusListener fLastActiveFocusListener = new LastActiveFocusListener();
    /**
     * Null until either pane gains focus; getActiveSTP falls back to the primary pane in that case
     * and whenever the split is off.
     */
    private SyntaxTextPaneBase fLastActivePane;
    /**
     * Given to both panes' display components during a split so that JSplitPane, which respects
     * minimum sizes, lets the divider reach the edges where the auto-close check can fire.
     */
    private static final Dimension EMPTY_DIMENSION = new Dimension(0, 0);

    /**
     * Construct an instance of syntax text pane multiview with primary text pane showing
     */

    public SyntaxTextPaneMultiView() {
        // The overridable factory runs inside this constructor, so an override executes before the
        // subclass's own field initializers.
        fPrimaryPane = createPrimarySTP();
        fPrimaryLeftPanel = new MJPanel(new BorderLayout());

        // Each SplitScreenAction and the SwitchFocusAction register their command key in their
        // constructors. The actions must exist before getSplitScreenMenu runs below, because its
        // menu items wrap them.
        fSplitScreenOffAction = new SplitScreenAction(SPLIT_SCREEN_OFF, SyntaxTextPaneUtilities.intlString("split-screen-off"));
        fTopBottomAction = new SplitScreenAction(TOP_BOTTOM_SPLIT, SyntaxTextPaneUtilities.intlString("split-screen-top-bottom"));
        fLeftRightAction = new SplitScreenAction(LEFT_RIGHT_SPLIT, SyntaxTextPaneUtilities.intlString("split-screen-left-right"));
        fChangeFocusAction = new SwitchFocusAction(SyntaxTextPaneUtilities.intlString("split-screen-switch-focus"));

        // The split-screen submenu goes below a separator at the end of the primary pane's context
        // menu.
        JPopupMenu primaryPopupMenu = fPrimaryPane.getContextMenu();
        primaryPopupMenu.addSeparator();
        primaryPopupMenu.add(getSplitScreenMenu());
        // Added through the public method, not directly on the pane, so the listener is stored in
        // fSharedListeners and reaches the secondary pane when it is cloned.
        addFocusListener(fLastActiveFocusListener);
    }

    /**
     * Restore view to the specified split screen.
     *
     * @param type the type of split screen to display.  Use of of SPLIT_SCREEN_OFF,
     *             TOP_BOTTOM_SPLIT or LEFT_RIGHT_SPLIT
     * @throws IllegalArgumentException if type is not one of the constants above.
     */
    protected void splitScreen(int type) throws IllegalArgumentException {
        // Rejects any type other than the three mode constants before any state is touched.
        if (type != SPLIT_SCREEN_OFF && type != TOP_BOTTOM_SPLIT && type != LEFT_RIGHT_SPLIT)
            throw new IllegalArgumentException("Not acceptable type " + type);

        // save caret position
        int caretPos = -1;
        int markPos = -1;
        Rectangle rect = null;

        // The pane that receives the saved caret and scroll position once the new layout is in
        // place.
        SyntaxTextPaneBase activePane = null;

        // Only a change from unsplit to split takes this branch; a change from top/bottom to
        // left/right skips both branches and only rebuilds the panel.
        if ((type != SPLIT_SCREEN_OFF) && (fSplitScreenMode == SPLIT_SCREEN_OFF)) {
            fChangeFocusAction.setEnabled(true);

            if (fSecondaryPane == null) {
                // Runs only the first time, or the first time after cloneCleanup. Later splits
                // reuse the existing clone together with its listeners and left panel.
                fSecondaryPane = fPrimaryPane.getClonedView();
                // Gives the clone its own left panel, holding a view that each registered provider
                // builds for the secondary pane under the same BorderLayout location as on the
                // primary.
                fSecondaryLeftPanel = new MJPanel(new BorderLayout());

                Set locations = fLeftPanelViewProviders.keySet();

                // setLeftPanel is called only when at least one provider is registered, so a clone
                // made with no providers gets no left panel at this point.
                if (locations.size() > 0) {
                    Iterator locationsIt = locations.iterator();

                    while (locationsIt.hasNext()) {
                        String key = (String)locationsIt.next();
                        fSecondaryLeftPanel.add(((ViewProvider)fLeftPanelViewProviders.get(key)).getView(fSecondaryPane), key);
                    }
                    fSecondaryPane.setLeftPanel(fSecondaryLeftPanel);

                }

                // The clone reports to the same client status bar as the primary, if one has been
                // set.
                if (fStatusBar != null) fSecondaryPane.setClientStatusBar(fStatusBar);

                Iterator it;
                Object obj;
                // Listeners registered before the clone existed are replayed here. Each entry is
                // added under the first type it matches, in this order (a wheel listener that is
                // also a mouse listener as both), and cloneCleanup removes them in the same order.
                // Keep both chains identical.
                it = fSharedListeners.iterator();

                while (it.hasNext()) {
                    obj = it.next();

                    if (obj instanceof CaretListener)
                        fSecondaryPane.addCaretListener((CaretListener)obj);
                    else if (obj instanceof KeyListener)
                        fSecondaryPane.addKeyListener((KeyListener)obj);
                    else if (obj instanceof MouseWheelListener) {
                        fSecondaryPane.addMouseWheelListener((MouseWheelListener)obj);
                        if (obj instanceof MouseListener)
                            fSecondaryPane.addMouseListener((MouseListener)obj);
                    } else if (obj instanceof MouseListener)
                        fSecondaryPane.addMouseListener((MouseListener)obj);
                    else if (obj instanceof FocusListener)
                        fSecondaryPane.addFocusListener((FocusListener)obj);
                }

                // Overwrite listeners and incremental-search observers are replayed in the same
                // order in which cloneCleanup removes them.
                it = fOverwriteListeners.iterator();

                while (it.hasNext())
                    fSecondaryPane.addOverwriteListener((PropertyChangeListener) it.next());

                it = fIncSearchListeners.iterator();

                while (it.hasNext())
                    fSecondaryPane.addIncSearchObserver((Observer)it.next());

                // The clone uses the primary's own input maps and action map, so a key binding
                // resolves to the same action in either pane. Later setInputMap or setActionMap
                // calls on this class update both panes.
                fSecondaryPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, fPrimaryPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
                fSecondaryPane.setInputMap(JComponent.WHEN_FOCUSED, fPrimaryPane.getInputMap(JComponent.WHEN_FOCUSED));
                fSecondaryPane.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, fPrimaryPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));

                fSecondaryPane.setActionMap(fPrimaryPane.getActionMap());
            }

            // Copies the primary's caret, mark and visible rectangle, so the new pane opens at the
            // same place with the same selection.
            caretPos = fPrimaryPane.getCaret().getDot();
            markPos = fPrimaryPane.getCaret().getMark();
            rect = fPrimaryPane.getExtentBounds();
            activePane = fSecondaryPane;
        } else if (type == SPLIT_SCREEN_OFF) {
            // whenever turns off split screen clean up for that one

            fChangeFocusAction.setEnabled(false);
            // When the split closes while the secondary pane had focus, its caret and view move
            // back to the primary; if the primary was active, its own caret is left as it was.
            SyntaxTextPaneBase active = getActiveSTP();

            if ((active != null) && active.equals(fSecondaryPane)) {
                caretPos = fSecondaryPane.getCaret().getDot();
                markPos = fSecondaryPane.getCaret().getMark();
                rect = fSecondaryPane.getExtentBounds();
                activePane = fPrimaryPane;
            }

            // discard jump list entries of the secondary pane
            if (fSecondaryPane != null) JumpList.removeEntries(fSecondaryPane);
        }

        // The mode is recorded even when it equals the current one, and the panel is always
        // rebuilt; getDisplayComponent depends on this to refresh the layout.
        fSplitScreenMode = type;
        populatePanel(type);

        // setDot on the mark and then moveDot to the caret rebuilds the selection with its
        // direction kept: mark 10 and dot 25 give a selection from 10 to 25 with the caret at 25.
        // scrollRectToVisible then brings back the saved view.
        if (caretPos != -1) {
            activePane.getCaret().setDot(markPos);
            activePane.getCaret().moveDot(caretPos);
            activePane.scrollRectToVisible(rect);
        }
    }

    /**
     * Rebuilds display panel based on the split screen configuration passed in
     *
     * @param type the type of split screen to display
     * @throws IllegalArgumentException if type is not one of SPLIT_SCREEN_OFF,
     *          TOP_BOTTOM_SPLIT or LEFT_RIGHT_SPLIT
     */
    protected void populatePanel(int type) throws IllegalArgumentException {
        // Rejects any type other than the three mode constants before the panel is touched.
        if (type != SPLIT_SCREEN_OFF && type != TOP_BOTTOM_SPLIT && type != LEFT_RIGHT_SPLIT)
            throw new IllegalArgumentException("Not acceptable type " + type);

        // The display panel is always emptied and rebuilt from scratch, whatever the previous
        // layout was.
        fDisplayPanel.removeAll();

        if (type != SPLIT_SCREEN_OFF) {
            // A new split pane is built for each split, and its updateUI installs an
            // XORSplitPaneUI coloured with the background colour preference instead of the default
            // look.
            fSplitPane = new MJSplitPane() {
                    public void updateUI() {
                        setUI(new XORSplitPaneUI(ColorPrefs.getBackgroundColor()));
                    }
                };
            ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().addMouseListener(fDoubleClickListener);
            // A resize weight of 0.5 gives each pane half of any extra space when the window is
            // resized.
            fSplitPane.setResizeWeight(.5);
            fSplitPane.setBorder(BorderFactory.createEmptyBorder());
            ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().addComponentListener(
                    new ComponentAdapter() {
                        public void componentMoved(ComponentEvent event) {
                            if (isSplitScreenAlmostClosed()) {
                                triggerSplitScreenAction(SPLIT_SCREEN_OFF);
                            }
                        }
                    });

            // VERTICAL_SPLIT stacks the panes top and bottom; the divider border is removed only
            // in this orientation.
            if (type == TOP_BOTTOM_SPLIT) {
                fSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
                ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().setBorder(BorderFactory.createEmptyBorder());
            } else {
                fSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            }

            JComponent displayComponent;
            // The primary pane always takes the left or top side and the secondary pane the right
            // or bottom side.
            displayComponent = SyntaxTextPane.getDisplayComponent(fPrimaryPane);
            // The original minimum size is saved only if nothing is saved yet. Switching straight
            // from one orientation to the other would otherwise save the zero size set below and
            // lose the real value.
            if (fLastMinimumSize == null) fLastMinimumSize = displayComponent.getMinimumSize();
            displayComponent.setMinimumSize(EMPTY_DIMENSION);
            fSplitPane.setLeftComponent(displayComponent);
            displayComponent = SyntaxTextPane.getDisplayComponent(fSecondaryPane);
            displayComponent.setMinimumSize(EMPTY_DIMENSION);
            fSplitPane.setRightComponent(displayComponent);

            // Applies the stored fraction, normally 0.5, or the one-off value set by
            // splitAndSetDividerLocation.
            fSplitPane.setDividerLocation(fDividerLocation);
            fDisplayPanel.add(fSplitPane, BorderLayout.CENTER);

            ((MWEditorUI)Utilities.getEditorUI(fPrimaryPane)).setCornerVisibility(false);
        } else {
            // Detaches the double-click listener from the old divider before the split pane is
            // dropped.
            if (fSplitPane != null) {
                ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().removeMouseListener(fDoubleClickListener);
                fSplitPane = null;
            }

            JComponent displayComponent = SyntaxTextPane.getDisplayComponent(fPrimaryPane);

            // Gives the primary display component back its pre-split minimum size and clears the
            // saved value, so the next split saves it afresh.
            if (fLastMinimumSize != null) {
                displayComponent.setMinimumSize(fLastMinimumSize);
                fLastMinimumSize = null;
            }
            fDisplayPanel.add(displayComponent, BorderLayout.CENTER);

            // The vertical button opens a top/bottom split and the horizontal one a left/right
            // split. Both go into the primary pane's editor corners once, the first time the
            // unsplit layout is built.
            if (fVerticalDragButton == null) {
                fVerticalDragButton = new DragButton(true);
                DragButton sliderWidgetHorizontal = new DragButton(false);

                ((MWEditorUI)Utilities.getEditorUI(fPrimaryPane)).addCorners(fVerticalDragButton, sliderWidgetHorizontal);
            }

            ((MWEditorUI)Utilities.getEditorUI(fPrimaryPane)).setCornerVisibility(true);
        }

        // After the rebuild, focus is requested for the primary pane in both layouts.
        fDisplayPanel.revalidate();
        fPrimaryPane.requestFocusInWindow();
    }

    /**
     * Factory for the primary pane, called once from the constructor; subclasses can override it
     * to supply their own pane.
     */
    protected SyntaxTextPane createPrimarySTP() {
        return new SyntaxTextPane();
    }

    /**
     * Returns the primary syntax text pane.  This is considered to be the owner of the
     * syntax text pane MultiViews.
     *
     * @return SyntaxTextPane the primary pane
     */
    protected SyntaxTextPane getPrimarySTP() {
        return fPrimaryPane;
    }

    /**
     * Returns the last active syntax text pane multi view.
     */
    protected SyntaxTextPaneBase getActiveSTP() {
        // The primary pane is returned when the split is off, even if the secondary pane was
        // focused last, and also when no pane has gained focus yet.
        SyntaxTextPaneBase active;

        if ((getSplitScreenMode() == SPLIT_SCREEN_OFF) || (fLastActivePane == null))
            active = fPrimaryPane;
        else
            active = fLastActivePane;

        return active;
    }

    /**
     * Loads into the primary pane, then gives the secondary pane, if any, the same content type
     * and the primary's document.
     */
    public void read(InputStream in, Object desc, String contentType) throws IOException {
        fPrimaryPane.read(in, desc, contentType);
        updateSecondaryPaneContentType(contentType);
    }

    /**
     * A file read lets the primary pane choose the content type, so the secondary pane copies the
     * type the primary ended up with.
     */
    public void read(File file) throws IOException {
        fPrimaryPane.read(file);
        updateSecondaryPaneContentType(fPrimaryPane.getContentType());
    }

    public void read(InputStream in, Object desc, String contentType, String encoding) throws IOException {
        fPrimaryPane.read(in, desc, contentType, encoding);
        updateSecondaryPaneContentType(contentType);
    }

    /**
     * Writing always reads from the primary pane.
     */
    public void write(Writer out) throws IOException {
        fPrimaryPane.write(out);
    }

    public void write(OutputStream out) throws IOException {
        fPrimaryPane.write(out);
    }

    public void write(File file) throws IOException {
        fPrimaryPane.write(file);
    }

    /**
     * Both panes are given the same document, so the split views keep showing one text.
     */
    public void setDocument(Document doc) {
        fPrimaryPane.setDocument(doc);

        if (fSecondaryPane != null) {
            fSecondaryPane.setDocument(doc);
        }
    }

    /**
     * Updates the primary pane, then brings the secondary pane's type and document in line with
     * it.
     */
    public void setContentType(String name) {
        fPrimaryPane.setContentType(name);
        updateSecondaryPaneContentType(name);
    }

    public String getContentType() {
        return fPrimaryPane.getContentType();
    }

    /**
     * Kept in a field so that a secondary pane cloned later gets the same status bar in
     * splitScreen.
     */
    public void setClientStatusBar(MJStatusBar statusBar) {
        fStatusBar = statusBar;
        fPrimaryPane.setClientStatusBar(statusBar);

        if (fSecondaryPane != null) {
            fSecondaryPane.setClientStatusBar(statusBar);
        }
    }

    public Document getDocument() {
        return fPrimaryPane.getDocument();
    }

    public EditorKit getEditorKit() {
        return fPrimaryPane.getEditorKit();
    }

    /**
     * Undo listeners, limits and markers, and the dirty flag, are handled only on the primary
     * pane.
     */
    public void addUndoManagerListener(UndoManagerListener listener) {
        fPrimaryPane.addUndoManagerListener(listener);
    }

    public void removeUndoManagerListener(UndoManagerListener listener) {
        fPrimaryPane.removeUndoManagerListener(listener);
    }

    public void setUndoManagerLimit(int limit) {
        fPrimaryPane.setUndoManagerLimit(limit);
    }


     public void setUndoDirtyMarker() {
        fPrimaryPane.setUndoDirtyMarker();
    }


    public void setUndoCleanMarker() {
        fPrimaryPane.setUndoCleanMarker();
    }

    public void discardAllUndoEdits() {
        fPrimaryPane.discardAllUndoEdits();
    }

    public boolean isDirty() {
        return fPrimaryPane.isDirty();
    }

    /**
     * Line highlighting, bold lines and above-document lines are set only on the primary pane.
     */
    public void setHighlightedLines(int[] lineNumbers) {
        fPrimaryPane.setHighlightedLines(lineNumbers);
    }

    public void setBoldLines(int[] lineNumbers) {
        fPrimaryPane.setBoldLines(lineNumbers);
    }

    /**
     * Request to draw additional lines above the main document
     *
     * @param lineNumbers array of lines to be drawn above the document
     */
    public void setDrawAboveLines(int[] lineNumbers) {
        fPrimaryPane.setDrawAboveLines(lineNumbers);
    }

    public void setFilename(String name) {
        fPrimaryPane.setFilename(name);
    }

    public String getFilename() {
        return fPrimaryPane.getFilename();
    }

    public String getUniqueKey() {
        return fPrimaryPane.getUniqueKey();
    }

    /**
     * The edit and fold action getters return the primary pane's actions; the secondary pane
     * shares the primary's action map from the moment it is cloned.
     */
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

    public MJAbstractAction getCollapseAllFoldsAction() {
        return fPrimaryPane.getCollapseAllFoldsAction();
    }

    public MJAbstractAction getExpandAllFoldsAction() {
        return fPrimaryPane.getExpandAllFoldsAction();
    }

    public MJAbstractAction getExpandFoldAction() {
        return fPrimaryPane.getExpandFoldAction();
    }

    public MJAbstractAction getCollapseFoldAction() {
        return fPrimaryPane.getCollapseFoldAction();
    }

    public void validateCodeFoldActions() {
        // Unlike the fold action getters above, this validates the fold actions of the active
        // pane.
        getActiveSTP().validateCodeFoldActions();
    }

    public MJAbstractAction getCodeFoldingMenuAction() {
        return fPrimaryPane.getCodeFoldingMenuAction();
    }

    public MJAbstractAction getNextJumpAction() {
        return fPrimaryPane.getNextJumpAction();
    }

    public MJPopupMenu getContextMenu() {
        return fPrimaryPane.getContextMenu();
    }

    public ActionMap getActionMap() {
        return fPrimaryPane.getActionMap();
    }

    /**
     * Both panes are given the new map, so the two panes keep one set of actions.
     */
    public void setActionMap(ActionMap actionMap) {
        fPrimaryPane.setActionMap(actionMap);

        if (fSecondaryPane != null) {
            fSecondaryPane.setActionMap(actionMap);
        }
    }

    public InputMap getInputMap(int condition) {
        return fPrimaryPane.getInputMap(condition);
    }

    public InputMap getInputMap() {
        return fPrimaryPane.getInputMap();
    }

    /**
     * Updates the map for the given condition on both panes, keeping their key bindings the same.
     */
    public void setInputMap(int condition, InputMap keyMap) {
        fPrimaryPane.setInputMap(condition, keyMap);

        if (fSecondaryPane != null)
            fSecondaryPane.setInputMap(condition, keyMap);
    }

    public void setCursor(Cursor cursor) {
        // Each pane is updated only if it exists; the secondary pane exists only after the first
        // split.
        if (fPrimaryPane != null)
            fPrimaryPane.setCursor(cursor);
        if (fSecondaryPane != null)
            fSecondaryPane.setCursor(cursor);
    }

    public Color getLineNumberBackgroundColor() {
        return fPrimaryPane.getLineNumberBackgroundColor();
    }

    public Color getLineNumberForeColor() {
        return fPrimaryPane.getLineNumberForeColor();
    }

    /**
     * Line and position queries, reads and edits all go through the primary pane.
     */
    public int getMinLineFromDocEvent(DocumentEvent event) {
        return fPrimaryPane.getMinLineFromDocEvent(event);
    }

    public int getMaxLineFromDocEvent(DocumentEvent event) {
        return fPrimaryPane.getMaxLineFromDocEvent(event);
    }

    public int getNumLines() {
        return fPrimaryPane.getNumLines();
    }

    public int getLineHeight() {
        return fPrimaryPane.getLineHeight();
    }

    public int getLineAscent() {
        return fPrimaryPane.getLineAscent();
    }

    public void startBlockEdit() {
        fPrimaryPane.startBlockEdit();
    }

    public void endBlockEdit() {
        fPrimaryPane.endBlockEdit();
    }

    public int getLineFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getLineFromPos(pos);
    }

    public int getFirstNonWhitespace(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getFirstNonWhitespace(lineNumber);
    }

    public int getLineStart(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineStart(lineNumber);
    }

    public int getLineEndNoEOL(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineEndNoEOL(lineNumber);
    }

    public int getLineEnd(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineEnd(lineNumber);
    }

    public int getLineEndFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getLineEndFromPos(pos);
    }

    public String getLineText(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineText(lineNumber);
    }

    public String getLineTextNoEOL(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineTextNoEOL(lineNumber);
    }

    public int getLineLength(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineLength(lineNumber);
    }

    public int getLineLengthNoEOL(int lineNumber) throws BadLocationException {
        return fPrimaryPane.getLineLengthNoEOL(lineNumber);
    }

    public char getCharAt(int pos) throws BadLocationException {
        return fPrimaryPane.getCharAt(pos);
    }

    public char[] getChars(int start, int end) throws BadLocationException {
        return fPrimaryPane.getChars(start, end);
    }

    public void insert(int pos, String text) throws BadLocationException {
        fPrimaryPane.insert(pos, text);
    }

    public void insert(int pos, char c) throws BadLocationException {
        fPrimaryPane.insert(pos, c);
    }

    public void delete(int start, int end) throws BadLocationException {
        fPrimaryPane.delete(start, end);
    }

    public void replace(int start, int end, String text)
            throws BadLocationException {
        fPrimaryPane.replace(start, end, text);
    }

    public String getText() {
        return fPrimaryPane.getText();
    }

    public String getText(int offs, int len) throws BadLocationException {
        return fPrimaryPane.getText(offs, len);
    }

    public String getTextStartEnd(int start, int end) throws BadLocationException {
        return fPrimaryPane.getTextStartEnd(start, end);
    }

    public String getTerminator() {
        return fPrimaryPane.getTerminator();
    }

    public int getLength() {
        return fPrimaryPane.getLength();
    }

    public int getTotalWidthInChars(int start, int len) throws BadLocationException {
        return fPrimaryPane.getTotalWidthInChars(start, len);
    }

    public int getColFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getColFromPos(pos);
    }

    public int[] getTokenLocations(int start, int end, TokenID[] searchTokens) throws BadLocationException {
        return fPrimaryPane.getTokenLocations(start, end, searchTokens);
    }

    public void printDocument(String header, int startPage, int maxStartPages) {
        fPrimaryPane.printDocument(header, startPage, maxStartPages);
    }

    public int getWordStartFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getWordStartFromPos(pos);
    }

    public int getWordEndFromPos(int pos) throws BadLocationException {
        return fPrimaryPane.getWordEndFromPos(pos);
    }

    public boolean isMReservedKeyword(String token) {
        return fPrimaryPane.isMReservedKeyword(token);
    }

    public void setEditable(boolean edit) {
        fPrimaryPane.setEditable(edit);
    }

    public boolean isEditable() {
        return fPrimaryPane.isEditable();
    }

    public void addCaretListener(CaretListener listener) {
        // The listener is stored for replay onto a secondary pane cloned later and added to any
        // pane that already exists. The list keeps duplicates, and each remove call drops only the
        // first match.
        fSharedListeners.add(listener);
        fPrimaryPane.addCaretListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.addCaretListener(listener);
    }

    public void removeCaretListener(CaretListener listener) {
        // Removes the listener from the replay list and from any pane that exists.
        fSharedListeners.remove(listener);
        fPrimaryPane.removeCaretListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.removeCaretListener(listener);
    }

    public void addKeyListener(KeyListener listener) {
        // Key listeners follow the same store-and-replay pattern as caret listeners.
        fSharedListeners.add(listener);
        fPrimaryPane.addKeyListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.addKeyListener(listener);
    }

    public void removeKeyListener(KeyListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeKeyListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.removeKeyListener(listener);
    }

    public void addOverwriteListener(PropertyChangeListener listener) {
        // Stored in a separate list, but otherwise registered the same way as the shared
        // listeners.
        fOverwriteListeners.add(listener);
        fPrimaryPane.addOverwriteListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.addOverwriteListener(listener);
    }

    public void removeOverwriteListener(PropertyChangeListener listener) {
        fOverwriteListeners.remove(listener);
        fPrimaryPane.removeOverwriteListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.removeOverwriteListener(listener);
    }

    public void addIncSearchObserver(Observer o) {
        // Observers are stored for replay and attached to each pane that exists.
        fIncSearchListeners.add(o);
        fPrimaryPane.addIncSearchObserver(o);

        if (fSecondaryPane != null)
            fSecondaryPane.addIncSearchObserver(o);
    }

    public void removeIncSearchObserver(Observer o) {
        fIncSearchListeners.remove(o);
        fPrimaryPane.removeIncSearchObserver(o);

        if (fSecondaryPane != null)
            fSecondaryPane.removeIncSearchObserver(o);
    }

    public void addMouseListener(MouseListener listener) {
        // Mouse listeners follow the same store-and-replay pattern. A listener that is also a
        // MouseWheelListener is replayed as both kinds, because the replay checks for the wheel
        // type first.
        fSharedListeners.add(listener);
        fPrimaryPane.addMouseListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.addMouseListener(listener);
    }

    public void removeMouseListener(MouseListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeMouseListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.removeMouseListener(listener);
    }

    public void addMouseWheelListener(MouseWheelListener listener) {
        // Wheel listeners share fSharedListeners with the other listener kinds; the type checks in
        // splitScreen and cloneCleanup sort them out again.
        fSharedListeners.add(listener);
        fPrimaryPane.addMouseWheelListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.addMouseWheelListener(listener);
    }

    public void removeMouseWheelListener(MouseWheelListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeMouseWheelListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.removeMouseWheelListener(listener);
    }

    public void addFocusListener(FocusListener listener) {
        // The internal focus tracker also goes through this method, so removing every focus
        // listener from outside would stop tracking of the active pane.
        fSharedListeners.add(listener);
        fPrimaryPane.addFocusListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.addFocusListener(listener);
    }

    public void removeFocusListener(FocusListener listener) {
        fSharedListeners.remove(listener);
        fPrimaryPane.removeFocusListener(listener);

        if (fSecondaryPane != null)
            fSecondaryPane.removeFocusListener(listener);
    }

    public Component getComponentForDialog() {
        // Dialogs are placed relative to the whole display panel rather than to a single pane.
        return fDisplayPanel;
    }

    public boolean isSelectionEmpty() {
        // Caret, selection, geometry, focus and incremental-search calls act on the pane that
        // getActiveSTP returns.
        return getActiveSTP().isSelectionEmpty();
    }

    public int getCaretPosition() {
        return getActiveSTP().getCaretPosition();
    }

    public void setCaretPosition(int pos) {
        getActiveSTP().setCaretPosition(pos);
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

    public void setSelectionStart(int start) {
        getActiveSTP().setSelectionStart(start);
    }

    public void setSelectionEnd(int end) {
        getActiveSTP().setSelectionEnd(end);
    }

    public void select(int start, int end) {
        getActiveSTP().select(start, end);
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

    public Rectangle getExtentBounds(Rectangle r) {
        return getActiveSTP().getExtentBounds(r);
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

    public void startIncSearch(boolean p) {
        getActiveSTP().startIncSearch(p);
    }

    public boolean isInsertMode() {
        return getActiveSTP().isInsertMode();
    }

    public void selectAndCenter(int selectionStart, int selectionEnd) {
        getActiveSTP().selectAndCenter(selectionStart, selectionEnd);
    }

    public void selectAndCenterIfNotVisible(int selectionStart, int selectionEnd) {
        getActiveSTP().selectAndCenterIfNotVisible(selectionStart, selectionEnd);
    }

    public void addViewHierarchyChangeListener(com.mathworks.widgets.text.ViewHierarchyChangeListener listener) {
        // View hierarchy listeners are registered only on the primary pane and are not replayed
        // onto the clone.
        fPrimaryPane.addViewHierarchyChangeListener(listener);
    }

    public void removeViewHierarchyChangeListener(com.mathworks.widgets.text.ViewHierarchyChangeListener listener) {
        fPrimaryPane.removeViewHierarchyChangeListener(listener);
    }

    public int getLineFromY(int y) throws BadLocationException {
        return getActiveSTP().getLineFromY(y);
    }

    public void paste() {
        // Pasting and replacing the selection happen at the active pane's caret.
        getActiveSTP().paste();
    }

    public void replaceSelection(String text) {
        getActiveSTP().replaceSelection(text);
    }

    public Point getPointFromPos(int pos) throws BadLocationException {
        return getActiveSTP().getPointFromPos(pos);
    }

    public int getPosFromPoint(Point p) throws BadLocationException {
        return getActiveSTP().getPosFromPoint(p);
    }

    public void setSelFocusOverride(boolean runtimeFocusOverride) {
        getActiveSTP().setSelFocusOverride(runtimeFocusOverride);
    }

    /**
     * Cleans up unique information maintained by this view for primary and
     * any cloned views.  This view is NOT usable after cleanup is called.
     */
    public void cleanup() {
        // The secondary pane is torn down first, while the providers are still registered, so each
        // provider can clear its secondary view before its primary view.
        cloneCleanup();

        Set locations = fLeftPanelViewProviders.keySet();

        if (locations.size() > 0) {
            Iterator locationsIt = locations.iterator();

            while (locationsIt.hasNext()) {
                String key = (String)locationsIt.next();

                // for primary panel, have to remove provider as well as then this
                // pane can not be reused
                Component comp = ((ViewProvider)fLeftPanelViewProviders.get(key)).clearView(fPrimaryPane);
                if (comp != null) fPrimaryLeftPanel.remove(comp);
            }
        }

        // Once the providers are gone, the split can no longer rebuild left panels, so this object
        // should not be used again after cleanup.
        fLeftPanelViewProviders.clear();

        // By this point only the primary pane remains, so the focus tracker is removed from it and
        // from the stored listener list.
        removeFocusListener(fLastActiveFocusListener);

        fPrimaryPane.cleanup();
    }

    /**
     * Cleans up unique information maintained by secondary view.
     */
    protected void cloneCleanup() {
        // Does nothing when no secondary pane exists; it leaves the split mode and the display
        // panel unchanged.
        if (fSecondaryPane != null) {
            Object obj;

            // Uses the same type-check order as the replay in splitScreen, so each listener is
            // removed as the kind it was added as.
            Iterator it = fSharedListeners.iterator();

            while (it.hasNext()) {
                obj = it.next();

                if (obj instanceof CaretListener)
                    fSecondaryPane.removeCaretListener((CaretListener) obj);
                else if (obj instanceof KeyListener)
                    fSecondaryPane.removeKeyListener((KeyListener) obj);
                else if (obj instanceof MouseWheelListener) {
                    fSecondaryPane.removeMouseWheelListener((MouseWheelListener) obj);
                    if (obj instanceof MouseListener)
                        fSecondaryPane.removeMouseListener((MouseListener) obj);
                } else if (obj instanceof MouseListener)
                    fSecondaryPane.removeMouseListener((MouseListener) obj);
                else if (obj instanceof FocusListener)
                    fSecondaryPane.removeFocusListener((FocusListener) obj);
            }

            it = fOverwriteListeners.iterator();

            while (it.hasNext())
                fSecondaryPane.removeOverwriteListener((PropertyChangeListener) it.next());

            it = fIncSearchListeners.iterator();

            while (it.hasNext())
                fSecondaryPane.removeIncSearchObserver((Observer) it.next());

            // release secondary pane from the primary pane's list of cloned views
            fPrimaryPane.removeClonedView(fSecondaryPane);

            // Each provider clears the view it built for the secondary pane, and any component it
            // returns is removed from the secondary left panel.
            Set locations = fLeftPanelViewProviders.keySet();

            if (locations.size() > 0) {
                Iterator locationsIt = locations.iterator();

                while (locationsIt.hasNext()) {
                    String key = (String)locationsIt.next();

                    Component comp = ((ViewProvider)fLeftPanelViewProviders.get(key)).clearView(fSecondaryPane);
                    if (comp != null) fSecondaryLeftPanel.remove(comp);
                }
            }

            // With both fields null, the next split clones a fresh secondary pane and replays
            // every stored listener and provider onto it.
            fSecondaryPane = null;
            fSecondaryLeftPanel = null;
        }
    }

    /**
     * Get stp component to display
     *
     * @return Component object to display
     */
    public Component getDisplayComponent() {
        // Rebuilds the layout for the current mode each time it is called. On the first call the
        // mode is off, so this lays out the primary pane alone, installs the corner drag buttons
        // and disables the switch-focus action.
        splitScreen(getSplitScreenMode());
        return fDisplayPanel;
    }

    /**
     * <p>Adds a ViewProvider to the leftPanel of the SyntaxTextPaneMultiView.
     * ViewProvider interface provides methods to create and clear leftPanel components
     *
     * @param provider New Leftpanel view provider
     * @param location BorderLayout constraint for the leftpanel.  Must be one of
     *                 BorderLayout.NORTH, SOUTH, EAST or WEST
     * @throws IllegalArgumentException if location is not one of the shown values above
     */
    public void addToLeftPanel(ViewProvider provider,
                               String location)
        throws IllegalArgumentException {
        // A null location throws NullPointerException here, before any state changes.
        if (!location.equals(BorderLayout.EAST) && !location.equals(BorderLayout.WEST) && !location.equals(BorderLayout.SOUTH) && !location.equals(BorderLayout.NORTH))
            throw new IllegalArgumentException("location must be one of the BorderLayout types");

        // Only one provider is kept per location; adding another under the same location replaces
        // the map entry.
        fLeftPanelViewProviders.put(location, provider);
        fPrimaryLeftPanel.add(provider.getView(fPrimaryPane), location);
        fPrimaryPane.setLeftPanel(fPrimaryLeftPanel);

        // If a clone already exists, it gets its own view from the provider at the same location.
        if (fSecondaryPane != null) {
            fSecondaryLeftPanel.add(provider.getView(fSecondaryPane), location);
            fSecondaryPane.setLeftPanel(fSecondaryLeftPanel);
        }
    }

    /**
     * Removes the view provider if it existed.  If there is a view for this provider
     * it is cleared via the ViewProvider interface clearView method.
     *
     * @param provider the ViewProvider to remove from the leftpanel
     */
    public void removeFromLeftPanel(ViewProvider provider) {
        // The component to remove is found by calling getView again, so the displayed view is
        // removed only if the provider returns the same component for the same key.
        fPrimaryLeftPanel.remove(provider.getView(fPrimaryPane));
        provider.clearView(fPrimaryPane);

        // A non-null secondary left panel shows that a clone exists, and its view is cleared as
        // well.
        if (fSecondaryLeftPanel != null) {
            fSecondaryLeftPanel.remove(provider.getView(fSecondaryPane));
            provider.clearView(fSecondaryPane);
        }

        // Removing through the key set's iterator deletes the map entry; the loop stops at the
        // first location holding this provider.
        Set locations = fLeftPanelViewProviders.keySet();

        if (locations.size() > 0) {
            Iterator locationsIt = locations.iterator();

            while (locationsIt.hasNext()) {
                String key = (String)locationsIt.next();

                if ((fLeftPanelViewProviders.get(key)).equals(provider)) {
                    locationsIt.remove();
                    break;
                }
            }
        }
    }

    /**
     * Returns current split screen mode.  Use SPLIT_SCREEN_OFF, TOP_BOTTOM_SPLIT
     * or LEFT_RIGHT_SPLIT.
     *
     * @return int indicating current splitscreen mode
     */
    public int getSplitScreenMode() {
        return fSplitScreenMode;
    }

    /**
     * Return menu containing split screen options.  Menu initial toggle reflects
     * current split screen view mode
     *
     * @return JMenu for split screen options
     */
    public JMenu getSplitScreenMenu() {
        // A new menu is built on each call, but its items wrap the shared actions, so every copy
        // reflects the same state. The ButtonGroup keeps the three mode items mutually exclusive;
        // the item named bottomTopMenuItem holds the left/right action.
        JMenu splitScreenMenu = new MJMenu(SyntaxTextPaneUtilities.intlString("split-screen-menu"));
        MJRadioButtonMenuItem topBottomMenuItem = new MJRadioButtonMenuItem(fTopBottomAction);
        MJRadioButtonMenuItem bottomTopMenuItem = new MJRadioButtonMenuItem(fLeftRightAction);
        MJRadioButtonMenuItem splitScreenOffMenuItem = new MJRadioButtonMenuItem(fSplitScreenOffAction);
        ButtonGroup splitMenuGroup = new ButtonGroup();

        splitMenuGroup.add(topBottomMenuItem);
        splitMenuGroup.add(bottomTopMenuItem);
        splitMenuGroup.add(splitScreenOffMenuItem);

        splitScreenMenu.add(topBottomMenuItem);
        splitScreenMenu.add(bottomTopMenuItem);
        splitScreenMenu.add(splitScreenOffMenuItem);
        splitScreenMenu.addSeparator();
        splitScreenMenu.add(fChangeFocusAction);

        return splitScreenMenu;
    }

    /**
     * Return split screen menu actions array
     * @return MJAbstractAction array of the split screen menu actions
     */
    public MJAbstractAction[] getSplitScreenActions() {
        // The order is fixed: top/bottom, left/right, off, then switch focus.
        MJAbstractAction[] actions = new MJAbstractAction[4];

        actions[0] = fTopBottomAction;
        actions[1] = fLeftRightAction;
        actions[2] = fSplitScreenOffAction;
        actions[3] = fChangeFocusAction;

        return actions;
    }

    /*
     * Sets the action command key and component name of the action based on
     * the action type.
     *
     * @param action MJAbstractAction to register
     */
    protected void registerActionWithKeybindingRegistry(MJAbstractAction action) {
        // The key becomes both the action command and the component name. It stays null for an
        // action that is neither of the two split-screen action types.
        String key = null;

        if (action instanceof SplitScreenAction) {
            if (((SplitScreenAction)action).iMode == SPLIT_SCREEN_OFF)
                key = "SplitScreenOff";
            else if (((SplitScreenAction)action).iMode == TOP_BOTTOM_SPLIT)
                key = "SplitScreenTopBottom";
            else
                key = "SplitScreenLeftRight";
        } else if (action instanceof SwitchFocusAction) {
            key = "SplitScreenSwitchFocus";
        }

        action.putValue(Action.ACTION_COMMAND_KEY, key);
        action.setComponentName(key);
    }

    /**
     * The content type is set first and the document attached afterwards, so the secondary pane
     * ends up showing the primary's document even if changing the type installed a different one.
     */
    private void updateSecondaryPaneContentType(String contentType) {
        if (fSecondaryPane != null) {
            fSecondaryPane.setContentType(contentType);
            fSecondaryPane.setDocument(fPrimaryPane.getDocument());
        }
    }

    // switch focus from one to the other
    protected class SwitchFocusAction extends MJAbstractAction {
        /**
         * Registers the switch-focus command key when the action is built.
         */
        public SwitchFocusAction(String name) {
            super(name);
            registerActionWithKeybindingRegistry(this);
        }

        /**
         * Does nothing while the split is off. Otherwise it focuses the other pane, and
         * LastActiveFocusListener then records that pane as active.
         */
        public void actionPerformed(ActionEvent event) {
            if (getSplitScreenMode() != SPLIT_SCREEN_OFF) {
                if (getActiveSTP().equals(fPrimaryPane))
                    fSecondaryPane.requestFocusInWindow();
                else
                    fPrimaryPane.requestFocusInWindow();
            }
        }
    }

    // toggle split screen mode
    protected class SplitScreenAction extends MJAbstractAction {
        /**
         * One of the three mode constants; fixed at construction, and read by
         * registerActionWithKeybindingRegistry to choose the command key.
         */
        private int iMode;
        //type: SPLIT_SCREEN_OFF, TOP_BOTTOM_SPLIT, LEFT_RIGHT_SPLIT

        private SplitScreenAction(int type, String name) {
            // Only the off action starts selected, matching the initial mode of SPLIT_SCREEN_OFF.
            super(name);

            if (type == SPLIT_SCREEN_OFF)
                setSelected(true);
            else
                setSelected(false);

            iMode = type;
            registerActionWithKeybindingRegistry(this);
        }

        /**
         * The split is applied first and then this action is marked selected, which keeps its
         * toggle on even when chosen again while already selected.
         */
        public void actionPerformed(ActionEvent event) {
            splitScreen(iMode);

            // insures only this toggle is ever selected
            if (!isSelected()) setSelected(true);
        }

        /**
         * Returns the split screen mode associated with this action
         *
         * @return int indicating split screen mode associated with action
         */
        public int getType() {
            // Returns the mode this action applies.
            return iMode;
        }
    }

    /**
     * Sets fLastActivePane from the focus event's source, which is one of the two panes because
     * the listener is only attached to panes.
     */
    private class LastActiveFocusListener implements FocusListener {
        public void focusGained(FocusEvent event) {
            // record last active pane
            fLastActivePane = (SyntaxTextPaneBase)event.getSource();
        }

        /**
         * Focus loss is ignored, so the last pane used stays active while focus is in a menu or
         * another component.
         */
        public void focusLost(FocusEvent event) {
        }
    }

    /**
     * Runs the same action a menu selection would, after marking it selected, so menus and toolbar
     * toggles follow splits opened by drag or closed by the divider.
     */
    private void triggerSplitScreenAction(int type) {
        if (type == SPLIT_SCREEN_OFF) {
            fSplitScreenOffAction.setSelected(true);
            fSplitScreenOffAction.actionPerformed(new ActionEvent(this, 0, null));
        } else if (type == TOP_BOTTOM_SPLIT) {
            fTopBottomAction.setSelected(true);
            fTopBottomAction.actionPerformed(new ActionEvent(this, 0, null));
        } else {
            fLeftRightAction.setSelected(true);
            fLeftRightAction.actionPerformed(new ActionEvent(this, 0, null));
        }
    }

    /**
     * Finds the split pane among the display panel's children and returns its orientation, or -1
     * when the panel holds no split pane.
     */
    private int getSplitOrientation() {
        final Component[] components = fDisplayPanel.getComponents();

        for (int i = 0; i != components.length; i++) {
            if (components[i] instanceof MJSplitPane) {
                return ((MJSplitPane)components[i]).getOrientation();
            }
        }

        return -1;
    }

    /**
     * A thin coloured strip placed in an editor corner: clicking it opens a split at the midpoint,
     * and dragging it hands the gesture over to the new divider.
     */
    private class DragButton extends MJPanel {

        private final boolean iVertical;
        private Robot iRobot;

        private DragButton(final boolean aVertical) {
            iVertical = aVertical;
            // For example, an ALMOST_CLOSED_AMOUNT of 17 gives a size of 5, and the minimum of 8
            // gives max(4, 2) = 4 pixels.
            final int size = Math.max(4, ALMOST_CLOSED_AMOUNT / 3);

            // The vertical button is 1 pixel wide and size pixels high, and the horizontal button
            // the other way round.
            if (iVertical) {
                setPreferredSize(new Dimension(1, size));
                setMinimumSize(new Dimension(1, size));
                setName("VerticalSplitWidget");
                setToolTipText(SyntaxTextPaneUtilities.intlString("top-bottom-tooltip"));
            } else {
                setPreferredSize(new Dimension(size, 1));
                setMinimumSize(new Dimension(size, 1));
                setName("HorizontalSplitWidget");
                setToolTipText(SyntaxTextPaneUtilities.intlString("left-right-tooltip"));
            }

            setBackground(Color.DARK_GRAY.brighter());

            if (iVertical) {
                // The resize cursor points along the direction the divider will move: south for
                // top/bottom, east for left/right.
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            }

            // The Robot hands the drag over to the split pane divider; without one
            // a drag acts like a click.
            try {
                // A Robot cannot be created on a platform that forbids synthetic input; iRobot
                // then stays null and dragging falls back to a plain click.
                iRobot = RobotUtils.createRobot();
            } catch (AWTException e) {
                // The failure is printed only when the netbeans.debug.exceptions system property
                // is true.
                if (Boolean.getBoolean("netbeans.debug.exceptions")) {
                    e.printStackTrace();
                }
            }

            // One listener object serves both click and drag events for this button.
            final DragButtonMouseListener dragButtonMouseListener = new DragButtonMouseListener(iVertical, iRobot);
            addMouseListener(dragButtonMouseListener);
            addMouseMotionListener(dragButtonMouseListener);
        }
    }

    /**
     * Attached to the drag buttons, and during a drag handover also to the divider and the frame's
     * window focus, so it can tell when that handover ends.
     */
    private class DragButtonMouseListener extends MouseAdapter implements MouseMotionListener, WindowFocusListener {

        private final Robot iRobot;
        private final boolean iVertical;

        DragButtonMouseListener(final boolean aVertical,
                                final Robot aRobot) {
            iRobot = aRobot;
            iVertical = aVertical;
        }

        public void mouseClicked(final MouseEvent aMouseEvent) {
            // Also attached to the divider during a handover, so the source check makes sure
            // clicks on the divider do not open a new split. The split orientation comes from the
            // clicked button.
            if (SwingUtilities.isLeftMouseButton(aMouseEvent) && aMouseEvent.getSource() instanceof DragButton) {
                splitAndSetDividerLocation(((DragButton)aMouseEvent.getSource()).iVertical ? TOP_BOTTOM_SPLIT : LEFT_RIGHT_SPLIT, 0.5);
            }
        }

        public void mouseDragged(final MouseEvent aMouseEvent) {
            // Once the split is open, the mode is no longer off, so later drag events from the
            // same gesture return here.
            if (getSplitScreenMode() != SPLIT_SCREEN_OFF || !SwingUtilities.isLeftMouseButton(aMouseEvent)) {
                return;
            }

            // The handover releases the real press on the button and opens the split with the
            // divider at 0.0. It then moves the pointer onto the middle of the divider and presses
            // again, so the same drag continues on the divider.
            if (iRobot != null) {
                final Cursor c = Cursor.getPredefinedCursor(iVertical ? Cursor.S_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR);
                // A window-wide resize cursor stays in place during the handover, until
                // endInitialDragOperation clears it.
                MJUtilities.setGlobalCursor(SwingUtilities.windowForComponent(fPrimaryPane), c);
                iRobot.mouseRelease(InputEvent.BUTTON1_MASK);
                splitAndSetDividerLocation(((DragButton)aMouseEvent.getSource()).iVertical ? TOP_BOTTOM_SPLIT : LEFT_RIGHT_SPLIT, 0.0);

                final Point sp = ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().getLocationOnScreen();
                final Point dp = ((DragButton)aMouseEvent.getSource()).getLocationOnScreen();
                // For example, with the divider at screen y 100 and a divider size of 8, the
                // vertical case presses at the button's x and at y 104.
                if (iVertical) {
                    iRobot.mouseMove(dp.x, sp.y + fSplitPane.getDividerSize() / 2);
                } else {
                    iRobot.mouseMove(sp.x + fSplitPane.getDividerSize() / 2, dp.y);
                }
                iRobot.mousePress(InputEvent.BUTTON1_MASK);

                // Add this listener to the divider once
                final MouseListener[] mouseListeners = (((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().getMouseListeners());
                boolean alreadyAdded = false;

                for (int i = 0; i != mouseListeners.length; i++) {
                    if (mouseListeners[i] == this) {
                        alreadyAdded = true;
                    }
                }

                if (alreadyAdded == false) {
                    ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().addMouseListener(this);
                    // If the window loses focus before the press on the divider is released,
                    // windowLostFocus still ends the handover and clears the cursor.
                    final MJFrame frame = MJFrame.getFrame(fSplitPane);

                    if (frame != null) {
                        frame.addWindowFocusListener(this);
                    }
                }
            } else {
                // Without a Robot the drag cannot be handed over, so it acts like a click and
                // splits at the midpoint.
                mouseClicked(aMouseEvent);
            }
        }

        public void mouseReleased(final MouseEvent aMouseEvent) {
            // A release on a drag button is ignored; only the release of the press on the divider
            // ends the handover.
            if (!(aMouseEvent.getSource() instanceof DragButton)) {
                // Ends the operation when released on the divider.
                endInitialDragOperation();
            }
        }

        /**
         * Clears the global cursor and detaches from the divider and frame, then closes the split
         * if the user let go close to an edge.
         */
        private void endInitialDragOperation() {
            // Remove this listener from the divider
            MJUtilities.clearGlobalCursor(SwingUtilities.windowForComponent(fPrimaryPane));
            ((BasicSplitPaneUI)fSplitPane.getUI()).getDivider().removeMouseListener(this);
            final MJFrame frame = MJFrame.getFrame(fSplitPane);

            if (frame != null) {
                frame.removeWindowFocusListener(this);
            }

            // Close the splitscreen if it is getting small
            if (getSplitScreenMode() != SyntaxTextPaneMultiView.SPLIT_SCREEN_OFF && isSplitScreenAlmostClosed()) {
                triggerSplitScreenAction(SyntaxTextPaneMultiView.SPLIT_SCREEN_OFF);
            }
        }

        public void mouseMoved(final MouseEvent event) {
        }

        public void windowGainedFocus(WindowEvent e) {
        }

        /**
         * Losing window focus ends the handover in the same way as releasing the mouse button.
         */
        public void windowLostFocus(WindowEvent e) {
            endInitialDragOperation();
        }
    }

    private class DoubleClickListener extends MouseAdapter {

        public void mouseClicked(MouseEvent aMouseEvent) {
            // Exactly two clicks are required; a triple click reports a count of 3 and does not
            // close the split.
            if (aMouseEvent.getClickCount() == 2) {
                triggerSplitScreenAction(SPLIT_SCREEN_OFF);
            }
        }
    }

    /**
     * True when the divider is within ALMOST_CLOSED_AMOUNT of either limit: with limits 0 and 400
     * and an amount of 17, any location up to 17 or from 383 counts. fSplitPane must not be null.
     */
    private boolean isSplitScreenAlmostClosed() {
        final int dividerDistance = ALMOST_CLOSED_AMOUNT; // The distance from the edge of the window to start closing split screen

        if (fSplitPane.getDividerLocation() <= fSplitPane.getMinimumDividerLocation() + dividerDistance) {
            return true;
        }

        if (fSplitPane.getDividerLocation() >= fSplitPane.getMaximumDividerLocation() - dividerDistance) {
            return true;
        }

        return false;
    }

    protected void splitAndSetDividerLocation(final int splitType, double dividerLocation) {
        // Rejects an unknown split type before any state changes.
        if (splitType != SPLIT_SCREEN_OFF && splitType != TOP_BOTTOM_SPLIT && splitType != LEFT_RIGHT_SPLIT)
            throw new IllegalArgumentException("Not acceptable type " + splitType);

        // A fraction outside 0 to 1, such as -1 or 1.5, is replaced by 0.5.
        if ((dividerLocation < 0.0d) || (dividerLocation > 1.0d)) {
            dividerLocation = 0.5d;
        }

        // The fraction is set only for the layout that triggerSplitScreenAction performs next, and
        // is then reset so later menu splits open at the midpoint.
        fDividerLocation = dividerLocation;
        triggerSplitScreenAction(splitType);
        fDividerLocation = 0.5;
    }

    protected double getSplitDividerLocation() {
        // When no split is shown, this returns the stored fraction, which is 0.5 outside
        // splitAndSetDividerLocation.
        if ((fSplitPane == null) || (getSplitScreenMode() == SPLIT_SCREEN_OFF))
            return fDividerLocation;
        else {
            // Gives the divider position as a fraction of the space available to the panes: a
            // height of 408, a divider size of 8 and a location of 200 give 200 / 400 = 0.5. The
            // double division yields Infinity or NaN rather than an exception if no space is left.
            if (getSplitScreenMode() == TOP_BOTTOM_SPLIT)
                return fSplitPane.getDividerLocation() / (double)(fSplitPane.getHeight() - fSplitPane.getDividerSize());
            else
                return fSplitPane.getDividerLocation() / (double)(fSplitPane.getWidth() - fSplitPane.getDividerSize());
        }
    }

    /**
     * Forwards the key event to the active pane, so that the hotkeys for the primary
     * and secondary screen are tracked separately.
     * @param event the key event
     */
    protected void processKeyEvent(KeyEvent event) {
        // Key events go to the pane that getActiveSTP returns, which is the primary pane whenever
        // the split is off.
        getActiveSTP().processKeyEvent(event);
    }

    /**
     * <p>Interface to supply a component to be created and destroyed on demand.
     *
     * <p>Forced cleanup occurs when the SyntaxTextPaneMultiView cleanup method
     * is called.  This cleanup encompasses both split screen and main pane.
     */

    public interface ViewProvider {

        /**
         * Called when a new view is required.
         */
        Component getView(ViewProviderKey viewProviderKey);

        /**
         * Called when a view is no longer required or when client is notified of cleanup
         *
         * @param viewProviderKey identifies the requester the view belongs to.
         * @return a component that should be removed from the display, if any
         */
        Component clearView(ViewProviderKey viewProviderKey);
    }

    /**
     * Signifies the view requester.
     * Currently just used as a handle.
     */
    public interface ViewProviderKey {
        /**
         * The panes themselves are passed to providers as keys; a provider can use these two
         * methods to move focus to its pane or reach that pane's editor UI.
         */
        boolean requestFocusInWindow();

        EditorUI getEditorUI();
    }
}
