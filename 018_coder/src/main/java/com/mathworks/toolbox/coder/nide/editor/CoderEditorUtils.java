package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.dataview.BasicUiInfoProvider;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mde.editor.TextFileUiInfoProvider;
import com.mathworks.mde.functionhints.FunctionHints;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.TextComponentUtils;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.CoderEditorApplicationFactory;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MWToolTipSupport;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.MDocumentUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.swing.Timer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.ext.ExtUtilities;

/**
 * Static helpers shared by the Coder editor classes. The class cannot be instantiated, and its
 * only mutable state is the save mediation view.
 */
public final class CoderEditorUtils {
    /** Shared default editor client factory. */
    public static final CoderEditorApplication.EditorClientFactory DEFAULT_EDITOR_CLIENT_FACTORY =
            createDefaultEditorClientFactory();

    /**
     * Consulted by every CoderFileBackingStore when a save needs confirmation. It is replaced
     * through setSaveMediationView and read through getSaveMediationView.
     */
    private static CoderFileBackingStore.SaveMediationView sSaveMediationView =
            new DialogSaveMediationView();

    @NotNull
    private static CoderEditorApplication.EditorClientFactory createDefaultEditorClientFactory() {
        // Every call yields a new StpEditorClient; the supplied backing store plays no part in
        // choosing the client.
        return new CoderEditorApplication.EditorClientFactory() {
            @Override
            public EditorClient createEditorClient(BackingStore<Document> backingStore) {
                return new StpEditorClient();
            }
        };
    }

    private CoderEditorUtils() {
    }

    /**
     * Returns the file of the specified backing store, or null if it is not stored in a file.
     *
     * @param store backing store
     * @return backing file or null
     */
    public static File getBackingStoreFile(BackingStore<?> store) {
        // getStorageLocation is called twice, so the cast relies on the second call returning the
        // same kind of location as the first.
        return store.getStorageLocation() instanceof FileStorageLocation
            ? ((FileStorageLocation) store.getStorageLocation()).getFile() : null;
    }

    /**
     * Runs the supplied task for each 1-based line number whose start does not share its vertical
     * position with an earlier line, thereby skipping lines hidden inside folds.
     *
     * @param pane text pane
     * @param runnable task receiving the line number
     */
    public static void forNonFoldedLines(SyntaxTextPane pane, ParameterRunnable<Integer> runnable) {
        // A folded line shares its vertical position with a line above it, so a repeated y value
        // marks a hidden line. Example: with lines 3 to 5 folded under line 2, all four report
        // line 2's y, and only line 2 runs.
        Set<Integer> seenYPositions = new HashSet<>();
        for (int line = 1; line <= pane.getNumLines(); line++) {
            try {
                // getLineStart takes a 0-based index while the task receives 1-based numbers,
                // hence line - 1.
                if (!seenYPositions.add(pane.getPointFromPos(pane.getLineStart(line - 1)).y)) {
                    continue;
                }
            } catch (BadLocationException | NullPointerException e) {
                // Run for the line anyway
            }
            // Reached both for visible lines and for lines whose position could not be computed.
            runnable.run(line);
        }
    }

    /**
     * Returns a factory for creating a single shared editor application used by custom MATLAB Coder
     * UIs, on which the supplied layer providers are installed.
     *
     * @return factory to create editor application.
     */
    @NotNull
    public static CoderEditorApplicationFactory createBasicEditorApplicationFactory() {
        return new CoderEditorApplicationFactory() {
            @Nullable
            private CoderEditorApplication fEditorApplication;

            @Override
            public CoderEditorApplication createCoderEditorApplication(
                    EditorIntegrationContext editorIntegrationContext,
                    Collection<CoderEditorLayerProvider> layerProviders) {
                // The first call decides the application. Later calls return it unchanged and
                // ignore their context and layer providers.
                if (fEditorApplication != null) {
                    return fEditorApplication;
                }

                // The field is assigned before the providers are installed, so each provider is
                // installed once, on the first call only.
                fEditorApplication = new CoderEditorApplicationImpl(editorIntegrationContext,
                    CoderEditorUtils.DEFAULT_EDITOR_CLIENT_FACTORY);
                for (CoderEditorLayerProvider layerProvider : layerProviders) {
                    fEditorApplication.installEditorLayerProvider(layerProvider);
                }

                return fEditorApplication;
            }
        };
    }

    /**
     * Returns an {@code EditorIntegrationContext} associated with the specified {@code
     * JTextComponent}, or null if there is no association.
     * 
     * @param component text component
     * @return integration context or null
     */
    @Nullable
    static EditorIntegrationContext getIntegrationContext(JTextComponent component) {
        return component instanceof CoderSyntaxTextPane
            ? ((CoderSyntaxTextPane) component).getIntegrationContext() : null;
    }

