/*
 * Intercepts key events ahead of normal focus dispatch to recognize multi-stroke key sequences and
 * window-level accelerators, then fires the matching Swing Action. A first press with a Ctrl,
 * Meta, Alt or AltGraph modifier, or any of F1–F12, gathers candidate BindingData from the focused
 * component's extended input maps, its ancestors, the window's menu bar and the root pane's global
 * frame actions. If some candidates are multi-stroke, a sequence starts, and each later press
 * prunes the live list until one binding completes or none remain. Digit runs matched by the
 * wildcard stroke build a repeat count that is passed as the ActionEvent id. All sequence state
 * lives in the single shared instance and is reset by endStrokeSequence, which runs on completion,
 * failure, the termination key or focus loss.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.UIEventLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Dispatches multi-stroke key sequences (and window-level accelerators) to their actions.
 */
public class KeySequenceDispatcher implements KeyEventDispatcher {
    /**
     * A binding slot holding this exact shared instance matches a run of digit keys rather than a
     * literal stroke; the digits become the repeat count, e.g. strokes [Ctrl+X, wildcard, K] typed
     * as Ctrl+X 3 5 K fire the action with id 35.
     */
    public static final KeyStroke NUMBER_WILDCARD_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_NUMBER_SIGN,
                                                                                  InputEvent.ALT_MASK | InputEvent.CTRL_MASK);
    /**
     * Root pane client property holding a List of actions whose accelerators apply to the whole frame.
     **/
    public static final String GLOBAL_FRAME_ACTIONS_KEY = "GLOBAL_FRAME_ACTIONS";

    /**
     * Created lazily by getInstance; dispatch state below is therefore shared by every caller.
     */
    private static KeySequenceDispatcher sInstance;
    /**
     * Set after a press is handled so that its KEY_TYPED and KEY_RELEASED events are swallowed;
     * cleared by the next KEY_PRESSED.
     */
    private boolean fConsumeTilNextPress;
    private boolean fSequenceInProgress;
    /**
     * Number of presses accepted in the current sequence, digits included; indexes the next
     * expected stroke in each live binding.
     */
    private int fSequenceCount;
    /**
     * Cached menu-bar and global-frame bindings for fComponent's window, rebuilt when the source
     * component changes or focus is lost.
     */
    private List<BindingData> fWindowLevelBindings;
    /**
     * Bindings still consistent with every press of the current sequence; created on the first
     * qualifying press and reused afterwards.
     */
    private List<BindingData> fLiveBindings;
    private Component fComponent;
    private List<StrokeSequenceListener> fSequenceListeners;
    private FocusListener fFocusLossListener = new FocusLossListener();
    /**
     * Holds typed repeat digits; its initial capacity of 10 is also the digit limit checked in
     * dispatchKeyEvent.
     */
    private StringBuffer fRepeatBuffer = new StringBuffer(10);
    private int fTerminationKeyCode = KeyEvent.VK_ESCAPE;

    /**
     * Shift is left out, so Shift plus a plain key never starts a sequence unless the key is
     * F1–F12.
     */
    private static final int FIRST_STROKE_MASK = (InputEvent.CTRL_MASK |
                                                  InputEvent.META_MASK |
                                                  InputEvent.ALT_MASK |
                                                  InputEvent.ALT_GRAPH_MASK);

    private KeySequenceDispatcher() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two dispatchers.
     */
    public synchronized static KeySequenceDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new KeySequenceDispatcher();
        }
        return sInstance;
    }

    /**
     * The list is created on first use, and a listener already present is not added twice.
     */
    public void addSequenceListener (StrokeSequenceListener pListener) {
        if (fSequenceListeners == null) {
            fSequenceListeners = new ArrayList<StrokeSequenceListener>(2);
        } else if (fSequenceListeners.contains(pListener)) {
            return;
        }
        fSequenceListeners.add(pListener);
    }

    public void removeSequenceListener (StrokeSequenceListener pListener) {
        if (fSequenceListeners != null) {
            fSequenceListeners.remove(pListener);
        }
    }

    public void setTerminationKeyCode(int pKeyCode) {
        fTerminationKeyCode = pKeyCode;
    }

    public int getTerminationKeyCode() {
        return fTerminationKeyCode;
    }

    /**
     * Returns true to consume the event; false lets normal AWT/Swing dispatch continue. Only
     * KEY_PRESSED events drive matching.
     */
    public boolean dispatchKeyEvent(KeyEvent pEvent) {
        if (fConsumeTilNextPress) {
            // Typed and released events that follow a handled press are consumed here; the next
            // press clears the flag and is processed normally.
            if (pEvent.getID() != KeyEvent.KEY_PRESSED) {
                return true;
            } else {
                fConsumeTilNextPress = false;
            }
        }

        if (pEvent.getID() == KeyEvent.KEY_PRESSED) {
            if (fSequenceInProgress) {
                // Every press during a sequence is consumed, including modifier-only presses,
                // which return true below without changing state.
                fConsumeTilNextPress = true;
                int lCode = pEvent.getKeyCode();
                if (lCode == fTerminationKeyCode) {
                    endStrokeSequence();
                } else if (!MJUtilities.isModifierOnly(lCode)) {
                    boolean bIsNumber = (lCode >= KeyEvent.VK_0 && lCode <= KeyEvent.VK_9);
                    if (bIsNumber) {
                        // A digit typed when 10 are already buffered aborts the sequence; the loop
                        // below then sees an empty list and the method returns true.
                        if (fRepeatBuffer.length() == fRepeatBuffer.capacity()) {
                            endStrokeSequence();
                        } else {
                            fRepeatBuffer.append(KeyEvent.getKeyText(lCode));
                        }
                    }
                    KeyStroke lDispatchStroke = KeyStroke.getKeyStroke(lCode, pEvent.getModifiers());
                    ListIterator<BindingData> lLiveCoverage = fLiveBindings.listIterator();
                    // The first binding that completes and is enabled fires, and break stops the
                    // scan; every other path continues, so bindings that still need strokes stay
                    // live.
                    while (lLiveCoverage.hasNext()) {
                        BindingData lBindingData = lLiveCoverage.next();
                        if (lBindingData.fRepeatInProgress) {
                            if (bIsNumber) {
                                continue;
                            }
                            // After a digit run, the next stroke index skips the digits except the
                            // one wildcard slot. With Ctrl+X 3 5 K: count is 3 and the buffer
                            // holds 2 digits when K arrives, so index 3 - 2 + 1 = 2, the slot
                            // after the wildcard.
                            int iStrokeIndex = fSequenceCount - fRepeatBuffer.length() + 1;
                            if (!lBindingData.fStrokes[iStrokeIndex].equals(lDispatchStroke) ||
                                !lBindingData.isActionEnabled()) {
                                lLiveCoverage.remove();
                                continue;
                            }
                            int iRepeats = getRepeats();
                            // State is cleared before firing so the action runs with no sequence
                            // in progress, and the removed bindings cannot match again.
                            endStrokeSequence();
                            fireAction(pEvent.getComponent(), lBindingData, iRepeats);
                        } else {
                            // A literal match is tried first; the wildcard is compared by
                            // identity, so only a digit press can enter repeat mode here.
                            if (!lBindingData.fStrokes[fSequenceCount].equals(lDispatchStroke)) {
                                if (lBindingData.fStrokes[fSequenceCount] == NUMBER_WILDCARD_STROKE && bIsNumber) {
                                    lBindingData.fRepeatInProgress = true;
                                    continue;
                                }
                                lLiveCoverage.remove();
                                continue;
                            }
                            // Fully matched so far but longer than the strokes typed; it stays
                            // live for the next press.
                            if (lBindingData.fStrokes.length != fSequenceCount + 1) {
                                continue;
                            }
                            if (!lBindingData.isActionEnabled()) {
                                lLiveCoverage.remove();
                                continue;
                            }
                            int iRepeats = getRepeats();
                            endStrokeSequence();
                            fireAction(pEvent.getComponent(), lBindingData, iRepeats);
                        }
                        break;
                    }
                    // Still true only if nothing fired and the buffer limit was not hit. A
                    // surviving binding advances the count and notifies listeners; otherwise the
                    // sequence ends with a beep.
                    if (fSequenceInProgress) {
                        if (!fLiveBindings.isEmpty()) {
                            fSequenceCount++;
                            if (fSequenceListeners != null) {
                                int iSize = fSequenceListeners.size();
                                for (int i = 0; i < iSize; i++) {
                                    fSequenceListeners.get(i).strokeAddedToSequence(lDispatchStroke, fSequenceCount);
                                }
                            }
                        } else {
                            endStrokeSequence();
                            MJUtilities.beep();
                        }
                    }
                    return true;
                }
                return true;
            } else {
                Component lSourceComponent = pEvent.getComponent();
                // Switching components drops the cached window bindings, since they depend on the
                // component's window, and attaches the focus listener that resets state.
                if (lSourceComponent != fComponent) {
                    fWindowLevelBindings = null;
                    fComponent = lSourceComponent;
                    fComponent.addFocusListener(fFocusLossListener);
                }
                int lCode = pEvent.getKeyCode();
                int lModifiers = pEvent.getModifiers();
                if (((lModifiers & FIRST_STROKE_MASK) != 0) || (lCode >= KeyEvent.VK_F1 && lCode <= KeyEvent.VK_F12)) {
                    if (!MJUtilities.isModifierOnly(lCode)) {
                        // Built lazily on the first qualifying press for this component: menu-bar
                        // bindings first, then root-pane global actions, which sets the order of
                        // single-stroke fallback below.
                        if (fWindowLevelBindings == null) {
                            fWindowLevelBindings = new ArrayList<BindingData>();
                            Window lWindow = SwingUtilities.windowForComponent(fComponent);
                            getWindowBindings(lWindow, fWindowLevelBindings);
                            getGlobalBindings(fComponent, fWindowLevelBindings);
                        }

                        KeyStroke lDispatchStroke = KeyStroke.getKeyStroke(lCode, lModifiers);
                        if (fLiveBindings == null) {
                            fLiveBindings = new LinkedList<BindingData>();
                        }

                        // Walks outward from the focused component: its WHEN_FOCUSED map, each
                        // ancestor's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, and at a JRootPane
                        // its WHEN_IN_FOCUSED_WINDOW map. A focused component implementing
                        // IgnoresAncestorKeyBindings skips the walk.
                        if (fComponent instanceof JComponent && !(fComponent instanceof IgnoresAncestorKeyBindings)) {
                            JComponent lComponent = (JComponent)fComponent;
                            InputMap lFocusMap = lComponent.getInputMap(JComponent.WHEN_FOCUSED);
                            if (lFocusMap instanceof ExtendedInputMap) {
                                getBindingsFromInputMap((ExtendedInputMap)lFocusMap, lComponent, lDispatchStroke, fLiveBindings);
                            }
                            while (lComponent != null) {
                                InputMap lInputMap = lComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                                if (lInputMap instanceof ExtendedInputMap) {
                                    getBindingsFromInputMap((ExtendedInputMap)lInputMap, lComponent, lDispatchStroke, fLiveBindings);
                                }
                                if (lComponent instanceof JRootPane) {
                                    lInputMap = lComponent.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
                                    if (lInputMap instanceof ExtendedInputMap) {
                                        getBindingsFromInputMap((ExtendedInputMap)lInputMap, lComponent, lDispatchStroke, fLiveBindings);
                                    }
                                }
                                Container lAncestor = lComponent.getParent();
                                // A parent implementing IgnoresAncestorKeyBindings discards every
                                // input-map candidate gathered so far, including the component's
                                // own.
                                if (lAncestor instanceof IgnoresAncestorKeyBindings) {
                                    fLiveBindings.clear();
                                    break;
                                }
                                lComponent = null;
                                if (lAncestor instanceof JComponent) {
                                    lComponent = (JComponent)lAncestor;
                                } else if (lAncestor instanceof JWindow) {
                                    lAncestor = (Container)((JWindow)lAncestor).getOwner();
                                    if (lAncestor instanceof RootPaneContainer) {
                                        lComponent = ((RootPaneContainer)lAncestor).getRootPane();
                                    }
                                }
                            }
                        }
                        // Only multi-stroke window-level bindings can start a sequence; the repeat
                        // flag is reset because these objects are cached and reused across
                        // sequences.
                        for (BindingData lData : fWindowLevelBindings) {
                            if (lData.fStrokes.length > 1 && lDispatchStroke.equals(lData.fStrokes[0]) &&
                                lData.fAction.isEnabled()) {
                                lData.fRepeatInProgress = false;
                                fLiveBindings.add(lData);
                            }
                        }
                        if (!fLiveBindings.isEmpty()) {
                            fSequenceInProgress = true;
                            fConsumeTilNextPress = true;
                            fSequenceCount = 1;
                            if (fSequenceListeners != null) {
                                int iSize = fSequenceListeners.size();
                                for (int i = 0; i < iSize; i++) {
                                    fSequenceListeners.get(i).strokeAddedToSequence(lDispatchStroke, 1);
                                }
                            }
                            return true;
                        } else {
                            // With no sequence possible, a single-stroke window-level accelerator
                            // fires only if the focused component has no enabled WHEN_FOCUSED
                            // binding for the stroke, so the component's own binding wins. The
                            // first enabled match in cache order fires with repeat id 0.
                            if (!InputMapUtils.hasEnabledBinding(fComponent, lDispatchStroke, JComponent.WHEN_FOCUSED)) {
                                for (BindingData lData : fWindowLevelBindings) {
                                    if (lData.fStrokes.length == 1 && lDispatchStroke.equals(lData.fStrokes[0]) &&
                                        lData.isActionEnabled()) {
                                        fConsumeTilNextPress = true;
                                        fireAction(pEvent.getComponent(), lData, 0);
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the root pane's GLOBAL_FRAME_ACTIONS list. For each ExtendedAction it adds the single
     * accelerator, each accelerator list, and the accelerator sequence when it is not already
     * among those lists. Items that are not ExtendedAction are ignored.
     */
    private static void getGlobalBindings(Component pComponent, List<BindingData> pBindingsToAdd) {
        JRootPane lRoot = SwingUtilities.getRootPane(pComponent);
        if (lRoot == null) {
            return;
        }
        Object lObject = lRoot.getClientProperty(GLOBAL_FRAME_ACTIONS_KEY);
        if (lObject instanceof List) {
            List<?> lGlobalActionList = (List<?>)lObject;
            for (Object lItem : lGlobalActionList) {
                if (lItem instanceof ExtendedAction) {
                    KeyStroke lStroke = ((ExtendedAction)lItem).getAccelerator();
                    if (lStroke != null) {
                        KeyStroke[] lStrokeList = new KeyStroke[]{lStroke};
                        pBindingsToAdd.add(new BindingData(lStrokeList, (Action)lItem));
                    }
                    List<KeyStrokeList> lBindings = ((ExtendedAction)lItem).getAccelerators();
                    if (lBindings != null) {
                        for(KeyStrokeList lStrokeList : lBindings) {
                            pBindingsToAdd.add(new BindingData(lStrokeList.toKeyStrokeArray(), (Action)lItem));
                        }
                    }
                    handleMultiStrokeSequence((ExtendedAction)lItem, pBindingsToAdd);
                }
            }
        }
    }

    /**
     * Only JFrame and JDialog menu bars are searched; other windows contribute no bindings here.
     */
    private static void getWindowBindings(Window pWindow, List<BindingData> pBindingsToAdd) {
        JMenuBar lMenuBar = null;
        if (pWindow instanceof JFrame) {
            lMenuBar = ((JFrame)pWindow).getJMenuBar();
        } else if (pWindow instanceof JDialog) {
            lMenuBar = ((JDialog)pWindow).getJMenuBar();
        }
        if (lMenuBar != null) {
            getBindingsFromMenu(lMenuBar, pBindingsToAdd);
        }
    }

    /**
     * Recurses through submenus down to leaf menu items. The first accelerator entry of an item is
     * added only when it is multi-stroke, and later entries are always added.
     */
    private static void getBindingsFromMenu(MenuElement pElement, List<BindingData> pBindingsToAdd) {
        if (pElement instanceof JMenuItem && !(pElement instanceof JMenu)) {
            Action lAction = ((JMenuItem)pElement).getAction();
            if (lAction instanceof ExtendedAction) {
                List<KeyStrokeList> lInputMapEnties = ((ExtendedAction)lAction).getAccelerators();
                if (lInputMapEnties != null) {
                    boolean bFirst = true;
                    for (KeyStrokeList lInputEntry : lInputMapEnties) {
                        if (!bFirst || lInputEntry.isMultiStroke()) {
                            KeyStroke[] lBindings = lInputEntry.toKeyStrokeArray();
                            pBindingsToAdd.add(new BindingData(lBindings, lAction));
                        }
                        bFirst = false;
                    }
                }
                handleMultiStrokeSequence((ExtendedAction)lAction, pBindingsToAdd);
            }
        } else {
            MenuElement[] lSubElements = pElement.getSubElements();
            if (lSubElements != null) {
                for (MenuElement lKid : lSubElements) {
                    getBindingsFromMenu(lKid, pBindingsToAdd);
                }
            }
        }
    }

    /**
     * Adds the action's accelerator sequence unless an equal KeyStrokeList is already in its
     * accelerators, which keeps the same binding from being listed twice.
     */
    private static void handleMultiStrokeSequence(ExtendedAction pAction, List<BindingData> pBindingsToAdd) {
        List<KeyStrokeList> lKeyBindings = pAction.getAccelerators();
        KeyStroke[] lSequence = pAction.getAcceleratorSequence();
        if (lSequence != null && (lKeyBindings == null || !lKeyBindings.contains(new KeyStrokeList(lSequence)))) {
            pBindingsToAdd.add(new BindingData(lSequence, pAction));
        }
    }

    /**
     * Asks the map for sequences beginning with the first stroke and records each one that maps to
     * an action key. The action itself is resolved later through pComponent's ActionMap.
     */
    private static void getBindingsFromInputMap(
        ExtendedInputMap pInputMap, JComponent pComponent, KeyStroke pInitialStroke, List<BindingData> pBindingData) {
        List<KeyStroke[]> lStartMatches = pInputMap.getSequencesStartingWith(pInitialStroke);

        if (!lStartMatches.isEmpty()) {
            int lSize = lStartMatches.size();
            for (int i = 0; i < lSize; i++) {
                KeyStroke[] lStrokes = lStartMatches.get(i);
                Object lActionKey = pInputMap.get(lStrokes);
                if (lActionKey != null) {
                    pBindingData.add(new BindingData(lStrokes, lActionKey, pComponent));
                }
            }
        }

    }

    /**
     * One candidate binding: either a direct Action, or an action key plus the owning component
     * whose ActionMap resolves it. fRepeatInProgress marks that the binding's wildcard slot is
     * consuming digits.
     */
    private static class BindingData {
        KeyStroke[] fStrokes;
        Action fAction;
        Object fActionKey;
        JComponent fOwner;
        boolean fRepeatInProgress;

        BindingData(KeyStroke[] pStrokes, Action pAction) {
            fStrokes = pStrokes;
            fAction = pAction;
        }

        BindingData(KeyStroke[] pStrokes, Object pKey, JComponent pOwner) {
            fStrokes = pStrokes;
            fActionKey = pKey;
            fOwner = pOwner;
        }

        boolean isActionEnabled() {
            Action lAction = getAction();
            return lAction != null && lAction.isEnabled();
        }

        /**
         * Resolves the key-based form on first use and caches the result; a lookup that finds
         * nothing leaves fAction null, so it is retried on the next call.
         */
        Action getAction() {
            if (fAction == null) {
                ActionMap lActionMap = fOwner.getActionMap();
                if (lActionMap != null) {
                    fAction = lActionMap.get(fActionKey);
                }
            }
            return fAction;
        }
    }

    /**
     * Called only after a sequence has started, so fLiveBindings exists; it clears every piece of
     * sequence state and tells listeners the sequence ended.
     */
    private void endStrokeSequence() {
        fSequenceInProgress = false;
        fSequenceCount = 0;
        fLiveBindings.clear();
        if (fRepeatBuffer.length() > 0) {
            fRepeatBuffer.delete(0, fRepeatBuffer.length());
        }
        if (fSequenceListeners != null) {
            int lSize = fSequenceListeners.size();
            for (int i = 0; i < lSize; i++) {
                fSequenceListeners.get(i).strokeSequenceEnded();
            }
        }
    }

    private int getRepeats() {
        // Parses the buffered digits and clamps them to int range; the 10-digit limit keeps the
        // value within long, e.g. 9999999999 yields 2147483647. An empty buffer gives 0.
        return fRepeatBuffer.length() > 0 ? (int) Math.min(Long.parseLong(fRepeatBuffer.toString()), Integer.MAX_VALUE) : 0;
    }

    /**
     * The repeat count is passed as the ActionEvent id. The command is the input-map key's string
     * if present, else the action's ACTION_COMMAND_KEY value; nothing fires if the action is
     * missing or disabled.
     */
    private static void fireAction(Component pComponent, BindingData pData, int pNumericID) {
        Action lAction = pData.getAction();
        String lCommand = (pData.fActionKey != null) ? pData.fActionKey.toString() :
                          (String)lAction.getValue(Action.ACTION_COMMAND_KEY);

        if (lAction != null && lAction.isEnabled()) {
            UIEventLogger.logKeyPress(lCommand, pComponent, "NONE", pData.fStrokes);
            lAction.actionPerformed(new ActionEvent(pComponent, pNumericID, lCommand));
        }
    }

    /**
     * Marker interface: a focused component with it skips ancestor input maps, and an ancestor
     * with it discards every input-map candidate gathered before reaching it.
     */
    public interface IgnoresAncestorKeyBindings {
    }

    private class FocusLossListener extends FocusAdapter {
        /**
         * Aborts any sequence in progress, detaches from the component and drops the cached window
         * bindings, so the next press starts fresh.
         */
        public void focusLost(FocusEvent e) {
            if (fSequenceInProgress) {
                endStrokeSequence();
            }
            if (fComponent != null) {
                fComponent.removeFocusListener(this);
            }
            fWindowLevelBindings = null;
            fComponent = null;
        }
    }

}
