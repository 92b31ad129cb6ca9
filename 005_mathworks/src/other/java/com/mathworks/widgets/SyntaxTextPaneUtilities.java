/*
 * Drives the shared NetBeans FindSupport to search and replace in the text component that
 * Utilities reports as last active. It also scrolls a syntax pane so that a selection is not
 * hidden behind a given screen rectangle. Each find or replace call first writes its search text
 * and flags into FindSupport's global find properties through setFindProperties, then runs the
 * operation. On the paths that reach the operation, it then puts back the default-properties map
 * it read at entry. The remaining helpers check that a component uses the expected editor UI
 * before registering it or returning its tooltip support.
 */
package com.mathworks.widgets;

import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPViewInterface;

import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseCaret;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.FindSupport;
import org.netbeans.editor.Registry;
import org.netbeans.editor.Utilities;
import org.netbeans.editor.ext.ExtUtilities;

public class SyntaxTextPaneUtilities {

    /**
     * Returns what FindSupport.find reports, or false without searching when no component is last
     * active. Before the search, an existing non-empty selection is rebuilt so that its dot and
     * mark lie in the order the search direction needs.
     */
    public static boolean findString(String searchText, boolean isSearchBackward, boolean searchMatchesWholeWord, boolean isSearchWrap,
                                     boolean searchIsNotCaseSensitive) {
        final FindSupport findSupport = FindSupport.getFindSupport();
        final Map defaultFindProperties = findSupport.getDefaultFindProperties();
        // The search text is written only when it differs from the stored value.
        if (!searchText.equals(findSupport.getFindProperty("find-what"))) {
            findSupport.putFindProperty("find-what", searchText);
        }
        setFindProperties(findSupport, searchMatchesWholeWord, isSearchWrap, searchIsNotCaseSensitive);
        boolean result = false;
        final JTextComponent lastActiveComponent = getLastActiveComponent();
        if (lastActiveComponent != null) {
            final int selectionStart = lastActiveComponent.getSelectionStart();
            final int selectionEnd = lastActiveComponent.getSelectionEnd();
            if (selectionStart != selectionEnd) {
                if (isSearchBackward) {
                    // For a backward search the mark must sit at the selection end and the dot at
                    // its start; the selection is rebuilt only when the mark is elsewhere.
                    if (lastActiveComponent.getCaret().getMark() != selectionEnd) {
                        // A BaseCaret whose component has an editor UI is driven through its
                        // three-argument setDot and moveDot; any other caret gets the plain Swing
                        // calls, which leave the same dot and mark.
                        if (lastActiveComponent.getCaret() instanceof BaseCaret &&
                            Utilities.getEditorUI(lastActiveComponent) instanceof EditorUI) {
                            final BaseCaret baseCaret = (BaseCaret)lastActiveComponent.getCaret();
                            baseCaret.setDot(selectionEnd, baseCaret, 4);
                            baseCaret.moveDot(selectionStart, baseCaret, 4);
                        } else {
                            lastActiveComponent.getCaret().setDot(selectionEnd);
                            lastActiveComponent.getCaret().moveDot(selectionStart);
                        }
                    }
                } else {
                    // A forward search mirrors this, with the mark at the selection start and the
                    // dot at its end.
                    if (lastActiveComponent.getCaret().getMark() != selectionStart) {
                        if (lastActiveComponent.getCaret() instanceof BaseCaret &&
                            Utilities.getEditorUI(lastActiveComponent) instanceof EditorUI) {
                            final BaseCaret baseCaret = (BaseCaret)lastActiveComponent.getCaret();
                            baseCaret.setDot(selectionStart, baseCaret, 3);
                            baseCaret.moveDot(selectionEnd, baseCaret, 3);
                        } else {
                            lastActiveComponent.getCaret().setDot(selectionStart);
                            lastActiveComponent.getCaret().moveDot(selectionEnd);
                        }
                    }
                }
            }
            // The search reads the properties just written; afterwards the map taken at entry is
            // put back, so these flags do not stay in the shared FindSupport.
            result = findSupport.find(findSupport.getFindProperties(), isSearchBackward);
            findSupport.putFindProperties(defaultFindProperties);
        }
        return result;
    }

