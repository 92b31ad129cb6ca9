package com.mathworks.mwswing;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.text.JTextComponent;

/**
 * Makes a text component select its entire contents upon the 
 * acquisition of keyboard focus.
 *
 * With {@code KEYBOARD} behavior the contents are not selected when a mouse press on the
 * component precedes the focus gained event.
 */
public class SelectAllOnFocusListener {
    
    private final JTextComponent fText;
    private FocusListener fFocusListener;
    private MouseListener fMouseListener;
    private SelectAllBehavior fSelectAllBehavior;
    
    private boolean fShouldSelectAll = true;

    /**
     *  Flags controlling the behavior of the select all listener.
     */
    public static enum SelectAllBehavior {
        /** Always select all on focus. */
        ALWAYS,
        /** Select all on focus for keyboard-initiated transfers (mnemonic or traversal). */
        KEYBOARD
    }

    /**
     * Add this listener to a {@link JTextComponent}.
     * @param aText text component to listen
     */
    public SelectAllOnFocusListener(final JTextComponent aText) {
        this(aText, SelectAllBehavior.ALWAYS);
    }

    /**
     * Add this listener to a {@link JTextComponent}, including a specification of the
     * selection behavior when using the keyboard for focus transfers.
     * @param aText text component to listen
     * @param aBehavior mouse or keyboard
     */
    public SelectAllOnFocusListener(final JTextComponent aText, final SelectAllBehavior aBehavior) {

        if (aText == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        if (aBehavior == null) {
            throw new IllegalArgumentException("SelectAllBehavior cannot be null.");
        }
        fText = aText;
        fSelectAllBehavior = aBehavior;
        createAndInstallListeners();
    }

    private void createAndInstallListeners() {
        fFocusListener = createFocusListener();
        fMouseListener = createMouseListener();
        fText.addFocusListener(fFocusListener);
        fText.addMouseListener(fMouseListener);
    }

    private void uninstallAndNullifyListeners() {
        fText.removeFocusListener(fFocusListener);
        fText.removeMouseListener(fMouseListener);
        fFocusListener = null;
        fMouseListener = null;
    }

    /**
     *  This listener can be toggled on/off so that an outside entity can decide when to allow for a focus gained event to
     *  initiate selection or not.
     * @param aEnabled
     */
    public void setEnabled(final boolean aEnabled) {
        // Toggling takes effect only when both listeners are in the matching state, so repeated
        // calls with the same value change nothing.
        if (aEnabled && fFocusListener == null && fMouseListener == null) {
            createAndInstallListeners();
        } else if (!aEnabled && fFocusListener != null && fMouseListener != null) {
            uninstallAndNullifyListeners();
        }
    }
    
    /**
     *  If nothing is currently selected, handles selection as a focus gained event would.
     */
    public void selectAllIfFocusGainedWouldResultInSelectAll() {
        // This acts only when the selection is empty. fShouldSelectAll and the size check still
        // apply.
        if (fText.getSelectionStart() == fText.getSelectionEnd()) {
            doFocusGained();
        }
    }

    private MouseListener createMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent aE) {
                // In KEYBOARD mode a mouse press suppresses the select-all for the focus gain that
                // follows. In ALWAYS mode a press re-enables it.
                fShouldSelectAll = !(fSelectAllBehavior == SelectAllBehavior.KEYBOARD);
            }
        };
    }
    
    private FocusListener createFocusListener() {
        return new FocusListener() {
            @Override
            public void focusGained(FocusEvent aE) {
                doFocusGained();
            }

            @Override
            public void focusLost(FocusEvent aE) {
                doFocusLost(aE.isTemporary());
            }
        };
    }
    
    private void doFocusGained() {
        /**
         *  Only select all once the field has a non-empty size.
         */
        if (fShouldSelectAll && fText.getWidth() > 0 && fText.getHeight() > 0) {
            fText.selectAll();
        }
    }

    private void doFocusLost(final boolean aIsTemporary) {
        // After a temporary focus loss, such as a popup or window switch, returning focus keeps
        // the user's selection. After a permanent loss, the next focus gain selects all again.
        if (aIsTemporary) {
            fShouldSelectAll = false;
        } else {
            fShouldSelectAll = true;
        }
    }
}
