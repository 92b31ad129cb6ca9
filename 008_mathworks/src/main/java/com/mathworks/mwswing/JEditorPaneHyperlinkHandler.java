package com.mathworks.mwswing;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A JEditorPaneHyperlinkHandler handles tab navigation of a JEditorPane and its
 * hyperlinks and hyperlink highlighting. When the focus-forward or
 * focus-backward key strokes are encountered, the hyperlink handler selects and
 * highlights the next or previous hyperlink according to the key pressed within
 * the focused JEditorPane. For e.g., when focus moves forward to a
 * JEditorPane, the very first hyperlink is selected and
 * highlighted. Tabbing to go further to the end and SHIFT-TABbing to go
 * backwards will cause the hyperlinks to be selected and highlighted. Enter
 * key-hit will activate whatever the currently selected hyperlink is. If there
 * is no hyperlink to select, then the control moves forward or backward to
 * other traversable components.
 * 
 */
public final class JEditorPaneHyperlinkHandler {

    /**
     * FORWARD and BACKWARD record which traversal key is about to move focus into the pane, so
     * focusGained knows whether to select the first or the last link. IGNORE means focus arrived
     * some other way, such as a mouse click, and no link is selected.
     */
    private enum FocusState {
        FORWARD, BACKWARD, IGNORE
    };


    private boolean fListenersInstalled = false;
    private FocusState fFocusState = FocusState.IGNORE;
    private KeyStroke fNavigationKs = null;
    private final JEditorPane fComp;
    /**
     * True while a link action moves the caret, so the caret listener does not clear the highlight
     * that the action has just made.
     */
    private boolean fNavigating = false;

    private KeyboardFocusManager fFocusManager;
    private KeyEventDispatcher fDispatcher = null;
    /**
     * Every key stroke this handler binds in the pane's input map, kept so they can all be unbound
     * when the pane stops being displayable.
     */
    private ArrayList<KeyStroke> fKeyStrokes;
    private HierarchyListener fHierarchyListener;
    private CaretListener fCaretListener;
    private FocusListener fFocusListener;

    /**
     * Creates a JEditorPaneHyperlinkHandler with the given JEditorPane to
     * provide tab navigation of hyperlinks. The handler takes over the
     * management of the JEditorPane's focus traversal keys.
     * 
     * @param comp
     *            The target JEditorPane
     */
    public JEditorPaneHyperlinkHandler(final JEditorPane comp) {
        fComp = comp;
        fFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if (fComp == null)
            throw new IllegalArgumentException("comp cannot be null");
        if(fComp.isEditable())
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler does not support editable JEditorPanes");
        if (!(fComp.getEditorKit() instanceof HTMLEditorKit))
            throw new IllegalArgumentException(
                    "JEditorPaneHyperlinkHandler only supports JEditorPanes with an HTMLEditorKit");
        if (!fComp.isFocusable())
            throw new IllegalArgumentException(
                    "JEditorPaneHyperlinkHandler only supports focusable JEditorPanes");
        // The JEditorPane shouldn't act as the focus cycle root. Hyperlink
        // traversal is handled here, and focus is passed on by re-dispatching
        // the traversal key stroke once the links are exhausted.
        fComp.setFocusCycleRoot(false);

        fCaretListener = new CaretListener() {
            public void caretUpdate(CaretEvent event) {
                // Caret moves from link navigation are skipped. Any other move, such as a click,
                // clears every link highlight except the one the caret spans.
                if (!fNavigating) {
                    resetHighlights(event);
                }
            }
        };

        fFocusListener = new FocusAdapter() {
            public void focusGained(final FocusEvent e) {
                // Traversal keys must reach the input-map actions bound in addListeners rather
                // than be consumed by the focus manager. They are enabled again only just before a
                // traversal key is re-dispatched to leave the pane.
                fComp.setFocusTraversalKeysEnabled(false);
                // The key dispatcher sets fFocusState just before the traversal key moves focus
                // here. focusLost clears it, so a later focus gain by mouse selects no link.
                if (fFocusState.equals(FocusState.FORWARD)) {
                    navigateToFirstLink(fNavigationKs, null);
                } else if (fFocusState.equals(FocusState.BACKWARD)) {
                    navigateToLastLink(fNavigationKs, null);
                }
            }

            public void focusLost(final FocusEvent e) {
                fFocusState = FocusState.IGNORE;
                fNavigationKs = null;
                // A temporary loss, for example to a popup, keeps the current link highlighted for
                // when focus returns.
                if (!e.isTemporary()) {
                    resetHighlights(null);
                }
            }
        };

        addListeners();
    }