    /**
     * Moves the caret to one edge of the selection, which drops the selection, then returns the
     * result of FindSupport.replace. A following find selects the next match, and its result is
     * ignored. When no component is last active, only the caret step is skipped.
     */
    public static boolean replaceString(String toReplace, String replaceWith, boolean isSearchBackward, boolean searchMatchesWholeWord,
                                        boolean isSearchWrap, boolean searchIsNotCaseSensitive) {
        final FindSupport findSupport = FindSupport.getFindSupport();
        final Map defaultFindProperties = findSupport.getDefaultFindProperties();
        if (!toReplace.equals(findSupport.getFindProperty("find-what"))) {
            findSupport.putFindProperty("find-what", toReplace);
        }
        if (!replaceWith.equals(findSupport.getFindProperty("find-replace-with"))) {
            findSupport.putFindProperty("find-replace-with", replaceWith);
        }
        setFindProperties(findSupport, searchMatchesWholeWord, isSearchWrap, searchIsNotCaseSensitive);
        boolean result;
        try {
            final JTextComponent lastActive = getLastActiveComponent();
            if (lastActive != null) {
                if (isSearchBackward) {
                    // For a selection 10..15, a backward replace puts the caret at 15 and a
                    // forward one at 10.
                    lastActive.setCaretPosition(lastActive.getSelectionEnd());
                } else {
                    lastActive.setCaretPosition(lastActive.getSelectionStart());
                }
            }
            result = findSupport.replace(findSupport.getFindProperties(), isSearchBackward);
            findSupport.find(findSupport.getFindProperties(), isSearchBackward);
            findSupport.putFindProperties(defaultFindProperties);
        } catch (BadLocationException e) {
            result = false;
            findSupport.putFindProperties(defaultFindProperties);
        }
        return result;
    }

