/*
 * Connects a syntax text pane editor to the shared Find dialog and to the find-again actions. The
 * constructor builds a FindClientInterface whose callbacks route dialog requests into doFindAgain,
 * doReplace and replaceAllRequested. These run against the text pane through
 * SyntaxTextPaneUtilities and scroll hits clear of the dialog window. The last search string lives
 * in a static field, so every instance reads and overwrites the same value. doFindSel, invokeFind
 * and the dialog callbacks set that string before doFindAgain and enableFindAgain read it. While
 * the dialog window is attached, a window listener toggles the pane's selection focus override and
 * reports deactivation to a find hook.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.mde.editor.EditorAction;
import com.mathworks.mde.editor.EditorViewUtils;
import com.mathworks.mde.find.FindFilesLauncher;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneUtilities;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;
import com.mathworks.widgets.find.FindEvent;
import com.mathworks.widgets.find.FindParentListener;
import com.mathworks.widgets.find.FindPrefs;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FindSupport {

    /**
     * Static, so a string searched in one instance is what find-again repeats in any other; it can
     * be null after doFindSel or invokeFind when nothing is selected.
     */
    private static String sFindString = ""; // last search string used

    private final StpEditorClient fEditorClient; // editor we're working with
    private final FindClientInterface fFindClient; // find client, produced by us
    private final SyntaxTextPane fTextPane; // text comp we're working with
    private final EditorIntegrationContext fIntegrationContext; // integration context of editor
    /**
     * Set while a Find dialog is attached and cleared on removal; while it is null, scrolling away
     * from the dialog and syncing the dialog's search string are skipped.
     */
    private FindParentListener fFindListener; // Find widget listener
    /**
     * Created lazily on first attach and then reused, so the same instance can later be removed
     * from the window.
     */
    private WindowListener fFindDialogListener; // Find dialog activity listener
    /**
     * Never null: the constructor substitutes a hook whose methods do nothing when none is given.
     */
    @NotNull
    private final StpEditorClient.FindHook fFindHook;


    FindSupport(@NotNull final StpEditorClient editorClient,
                @Nullable final StpEditorClient.FindHook findHook) {
        // Initialize ivars:
        fEditorClient = editorClient;
        fFindHook = findHook != null ? findHook : createNoOpFindHook();
        fTextPane = editorClient.getSyntaxTextPane();
        fIntegrationContext = editorClient.getIntegrationContext();
        // Built last; its callbacks read the fields above only when invoked, not at construction.
        fFindClient = createFindClient();
    }

    /**
     * Toggles the forward and backward find-again actions together; because the actions are shared
     * enum constants, this affects every user of them, not just this instance.
     */
    static void enableFindAgainActions(final boolean enabled) {
        EditorAction.FIND_AGAIN.getAction().setEnabled(enabled);
        EditorAction.FIND_AGAIN_BACK.getAction().setEnabled(enabled);
    }

    FindClientInterface getFindClient() {
        return fFindClient;
    }

    private FindClientInterface createFindClient() {
        return new FindClientInterface() {

            /**
             * This updates the find dialog when changes occur
             */
            @Override
            public void addFindParentListener(final FindParentListener theListener) {

                // Remembered so later searches can scroll away from this dialog's window and push
                // a new search string into it.
                fFindListener = theListener;

                final Window window = theListener.getWindow();
                if (fFindDialogListener == null) {
                    fFindDialogListener = new FindDialogListener();
                }
                window.addWindowListener(fFindDialogListener);
                // A window that is already active will not fire an activation event, so activation
                // handling is run directly; the listener never reads the null event.
                if (window.isActive()) {
                    fFindDialogListener.windowActivated(null);
                }
            }

            @Override
            public void removeFindParentListener(final FindParentListener theListener) {
                final Window window = theListener.getWindow();
                if (window != null && fFindDialogListener != null) {
                    window.removeWindowListener(fFindDialogListener);
                    // Deactivation is forced so the pane's selection override is cleared and the
                    // hook is notified, even if the window is still active.
                    fFindDialogListener.windowDeactivated(null);
                    fIntegrationContext.setStatusText("");
                }
                fFindListener = null;
            }

            @Override
            public void findForward(final FindEvent e) {
                // The dialog's string becomes the shared search string before searching, so later
                // find-again and the action enablement both use it.
                sFindString = e.getFindString();
                doFindAgain(false);
                enableFindAgain();
            }

            @Override
            public void findBack(final FindEvent e) {
                sFindString = e.getFindString();
                doFindAgain(true);
                enableFindAgain();
            }

            @Override
            public void replace(final FindEvent e) {
                // On a non-editable pane the request is dropped with no beep or other feedback.
                if (fTextPane.isEditable()) {
                    doReplace(e);
                }
            }

            @Override
            public void replaceAll(final FindEvent e) {
                if (fTextPane.isEditable()) {
                    replaceAllRequested(e);
                }
            }

            // Get the component that will answer find requests...
            @Override
            public Component getInvoker() {
                return fTextPane;
            }

            /**
             * Bring the containing component to the front of the screen
             */
            @Override
            public void bringForward() {
                fIntegrationContext.showEditor(fEditorClient.getCoderEditor());
                SyntaxTextPaneUtilities.activate(fEditorClient.getTextComponent());
            }
        };
    }

    /**
     * Does ReplaceAll function
     */
    void replaceAllRequested(final FindEvent findEvent) {

        // Stores the dialog's string as the shared search string, then passes option bits 4, 2 and
        // 1 in that order as the three flags to replaceAll; unlike doReplace, bit 8 is not
        // consulted here.
        sFindString = findEvent.getFindString();
        final String replaceString = findEvent.getReplaceString();

        // Do the replace!
        SyntaxTextPaneUtilities.replaceAll(
                sFindString,
                replaceString,
                (findEvent.getOptions() & 4) != 0,
                (findEvent.getOptions() & 2) != 0,
                (findEvent.getOptions() & 1) != 0);
    }

    /**
     * Does Replace (and Find) function
     */
    void doReplace(final FindEvent findEvent) {

        sFindString = findEvent.getFindString();
        final String replaceString = findEvent.getReplaceString();

        // Passes option bits 8, 4, 2 and 1 as four flags; a true result scrolls the pane clear of
        // the dialog, a false one only beeps.
        final boolean result = SyntaxTextPaneUtilities.replaceString(
                sFindString,
                replaceString,
                (findEvent.getOptions() & 8) != 0,
                (findEvent.getOptions() & 4) != 0,
                (findEvent.getOptions() & 2) != 0,
                (findEvent.getOptions() & 1) != 0);

        if (result) {
            scrollTextFromBehindFindDialog();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }


    /**
     * This is used to handle find-this-selection
     */
    void doFindSel(final boolean find_reverse) {

        // Kept to tell whether the dialog needs updating once the selection replaces the shared
        // string.
        final String oldFindString = sFindString;
        // Read the String to find
        sFindString = fTextPane.getSelectedText();
        // With no selection the shared string becomes null and no search runs, so enableFindAgain
        // below disables the actions. Options come from the saved FindPrefs, not from a dialog
        // event.
        if (sFindString != null && !sFindString.isEmpty()) {
            final boolean result = SyntaxTextPaneUtilities.findString(
                    sFindString,
                    find_reverse,
                    (FindPrefs.getOptions() & 4) != 0,
                    (FindPrefs.getOptions() & 2) != 0,
                    (FindPrefs.getOptions() & 1) != 0);

            if (result) {
                scrollTextFromBehindFindDialog();
            }

        }

        // Enable the find-again action
        enableFindAgain();

        // Make sure that the Find dialog's find string gets updated
        if (fFindListener != null && (oldFindString == null || !oldFindString.equals(sFindString))) {
            // Pushed only when the string changed: an old value of "foo" with a new selection of
            // "bar" updates the dialog, while reselecting "foo" does not. A null old value always
            // counts as changed.
            fFindListener.setSearchString(sFindString);
        }
    }

    /**
     * Finds again (uses last search string)
     */
    void doFindAgain(final boolean reverse) {
        // A null or empty string skips the search silently, without the beep that doReplace gives.
        if (sFindString != null && !sFindString.isEmpty()) {
            final boolean result = SyntaxTextPaneUtilities.findString(
                    sFindString,
                    reverse,
                    (FindPrefs.getOptions() & 4) != 0,
                    (FindPrefs.getOptions() & 2) != 0,
                    (FindPrefs.getOptions() & 1) != 0);

            if (result) {
                scrollTextFromBehindFindDialog();
            }

        }

        // The hook is told on every call, whether or not a search ran, with an empty string passed
        // instead of null.
        fFindHook.onFind(sFindString != null ? sFindString : "");
    }

    /**
     * Enables or disables the find again actions
     */
    void enableFindAgain() {
        // Uses the same non-empty test as doFindAgain, so the actions are enabled exactly when
        // find-again would actually search.
        if (sFindString != null && !sFindString.isEmpty()) {
            enableFindAgainActions(true);
        } else {
            enableFindAgainActions(false);
        }
    }


    /**
     * Invokes the FindDialog box
     */
    void invokeFind() {

        // Set our search string to the selected text
        sFindString = fTextPane.getSelectedText();
        // An empty selection is treated as no selection, so the dialog is never seeded with an
        // empty string.
        if (sFindString != null && sFindString.isEmpty()) {
            sFindString = null;
        }

        final FindDialog findDialog = FindDialog.invoke(
                getFindClient(),
                sFindString,
                FindPrefs.getOptions());
        // Whatever text the dialog holds on return becomes the shared search string, replacing the
        // seed set above.
        sFindString = findDialog.getText();
    }

    /**
     * Invokes the FindFiles dialog box
     */
    void invokeFindFiles() {
        String text = fTextPane.getSelectedText();
        // Same empty-to-null rule as invokeFind, but this path leaves the shared search string
        // untouched.
        if (text != null && text.isEmpty()) {
            text = null;
        }
        FindFilesLauncher.launch(text);
    }

    /**
     * Sets the shared string without searching or changing action enablement; enableFindAgain must
     * be called separately for the actions to reflect it.
     */
    void setGlobalFindString(final FindEvent event) {
        sFindString = event.getFindString();
    }

    /**
     * To be called after a successful find operation, this will scroll the target text to an appropriate position on
     * the screen, making sure that the found text is not hidden behind the Find dialog.
     */
    private void scrollTextFromBehindFindDialog() {
        // Skipped when no dialog is attached or it has no window, leaving the scroll position
        // where the search put it.
        if (fFindListener != null && fFindListener.getWindow() != null) {
            EditorViewUtils.scrollTextAvoidingWindow(fTextPane, fFindListener.getWindow());
        }
    }

    /**
     * Find Dialog listener: toggles the selection focus override of the text pane.
     */
    private class FindDialogListener extends WindowAdapter {

        @Override
        public void windowActivated(final WindowEvent e) {
            // The event argument is never read, which is what lets the find client call these
            // methods with null.
            if (fTextPane != null) {
                SyntaxTextPaneUtilities.setSelFocusOverride(fTextPane, true);
            }
        }

        @Override
        public void windowDeactivated(final WindowEvent e) {
            if (fTextPane != null) {
                SyntaxTextPaneUtilities.setSelFocusOverride(fTextPane, false);
            }
            // Runs on every deactivation, including plain focus loss to another window, not only
            // when the dialog closes.
            fFindHook.onFindClosed();
        }
    }

    private StpEditorClient.FindHook createNoOpFindHook() {
        return new StpEditorClient.FindHook() {
            @Override
            public void onFind(final String findString) {
                // noop
            }

            @Override
            public void onFindClosed() {
                // noop
            }
        };
    }
}