    /**
     * Returns the {@code BackingStore} underlying the document in the specified {@code
     * JTextComponent}, or null if the component is not a {@code CoderSyntaxTextPane}.
     * 
     * @param component text component
     * @return associated backing store (or null)
     */
    static BackingStore<Document> getBackingStore(JTextComponent component) {
        return component instanceof CoderSyntaxTextPane
            ? ((CoderSyntaxTextPane) component).getBackingStore() : null;
    }

    /**
     * Creates a default {@code UiInfoProvider} for the specified {@code BackingStore}.
     * 
     * @param backingStore backing store
     * @return default UI info provider
     */
    static UiInfoProvider createDefaultUiInfoProvider(BackingStore<Document> backingStore) {
        // TextFileBackingStore is tested first. Any store matching neither type gets empty names
        // and a fresh random UUID string, so each call yields a distinct provider.
        if (backingStore instanceof TextFileBackingStore) {
            /* Use MATLAB's default UI info provider for text files. */
            return new TextFileUiInfoProvider((TextFileBackingStore) backingStore);
        }

        if (backingStore instanceof CoderFileBackingStore) {
            /* Custom provider for generic files. */
            return new CoderFileUiInfoProvider((CoderFileBackingStore) backingStore);
        }

        /* Alternative file type -- create generic UI info provider. */
        return new BasicUiInfoProvider("", "", UUID.randomUUID().toString());
    }

    /**
     * Replaces the whole content. Text equal to the current content leaves the document untouched.
     */
    public static void replaceText(Document document, String text) throws BadLocationException {
        replaceText(document, text, 0, document.getLength());
    }

    /**
     * Removes the tooltip shown by the {@code MWToolTipSupport} of the {@code JTextComponent}.
     * 
     * @param component The {@code JTextComponent} which may have a message tooltip.
     */
    public static void closeMatlabEditorMessages(JTextComponent component) {
        ((MWToolTipSupport) ExtUtilities.getExtEditorUI(component).getToolTipSupport()).cleanupTip();
    }
    
    /**
     * Identical text causes no edit and fires no document events. The range must lie inside the
     * document, or getText throws BadLocationException. An AbstractDocument gets one replace call;
     * any other document gets a separate remove followed by an insert.
     */
    public static void replaceText(Document document, String text, int offset, int length) throws BadLocationException {
        if (!document.getText(offset, length).equals(text)) {
            if (document instanceof AbstractDocument) {
                ((AbstractDocument) document).replace(offset, length, text, null);
            } else {
                document.remove(offset, length);
                document.insertString(offset, text, null);
            }
        }
    }

    /**
     * Gets the first occurrence where the variable {@code variable} appears as a complete word.
     * 
     * @param variable The identifier to search for.
     * @param editor A {@code SyntaxTextPane} in which the variable occurred, containing the text in
     *        which the variable appeared.
     * @return a tuple containing in its first member, the position at which the variable first
     *         occurred, and in its second member a point slightly offset from the start of the
     *         first character.
     */
    @Nullable
    public static Pair<Integer, Point> getTestingPointFromVariable(String variable, SyntaxTextPane
        editor) {
        String rawText = editor.getText();
        // The loop index is reassigned to each match, and i++ resumes the search one character
        // past a rejected match. Example: searching "x" in "xx x" rejects 0 (followed by x),
        // rejects 1 (preceded by x), and accepts 3.
        for (int i = 0; i < rawText.length(); i++) {
            i = rawText.indexOf(variable, i);
            if (i == -1) {
                break;
            } else if ((i == 0 || !Character.isLetter(rawText.charAt(i - 1))
                && !Character.isDigit(rawText.charAt(i - 1)))
                && (i + variable.length() == rawText.length() || !Character.isLetter(rawText
                .charAt(i + variable.length())) && !Character.isDigit(rawText.charAt(i
                    + variable.length())))) {
                // Reached only when the match is bounded on both sides by the string start or end,
                // or by a character that is neither a letter nor a digit.
                try {
                    Point startPos = editor.getPointFromPos(i);
                    // Shifted 2 pixels right and down so the point lands inside the first
                    // character rather than on its edge.
                    return new Pair(i, new Point((int) startPos.getX() + 2, (int) startPos.getY()
                        + 2));
                } catch (BadLocationException ignore) {
                }
            }
        }
        // Reached when no whole-word match exists, or when every whole-word match failed to map to
        // a point.
        return null;
    }

