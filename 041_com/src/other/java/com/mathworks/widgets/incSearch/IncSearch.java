package com.mathworks.widgets.incSearch;

import com.mathworks.mwswing.datatransfer.MJClipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.netbeans.editor.WeakTimerListener;

/*
 * Incremental search driven by key strokes, not tied to a particular editor.
 * ==========================================================================
 * Find:
 *      type string
 *      ctrl-s searches forward again (empty search string reuses the last one)
 *      ctrl-r searches backward again (empty search string reuses the last one)
 *      ctrl-w extends the search string by the next word
 *      ctrl-g ends search, or restores the last matching string if failing
 *      alt-y paste from system clipboard
 *      esc ends search
 *      enter ends search
 *      arrow, paging, function and some other keys end search
 *      other ctrl keys end search
 * ==========================================================================
 */

public class IncSearch extends MouseAdapter implements KeyListener, ActionListener, FocusListener {

    /**
     * Platform menu shortcut modifier mask.
     */
    protected static final int MENU_SHORTCUT_KEY_MASK
            = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    /**
     * Holds the direction of the current and next searches. Ctrl-s and ctrl-r change it.
     */
    private boolean fSearchForward = true;  // flag indicates search forward
    private ResultObservable fObservable = new ResultObservable();
    private IncSearchData fLastGoodSearch = null;
    private IncSearchData fLastSearch = null;
    private IncSearchInterface fIncSearchIf;
    /**
     * A shared sentinel sent whenever no search is active. Receivers compare it by identity.
     */
    public static final IncSearchResults NO_SEARCH_RESULTS =
            new IncSearchResults(true, "", false);

    /**
     * These static fields are shared by every IncSearch instance. Ending a search through one
     * instance ends it for all.
     */
    private static String sSearchString = "";   // the search string
    private static String sLastSearchString = "";
    private static boolean sDeleteSearchString = false;

    // inc search timer
    protected Timer fIncSearchTimer;

    // inc search state
    private static volatile boolean sSearchEnded = true;

    /**
     * setChanged is protected in Observable, and without it notifyObservers does nothing. Clearing
     * afterwards keeps the next notification from depending on this one.
     */
    private static class ResultObservable extends Observable {
        void notifyRegisteredObservers(final IncSearchResults results) {
            setChanged();
            notifyObservers(results);
            clearChanged();
        }
    }

    /**
     * Each changed keystroke restarts a one-shot 200 ms timer. The search runs only once typing
     * pauses for that long.
     */
    public IncSearch(final IncSearchInterface iSearchIf, final boolean searchForward) {
        super();
        fIncSearchIf = iSearchIf;
        fSearchForward = searchForward;

        // init timer
        fIncSearchTimer = new Timer(200, new WeakTimerListener(this));
        fIncSearchTimer.setRepeats(false);
    }