    /**
     * Adds listeners to the JEditorPaneHyperlinkHandler
     */
    public void addListeners() {
        // Repeated calls do nothing. The flag is cleared only when the pane becomes undisplayable.
        if (!fListenersInstalled) {
            // Handling tabbing and back-tabbing for comp without the comp being
            // the focus cycle root. We keep the comp as not being the focus
            // cycle root, such that we can properly handle focus traversal. When
            // focus tries to move backward or forward, we can perform our own
            // traversal of the hyperlinks in the component and take focus only
            // when focus needs to be moved out of the component. Since the comp
            // is not a focus-cycle root, we cannot use the default focus
            // traversal. So the Tab and Shift-Tab actions are to be
            // programatically replaced.

            final Set forwardTraversalKeys = fFocusManager
                    .getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
            final Set backwardTraversalKeys = fFocusManager
                    .getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

            fKeyStrokes = new ArrayList<KeyStroke>();

            // Each default forward traversal stroke is rebound to next-link navigation. The stroke
            // is rebuilt as a KeyStroke from its code and modifiers so it can be used as an
            // input-map key.
            for (final Iterator it = forwardTraversalKeys.iterator(); it
                    .hasNext();) {
                final AWTKeyStroke stroke = (AWTKeyStroke) it.next();
                final KeyStroke ks = KeyStroke.getKeyStroke(stroke.getKeyCode(),
                        stroke.getModifiers());
                fComp.getInputMap().put(ks, "next-link-key-" + ks);
                fComp.getActionMap().put("next-link-key-" + ks, new AbstractAction() {
                    public void actionPerformed(final ActionEvent event) {
                        navigateToNextLink(ks, event);
                    }
                });
                fKeyStrokes.add(ks);
            }

            for (final Iterator it = backwardTraversalKeys.iterator(); it
                    .hasNext();) {
                final AWTKeyStroke stroke = (AWTKeyStroke) it.next();
                final KeyStroke ks = KeyStroke.getKeyStroke(stroke.getKeyCode(),
                        stroke.getModifiers());
                fComp.getInputMap().put(ks, "previous-link-key-" + ks);
                fComp.getActionMap().put("previous-link-key-" + ks, new AbstractAction() {
                    public void actionPerformed(final ActionEvent event) {
                        navigateToPreviousLink(ks, event);
                    }
                });
                fKeyStrokes.add(ks);
            }

            // Enter on a link fires the hyperlink. Anywhere else, the action previously bound to
            // Enter still runs, so Enter behaves as before off links.
            final KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // This lookup must come before the put below, which replaces the binding.
            final Object existingInputMapKey = fComp.getInputMap().get(ks);
            final Action existingAction = (existingInputMapKey != null) ? fComp.getActionMap().get(
                    existingInputMapKey)
                    : null;

            fComp.getInputMap().put(ks, "activate-link-action");
            fComp.getActionMap().put("activate-link-action", new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    if (!activateHyperlink(e) && existingAction != null) {
                        existingAction.actionPerformed(e);
                    }
                }
            });
            fKeyStrokes.add(ks);

            // Created only once and reused across later installs, so it keeps the traversal sets
            // and the Enter binding captured on the first call.
            if (fHierarchyListener == null) {
                fHierarchyListener = createHierarchyListener(forwardTraversalKeys, backwardTraversalKeys, ks,
                        existingInputMapKey);
            }

