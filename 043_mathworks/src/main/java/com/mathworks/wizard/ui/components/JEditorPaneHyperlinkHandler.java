/*
 * Adds keyboard hyperlink navigation to a read-only, focusable HTML JEditorPane. start() checks
 * the pane and installs Swing's link-navigation actions by reflection. It then rebinds the focus
 * manager's default forward and backward traversal keys to step from link to link, and binds Enter
 * to fire an ACTIVATED hyperlink event. While the pane is showing, a global KeyEventDispatcher
 * records when a traversal key is about to move focus into the pane and in which direction, and
 * focusGained then selects the first or last link. Stepping past the last or first link re-enables
 * traversal keys and redispatches the key so focus moves on. Once the pane is no longer
 * displayable, the key bindings and listeners are undone.
 */
package com.mathworks.wizard.ui.components;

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
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

final class JEditorPaneHyperlinkHandler implements HyperlinkHandler {

    /**
     * These strings are both the action-map keys and the names given to the reflectively built
     * NavigateLinkAction instances.
     */
    private static final String NEXT_LINK_KEY        = "next-link-action";
    private static final String PREVIOUS_LINK_KEY    = "previous-link-action";

    private final JEditorPane editorPane;
    /**
     * Set by the key dispatcher just before a traversal key brings focus in, read by focusGained,
     * and reset to IGNORE on every focus loss, so focus gained any other way selects no link.
     */
    private FocusState focusState       = FocusState.IGNORE;
    /**
     * True only while a link action moves the caret, so the caret listener doesn't clear the
     * highlight that action just made.
     */
    private boolean navigating;
    /**
     * The traversal key that brought focus in; it is handed to the navigate methods so it can be
     * redispatched if focus has to pass straight through.
     */
    private KeyStroke navigationKeyStroke;
    private KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    /**
     * Null whenever no dispatcher is registered; install and deinstall test this so at most one is
     * ever added.
     */
    private KeyEventDispatcher keyEventDispatcher     = null;
    /**
     * Every keystroke bound in the pane's input map by this handler, including Enter, so teardown
     * can unbind them.
     */
    private List<KeyStroke> keyStrokes  = new ArrayList<KeyStroke>();
    private HierarchyListener hierarchyListener;
    private CaretListener caretListener;
    private FocusListener focusListener;
    
    private enum FocusState {
        FORWARD, BACKWARD, IGNORE
    }
    
    JEditorPaneHyperlinkHandler(JEditorPane editorPane) {
        this.editorPane = editorPane;
    }
    
    /**
     * Preconditions are checked first and throw IllegalArgumentException. If the link actions
     * can't be built, the method returns before any binding is made. Enter's previous input-map
     * key is read before it is overwritten so it can be chained to and later restored.
     */
    public void start() {
        checkForExceptions();
    
        try {
            createLinkActions();
        } catch (Exception e) {
            // Without the link actions, leave the pane's default navigation in place.
            return;
        }

        // Keeps the pane inside its ancestor's focus cycle, which the dispatcher's same-cycle
        // check and the traversal-policy lookups rely on.
        editorPane.setFocusCycleRoot(false);

        final Set<AWTKeyStroke> forwardTraversalKeys = keyboardFocusManager.getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
        final Set<AWTKeyStroke> backwardTraversalKeys = keyboardFocusManager.getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);

        addKeyStrokesForTab(forwardTraversalKeys);
        addKeyStrokesForShiftTab(backwardTraversalKeys);
        
        final KeyStroke enterKS = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        final Object enterInputMapKey = editorPane.getInputMap().get(enterKS);
        addKeyStrokesForEnter(enterKS, enterInputMapKey);