    /**
     * Timer invoked inc search. Do the same as a key stroke search. It's possible to follow
     * the user key stroke.
     */
    public void actionPerformed(final ActionEvent e) {
        // A timer firing after the search has ended does nothing. Any other source schedules a
        // fresh restart of the timer.
        if (e.getSource() == fIncSearchTimer) {
            if (!sSearchEnded) {
                fLastSearch = fIncSearchIf.incSearch(sSearchString, fSearchForward);
                // The last match is kept so ctrl-g can roll back to it.
                if (fLastSearch.getFoundText()) {       // if we found a match save
                    fLastGoodSearch = fLastSearch;
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
                doNotifyObservers(sSearchString);
            }
        } else {
            // search string has changed restart timer to check again
            startIncSearchRunnable();
        }
    }

    /**
     * Clearing fLastSearch keeps observers from seeing the previous failure while the new search
     * is pending. Resetting sDeleteSearchString makes backspace trim one character again.
     */
    void changeFindWhat() {
        fIncSearchTimer.restart();      // start timer
        fLastSearch = null;
        sSearchEnded = false;
        sDeleteSearchString = false;
        doNotifyObservers(sSearchString);
    }

    /**
     * Deferred so the restart runs after the current key event has been processed.
     */
    private void startIncSearchRunnable() {
        SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        changeFindWhat();
                    }
                }
        );
    }

    public void keyTyped(final KeyEvent e) {
    }

    public void keyPressed(final KeyEvent e) {
        // Only keys that changed the search string schedule a new search.
        if (analyzeKey(e)) {
            startIncSearchRunnable();
        }
    }

    public void keyReleased(final KeyEvent e) {
    }

    private boolean analyzeKey(final KeyEvent e) {
        final int modifiers = e.getModifiers();
        final int keyCode = e.getKeyCode();

        boolean examineKey = false;  // false to short circuit
        final int CTRL_MASK = InputEvent.CTRL_MASK;


        // A bare modifier press is consumed and neither ends nor changes the search.
        if (keyCode == KeyEvent.VK_CONTROL ||
                keyCode == KeyEvent.VK_META ||
                keyCode == KeyEvent.VK_ALT ||
                keyCode == KeyEvent.VK_SHIFT) {
            // modifier key only so return
            e.consume();
            return false;
        }

        // Modifiers are matched exactly. For example, ctrl+shift matches no branch, so it is
        // ignored and not consumed.
        if (modifiers == 0 ||
                modifiers == InputEvent.SHIFT_MASK ||
                modifiers == InputEvent.ALT_GRAPH_MASK) {
            // do analysis: no modifiers, shift or alt-graph pressed
            switch (keyCode) {
                case KeyEvent.VK_BACK_SPACE:   // 8, '\b'
                    e.consume();                // consume the event
                    // Example: "abc" becomes "ab" and is searched again. A string of one
                    // character, or one reused from the last search, is cleared entirely, and no
                    // search runs.
                    if (!sDeleteSearchString && sSearchString.length() > 1) {
                        sSearchString = sSearchString.substring(0, sSearchString.length() - 1);
                        examineKey = true;      // search again for the shortened string
                    } else {
                        sSearchString = "";
                        sDeleteSearchString = false;
                        fIncSearchIf.clearSearch();
                        initIncSearch(fSearchForward);       // clear highlights
                        examineKey = false;
                    }
                    fIncSearchIf.getLastActiveComponent().repaint();
                    break;

                case KeyEvent.VK_ENTER:        // carriage return = 10
                    searchDone(true);
                    e.consume();
                    break;

                case KeyEvent.VK_ESCAPE:       // 27, KeyEvent.VK_ESC
                    searchDone(false);
                    e.consume();
                    break;

                case KeyEvent.VK_F1:            // 112
                case KeyEvent.VK_F2:            // 113
                case KeyEvent.VK_F3:            // 114
                case KeyEvent.VK_F4:            // 115
                case KeyEvent.VK_F5:            // 116
                case KeyEvent.VK_F6:            // 117
                case KeyEvent.VK_F7:            // 118
                case KeyEvent.VK_F8:            // 119
                case KeyEvent.VK_F9:            // 120
                case KeyEvent.VK_F10:           // 121
                case KeyEvent.VK_F11:           // 122
                case KeyEvent.VK_F12:           // 123
                case KeyEvent.VK_DELETE:        // 127
                case KeyEvent.VK_NUM_LOCK:      // 144
                case KeyEvent.VK_SCROLL_LOCK:   // 145
                case KeyEvent.VK_INSERT:        // 155
                    searchDone(true);
                    break;

                case KeyEvent.VK_PAGE_DOWN: // 34
                case KeyEvent.VK_PAGE_UP: // 33
                case KeyEvent.VK_HOME:    // 36
                case KeyEvent.VK_END:       // 35
                    searchDone(true);
                    break;

                case KeyEvent.VK_RIGHT:   // 39
                case KeyEvent.VK_LEFT:    // 37
                case KeyEvent.VK_UP:      // 38
                case KeyEvent.VK_DOWN:    // 40
                    searchDone(true);   // end search
                    break;

                // Any key not listed above appends its key char. Caps lock appends nothing but
                // still triggers a new search.
                default:                    // use default to add characters
                    examineKey = true;
                    // caps lock adds no character
                    if (keyCode != KeyEvent.VK_CAPS_LOCK) {
                        sSearchString = sSearchString + e.getKeyChar();
                    }
                    break;
            }
        } else if (modifiers == CTRL_MASK) {
            // control key
            // use the key code not key char
            if (keyCode == KeyEvent.VK_S) { // search forward again
                // An empty string while searching backward only switches direction. A second
                // ctrl-s then reuses the last string.
                if (sSearchString.equals("") && !fSearchForward) {
                    fSearchForward = true;        // change of direction
                    initIncSearch(fSearchForward);
                } else {
                    // An empty string reuses the last search string. The flag makes the next
                    // backspace clear it entirely.
                    if (sSearchString.equals("") && !sLastSearchString.equals("")) {
                        sSearchString = sLastSearchString;  // use last search string
                        sDeleteSearchString = true;     // deleting only last pattern
                    }
                    fSearchForward = true;
                    sSearchEnded = false;
                    // Runs immediately rather than through the timer. fLastGoodSearch is not
                    // updated here.
                    fLastSearch = fIncSearchIf.find(sSearchString, fSearchForward);
                    doNotifyObservers(sSearchString);
                }
                e.consume();     // consume this event so not passed along to other listeners
            } else if (keyCode == KeyEvent.VK_R) {
                if (sSearchString.equals("") && fSearchForward) {
                    fSearchForward = false;
                    initIncSearch(fSearchForward);
                } else {
                    if (sSearchString.equals("") && !sLastSearchString.equals("")) {
                        sSearchString = sLastSearchString;  // use last search string
                        sDeleteSearchString = true;     // deleting only last pattern
                    }
                    sSearchEnded = false;
                    fSearchForward = false;
                    fLastSearch = fIncSearchIf.find(sSearchString, fSearchForward);
                    doNotifyObservers(sSearchString);
                }
                e.consume();
            } else if (keyCode == KeyEvent.VK_W) {        // move and modify
                sSearchString = fIncSearchIf.incSearchNextWord(sSearchString);
                startIncSearchRunnable();   // cause a search of new string
                fIncSearchIf.getLastActiveComponent().repaint();
                e.consume();
            } else if (keyCode == KeyEvent.VK_G) {
                // Acts only if some search succeeded and one has run since the last string change;
                // otherwise the key is not consumed. A succeeding search ends without moving the
                // caret, and a failing one rolls back to the last matching string.
                if (fLastGoodSearch != null &&
                        fLastSearch != null) {
                    if (fLastSearch.getFoundText()) {
                        searchDoneRestoreCaret();
                    } else {    // restore the last matching pattern
                        sSearchString = fLastGoodSearch.getSearchString();
                        startIncSearchRunnable();   // cause a search of restored string
                    }
                    e.consume();
                }
            } else {
                // Any other ctrl key ends the search without moving the caret. The key is not
                // consumed, so it still performs its usual action.
                searchDone(false);      // ends search, does not accept the last result
            }
        } else if (modifiers == InputEvent.ALT_MASK) {  // alt key
            // Non-text clipboard content is ignored. Errors are printed and swallowed, and the key
            // is consumed either way.
            if (keyCode == KeyEvent.VK_Y) {       // paste from the clip board
                try {
                    final Transferable content = MJClipboard.getMJClipboard().getContents(this);
                    if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        final String paste = (String) content.getTransferData(DataFlavor.stringFlavor);
                        sSearchString += paste;
                        startIncSearchRunnable();
                    }
                } catch (Exception ex) {
                    System.out.println(" Pasting text exception: " + ex);
                }
                e.consume();
            }
        } 

        return examineKey;
    }

    /**
     * Announces the direction with an empty, non-failing string. The ended state is left
     * unchanged.
     */
    public void initIncSearch(final boolean forward) {
        fSearchForward = forward;
        fObservable.notifyRegisteredObservers(new IncSearchResults(fSearchForward, "", false));
    }

    /**
     * A non-empty string is saved for reuse by ctrl-s and ctrl-r. Because the search is marked
     * ended first, observers receive NO_SEARCH_RESULTS.
     */
    public void searchDone(final boolean gotoSearchLoc) {
        if (gotoSearchLoc) {
            fIncSearchIf.endIncSearchMoveCaret();
        } else {
            fIncSearchIf.endIncSearch();
        }
        if (!sSearchString.equals("")) {
            sLastSearchString = sSearchString;
        }
        sSearchEnded = true;
        sSearchString = "";
        doNotifyObservers(sSearchString);
    }

    /**
     * Clears the search state before ending it, leaving the caret where it is.
     */
    private void searchDoneRestoreCaret() {
        fIncSearchIf.clearSearch();
        searchDone(false);
    }

    public void focusGained(final FocusEvent e) {
    }

    /**
     * Losing focus ends the search at the found location. A mouse press ends it without moving the
     * caret.
     */
    public void focusLost(final FocusEvent e) {
        searchDone(true);         // end the search
    }

    public void mousePressed(final MouseEvent e) {
        searchDone(false);               // end the search
    }

    public void mouseReleased(final MouseEvent e) {
    }

    public void mouseClicked(final MouseEvent e) {
    }

    public void addObserver(final Observer observer) {
        fObservable.addObserver(observer);
    }

    public void removeObserver(final Observer observer) {
        fObservable.deleteObserver(observer);
    }

    public void removeAllObservers() {
        fObservable.deleteObservers();
    }

    /**
     * A search counts as failing only if one has run and found nothing. While a search is pending,
     * it reports not failing.
     */
    public void doNotifyObservers(final String message) {
        IncSearchResults results;
        if (sSearchEnded || message == null) {
            results = NO_SEARCH_RESULTS;
        } else {
            boolean failingSearch = false;
            if ((fLastSearch != null) && !fLastSearch.getFoundText()) {
                failingSearch = true;
            }
            results = new IncSearchResults(fSearchForward, message, failingSearch);
        }
        fObservable.notifyRegisteredObservers(results);
    }

    /**
     * Immutable snapshot sent to observers.
     */
    public static final class IncSearchResults {
        private final boolean fForwardSearchDirection;
        private final String fMessage;
        private final boolean fFailing;

        IncSearchResults(final boolean forwardSearchDirection,
                         final String message,
                         final boolean failing) {
            fForwardSearchDirection = forwardSearchDirection;
            fMessage = message;
            fFailing = failing;
        }

        public boolean isForwardSearchDirection() {
            return fForwardSearchDirection;
        }

        public String getSearchString() {
            return fMessage;
        }

        public boolean isFailing() {
            return fFailing;
        }
    }
}