            // The global dispatcher is needed only while the pane is on screen. If the pane is not
            // showing yet, the hierarchy listener installs the dispatcher when SHOWING_CHANGED
            // fires.
            if (fComp.isShowing()) {
                installKeyEventDispatcher(forwardTraversalKeys, backwardTraversalKeys);
            }

            fComp.addHierarchyListener(fHierarchyListener);
            fComp.addFocusListener(fFocusListener);
            fComp.addCaretListener(fCaretListener);

            fListenersInstalled = true;
        }
    }

    private HierarchyListener createHierarchyListener(final Set forwardTraversalKeys, final Set backwardTraversalKeys,
            final KeyStroke ks, final Object existingInputMapKey) {
        return new HierarchyListener() {
            public void hierarchyChanged(final HierarchyEvent e) {
                // Showing changes only toggle the global dispatcher; the input-map bindings and
                // listeners stay.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                    if (fComp.isShowing()) {
                        installKeyEventDispatcher(forwardTraversalKeys, backwardTraversalKeys);
                    } else {
                        deinstallKeyEventDispatcher();
                    }
                }
                // Becoming undisplayable tears everything down. Bindings are removed, the earlier
                // Enter binding is restored and listeners are removed, so addListeners can install
                // afresh later.
                if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
                    if (!fComp.isDisplayable()) {
                        deinstallKeyEventDispatcher();
                        for (final Iterator iter = fKeyStrokes.iterator(); iter.hasNext();) {
                            final KeyStroke keyStroke = (KeyStroke) iter.next();
                            fComp.getInputMap().remove(keyStroke);
                        }
                        fComp.getInputMap().put(ks, existingInputMapKey);
                        removeListenersAndResetHighlights();
                    }
                }
            }

            private void removeListenersAndResetHighlights() {
                fComp.removeCaretListener(fCaretListener);
                fComp.removeFocusListener(fFocusListener);
                fComp.removeHierarchyListener(fHierarchyListener);
                resetHighlights(null);
                fListenersInstalled = false;
            }
        };
    }

    /**
     * Collapsing the selection to offset 0 makes next-link-action find the first link in the
     * document.
     */
    private void navigateToFirstLink(final KeyStroke ks, final ActionEvent e) {
        fComp.select(0, 0);
        navigateToNextLink(ks, e);
    }

    private void installKeyEventDispatcher(final Set forwardTraversalKeys, final Set backwardTraversalKeys) {
        if (fDispatcher == null) {
            // Only observes key presses and always returns false, so every event still reaches its
            // normal target. It predicts whether the press will move focus into the pane and
            // records the direction for focusGained.
            fDispatcher = new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(final KeyEvent e) {
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        final Container focusCycleRoot = fFocusManager.getCurrentFocusCycleRoot();
                        final Component focusOwner = fFocusManager.getFocusOwner();
                        final KeyStroke keystroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());

                        // Both the pane and the focus owner must be in the current focus cycle, so
                        // that the cycle root's policy can say which component comes next.
                        if (focusCycleRoot != null && focusOwner != null && fComp.isFocusCycleRoot(focusCycleRoot)
                                && focusOwner.isFocusCycleRoot(focusCycleRoot)) {
                            FocusTraversalPolicy policy = focusCycleRoot.getFocusTraversalPolicy();

                            if (policy != null) {
                                // FORWARD is recorded only if the policy would move focus from the
                                // owner to this pane and the key is a forward traversal key.
                                if (fComp.equals(policy.getComponentAfter(focusCycleRoot, focusOwner))
                                        && forwardTraversalKeys.contains(keystroke)) {
                                    fFocusState = FocusState.FORWARD;
                                    fNavigationKs = keystroke;
                                    return false;
                                }
                                if (fComp.equals(policy.getComponentBefore(focusCycleRoot, focusOwner))
                                        && backwardTraversalKeys.contains(keystroke)) {
                                    fFocusState = FocusState.BACKWARD;
                                    fNavigationKs = keystroke;
                                    return false;
                                }
                            }
                        }
                    }
                    return false;
                }
            };

            fFocusManager.addKeyEventDispatcher(fDispatcher);
        }
    }

    private void deinstallKeyEventDispatcher() {
        if (fDispatcher != null) {
            fFocusManager.removeKeyEventDispatcher(fDispatcher);
            fDispatcher = null;
        }
    }

    /**
     * Highlights are cleared first, so that after the action only the newly selected link is
     * highlighted.
     */
    private void navigateToNextLink(final KeyStroke keyStroke, final ActionEvent e) {
        resetHighlights(null);
        fNavigating = true;
        final int start = fComp.getSelectionStart();
        final int end = fComp.getSelectionEnd();
        // If the action map has no "next-link-action", the caret never moves, so the code below
        // moves focus out.
        final Action action = fComp.getActionMap().get("next-link-action");
        if (action != null) {
            action.actionPerformed(e);
        }
        fNavigating = false;

        // Advance focus if the caret didn't move. This happens when focus
        // gets to the last link and it doesn't move because it can't go further
        // or if the hyperlink content never gets focus.
        if (start == fComp.getSelectionStart() && end == fComp.getSelectionEnd()) {
            final Container focusCycleRoot = fFocusManager.getCurrentFocusCycleRoot();
            final FocusTraversalPolicy policy = focusCycleRoot.getFocusTraversalPolicy();

            if (policy != null && fComp.equals(policy.getComponentAfter(focusCycleRoot, fComp))) {
                // Focus would come back to this pane, so wrap around to the
                // first hyperlink instead of moving focus.
                final HTMLDocument doc = (HTMLDocument) fComp.getDocument();
                final HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A);
                // With no A element in the document nothing happens, and focus stays in the pane.
                if (it.isValid()) {
                    // Deselect the hyperlink and begin traversing the
                    // hyperlinks from the beginning.
                    navigateToFirstLink(keyStroke, e);
                }
            } else {
                // We are done with the hyperlink traversal, skip to the end.
                final int length = fComp.getDocument().getLength();
                fComp.select(length, length);

                // Enable focus traversal, such that the key event sent next
                // moves focus on.
                fComp.setFocusTraversalKeysEnabled(true);

                // The same stroke is re-dispatched now that traversal keys are enabled, so the
                // focus manager performs the normal move to the next component.
                fFocusManager.dispatchEvent(new KeyEvent(fComp, KeyEvent.KEY_PRESSED,
                        new Date().getTime(), keyStroke.getModifiers(), keyStroke.getKeyCode(), keyStroke.getKeyChar()));
            }
        }
    }

    /**
     * Caret at the document end, so that previous-link-action finds the last link.
     */
    private void navigateToLastLink(final KeyStroke keyStroke, final ActionEvent e) {
        final int length = fComp.getDocument().getLength();
        fComp.select(length, length);
        navigateToPreviousLink(keyStroke, e);
    }

    private void navigateToPreviousLink(final KeyStroke keyStroke, final ActionEvent e) {
        resetHighlights(null);
        fNavigating = true;
        final int start = fComp.getSelectionStart();
        final int end = fComp.getSelectionEnd();

        final HTMLDocument doc = (HTMLDocument) fComp.getDocument();
        boolean beforeFirstLink = false;
        // Perform the previous-link-action only when the caret is not
        // already before the first hyperlink.
        final HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A);
        // Example: if the first link starts at offset 10 and the caret is at 0, the action is
        // skipped. The selection then stays unchanged, and focus moves back below.
        if (it.isValid() && start < it.getStartOffset()) {
            beforeFirstLink = true;
        }

        final Action action = fComp.getActionMap().get("previous-link-action");
        if (!beforeFirstLink && action != null) {
            action.actionPerformed(e);
        }

        fNavigating = false;

        // Advance focus if the caret didn't move.
        if (start == fComp.getSelectionStart() && end == fComp.getSelectionEnd()) {
            final Container focusCycleRoot = fFocusManager.getCurrentFocusCycleRoot();
            final FocusTraversalPolicy policy = focusCycleRoot.getFocusTraversalPolicy();

            if (policy != null && fComp.equals(policy.getComponentBefore(focusCycleRoot, fComp))) {

                // With no A element nothing happens, and focus stays in the pane.
                if (doc.getIterator(HTML.Tag.A).isValid()) {
                    // Deselect the highlighted hyperlink, and start traversing
                    // the hyperlinks from the end.
                    navigateToLastLink(keyStroke, e);
                }
            } else {
                // We are done with the hyperlink traversal, skip to the
                // beginning, and advance focus.
                fComp.select(0, 0);

                // Enable focus traversal, such that the key event sent next
                // moves focus on.
                fComp.setFocusTraversalKeysEnabled(true);

                // Re-dispatch with traversal keys enabled, so the focus manager moves focus to the
                // previous component.
                fFocusManager.dispatchEvent(new KeyEvent(fComp, KeyEvent.KEY_PRESSED,
                        new Date().getTime(), keyStroke.getModifiers(), keyStroke.getKeyCode(), keyStroke.getKeyChar()));
            }
        }
    }

    /**
     * Activates a hyperlink if the cursor is positioned on one, by firing an
     * HyperlinkEvent.
     * 
     * @param event
     *            The action event.
     * 
     * @return true if a hyperlink was activated, else returns false;
     */
    private boolean activateHyperlink(final ActionEvent event) {
        // Scans every A element in document order. Only a link whose start offset equals the
        // selection start counts. An A element without href still returns true, which suppresses
        // the earlier Enter action, but no event is fired.
        boolean activated = false;
        final HTMLDocument doc = (HTMLDocument) fComp.getDocument();
        final HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A);
        final int start = fComp.getSelectionStart();
        while (it.isValid() && !activated) {
            final AttributeSet a = it.getAttributes();
            if (start == it.getStartOffset()) {
                final Object href = a.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    URL url = null;
                    String description = null;
                    // An href that is not an absolute URL, such as "page.html" or "#top", gives a
                    // null URL. The raw text is then passed as the event description instead.
                    try {
                        url = new URL(href.toString());
                    } catch (MalformedURLException e) {
                        description = href.toString();
                    }

                    final HyperlinkEvent hyperlinkEvent = new HyperlinkEvent(fComp, HyperlinkEvent.EventType.ACTIVATED,
                            url, description);
                    fComp.fireHyperlinkUpdate(hyperlinkEvent);
                }
                activated = true;
            }
            it.next();
        }
        return activated;
    }

    /**
     * Collapses the highlights of the JEditorPane, removing the hyperlink
     * highlighting. Ignore exceptions thrown for resetting individual
     * highlights.
     * 
     * @param ce
     *            The caret event that triggered this method, null if this method
     *            is called from elsewhere. Used to avoid resetting the highlight
     *            while traversing the hyperlinks.
     */
    private void resetHighlights(final CaretEvent ce) {
        // Highlighting of a hyperlink selects the hyperlink, hence the
        // highlight is removed by collapsing it.
        final Highlighter.Highlight[] highlights = fComp.getHighlighter().getHighlights();
        for (int i = 0; i < highlights.length; i++) {
            try {
                final Highlighter.Highlight highlight = highlights[i];
                // avoid resetting selection when caret is traversing highlights
                if (ce == null
                        || !((highlight.getStartOffset() == ce.getDot() || highlight.getEndOffset() == ce.getDot()) && (highlight
                                .getStartOffset() == ce.getMark() || highlight.getEndOffset() == ce.getMark()))) {
                    // Collapsing to 1..1 empties the highlight rather than removing it from the
                    // highlighter.
                    fComp.getHighlighter().changeHighlight(highlight, 1, 1);
                }
            } catch (BadLocationException e) {
                // Do nothing
            }
        }
        // Repaint so collapsed highlights vanish at once.
        fComp.repaint();
    }
}
