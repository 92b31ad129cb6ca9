package com.mathworks.mwt.text;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

/**
 * Maps keys (a key code with shift, control, alt and meta modifiers) to the command ids of
 * MWTextView. A new map holds the Windows bindings (scheme 1); setEmacsBindings (scheme 2) and
 * setMacintoshBindings (scheme 3) replace them. A map made from a given table starts with that
 * table's bindings and scheme 0. getCommand answers -1 for an unbound key.
 */
public class MWKeyMap {
    public static final int CUSTOM_BINDINGS = 0;
    public static final int WINDOWS_BINDINGS = 1;
    public static final int EMACS_BINDINGS = 2;
    public static final int MACINTOSH_BINDINGS = 3;

    private static final int MODIFIERS =
            InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.ALT_MASK | InputEvent.META_MASK;

    private Hashtable fMap;
    private int fScheme;

    public MWKeyMap() {
        setWindowsBindings();
    }

    public MWKeyMap(Hashtable map) {
        fMap = map;
        fScheme = CUSTOM_BINDINGS;
    }

    public int getKeyBindingScheme() {
        return fScheme;
    }

    public int getCommand(int modifiers, int keyCode) {
        Integer cmd = (Integer) fMap.get(key(modifiers, keyCode));
        return cmd == null ? -1 : cmd;
    }

    public void setKeyBinding(int command, int modifiers, int keyCode) {
        fMap.put(key(modifiers, keyCode), command);
    }

    private static Integer key(int modifiers, int keyCode) {
        return ((modifiers & MODIFIERS) << 16) | (keyCode & 0xFFFF);
    }

    /** Arrows, Home, End, Page Up and Down, with Shift to extend the selection; Backspace, Delete, Enter. */
    private void setCommonBindings() {
        fMap = new Hashtable();
        int S = InputEvent.SHIFT_MASK;
        bind(MWTextView.CHAR_LEFT, KeyEvent.VK_LEFT, MWTextView.CHAR_LEFT_EXTEND);
        bind(MWTextView.CHAR_RIGHT, KeyEvent.VK_RIGHT, MWTextView.CHAR_RIGHT_EXTEND);
        bind(MWTextView.LINE_UP, KeyEvent.VK_UP, MWTextView.LINE_UP_EXTEND);
        bind(MWTextView.LINE_DOWN, KeyEvent.VK_DOWN, MWTextView.LINE_DOWN_EXTEND);
        bind(MWTextView.PAGE_UP, KeyEvent.VK_PAGE_UP, MWTextView.PAGE_UP_EXTEND);
        bind(MWTextView.PAGE_DOWN, KeyEvent.VK_PAGE_DOWN, MWTextView.PAGE_DOWN_EXTEND);
        setKeyBinding(MWTextView.CHAR_LEFT_DELETE, 0, KeyEvent.VK_BACK_SPACE);
        setKeyBinding(MWTextView.CHAR_LEFT_DELETE, S, KeyEvent.VK_BACK_SPACE);
        setKeyBinding(MWTextView.CHAR_RIGHT_DELETE, 0, KeyEvent.VK_DELETE);
        setKeyBinding(MWTextView.INSERT_LINE_BREAK, 0, KeyEvent.VK_ENTER);
        setKeyBinding(MWTextView.INSERT_LINE_BREAK, S, KeyEvent.VK_ENTER);
    }

    private void bind(int command, int keyCode, int extendCommand) {
        setKeyBinding(command, 0, keyCode);
        setKeyBinding(extendCommand, InputEvent.SHIFT_MASK, keyCode);
    }

    /** Control-key bindings: words, line and buffer ends, cut, copy, paste, undo, redo, select all. */
    public void setWindowsBindings() {
        setCommonBindings();
        int C = InputEvent.CTRL_MASK, S = InputEvent.SHIFT_MASK;
        setKeyBinding(MWTextView.WORD_LEFT, C, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_LEFT_EXTEND, C | S, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_RIGHT, C, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.WORD_RIGHT_EXTEND, C | S, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.WORD_RIGHT_DELETE, C, KeyEvent.VK_DELETE);
        bind(MWTextView.LINE_START, KeyEvent.VK_HOME, MWTextView.LINE_START_EXTEND);
        bind(MWTextView.LINE_END, KeyEvent.VK_END, MWTextView.LINE_END_EXTEND);
        setKeyBinding(MWTextView.BUFFER_START, C, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_START_EXTEND, C | S, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_END, C, KeyEvent.VK_END);
        setKeyBinding(MWTextView.BUFFER_END_EXTEND, C | S, KeyEvent.VK_END);
        setKeyBinding(MWTextView.BUFFER_SELECT, C, KeyEvent.VK_A);
        setKeyBinding(MWTextView.CUT, C, KeyEvent.VK_X);
        setKeyBinding(MWTextView.CUT, S, KeyEvent.VK_DELETE);
        setKeyBinding(MWTextView.COPY, C, KeyEvent.VK_C);
        setKeyBinding(MWTextView.COPY, C, KeyEvent.VK_INSERT);
        setKeyBinding(MWTextView.PASTE, C, KeyEvent.VK_V);
        setKeyBinding(MWTextView.PASTE, S, KeyEvent.VK_INSERT);
        setKeyBinding(MWTextView.UNDO, C, KeyEvent.VK_Z);
        setKeyBinding(MWTextView.REDO, C, KeyEvent.VK_Y);
        setKeyBinding(MWTextView.CLEAR_SELECTION, 0, KeyEvent.VK_ESCAPE);
        fScheme = WINDOWS_BINDINGS;
    }