    /**
     * Sets the default save mediation view to be used for all CoderFileBackingStores from
     * CoderEditors.
     *
     * @param view An implementation of the {@code SaveMediationView} interface.
     *
     */
    public static void setSaveMediationView(CoderFileBackingStore.SaveMediationView view) {
        // Checked only when assertions are enabled; otherwise a null view is stored.
        assert (view != null) : "The SaveMediationView cannot be null";
        sSaveMediationView = view;
    }

    public static void addMarkSafely(@NotNull STPBaseInterface document,
                                     @NotNull LayerMarkList markList, @NotNull String markerName,
                                     @NotNull Interval region) {
        addMarkSafely(document, markList, markerName, region.getStart(), region.getLength());
    }

    public static void addMarkSafely(@NotNull STPBaseInterface document,
                                     @NotNull LayerMarkList markList, @NotNull String markerName,
                                     int position, int length) {
        // Only a non-empty region that starts at or after 0 and ends at or before the document
        // length is marked; anything else is dropped silently. Example: in a 10-character document,
        // position 2 with length 8 is added, but position 2 with length 9 is not.
        if (position >= 0 && length > 0 && position + length <= document.getLength()) {
            markList.addMark(markerName, position, length);
        }
    }

    /**
     * Scrolls the supplied {@code SyntaxTextPane} such that the supplied document position appears
     * centered within the component's visible area.
     *
     * @param position Desired position to be in view.
     * @param stp The text pane to scroll.
     * @param shouldCenter Currently ignored; the position is always centered.
     */
    public static void scrollTo(final SyntaxTextPane stp, final int position,
                                final boolean shouldCenter) {
        // Leaves the view alone when the item is already fully visible. Otherwise it centres the
        // item, clamped to the pane bounds.
        final Runnable scroller = new Runnable() {
            public void run() {
                try {
                    final Rectangle itemBounds = stp.modelToView(position);
                    final Rectangle visibleRect = stp.getVisibleRect();
                    if (visibleRect.contains(itemBounds)) {
                        return;
                    }

                    // Example: item x 500, width 10, view width 200, pane width 1000 gives 500 +
                    // (10 - 200) / 2 = 405. That lies within 0 to 800, so the view starts at 405.
                    final int newX = (int) Math.max(Math.min((int) (itemBounds.getMinX() + (itemBounds
                        .getWidth() - visibleRect.getWidth()) / 2.0), stp.getWidth()
                        - visibleRect.getWidth()), 0.0);
                    final int newY = (int) Math.max(Math.min((int) (itemBounds.getMinY() + (itemBounds
                        .getHeight() - visibleRect.getHeight()) / 2.0), stp.getHeight()
                        - visibleRect.getHeight()), 0.0);

                    // A target at least as large as the visible area makes scrollRectToVisible
                    // align the view with the computed corner.
                    final Rectangle scrollTarget =
                        new Rectangle(newX, newY, Math.max(visibleRect.width, itemBounds.width),
                            Math.max(visibleRect.height, itemBounds.height));

                    stp.scrollRectToVisible(scrollTarget);
                } catch (Exception e) {
                    // Ignore
                }
            }
        };

        // A zero-sized or invalid pane has no usable geometry for modelToView, so scrolling is
        // deferred.
        if (stp.getWidth() * stp.getHeight() != 0 && stp.isValid()) {
            scroller.run();
        } else {
            // Scroll only once component resized to something useful
            stp.addComponentListener(new ComponentAdapter() {
                // Removes itself after the first resize to a non-empty size, so this listener
                // scrolls at most once.
                public void componentResized(ComponentEvent e) {
                    if (stp.getWidth() * stp.getHeight() > 0) {
                        scroller.run();
                        stp.removeComponentListener(this);
                    }
                }
            });

            // As a backup, poll until the pane is valid and scroll then.
            final Holder<Timer> timerHolder = new Holder<Timer>();
            final Runnable shutdownCallback = new Runnable() {
                @Override
                public void run() {
                    timerHolder.get().stop();
                }
            };

            // Fires every 50 ms until the pane is valid. The listener and the timer act
            // independently, so both may scroll.
            timerHolder.set(new Timer(50, new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (stp.isValid()) {
                        timerHolder.get().stop();
                        Utilities.removeMatlabShutdownCallback(shutdownCallback);
                        scroller.run();
                    }
                }
            }));
            // If MATLAB shuts down before the pane becomes valid, the callback stops the timer.
            // The timer unregisters the callback when it stops itself.
            Utilities.addMatlabShutdownCallback(shutdownCallback);
            timerHolder.get().start();
        }
    }

    public static void scrollAndCenterLine(final SyntaxTextPane stp, final int line) {
        try {
            scrollTo(stp, stp.getLineStart(line), true);
        } catch (BadLocationException e) {
            // Ignore
        }
    }

    public static void scrollAndCenter(final SyntaxTextPane stp, final int line, final int column) {
        try {
            // Columns are 1-based. Column 1 or lower maps to the line start; column 5 maps to four
            // characters past it.
            scrollTo(stp, stp.getLineStart(line) + Math.max(0, column - 1), true);
        } catch (BadLocationException e) {
            // Ignore
        }
    }

    /**
     * @return The view handling Dialog requests on the Coder File Backing Store
     */
    static CoderFileBackingStore.SaveMediationView getSaveMediationView() {
        return sSaveMediationView;
    }

    static void manageFunctionHintVisibility(SyntaxTextPane activeEditor) {
        // Hints are shown only when the EditorFunctionHints preference is on; an unset preference
        // counts as on.
        final boolean enableFunctionHints = Prefs.getBooleanPref(
            "EditorFunctionHints", true);
        if (enableFunctionHints) {
            try {
                int caretPosition = activeEditor.getCaretPosition();
                String argument = MDocumentUtils
                    .getStatementUpToPosition((BaseDocument) activeEditor.getDocument(),
                        caretPosition);
                FunctionHints.openFunctionHints(activeEditor.getActiveTextComponent(), argument);
            } catch (BadLocationException e) {
                // A bad caret position hides any open hint popup and logs the error.
                FunctionHints.hidePopup();
                Log.logException(e);
            }
        }
    }

    /**
     * Unlike manageFunctionHintVisibility, this ignores the EditorFunctionHints preference.
     */
    static void openFunctionHintsSynchronously(SyntaxTextPane activeEditor) {
        try {
            int caretPosition = activeEditor.getCaretPosition();
            String argument = MDocumentUtils
                .getStatementUpToPosition((BaseDocument) activeEditor.getDocument(), caretPosition);
            FunctionHints.openFunctionHintsSynchronously(activeEditor.getActiveTextComponent(),
                argument);
        } catch (BadLocationException e) {
            FunctionHints.hidePopup();
            Log.logException(e);
        }
    }

    static String getTrimmedSelectionOrIdentifierFromCaretLocation(Editor editor) {
        Validate.notNull(editor, "Editor cannot be null.");
        final String selection = editor.getSelection();
        final String result;
        // Only an empty selection falls back to the identifier at the caret. A whitespace-only
        // selection is kept and trims to an empty string.
        if (selection.isEmpty()) {
            result =
                TextComponentUtils.getFunctionAt(editor.getDocument(), editor.getCaretPosition(),
                    true);
        } else {
            result = selection;
        }

        // A null lookup result is returned as null rather than trimmed.
        return result == null ? null : result.trim();
    }

    // Implements Disk File protocol to show save dialogs
    private static class DialogSaveMediationView
        implements CoderFileBackingStore.SaveMediationView {
        public boolean showSaveDialog(@NotNull Component parent, @NotNull File file, boolean
            outOfSync) {
            // No dialog is shown for a file that is in sync and writable.
            if (!outOfSync && file.canWrite()) {
                return true;
            }

            String reason =
                outOfSync ? CoderResources.getString("wfa.save.message.outdated") : CoderResources
                    .getString("wfa.save.message.readOnly");
            String message = MessageFormat.format(reason, file.getName());
            String saveButton = CoderResources.getString("wfa.save.overwrite");
            String cancelButton = BuiltInResources.getString("button.cancel");
            String[] options = new String[] {saveButton, cancelButton};
            String defaultOption = saveButton;

            int selection =
                MJOptionPane.showOptionDialog(parent, message, CoderResources.getString(
                    "wfa.save.title"), MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.WARNING_MESSAGE,
                    null, options, defaultOption);

            // Index 0 is the overwrite button in options. Cancel, or any other result such as
            // closing the dialog, declines the save.
            return selection == 0;
        }
    }

    /**
     * Names and unique key follow the store's file and are refreshed on every property change of
     * the store.
     */
    private static class CoderFileUiInfoProvider extends BasicUiInfoProvider {
        private final CoderFileBackingStore fBackingStore;

        private CoderFileUiInfoProvider(CoderFileBackingStore backingStore) {
            fBackingStore = backingStore;
            fBackingStore.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                    updateProperties();
                }
            });
            // Fills the names at construction, before any change event arrives.
            updateProperties();
        }

        private void updateProperties() {
            final File file = fBackingStore.getFile();
            setLongName(file.getPath());
            setShortName(file.getName());
            setUniqueKey(file.getAbsolutePath());
        }
    }
}
