/*
 * Provides a code-folding gutter for an editor text component, built on the NetBeans side bar.
 * Fold hierarchy changes are relayed to registered listeners as ViewHierarchyChangeEvents. Changes
 * to the "code-folding-enable" setting show or hide the bar and switch the component's fold
 * actions on or off. The validate methods work out which collapse and expand actions apply, from
 * the caret's fold and the collapsed state of all folds. The inner mouse listener turns presses on
 * fold marks into fold actions and other left-button gestures into row-based caret moves, and
 * forwards most other events to the text component; cleanup detaches what the constructor attached
 * and stops settings notifications.
 */
package com.mathworks.widgets.text.fold;

import com.mathworks.mwswing.WrapperAction;
import com.mathworks.widgets.text.ErrorLogger;
import com.mathworks.widgets.text.MWEditorUIUtils;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.ViewHierarchyModificationComponent;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.api.editor.fold.FoldHierarchyEvent;
import org.netbeans.api.editor.fold.FoldHierarchyListener;
import org.netbeans.api.editor.fold.FoldUtilities;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseKit;
import org.netbeans.editor.CodeFoldingSideBar;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtKit;

/**
 * Relies on the inherited text component field, which super(c) sets, for all fold lookups and
 * action updates.
 */
public class MWCodeFoldingSideBar extends CodeFoldingSideBar
                               implements ViewHierarchyModificationComponent {
    /**
     * Notified in registration order; duplicates are kept and each copy is notified, and remove
     * drops only the first match.
     */
    private final List<ViewHierarchyChangeListener> viewHierarchyListeners = new ArrayList<ViewHierarchyChangeListener>();
    /**
     * Registered with the component's fold hierarchy by the one-argument constructor and set to
     * null by cleanup so it is detached only once.
     */
    private ViewHierarchyChangeNotifier viewHierarchyChangeNotifier;
    private FoldingSideBarMouseListener gutterListener;
    private static final ErrorLogger LOGGER = ErrorLogger.getLogger();

    public static final String COMP_NAME = "MWCodeFoldingSideBar";

    /**
     * Creates neither mouse listener nor fold notifier, so cleanup has nothing to detach for this
     * instance except settings.
     */
    public MWCodeFoldingSideBar() {
        setName(COMP_NAME);
    }

    public MWCodeFoldingSideBar(final JTextComponent c) {
        super(c);
        gutterListener = new FoldingSideBarMouseListener();
        this.addMouseListener(gutterListener);
        this.addMouseMotionListener(gutterListener);

        // When the component has no fold hierarchy the notifier is still created but never
        // registered, so no events reach the listeners.
        final FoldHierarchy foldHierarchy = FoldHierarchy.get(component);
        viewHierarchyChangeNotifier = new ViewHierarchyChangeNotifier();
        if (foldHierarchy != null) {
            foldHierarchy.addFoldHierarchyListener(viewHierarchyChangeNotifier);
        }
        setName(COMP_NAME);
    }

    /**
     * Null listeners are silently ignored.
     */
    public void addViewHierarchyChangeListener(final ViewHierarchyChangeListener l) {
        if (l != null && viewHierarchyListeners != null) {
            viewHierarchyListeners.add(l);
        }
    }

    public void removeViewHierarchyChangeListener(final ViewHierarchyChangeListener l) {
        if (l != null && viewHierarchyListeners != null) {
            viewHierarchyListeners.remove(l);
        }
    }

    /**
     * A fresh event is built for each listener, carrying the text component, the tag
     * "FoldHierarchy" and the source of the fold event.
     */
    private ViewHierarchyChangeEvent createViewHierarchyChangeEvent(final FoldHierarchyEvent evt) {
        return new ViewHierarchyChangeEvent(component, "FoldHierarchy", evt.getSource());
    }

    class ViewHierarchyChangeNotifier implements FoldHierarchyListener {
        /**
         * Runs for every fold hierarchy change and calls listeners on the thread that delivered
         * the fold event.
         */
        public void foldHierarchyChanged(final FoldHierarchyEvent evt) {
            for (final ViewHierarchyChangeListener l : viewHierarchyListeners) {
                l.viewHierarchyChanged(createViewHierarchyChangeEvent(evt));
            }
        }
    }

    /**
     * Shows or hides the side bar and the fold actions when code folding is switched on or off.
     */
    public void settingsChange(final SettingsChangeEvent evt) {
        // Stays null unless the folding setting was re-read, which tells the code after the super
        // call whether to touch visibility and actions.
        Boolean foldEnabled = null;

        // A null event or a null setting name (a global reset) is treated as a request to re-read
        // the folding setting.
        if ((evt == null || evt.getSettingName() == null || evt.getSettingName().equals("code-folding-enable")) &&
                (component != null && component.getDocument() != null)) {

            // Documents that are not BaseDocuments fall back to the BaseKit defaults for the
            // setting.
            final Class kitClass = (component.getDocument() instanceof BaseDocument)? Utilities.getKitClass(component) : BaseKit.class;

            foldEnabled = ((Boolean)Settings.getValue(kitClass, "code-folding-enable")).booleanValue();

            if (!foldEnabled) {
                // Folds are expanded only when the event names this component's kit class; a null
                // event re-reads the setting but leaves the folds as they are.
                if (evt != null && kitClass == evt.getKitClass()) {
                    FoldHierarchy fh = FoldHierarchy.get(component);
                    if (fh != null) {
                        FoldUtilities.expandAll(fh);
                    }
                }
            }
        }
        // Called for every event, including events for unrelated settings, before this class
        // applies its own visibility and action changes.
        super.settingsChange(evt);
        if (foldEnabled != null) {
            this.setVisible(foldEnabled.booleanValue());
            disableFoldActions(!foldEnabled.booleanValue(), component);

            // Keep the code folding menu action in step with the 'code-folding-enable' setting
            enableCodeFoldingMenuAction(foldEnabled.booleanValue());
        }
    }


    /**
     * Entry point for a caller-chosen component, such as the one showing a popup menu; the actions
     * updated are still those of this bar's own component.
     */
    public void validateCodeFoldPopupMenuActions(final JTextComponent comp) {
        validateCodeFoldActions(comp);
    }

    /**
     * Same validation, applied to this bar's own component.
     */
    public void validateColdFoldActions() {
        validateCodeFoldActions(component);
    }

    /**
     * Uses the kit only when the document is a BaseDocument; otherwise nothing changes.
     */
    private void validateCodeFoldActions(final JTextComponent comp) {
        if (comp != null && (comp.getDocument() != null) && (comp.getDocument() instanceof BaseDocument)) {
            final BaseKit kit = Utilities.getKit(comp);
            final Class kitClass = kit.getClass();
            //Check global flag - both kit and global settings
            final boolean codeFoldEnable = ((Boolean)Settings.getValue(kitClass, "code-folding-enable")).booleanValue();

            // Folding counts as on only when the kit is an ExtKit with folding enabled and the
            // setting is true; otherwise all four fold actions are disabled.
            if (!((kit instanceof ExtKit) && (((ExtKit)kit).isCodeFoldingEnabled())) || !codeFoldEnable) {
                disableFoldActions(true, this.component);
                return;
            }

            final FoldHierarchy foldHierarchy = FoldHierarchy.get(comp);
            // Caret offset that decides which fold the single-fold actions refer to.
            int pos = comp.getCaret().getDot();
            if (foldHierarchy != null) {
                // The hierarchy is locked only while reading it, released before the row lookups
                // and locked again for the all-folds scan.
                foldHierarchy.lock();
                try {
                    if (foldHierarchy.getRootFold().getFoldCount() == 0) {
                        // If there are no folds, disable all the fold related actions
                        disableFoldActions(true, this.component);
                        return;
                    }
                } finally {
                    foldHierarchy.unlock();
                }
                // disabling Expand and/or collapse actions for a particular
                // fold.
                try {
                    // get the fold for the caret position
                    final Fold fo = getPossibleFoldAtLine(foldHierarchy, pos,
                            Utilities.getRowStart(comp, pos), Utilities.getRowEnd(comp, pos));
                    // if a fold is found for this line check whether it is collapsed
                    // or expanded and disable the actions appropriately
                    if (fo != null) {
                        // Row bounds of the fold; for example a fold spanning rows 100..250 with
                        // the caret at 300 counts as outside, so both single-fold actions are
                        // disabled.
                        final int startRow = Utilities.getRowStart(comp, fo.getStartOffset());
                        final int endRow = Utilities.getRowEnd(comp, fo.getEndOffset());
                        if (startRow > pos || endRow < pos) {
                            // The caret is outside this fold's rows, so neither Collapse nor
                            // Expand applies to it.
                            disableCollapseAndExpandAction(true, this.component);
                        } else {
                            // A collapsed fold disables Collapse and enables Expand; an expanded
                            // fold does the reverse.
                            disableCollapseAction(fo.isCollapsed(), this.component);
                        }

                    } else {
                        // if a fold is not found for this line; make both
                        // of the actions disabled.
                        disableCollapseAndExpandAction(true, this.component);

                    }

                } catch (BadLocationException blEx) {
                    // On an offset error all four actions are enabled before logging; the
                    // all-folds check below still runs and may disable one of the two all-folds
                    // actions again.
                    disableFoldActions(false, this.component);
                    LOGGER.nbDebugLog(blEx);
                }
                // The collapsed test comes first and looks only at top-level folds; the expanded
                // test walks the whole tree. Passing false to disableCollapseAllAction enables
                // Collapse All and disables Expand All.
                foldHierarchy.lock();
                try {
                    //check the status of all the folds - whether all folds are expanded or collapsed
                    if (getAllFoldsCollapsedStatus(foldHierarchy.getRootFold())) {
                        // if all folds collapsed, disable the collapseAllFolds action
                        disableCollapseAllAction(true, this.component);
                    } else if (getAllFoldsExpandedStatus(foldHierarchy.getRootFold())) {
                        // if all folds expanded, disable the expandAllFolds action
                        disableCollapseAllAction(false, this.component);
                    } else {
                        // Some folds are expanded and some are collapsed;
                        // enable both 'collapse all' and 'expand all'.
                        disableCollapseAllAndExpandAllAction(false, this.component);
                    }
                } finally {
                    foldHierarchy.unlock();
                }
            }
        }
    }

    /**
     * Safe to call more than once, since each detached listener is set to null and later calls
     * skip it.
     */
    public void cleanup() {
        if (component != null) {
            final FoldHierarchy hierarchy = FoldHierarchy.get(component);
            if (hierarchy != null && viewHierarchyChangeNotifier != null) {
                hierarchy.removeFoldHierarchyListener(viewHierarchyChangeNotifier);
                viewHierarchyChangeNotifier = null;
            }
        }
        if (gutterListener != null) {
            removeMouseListener(gutterListener);
            removeMouseMotionListener(gutterListener);
            gutterListener = null;
        }
        viewHierarchyListeners.clear();
        //Stop listening to settings change.
        Settings.removeSettingsChangeListener(this);
    }

    //Enable or disable the code folding menu action of the text component
    private void enableCodeFoldingMenuAction(final boolean enabled) {
        // The menu action is updated only for components implementing STPBaseInterface.
        if ((component instanceof STPBaseInterface)) {
            ((STPBaseInterface)component).getCodeFoldingMenuAction().setEnabled(enabled);
        }
    }

    /**
     * Passing true disables and false enables all four fold actions; each one is null-checked
     * before being cast to WrapperAction.
     */
    private void disableFoldActions(final boolean disable, final JTextComponent comp) {
        if (comp != null && comp instanceof STPBaseInterface) {
            final STPBaseInterface stpbi = (STPBaseInterface)comp;
            if (stpbi.getCollapseAllFoldsAction() != null) {
                ((WrapperAction)stpbi.getCollapseAllFoldsAction()).setWrapperDisable(disable);
            }
            if (stpbi.getCollapseFoldAction() != null) {
                ((WrapperAction)stpbi.getCollapseFoldAction()).setWrapperDisable(disable);
            }
            if (stpbi.getExpandAllFoldsAction() != null) {
                ((WrapperAction)stpbi.getExpandAllFoldsAction()).setWrapperDisable(disable);
            }
            if (stpbi.getExpandFoldAction() != null) {
                ((WrapperAction)stpbi.getExpandFoldAction()).setWrapperDisable(disable);
            }
        }
    }

    /**
     * Sets Collapse to the given flag and Expand to its opposite, with no null checks on the
     * actions.
     */
    private void disableCollapseAction(final boolean disable, final JTextComponent comp) {
        if (comp != null && comp instanceof STPBaseInterface) {
            final STPBaseInterface stpbi = (STPBaseInterface)comp;
            ((WrapperAction)stpbi.getCollapseFoldAction()).setWrapperDisable(disable);
            ((WrapperAction)stpbi.getExpandFoldAction()).setWrapperDisable(!disable);
        }
    }

    /**
     * Gives Collapse and Expand the same disabled state.
     */
    private void disableCollapseAndExpandAction(final boolean disable, final JTextComponent comp) {
        if (comp != null && comp instanceof STPBaseInterface) {
            final STPBaseInterface stpbi = (STPBaseInterface)comp;
            ((WrapperAction)stpbi.getCollapseFoldAction()).setWrapperDisable(disable);
            ((WrapperAction)stpbi.getExpandFoldAction()).setWrapperDisable(disable);
        }
    }

    /**
     * Sets Collapse All to the given flag and Expand All to its opposite.
     */
    private void disableCollapseAllAction(final boolean disable, final JTextComponent comp) {
        if (comp != null && comp instanceof STPBaseInterface) {
            final STPBaseInterface stpbi = (STPBaseInterface)comp;
            ((WrapperAction)stpbi.getCollapseAllFoldsAction()).setWrapperDisable(disable);
            ((WrapperAction)stpbi.getExpandAllFoldsAction()).setWrapperDisable(!disable);
        }
    }

    /**
     * Gives Collapse All and Expand All the same disabled state.
     */
    private void disableCollapseAllAndExpandAllAction(final boolean disable, final JTextComponent comp) {
        if (comp != null && comp instanceof STPBaseInterface) {
            final STPBaseInterface stpbi = (STPBaseInterface)comp;
            ((WrapperAction)stpbi.getCollapseAllFoldsAction()).setWrapperDisable(disable);
            ((WrapperAction)stpbi.getExpandAllFoldsAction()).setWrapperDisable(disable);
        }
    }

    /**
     * Recursive: false as soon as this fold or any descendant is collapsed. For a root with
     * children A (expanded, child B collapsed) and C, the walk returns false at B without visiting
     * C.
     */
    private boolean getAllFoldsExpandedStatus(final Fold fold) {
        // check whether fold is collapsed
        boolean expanded = (!fold.isCollapsed());
        // A collapsed fold returns false at once, so its children are never examined.
        if (expanded) { // check child folds only if current fold is expanded
            for (int i = 0, j = fold.getFoldCount(); i < j; i++) {
                final Fold cFold =  fold.getFold(i);
                expanded = getAllFoldsExpandedStatus(cFold);
                if (!expanded) {
                    return expanded;
                }
            }
        }
        return expanded;
    }

    /**
     * Checks only direct children, so an expanded fold nested inside a collapsed one does not
     * change the result; a fold with no children yields true.
     */
    private boolean getAllFoldsCollapsedStatus(final Fold fold) {
        for (int i = 0, j = fold.getFoldCount(); i < j; i++) {
            final Fold cFold =  fold.getFold(i);
            if (!cFold.isCollapsed()) { // if any of the child folds marked as expanded
                // then all folds are not collapsed
                return false;
            }
        }
        return true;
    }

    /**
     * Chooses the fold the single-fold actions should act on for the caret's row: the fold
     * FoldUtilities reports at the caret offset, or the nearest fold starting from the row start,
     * whichever the checks below prefer.
     */
    private Fold getPossibleFoldAtLine(final FoldHierarchy foldHierarchy,
            final int pos, final int rowStart, final int rowEnd) {


        //Get fold at the given position
        Fold ofo = FoldUtilities.findOffsetFold(foldHierarchy, pos);

        //Get closest fold at start of row
        Fold nfo = FoldUtilities.findNearestFold(foldHierarchy, rowStart);

        //look for the right fold to select
        while (nfo != null && (nfo.getEndOffset() <= pos || (!nfo.isCollapsed() && nfo.getFoldCount() > 0 && nfo.getStartOffset() + 1 < pos))) {
            // An expanded parent is searched again from one past its start, so the search steps
            // into its children; a childless fold is searched from its end, so the search moves
            // past it.
            final Fold nnfo = FoldUtilities.findNearestFold(foldHierarchy, (nfo.getFoldCount() > 0)? nfo.getStartOffset() + 1 : nfo.getEndOffset());
            // Stops once the next candidate starts at or beyond the row end, keeping the choice on
            // the caret's row.
            if (nnfo == null || nnfo.getStartOffset() >= rowEnd) {
                break;
            } else if (nnfo == nfo) {
                //simple loop
                return nfo;
            }
            nfo = nnfo;
        }
        // With no nearest fold on the row, falls back to the fold at the caret or, failing that,
        // the fold at the row start; either may be null.
        if (nfo == null || nfo.getStartOffset() > rowEnd) {
            if (ofo == null) {
                ofo = FoldUtilities.findOffsetFold(foldHierarchy, rowStart);
            }
            return ofo;
        }

        if (ofo == null) {
            return nfo;
        }
        // A collapsed fold under the caret always wins, since that is the fold Expand would open.
        if (ofo.isCollapsed()) {
            return ofo;
        }
        // A nearest fold ending inside the caret's fold but after the caret is nested and closer,
        // so it is preferred.
        if (ofo.getEndOffset() > nfo.getEndOffset() && nfo.getEndOffset() > pos) {
            return nfo;
        }
        // A nearest fold that starts after the caret's fold ends is on a later part of the row, so
        // the caret's fold is kept.
        if (nfo.getStartOffset() > ofo.getEndOffset()) {
            return ofo;
        }
        if (nfo.getEndOffset() < pos) {
            return ofo;
        }
        return nfo;
    }

    /**
     * One instance serves as both mouse and motion listener; its flag carries state from a press
     * to the drag and release that follow.
     */
    private class FoldingSideBarMouseListener extends MouseAdapter implements MouseMotionListener {
        private Cursor curCursor;
        private boolean ignoreMouseRelease; // Set when the press hit a fold mark, so that dragging and
                                            // releasing the left button do not move the caret.

        public void mousePressed(final MouseEvent e) {
            if (!component.hasFocus()) {
                component.requestFocusInWindow();
            }
            // A press on a fold mark runs its fold action and marks the press, so the following
            // drag and release leave the caret alone.
            final Mark clickedMark = getClickedMark(e, true);
            if (clickedMark != null) {
                ignoreMouseRelease = true;
                performAction(clickedMark);
            } else {
                ignoreMouseRelease = false;
                if (SwingUtilities.isLeftMouseButton(e)) { // For the left button, do a partial line select
                    try {
                        // Shift-click extends the selection to the end of the clicked row
                        // including its line break; a plain click moves the caret to the row
                        // start.
                        if (e.isShiftDown()) {
                            component.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                        }
                        else {
                            component.getCaret().setDot(rowStartFromEvent(e));
                        }
                    } catch (final BadLocationException ble) {
                        LOGGER.nbDebugLog(ble);
                    }
                } else { // Pass on other mouse buttons to the component.
                    // Right and middle presses off a mark are forwarded to the text component as
                    // translated events.
                    component.dispatchEvent(createNewMouseEvent(e));
                }
            }
        }

        public void mouseDragged(final MouseEvent e) {
            // Restores the cursor saved on entry, undoing any hand cursor shown over a mark.
            setCursor(curCursor);
            if (ignoreMouseRelease) {
                return;
            }
            if (SwingUtilities.isLeftMouseButton(e)) { // For the left button, do a partial line select
                try {
                    // Drag extends the selection row by row, always to the end of the row under
                    // the pointer.
                    component.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                } catch (final BadLocationException ignore) {
                    // Not much we could do...
                }
            }
        }

        /**
         * After a press on a mark, the release is forwarded to the text component rather than
         * moving the caret.
         */
        public void mouseReleased(final MouseEvent e) {
            if (!ignoreMouseRelease && SwingUtilities.isLeftMouseButton(e)) { // For the left button, do a partial line select
                try {
                    component.getCaret().moveDot(rowEndWithEOLFromEvent(e));
                } catch (final BadLocationException ble) {
                    LOGGER.nbDebugLog(ble);
                }
            } else { // Pass on all other releases to the component.
                component.dispatchEvent(createNewMouseEvent(e));
            }
        }

        public void mouseEntered(final MouseEvent e) {
            // Saved so mouseDragged, mouseExited and mouseMoved can restore the cursor.
            curCursor = getCursor();     // Remember the cursor so it can be restored later
            if (isInsideAnyMark(e, false)) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            }
            // The enter event is forwarded only when the pointer is not over a mark.
            if (!isInsideAnyMark(e, true)) {
                component.dispatchEvent(createNewMouseEvent(e));
            }
        }

        public void mouseExited(final MouseEvent e) {
            setCursor(curCursor);
            if (!isInsideAnyMark(e, true)) { // Not over a mark - pass all mouse exit events to the text component
                component.dispatchEvent(createNewMouseEvent(e));
            }
        }

        public void mouseMoved(final MouseEvent e) {
            // Shows the hand cursor over a mark; anywhere else the cursor is restored and the move
            // is forwarded to the text component.
            if (isInsideAnyMark(e, false) && !SwingUtilities.isLeftMouseButton(e)) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
            } else {
                setCursor(curCursor);
                component.dispatchEvent(createNewMouseEvent(e));
            }
        }

        private int rowStartFromEvent(final MouseEvent e) throws BadLocationException {
            return MWEditorUIUtils.getRowStartFromPoint(e.getPoint(), component);
        }

        private int rowEndWithEOLFromEvent(final MouseEvent e) throws BadLocationException {
            return MWEditorUIUtils.getRowEndWithEOLFromPoint(e.getPoint(), component);
        }

        /**
         * The flag is passed straight to getClickedMark, so the two calls with false and true can
         * disagree for the same point.
         */
        private boolean isInsideAnyMark(final MouseEvent e, final boolean includeSideBar) {
            return getClickedMark(e, includeSideBar) != null;
        }
    }
}