        setUpCaretListener();
        // If the pane isn't showing yet, the hierarchy listener installs the dispatcher once it
        // becomes showing.
        if (editorPane.isShowing()) {
            installKeyEventDispatcher(forwardTraversalKeys, backwardTraversalKeys);
        }
        setUpFocusListener();
        setUpHierarchyListener(forwardTraversalKeys, backwardTraversalKeys, enterKS, enterInputMapKey);
    }

    /**
     * focusGained turns off the pane's own focus traversal keys so those keys reach the input-map
     * bindings instead of the focus manager. A temporary focus loss keeps the highlights; a
     * permanent one clears them.
     */
    private void setUpFocusListener() {
        focusListener = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                editorPane.setFocusTraversalKeysEnabled(false);

                if (focusState.equals(FocusState.FORWARD)) {
                    navigateToFirstLink(navigationKeyStroke, null);
                } else if (focusState.equals(FocusState.BACKWARD)) {
                    navigateToLastLink(navigationKeyStroke, null);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                focusState = FocusState.IGNORE;
                navigationKeyStroke = null;

                if (!e.isTemporary()) {
                    resetHighlights(null);
                }
            }
        };
        editorPane.addFocusListener(focusListener);
    }

    /**
     * Any failure to find, open or construct the action class propagates to start, which then
     * leaves the pane unchanged.
     */
    private void createLinkActions() throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
        final Constructor<?> linkActionConstructor = Class.forName("javax.swing.text.html.HTMLEditorKit$NavigateLinkAction").getConstructor(new Class<?>[] { String.class });
        linkActionConstructor.setAccessible(true);
        final Object nextLinkAction = linkActionConstructor.newInstance(NEXT_LINK_KEY);
        editorPane.getActionMap().put(NEXT_LINK_KEY, (Action)nextLinkAction);
        final Object previousLinkAction = linkActionConstructor.newInstance(PREVIOUS_LINK_KEY);
        editorPane.getActionMap().put(PREVIOUS_LINK_KEY, (Action)previousLinkAction);
    }

    /**
     * Conditions are tested in order: null, editable, editor kit, focusable. Only the first
     * failing one is reported.
     */
    private void checkForExceptions() {
        if (editorPane == null) {
            throw new IllegalArgumentException("comp cannot be null");
        } else if (editorPane.isEditable()) {
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler does not support editable JEditorPanes");
        } else if (!(editorPane.getEditorKit() instanceof HTMLEditorKit)) {
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler only supports JEditorPanes with an HTMLEditorKit");
        } else if (!editorPane.isFocusable()) {
            throw new IllegalArgumentException("JEditorPaneHyperlinkHandler only supports focusable JEditorPanes");
        }
    }

    /**
     * On SHOWING_CHANGED the global dispatcher follows visibility. Once the pane stops being
     * displayable, the handler unbinds its keystrokes, restores Enter's old binding and removes
     * all three listeners, itself included.
     */
    private void setUpHierarchyListener(final Set<AWTKeyStroke> forwardTraversalKeys, final Set<AWTKeyStroke> backwardTraversalKeys, final KeyStroke enterKS, final Object enterInputMapKey) {
        hierarchyListener = new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if (((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)) {
                    if (editorPane.isShowing()) {
                        installKeyEventDispatcher(forwardTraversalKeys, backwardTraversalKeys);
                    } else {
                        deinstallKeyEventDispatcher();
                    }
                }
                if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !editorPane.isDisplayable()) {
                    deinstallKeyEventDispatcher();

                    for (KeyStroke  keyStroke : keyStrokes) {
                        editorPane.getInputMap().remove(keyStroke);
                    }

                    // Enter was removed by the loop above. Putting the saved key back restores the
                    // old binding, and a null saved key leaves Enter unbound, since InputMap.put
                    // with a null key removes the binding.
                    editorPane.getInputMap().put(enterKS, enterInputMapKey);
                    editorPane.removeCaretListener(caretListener);
                    editorPane.removeFocusListener(focusListener);
                    editorPane.removeHierarchyListener(hierarchyListener);
                }
            }
        };
        editorPane.addHierarchyListener(hierarchyListener);
    }

    /**
     * Any caret move made outside navigation collapses the highlights, except one matching the new
     * dot and mark (see resetHighlights).
     */
    private void setUpCaretListener() {
        caretListener = new CaretListener() {
            public void caretUpdate(final CaretEvent e) {
                if (!navigating) {
                    resetHighlights(e);
                }
            }
        };
        editorPane.addCaretListener(caretListener);
    }

    /**
     * The fallback action is resolved once, when start runs. Enter first tries to activate a link
     * at the selection and only runs the old action when no link starts there.
     */
    private void addKeyStrokesForEnter(final KeyStroke enterKS, final Object mapKey) {
        final Action existingAction   = (mapKey == null ? null : editorPane.getActionMap().get(mapKey));

        editorPane.getInputMap().put(enterKS, "activate-link-action");
        editorPane.getActionMap().put("activate-link-action", new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                final boolean isActivated = activateHyperlink(e);

                if (!isActivated && existingAction != null) {
                    existingAction.actionPerformed(e);
                }
            }
        });
        keyStrokes.add(enterKS);
    }

    /**
     * Each AWTKeyStroke is converted to a KeyStroke for the input map. Each stroke gets its own
     * action key built from its string form, so the action can hand its exact stroke on for
     * redispatch.
     */
    private void addKeyStrokesForShiftTab(final Set<AWTKeyStroke> keys) {
        for (AWTKeyStroke keyStroke : keys) {
            final KeyStroke ks = KeyStroke.getKeyStroke(keyStroke.getKeyCode(), keyStroke.getModifiers());
            final String actionKey = "previous-link-key-" + ks;
            editorPane.getInputMap().put(ks, actionKey);
            editorPane.getActionMap().put(actionKey, new AbstractAction() {
                public void actionPerformed(final ActionEvent e) {
                    navigateToPreviousLink(ks, e);
                }
            });
            keyStrokes.add(ks);
        }
    }

    /**
     * Mirrors addKeyStrokesForShiftTab for the forward keys, with each stroke stepping to the next
     * link.
     */
    private void addKeyStrokesForTab(final Set<AWTKeyStroke> keys) {
        for (AWTKeyStroke keyStroke : keys) {
            final KeyStroke ks = KeyStroke.getKeyStroke(keyStroke.getKeyCode(), keyStroke.getModifiers());
                final String actionKey = "next-link-key-" + ks;
                editorPane.getInputMap().put(ks, actionKey);
                editorPane.getActionMap().put(actionKey, new AbstractAction() {
                    public void actionPerformed(final ActionEvent e) {
                        navigateToNextLink(ks, e);
                    }
                });
            keyStrokes.add(ks);
        }
    }

    /**
     * Collapsing the caret to offset 0 makes the next-link action start its search from the top of
     * the document.
     */
    private void navigateToFirstLink(final KeyStroke keyStroke, ActionEvent e) {
        editorPane.select(0, 0);
        navigateToNextLink(keyStroke, e);
    }

    /**
     * The dispatcher sees every key event in the application but acts only on KEY_PRESSED inside
     * the same focus cycle as the pane. It always returns false, so the focus manager still
     * performs the traversal and focusGained reads the recorded state. For example, a forward key
     * pressed on the component just before the pane records FORWARD.
     */
    private void installKeyEventDispatcher(final Set<AWTKeyStroke> forwardTraversalKeys, final Set<AWTKeyStroke> backwardTraversalKeys) {
        if (keyEventDispatcher == null) {
            keyEventDispatcher = new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(KeyEvent e) {
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        final Container currentFocusCycleRoot = keyboardFocusManager.getCurrentFocusCycleRoot();
                        final Component focusOwner = keyboardFocusManager.getFocusOwner();
                        final KeyStroke keyStroke = KeyStroke.getKeyStroke(e.getKeyCode(), e.getModifiers());

                        if (currentFocusCycleRoot != null &&
                            focusOwner          != null &&
                            editorPane.isFocusCycleRoot(currentFocusCycleRoot) &&
                            focusOwner.isFocusCycleRoot(currentFocusCycleRoot)) {
                            final FocusTraversalPolicy focusTraversalPolicy = currentFocusCycleRoot.getFocusTraversalPolicy();

                            if (focusTraversalPolicy != null) {
                                if (editorPane.equals(focusTraversalPolicy.getComponentAfter(currentFocusCycleRoot, focusOwner)) && forwardTraversalKeys.contains(keyStroke)) {
                                    focusState = FocusState.FORWARD;
                                    navigationKeyStroke = keyStroke;
                                    return false;
                                } else if (editorPane.equals(focusTraversalPolicy.getComponentBefore(currentFocusCycleRoot, focusOwner)) && backwardTraversalKeys.contains(keyStroke)) {
                                    focusState = FocusState.BACKWARD;
                                    navigationKeyStroke = keyStroke;
                                    return false;
                                }
                            }
                        }
                    }
                    return false;
                }
            };
            keyboardFocusManager.addKeyEventDispatcher(keyEventDispatcher);
        }
    }

    private void deinstallKeyEventDispatcher() {
        if (keyEventDispatcher != null) {
            keyboardFocusManager.removeKeyEventDispatcher(keyEventDispatcher);
            keyEventDispatcher = null;
        }
    }

    /**
     * When the next-link action leaves the selection unchanged, there is no later link. If the
     * pane is its own successor in the focus cycle, it wraps to the first link. Otherwise the
     * caret moves to the end and the key is redispatched so the focus manager moves focus on.
     */
    private void navigateToNextLink(KeyStroke keyStroke, ActionEvent e) {
        resetHighlights(null);
        navigating = true;
        final int previousSelectionStart = editorPane.getSelectionStart();
        final int previousSelectionEnd = editorPane.getSelectionEnd();

        Action next = editorPane.getActionMap().get(NEXT_LINK_KEY);
        if (next != null) {
            next.actionPerformed(e);
        }
        navigating = false;

        // If the selection hasn't changed, our next keyboard traversal will leave
        // the editor pane so we need to move selection back to the first link.
        if (previousSelectionStart == editorPane.getSelectionStart() &&
                previousSelectionEnd == editorPane.getSelectionEnd()) {

            Container currentFocusCycleRoot = keyboardFocusManager.getCurrentFocusCycleRoot();
            FocusTraversalPolicy focusTraversalPolicy = currentFocusCycleRoot.getFocusTraversalPolicy();

            if (focusTraversalPolicy != null &&
                editorPane.equals(focusTraversalPolicy.getComponentAfter(currentFocusCycleRoot, editorPane))) {
                HTMLDocument htmlDocument = (HTMLDocument) (editorPane.getDocument());
                HTMLDocument.Iterator it = htmlDocument.getIterator(HTML.Tag.A);
                // With no <a> element the wrap is skipped, because another pass would again find
                // no link and recurse indefinitely.
                if (it.isValid()) {
                     navigateToFirstLink(keyStroke, e);
                }
            } else {
                final int mark = editorPane.getDocument().getLength();
                editorPane.select(mark, mark);
                // Traversal keys must be re-enabled before the redispatch. Otherwise the event
                // would hit this pane's input-map binding again instead of driving focus
                // traversal.
                editorPane.setFocusTraversalKeysEnabled(true);

                // Round and round we go.  Dispatch the keystroke event again to advance KFM's focus traversal.
                keyboardFocusManager.dispatchEvent(new KeyEvent(editorPane, KeyEvent.KEY_PRESSED, new Date().getTime(), keyStroke.getModifiers(), keyStroke.getKeyCode(), keyStroke.getKeyChar()));
            }
        }
    }

    /**
     * Placing the caret at the document end makes the previous-link action find the last link.
     */
    private void navigateToLastLink(KeyStroke keyStroke, ActionEvent e) {
        final int mark = editorPane.getDocument().getLength();
        editorPane.select(mark, mark);
        navigateToPreviousLink(keyStroke, e);
    }

    /**
     * The previous-link action is skipped when the caret already lies before the first anchor. For
     * example, with the first link at offset 10 and the caret at 3, the selection stays unchanged,
     * so focus leaves backward, or the navigation wraps to the last link when the pane is its own
     * predecessor.
     */
    private void navigateToPreviousLink(KeyStroke keyStroke, ActionEvent e) {
        resetHighlights(null);
        navigating = true;
        final int previousSelectionStart = editorPane.getSelectionStart();
        final int previousSelectionEnd = editorPane.getSelectionEnd();
        HTMLDocument htmlDocument = (HTMLDocument) (editorPane.getDocument());
        boolean isBeforeFirstLink = false;
        HTMLDocument.Iterator it = htmlDocument.getIterator(HTML.Tag.A);
        if (it.isValid()) {
            isBeforeFirstLink = previousSelectionStart < it.getStartOffset();
        }

        Action previous = editorPane.getActionMap().get(PREVIOUS_LINK_KEY);

        if (!isBeforeFirstLink && previous != null) {
            previous.actionPerformed(e);
        }
        navigating = false;

        // If the selection hasn't changed, our next keyboard traversal will leave
        // the editor pane so we need to move selection back to the last link.
        if (previousSelectionStart == editorPane.getSelectionStart() &&
                previousSelectionEnd == editorPane.getSelectionEnd()) {

            Container currentFocusCycleRoot = keyboardFocusManager.getCurrentFocusCycleRoot();
            FocusTraversalPolicy focusTraversalPolicy = currentFocusCycleRoot.getFocusTraversalPolicy();

            if (focusTraversalPolicy != null &&
                    editorPane.equals(focusTraversalPolicy.getComponentBefore(currentFocusCycleRoot, editorPane))) {
                it = htmlDocument.getIterator(HTML.Tag.A);
                if (it.isValid()) {
                    navigateToLastLink(keyStroke, e);
                }
            } else {
                // The caret is parked at offset 0 before focus leaves backward, mirroring the
                // end-of-document placement in navigateToNextLink.
                editorPane.select(0, 0);
                editorPane.setFocusTraversalKeysEnabled(true);

                // Round and round we go.  Dispatch the keystroke event again to advance KFM's focus traversal.
                keyboardFocusManager.dispatchEvent(new KeyEvent(editorPane, KeyEvent.KEY_PRESSED, new Date().getTime(), keyStroke.getModifiers(), keyStroke.getKeyCode(), keyStroke.getKeyChar()));
            }
        }

    }

    /**
     * Walks the anchors in document order and matches only one whose start offset equals the
     * selection start; a caret inside a link doesn't count. A matched anchor without an href fires
     * nothing but still returns true, so Enter's fallback action is not run.
     */
    private boolean activateHyperlink(ActionEvent e) {
        boolean isActivated = false;
        HTMLDocument htmlDocument = (HTMLDocument) (editorPane.getDocument());
        HTMLDocument.Iterator it = htmlDocument.getIterator(HTML.Tag.A);
        int selectionStart = editorPane.getSelectionStart();
        while (it.isValid() && !isActivated) {
            AttributeSet as = it.getAttributes();

            if (selectionStart == it.getStartOffset()) {
                Object href = as.getAttribute(HTML.Attribute.HREF);
                if (href != null) {
                    // An absolute href yields a URL and a null description. A relative href
                    // throws, leaving the URL null and the raw href as the description.
                    URL hrefURL = null;
                    String description = null;
                    try {
                        hrefURL = new URL(href.toString());
                    } catch (MalformedURLException ex) {
                        // Not a full URL: pass the raw href as the description instead.
                        description = href.toString();
                    }
                    editorPane.fireHyperlinkUpdate(new HyperlinkEvent(editorPane, HyperlinkEvent.EventType.ACTIVATED, hrefURL, description));
                }
                isActivated = true;
            }
            it.next();
        }
        return isActivated;
    }

    /**
     * Highlights are not removed but collapsed to the range 1..1. With a caret event, a highlight
     * whose ends match the new dot and mark, in either order, is kept. For example, with dot 12
     * and mark 20, a 12–20 highlight survives while a 30–40 one collapses.
     */
    private void resetHighlights(final CaretEvent e) {
        for (final Highlighter.Highlight highlight : editorPane.getHighlighter().getHighlights()) {
            try {
                if (e != null &&
                        (highlight.getStartOffset() == e.getDot() || highlight.getEndOffset() == e.getDot()) &&
                        (highlight.getStartOffset() == e.getMark() || highlight.getEndOffset() == e.getMark())) {
                    continue;
                }
                editorPane.getHighlighter().changeHighlight(highlight, 1, 1);
            } catch (BadLocationException ex) {
                // Ignore
            }
        }
    }
}