    /** Emacs bindings: Ctrl-F/B/N/P/A/E to move, Alt-F/B by words, Ctrl-D, Ctrl-K, Ctrl-Y, Ctrl-S, Ctrl-G. */
    public void setEmacsBindings() {
        setCommonBindings();
        int C = InputEvent.CTRL_MASK, A = InputEvent.ALT_MASK;
        setKeyBinding(MWTextView.CHAR_RIGHT, C, KeyEvent.VK_F);
        setKeyBinding(MWTextView.CHAR_LEFT, C, KeyEvent.VK_B);
        setKeyBinding(MWTextView.LINE_DOWN, C, KeyEvent.VK_N);
        setKeyBinding(MWTextView.LINE_UP, C, KeyEvent.VK_P);
        setKeyBinding(MWTextView.LINE_START, C, KeyEvent.VK_A);
        setKeyBinding(MWTextView.LINE_END, C, KeyEvent.VK_E);
        setKeyBinding(MWTextView.WORD_RIGHT_EMACS, A, KeyEvent.VK_F);
        setKeyBinding(MWTextView.WORD_LEFT, A, KeyEvent.VK_B);
        setKeyBinding(MWTextView.PAGE_DOWN, C, KeyEvent.VK_V);
        setKeyBinding(MWTextView.PAGE_UP, A, KeyEvent.VK_V);
        setKeyBinding(MWTextView.CHAR_RIGHT_DELETE, C, KeyEvent.VK_D);
        setKeyBinding(MWTextView.KILL_LINE, C, KeyEvent.VK_K);
        setKeyBinding(MWTextView.PASTE, C, KeyEvent.VK_Y);
        setKeyBinding(MWTextView.CUT, C, KeyEvent.VK_W);
        setKeyBinding(MWTextView.COPY, A, KeyEvent.VK_W);
        setKeyBinding(MWTextView.UNDO, C, KeyEvent.VK_SLASH);
        setKeyBinding(MWTextView.INCREMENTAL_SEARCH, C, KeyEvent.VK_S);
        setKeyBinding(MWTextView.CLEAR_SELECTION, C, KeyEvent.VK_G);
        fScheme = EMACS_BINDINGS;
    }

    /** Macintosh bindings: the Command (meta) key in place of Control. */
    public void setMacintoshBindings() {
        setCommonBindings();
        int M = InputEvent.META_MASK, S = InputEvent.SHIFT_MASK, A = InputEvent.ALT_MASK;
        setKeyBinding(MWTextView.WORD_LEFT, A, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_LEFT_EXTEND, A | S, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.WORD_RIGHT, A, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.WORD_RIGHT_EXTEND, A | S, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.LINE_START, M, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.LINE_START_EXTEND, M | S, KeyEvent.VK_LEFT);
        setKeyBinding(MWTextView.LINE_END, M, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.LINE_END_EXTEND, M | S, KeyEvent.VK_RIGHT);
        setKeyBinding(MWTextView.BUFFER_START, 0, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_START_EXTEND, S, KeyEvent.VK_HOME);
        setKeyBinding(MWTextView.BUFFER_END, 0, KeyEvent.VK_END);
        setKeyBinding(MWTextView.BUFFER_END_EXTEND, S, KeyEvent.VK_END);
        setKeyBinding(MWTextView.BUFFER_SELECT, M, KeyEvent.VK_A);
        setKeyBinding(MWTextView.CUT, M, KeyEvent.VK_X);
        setKeyBinding(MWTextView.COPY, M, KeyEvent.VK_C);
        setKeyBinding(MWTextView.PASTE, M, KeyEvent.VK_V);
        setKeyBinding(MWTextView.UNDO, M, KeyEvent.VK_Z);
        setKeyBinding(MWTextView.REDO, M | S, KeyEvent.VK_Z);
        fScheme = MACINTOSH_BINDINGS;
    }
}