    /**
     * Replaces every match in the last active component's document in a single FindSupport call
     * and reports nothing back.
     */
    public static void replaceAll(String toReplace, String replaceWith, boolean searchMatchesWholeWord,
                                  boolean isSearchWrap, boolean searchIsNotCaseSensitive) {
        // The cast means a last active document that is not a BaseDocument throws
        // ClassCastException before any find property is touched.
        final BaseDocument doc = (BaseDocument)Utilities.getLastActiveComponent().getDocument();
        // For a PrintableDocument the replacements sit inside an edit group opened here and closed
        // in the finally block, so the group is closed even when replaceAll throws.
        if (doc instanceof PrintableDocument) {
            ((PrintableDocument)doc).startEditGrouping();
        }
        try {
            final FindSupport findSupport = FindSupport.getFindSupport();
            final Map defaultFindProperties = findSupport.getDefaultFindProperties();
            if (!toReplace.equals(findSupport.getFindProperty("find-what"))) {
                findSupport.putFindProperty("find-what", toReplace);
            }
            if (!replaceWith.equals(findSupport.getFindProperty("find-replace-with"))) {
                findSupport.putFindProperty("find-replace-with", replaceWith);
            }
            setFindProperties(findSupport, searchMatchesWholeWord, isSearchWrap, searchIsNotCaseSensitive);
            findSupport.replaceAll(findSupport.getFindProperties(), true);
            findSupport.putFindProperties(defaultFindProperties);
        } finally {
            if (doc instanceof PrintableDocument) {
                // A failure while closing the group is only printed, and the method still returns
                // normally.
                try {
                    ((PrintableDocument)doc).endEditGrouping();
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the four search flags into FindSupport, changing a key only when its stored value
     * differs. Match highlighting is always switched off; the other three flags take the caller's
     * values.
     */
    private static void setFindProperties(FindSupport findSupport, boolean searchMatchesWholeWord, boolean isSearchWrap, boolean searchIsNotCaseSensitive) {
        final Boolean highlight = new Boolean(false);
        // Boolean.equals returns false for a missing (null) entry, so an absent key is always
        // written.
        if (!highlight.equals(findSupport.getFindProperty("find-highlight-search"))) {
            findSupport.putFindProperty("find-highlight-search", highlight);
        }
        final Boolean wrapSearch = new Boolean(isSearchWrap);
        if (!wrapSearch.equals(findSupport.getFindProperty("find-wrap-search"))) {
            findSupport.putFindProperty("find-wrap-search", wrapSearch);
        }
        final Boolean caseSensitive = new Boolean(searchIsNotCaseSensitive);
        if (!caseSensitive.equals(findSupport.getFindProperty("find-match-case"))) {
            findSupport.putFindProperty("find-match-case", caseSensitive);
        }
        final Boolean wholeWord = new Boolean(searchMatchesWholeWord);
        if (!wholeWord.equals(findSupport.getFindProperty("find-whole-words"))) {
            findSupport.putFindProperty("find-whole-words", wholeWord);
        }
    }

    public static void setSelFocusOverride(STPViewInterface stpView, boolean flag) {
        stpView.setSelFocusOverride(flag);
    }

    /**
     * Scrolls stpView when the selection overlaps viewRect, a screen-coordinate rectangle that is
     * converted in place to view coordinates, so the caller's Rectangle is changed. The selection
     * box is the union of the dot and mark rectangles. A BadLocationException, or an
     * IllegalComponentStateException thrown when the view is not on screen, just ends the call.
     */
    public static void scrollSelToView(STPViewInterface stpView, Rectangle viewRect) {
        Rectangle selStartRect;
        Rectangle selEndRect;
        Rectangle selRect;
        try {
            selStartRect = stpView.modelToView(stpView.getSelectionDot());
            selEndRect = stpView.modelToView(stpView.getSelectionMark());
            selRect = new Rectangle(selStartRect.createUnion(selEndRect).getBounds());
            final Point p = stpView.getLocationOnScreen();
            viewRect.translate(-p.x, -p.y);
            // A selection that is already clear of viewRect needs no scrolling.
            if (!selRect.intersects(viewRect)) {
                return;
            }

            final Rectangle borderRect = stpView.getExtentBounds(selEndRect);
            final int bottomRange = viewRect.y + viewRect.height;
            int distance = bottomRange - selRect.y;
            int delta;
            // The first choice pushes the selection below viewRect by distance, which is how far
            // its top must travel to reach viewRect's bottom, plus up to one selection height
            // capped at borderRect.y - distance. Example: with borderRect y=100 h=400, viewRect
            // y=150 h=100 and selRect y=180 h=20, distance=70; 270<500 and 100>=70 hold, so
            // delta=70+min(30,20)=90.
            if (selRect.y + selRect.height + distance < borderRect.y + borderRect.height && borderRect.y >= distance) {
                delta = borderRect.y - distance;
                delta = Math.min(delta, selRect.height);
                delta = distance + delta;
            } else {
                distance = selRect.y - viewRect.y + selRect.height; // distance from top of view to bottom of selection
                final int space = stpView.getBounds().height - (borderRect.y + borderRect.height);
                // Otherwise the selection moves up past viewRect. If that would bring its top to
                // or above borderRect's top, there is no room and nothing scrolls. If there is
                // room, min(space, 4) lifts it by up to 4 more pixels.
                if (selRect.y - distance <= borderRect.y) {
                    return;
                } else {
                    delta = -distance;
                    delta -= Math.min(space, 4);
                }
            }
            // adjustWindow receives a percentage: the selection's new top relative to borderRect's
            // top, divided by borderRect's height, times 100, truncated. In the example,
            // (180+90-100)/400*100 = 42.5 is passed as 42.
            stpView.getEditorUI().adjustWindow((int) ((double) (selRect.y + delta - borderRect.y) / borderRect.height * 100));
        } catch (BadLocationException e) {
            return;
        } catch (IllegalComponentStateException ise) {
            return;
        }
    }

    public static JTextComponent getLastActiveComponent() {
        return Utilities.getLastActiveComponent();
    }

    /**
     * Rejects a component whose UI is not a BaseTextUI with IllegalArgumentException before
     * handing it to Registry.activate.
     */
    public static void activate(JTextComponent jTextComponent) {
        if (!(jTextComponent.getUI() instanceof BaseTextUI)) {
            throw new IllegalArgumentException("Text component must be using a kit derived from BaseKit");
        }
        Registry.activate(jTextComponent);
    }

    /**
     * The editor UI must be an MWEditorUI or IllegalArgumentException is thrown; the extended
     * editor UI's tooltip support is returned cast to MWToolTipSupport.
     */
    public static MWToolTipSupport getToolTipSupport(SyntaxTextPaneBase stp) {
        if (!(stp.getEditorUI() instanceof MWEditorUI)) {
            throw new IllegalArgumentException("Text component must be using a kit derived from MWKit");
        }

        return (MWToolTipSupport) ExtUtilities.getExtEditorUI(stp).getToolTipSupport();
    }

}
