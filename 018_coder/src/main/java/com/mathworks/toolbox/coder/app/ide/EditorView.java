/*
 * Displays source code or other file content in a Swing panel and draws error, warning, search and
 * popup marks over it. Each display request becomes an EditorLoadContext passed to load(), which
 * either only scrolls when an equal context is already shown or reads the text and rebuilds the
 * SyntaxTextPane on the Event Dispatch Thread through a LoadRunnable. Files that the
 * FileViewProvider does not show as text are shown instead as a component that the provider
 * delivers later. A load finishes in onLoaded(), which sets fLoaded, runs the work queued by
 * whenLoaded() and notifies load observers, so callers queue caret, highlight and editability
 * changes instead of applying them early. Caret moves and clicks become content and selection
 * events, and a glass-pane close button returns the view to the previously shown context.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.coder.app.FunctionScopedEntityLocator;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.StaleTextMapper;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.screener.ScreenerError;
import com.mathworks.toolbox.coder.widgets.GlassPaneCloseButton;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.cplusplus.CKit;
import com.mathworks.widgets.text.cplusplus.CLanguage;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;
import com.mathworks.widgets.text.plain.PlainKit;
import com.mathworks.widgets.text.plain.PlainLanguage;
import com.mathworks.widgets.text.verilog.VerilogKit;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.vhdl.VHDLKit;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.SettingsUtil;

/**
 * <p>A graphical view that shows the source code of a function or a file. Methods that
 * interact with the view's GUI components must be called on the Event Dispatch Thread.
 * The model is not synchronized, so values returned by {@link #getLoadContext()},
 * {@link #isExplicitFile()}, {@link #getCurrentFile()} and {@link #getCurrentFunction()}
 * may be stale by the time they are used.</p>
 * <p>Callbacks can be registered to be notified about caret context changes (with the
 * Variable or Function at the caret) and about the content having been loaded. If the content
 * is not yet loaded, a load callback is deferred until it is. State passed to callbacks may
 * become stale by the time the callback is run.</p>
 */
@Deprecated
public class EditorView implements Selector {

    /**
     * Outer panel whose single child is swapped on each load: the text pane's display component
     * (possibly inside a TextOverPanel disclaimer), a component delivered by the FileViewProvider,
     * a not-supported label or a failure label.
     */
    private final MJPanel fComponent;
    private final GlassPaneManager fGlassPane;
    private final PopupBarManager fPopupBarManager;
    /**
     * Kept so dispose() can remove it from the global KeyboardFocusManager; while it is
     * registered, the manager holds this listener and, through it, this view.
     */
    private final PropertyChangeListener fFocusListener;
    private final FileViewProvider fFileViewProvider;
    /**
     * Maps positions taken before edits to positions in the current text; silentlySetText turns
     * its monitoring off so a programmatic text replacement is not tracked as an edit, and
     * onLoaded tells it which context is current.
     */
    private final StaleTextMapper fTextMapper;
    /**
     * Work deferred by whenLoaded() while fLoaded is false; it is touched only on the Event
     * Dispatch Thread, run in offer order by onLoaded(), and then emptied.
     */
    private final Queue<Runnable> fWhenLoadedQueue;
    /**
     * Observers notified by onLoaded() after every completed load; unlike queued work they stay
     * registered until removed, so they run again on each later load.
     */
    private final Collection<ParameterRunnable<EditorView>> fLoadedObservers;
    private final Collection<EditorViewContentListener> fContentListeners;
    private final Collection<SelectionListener> fSelectionListeners;
    private final DocumentListener fDocumentListener;
    /**
     * Guards the swap of fLoadContext in the reuse path of load(), the fLoaded transitions, and
     * the context check plus performLoad inside LoadRunnable.run, so that a running load and a
     * newer request do not interleave.
     */
    private final Object fLoadLock;
    private final List<EditorContextActionProvider> fContextActionProviders;
    private final EditorSupport fEditorSupport;
    private final boolean fAutoRequestFocus;
    /**
     * Upper bound on editability: isEditable() is false whenever this is false, whatever
     * setEditable() or a snapshot later requests.
     */
    private final boolean fBaseEditable;

    /**
     * Created lazily by initTextPane() on the first full load, so it is null before then; most
     * methods check for null and then do nothing or return a neutral value.
     */
    private SyntaxTextPane fTextPane = null;

    /**
     * Drawing layers for the mark lists below; initTextPane() creates them, and every full load
     * adds them to the pane's editor UI again right after setting the content type.
     */
    private ColoringDrawLayer fErrorLayer;
    private ColoringDrawLayer fWarningLayer;
    private ColoringDrawLayer fErrorHighlightLayer;
    private ColoringDrawLayer fWarningHighlightLayer;
    private ColoringDrawLayer fPopupHighlightLayer;
    private ColoringDrawLayer fGeneralHighlightLayer;

    /**
     * Mark lists bound to fTextPane; each one is paired with the layer whose name it passes to
     * addMark. They are null until initTextPane() runs, and fAllMarkLists holds all seven so
     * resetViewModifications() can clear them together.
     */
    private EditorSupport.SafeMarkList fProblemMarkList;
    private EditorSupport.SafeMarkList fSearchMarkList;
    private EditorSupport.SafeMarkList fSelectedSearchResultMarkList;
    private EditorSupport.SafeMarkList fErrorHighlightList;
    private EditorSupport.SafeMarkList fWarningHighlightList;
    private EditorSupport.SafeMarkList fPopupHighlightList;
    private EditorSupport.SafeMarkList fGeneralHighlightList;
    private List<EditorSupport.SafeMarkList> fAllMarkLists;

    private CodePopupController fPopup = null;
    /**
     * Derived copy of the context last set by assignLoadContext(), or the equal context stored
     * directly by the reuse path of load() or by a click into another function; null while nothing
     * is shown.
     */
    private EditorLoadContext fLoadContext;
    /**
     * The file-backed context that was showing when the last full load began; the close button
     * reopens it.
     */
    private EditorLoadContext fContextToOpenOnClose;
    /**
     * Not null after construction. setBuildErrors() replaces the list instead of changing it, and
     * the error-source suppliers copy it on every call, so a locator always reads the current
     * list.
     */
    private List<BuildError> fBuildErrors;
    private CodeCoverageModel fCoverageModel;
    /**
     * Converter the close button uses to choose a function for the context it reopens; when it
     * returns null, the context itself is reloaded.
     */
    private Converter<EditorLoadContext, Function> fDefaultFunctionSource;
    private FunctionScopedEntityLocator fEntityLocator;
    private Predicate<File> fEditabilityPredicate;
    private EditManager fEditManager;

    /**
     * Volatile, so reads outside fLoadLock, as in whenLoaded() and isLoaded(), see the latest
     * value. It is false from the start of a load until onLoaded() runs, which, when a disclaimer
     * is shown, waits until the user continues.
     */
    private volatile boolean fLoaded;
    private boolean fErrorsInSourceCode;
    /**
     * True only while setCaretPosition() moves the caret, so fireUserCaretContextChanged() does
     * not treat that move as made by the user.
     */
    private boolean fSuppressCaretChanged;
    /**
     * True only during silentlySetText(); while it is set, the document listener does not mark the
     * file dirty and caret moves fire no entity events.
     */
    private boolean fInternalChange;
    private boolean fEditable;
    /**
     * When false, the next full load removes the text pane's border; removeBorder() sets it, and
     * snapshots carry it.
     */
    private boolean fBorder;
    private boolean fErrorsCloseable;

    private GlassPaneCloseButton fCloseButton;
    /**
     * Index into fSearchMarkList of the selected match; find() sets it and findNext() advances it,
     * wrapping around.
     */
    private int fCurrentMatchIndex;

    /**
     * The newest component request made by displayFile(); each callback compares itself with this
     * field, and only the callback still stored here installs its component.
     */
    private ParameterRunnable<Component> fActiveRequest;
    /**
     * Last point the mouse moved to over the text pane; null until the first move.
     */
    private Point fMousePoint;

    /**
     * Client property key under which the text pane stores this view, so code that holds only the
     * pane can find the view.
     */
    public static final String CODE_PANE_PROPERTY = "CodePane";
    private static final String ERROR_LAYER_NAME = "errors";
    private static final String ERROR_HIGHLIGHT_LAYER_NAME = "error-higlight";
    private static final String WARNING_LAYER_NAME = "warnings";
    private static final String WARNING_HIGHLIGHT_LAYER_NAME = "warning-highlight";
    private static final String SEARCH_LAYER_NAME = "search";
    private static final String SELECTED_SEARCH_RESULT_LAYER_NAME = "selected-search-result";
    private static final String POPUP_LAYER_NAME = "popup-mark-layer";
    private static final String GENERAL_LAYER_NAME = "general-highlight-layer";

    public EditorView(final GlassPaneManager glassPane,
                      final File file,
                      final PopupBarManager popupBarManager,
                      final FileViewProvider fileViewProvider,
                      final boolean baseEditable,
                      final boolean autoRequestFocus) {
        this(glassPane, file, popupBarManager, fileViewProvider, null, baseEditable,
            autoRequestFocus);
    }

    /**
     * @param glassPane        A glass pane manager needed for the close button.
     * @param file             The file to display, may be null.
     * @param popupBarManager  The popup bar used to display status information at the top of the
     *                         editor.
     * @param fileViewProvider This class holds the currently active file.
     * @param locator          The entity locator, may be null.
     */
    public EditorView(final GlassPaneManager glassPane,
                      final File file,
                      final PopupBarManager popupBarManager,
                      final FileViewProvider fileViewProvider,
                      final @Nullable FunctionScopedEntityLocator locator,
                      final boolean baseEditable,
                      final boolean autoRequestFocus) {
        // Fields are set before any load because load() reads fFileViewProvider, fEditorSupport
        // and the listener collections. Editability starts at the base value, so a view built with
        // baseEditable false stays read-only.
        fGlassPane = glassPane;
        fPopupBarManager = popupBarManager;
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fBaseEditable = baseEditable;
        fEditable = baseEditable;
        fAutoRequestFocus = autoRequestFocus;
        fFileViewProvider = fileViewProvider;
        // Starts empty so getBuildError(), updateMarkList() and snapshots see a list even before
        // setBuildErrors() is called.
        fBuildErrors = new LinkedList<BuildError>();
        // The mapper is built here but receives the text pane only in initTextPane().
        fTextMapper = new StaleTextMapper(this);
        fWhenLoadedQueue = new LinkedList<Runnable>();
        fLoadedObservers = new LinkedList<ParameterRunnable<EditorView>>();
        fContentListeners = new LinkedList<EditorViewContentListener>();
        fContextActionProviders = new LinkedList<EditorContextActionProvider>();
        fSelectionListeners = new LinkedList<SelectionListener>();
        // Created once so that the same listener instance can be removed and re-added around each
        // text replacement in load().
        fDocumentListener = createDocumentListener();
        fLoadLock = new Object();
        fBorder = true;

        // Reload changed content once the popup bar closes
        fPopupBarManager.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // Reloads only once the bar has closed; reloadIfNecessary() also does nothing
                // unless the shown context reports a change.
                if (!fPopupBarManager.isPopupBarOpen()) {
                    reloadIfNecessary();
                }
            }
        });
        // Scrolling helpers used by the post-load callbacks of displayError, displayCallSite,
        // displayVariable and scrollToFunction.
        fEditorSupport = new EditorSupport(this);
        // Installed before the initial load so that performLoad passes the loaded code to the
        // locator.
        if (locator != null) {
            setEntityLocator(locator);
        }
        if (file != null) {
            final DefaultEditorLoadContext ctxt;
            // A source file recognised by CoderFileSupport opens as an unspecialized function
            // named after the file; any other file opens as a plain file context. A call from off
            // the Event Dispatch Thread still works, because load() then takes the full path and
            // posts the pane work to that thread.
            if (CoderFileSupport.isMatlabSourceFile(file)) {
                ctxt = new DefaultEditorLoadContext(Function.unspecializedFunction(file,
                    FunctionUtils.getFunctionName(file)));
            } else {
                ctxt = new DefaultEditorLoadContext(file);
            }
            load(ctxt);
        }

        // Watches changes of the focused window; currently takes no action.
        fFocusListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("focusedWindow")) {
                    Window wnd = SwingUtilities.windowForComponent(fComponent);
                    if (wnd != null) {
                        final Window focused =
                            KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
                        if (focused != null && focused.equals(wnd)) {
                            // nothing currently
                        }
                    }
                }
            }
        };
        // This registration is undone only in dispose().
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(fFocusListener);
    }

    /**
     * Records the current state of this view in a new <code>EditorSnapshot</code>.
     */
    public EditorSnapshot takeEditorSnapshot() {
        return takeEditorSnapshot(new EditorSnapshot());
    }

    /**
     * Records the current state of this view in the given <code>snapshot</code>.
     *
     * @see #takeEditorSnapshot()
     */
    public EditorSnapshot takeEditorSnapshot(EditorSnapshot snapshot) {
        // The error list is copied so the snapshot keeps its own list of the current errors.
        snapshot.setErrors(fBuildErrors != null ? new LinkedList<BuildError>(fBuildErrors)
            : null);
        snapshot.setCloseFunctionConverter(fDefaultFunctionSource);
        snapshot.setCoverageModel(fCoverageModel);
        snapshot.setLocator(fEntityLocator);
        snapshot.setErrorsCloseable(fErrorsCloseable);
        snapshot.setDrawBorder(fBorder);
        snapshot.setEditable(fEditable);
        snapshot.setErrorsInSourceCode(fErrorsInSourceCode);
        // Null when no text pane exists yet; restoreEditorSnapshot then skips scrolling.
        snapshot.setVisibleRect(fTextPane != null ? fTextPane.getVisibleRect() : null);
        snapshot.setEditorContext(fLoadContext);
        // Note: This MUST come last (or the state of the snapshot may be invalidated)
        snapshot.store(this);

        return snapshot;
    }

    /**
     * Restores the current Editor view to that of the <code>snapshot</code>. All state is
     * unconditionally restored and any current state is forgotten. The <code>snapshot</code> may
     * not be <code>null</code>
     */
    public void restoreEditorSnapshot(final EditorSnapshot snapshot) {
        // Marks and the close button are cleared first. Settings and errors are then applied to
        // the current content, and last the snapshot's context is loaded; that load runs
        // updateMarkList again, so the marks match the restored errors on the new text.
        resetViewModifications();

        // Restore settings
        fBorder = snapshot.isDrawBorder();
        setBuildErrors(snapshot.getErrors(), snapshot.isErrorsInSourceCode());
        setEditable(snapshot.isEditable());

        // Restore actual state
        setCloseFunctionConverter(snapshot.getCloseFunctionConverter());
        setEntityLocator(snapshot.getLocator());
        setCoverageModel(snapshot.getCoverageModel());
        setErrorsCloseable(snapshot.isErrorsCloseable());

        // A snapshot without a context loads empty ad-hoc text with no MIME type, which is how
        // reset() blanks the view.
        final EditorLoadContext context = snapshot.getEditorContext() != null ?
            snapshot.getEditorContext() : new AdHocEditorLoadContext("", null);

        load(context, new Runnable() {

            @Override
            public void run() {
                // Runs only after the load completes, so the saved visible rectangle applies to
                // the restored text; snapshot.restore runs after the scroll.
                if (snapshot.getVisibleRect() != null && fTextPane != null) {
                    fTextPane.scrollRectToVisible(snapshot.getVisibleRect());
                }

                snapshot.restore(EditorView.this);
            }
        });
    }

    /**
     * @see EditorSnapshot
     */
    public void resetViewModifications() {
        // Clear all marks, including any search in progress
        if (fAllMarkLists != null) {
            // Clears every list, search results and highlights included; the lists exist only
            // after initTextPane(), hence the null check.
            for (EditorSupport.SafeMarkList list : fAllMarkLists) {
                list.clear();
            }
        }

        // Hide any open GlassPane Button version of close button
        hideCloseButton(false);
    }

    /**
     * @see EditorSnapshot
     */
    public void reset() {
        // Restores whatever a new EditorSnapshot holds; since it has no context, the pane then
        // shows empty text.
        restoreEditorSnapshot(new EditorSnapshot());
    }

    public JComponent getComponent() {
        return fComponent;
    }

    public SyntaxTextPane getTextPane() {
        return fTextPane;
    }


    public void setCloseFunctionConverter(final Converter<EditorLoadContext, Function> converter) {
        // Record the converter so it can be used when the close button is pressed
        fDefaultFunctionSource = converter;
    }

    /**
     * Sets the caret position for the displayed code text
     *
     * @param orig  The position to set the caret to
     * @param remap If <code>true</code> the caret position is mapped to the edited position within
     *              the view.
     */
    public void setCaretPosition(final int orig, final boolean remap) {
        // The move waits until the content is loaded. fSuppressCaretChanged keeps the caret
        // listener from firing user context events for this move, and general highlights are
        // cleared and the pane takes focus before the caret is set. With remap, the offset goes
        // through fTextMapper, so an offset taken before edits lands at the matching place in the
        // edited text.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (fTextPane != null) {
                    fSuppressCaretChanged = true;
                    clearGeneralHighlights();
                    fTextPane.requestFocusInWindow();
                    fTextPane.setCaretPosition(remap ? fTextMapper.mapToCurrent(orig) : orig);
                    fSuppressCaretChanged = false;
                }
            }
        };

        whenLoaded(r);
    }

    /**
     * Get the <code>StaleTextMapper</code> that can be used to map positions on the <code>Document</code>
     * <p> to edited (current) positions on the <code>Document</code>
     *
     * @return The corresponding mapper
     */
    public StaleTextMapper getTextMapper() {
        return fTextMapper;
    }

    /**
     * @return This may be <code>null</code> if it is not yet initialized.
     */
    public FunctionScopedEntityLocator getEntityLocator() {
        return fEntityLocator;
    }

    /**
     * <p>Add a callback that will be invoked after the file is loaded.</p>
     *
     * @param handler callback handler
     * @param check   if true, check to see if the file is already loaded and if so, execute the
     *                callback immediately.
     */
    public void addFileLoadedCallback(ParameterRunnable<EditorView> handler, boolean check) {
        MJUtilities.assertEventDispatchThread();

        fLoadedObservers.add(handler);
        // The handler stays registered in both cases. When check is true and the content is
        // already loaded, it also runs once now; otherwise it first runs at the next onLoaded().
        if (isLoaded() && check) {
            handler.run(this);
        }
    }

    @Override
    public void select(final SelectionEvent event) {
        // Events whose source is this view are ignored, so selections this view fires through
        // fireSelection do not make it reload itself.
        if (!Utilities.areValuesDifferent(event.getSource(), this)) {
            return;
        }

        // Each event type maps to one display method; any other type, file events included, goes
        // to displayFile with event.getFile(). Error events use the current closeable setting and
        // no close runnable.
        switch (event.getEventType()) {
            case FUNCTION:
                displayFunction(event.getFunction());
                break;
            case CALLSITE:
                displayCallSite(event.getCallSite());
                break;
            case VARIABLE:
                displayVariable(event.getVariable());
                break;
            case ERROR:
                displayError((BuildError) event.getSelectedValue(), isErrorsCloseable(), null);
                break;
            default:
                displayFile(event.getFile());
                break;
        }
    }

    @Override
    public void addSelectionListener(SelectionListener listener) {
        fSelectionListeners.add(listener);
    }

    @Override
    public void removeSelectionListener(SelectionListener listener) {
        fSelectionListeners.remove(listener);
    }

    private void fireSelection(final SelectionEvent event) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without breaking the loop.
        for (SelectionListener listener : new LinkedList<SelectionListener>(fSelectionListeners)) {
            listener.selectionChanged(event);
        }
    }

    public void addEditorViewContentListener(final EditorViewContentListener listener) {
        fContentListeners.add(listener);
    }

    public void removeEditorViewContentListener(final EditorViewContentListener listener) {
        fContentListeners.remove(listener);
    }

    /**
     * Remove a registered file load callback.
     *
     * @see #addFileLoadedCallback(com.mathworks.util.ParameterRunnable, boolean)
     */
    public void removeFileLoadedCallback(ParameterRunnable<EditorView> handler) {
        fLoadedObservers.remove(handler);
    }

    public void installContextActionProvider(final EditorContextActionProvider provider) {
        // A provider that is already present, by equals, is rejected with an exception instead of
        // being added twice.
        if (!fContextActionProviders.contains(provider)) {
            fContextActionProviders.add(provider);
        } else {
            throw new IllegalArgumentException("Action provider already installed: " + provider);
        }
    }

    public void uninstallContextActionProvider(final EditorContextActionProvider provider) {
        fContextActionProviders.remove(provider);
    }

    List<EditorContextActionProvider> getContextActionProviders() {
        // Package callers get a read-only view; changes go through install and uninstall.
        return Collections.unmodifiableList(fContextActionProviders);
    }

    public Point getMousePoint() {
        return fMousePoint;
    }

    /**
     * This must be explicitly called to release any popups etc.
     */
    public void dispose() {
        // Releases, in this order, the popup, the close button, the text pane, the file view
        // provider, the focus listener and the registry entry made by initTextPane(). None of this
        // happens on its own, so a view dropped without dispose() stays in the registry and in the
        // focus manager.
        if (fPopup != null) {
            fPopup.dispose();
        }

        if (fCloseButton != null) {
            fCloseButton.dispose();
            fCloseButton = null;
        }

        if (fTextPane != null) {
            fTextPane.cleanup();
        }

        fFileViewProvider.dipose();

        // Remove the focus listener
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
                            .removePropertyChangeListener(fFocusListener);

        EditorViewRegistry.unregisterEditorView(this);
    }

    public void removeBorder() {
        // Takes effect only at the next full load, where performLoad removes the pane's border; a
        // reuse load keeps the current border.
        fBorder = false;
    }

    public void setPopupController(final CodePopupController controller) {
        // The previous controller is disposed first. The new one gets the text pane, which may
        // still be null until initTextPane() hands it over, plus an observer that highlights popup
        // regions. It receives the load context and takes a code state snapshot only when the
        // current context has a function; otherwise it gets null.
        if (fPopup != null) {
            fPopup.dispose();
        }

        fPopup = controller;
        if (fPopup != null) {
            fPopup.setSyntaxTextPane(fTextPane);
            fPopup.addPopupControllerObserver(createPopupControllerObserver());
            fPopup.setEditorLoadContext(fLoadContext != null && fLoadContext.hasFunction() ?
                fLoadContext : null);
            if (fLoadContext != null && fLoadContext.hasFunction()) {
                fPopup.takeCodeStateSnapshot();
            }
        }
    }

    public void setEntityLocator(final FunctionScopedEntityLocator locator) {
        // The old locator stops reading this view's errors. The new one is told about this view
        // and gets a supplier that copies fBuildErrors on each call, so later setBuildErrors calls
        // are seen without installing the locator again. A null locator turns off caret context
        // events and error underlines.
        if (fEntityLocator != null) {
            fEntityLocator.setErrorSource(null);
        }

        fEntityLocator = locator;
        if (fEntityLocator != null) {
            locator.setEditorView(this);
            fEntityLocator.setErrorSource(new ReturnRunnable<Collection<BuildError>>() {
                @Override
                public Collection<BuildError> run() {
                    return new LinkedList<BuildError>(fBuildErrors);
                }
            });
        }
    }

    public void setEditManager(final EditManager editManager) {
        this.fEditManager = editManager;
    }

    public void setEditable(final boolean editable) {
        // The flag changes at once, but the pane is updated only once the content is loaded, and
        // it receives isEditable(), so a baseEditable of false still wins.
        MJUtilities.assertEventDispatchThread();

        fEditable = editable;
        whenLoaded(new Runnable() {

            public void run() {
                if (fTextPane != null) {
                    fTextPane.setEditable(isEditable());
                    fTextPane.revalidate();
                    fTextPane.repaint();
                }
            }
        });
    }

    /**
     * Predicate to determine whether a file is editable.
     */
    public void setEditabilityPredicate(final Predicate<File> editabilityPredicate) {
        // Used only by the close button, to decide whether the reopened file may be edited; with
        // no predicate the file is read-only.
        this.fEditabilityPredicate = editabilityPredicate;
    }

    boolean isAutoRequestFocus() {
        return fAutoRequestFocus;
    }

    public boolean isEditable() {
        // Both flags must be true. For example, baseEditable true with setEditable(false) gives
        // false, and the pane then paints the alternate background set up in initTextPane().
        return fBaseEditable && fEditable;
    }

    public void setCoverageModel(final CodeCoverageModel codeCoverageModel) {
        // The model is stored even when there is no pane and is reapplied on every full load. Only
        // an editor UI from CoderMKit has a coverage bar, so other content types ignore the model;
        // the document listener resets it to null on any edit.
        fCoverageModel = codeCoverageModel;

        if (fTextPane != null && fTextPane.getEditorUI() instanceof CoderMKit.CoderMEditorUI) {
            final CodeCoverageBar coverageBar =
                ((CoderMKit.CoderMEditorUI) fTextPane.getEditorUI()).getCoverageBar();
            if (coverageBar != null) {
                coverageBar.setModel(fCoverageModel);
            }
        }
    }

    /**
     * Defines the error conditions for the current function
     *
     * @param errors             The list of errors
     * @param errorsInSourceCode If <code>true</code> and there are errors, they are flagged as
     *                           being in the source code.
     */
    public void setBuildErrors(@Nullable final List<BuildError> errors, final boolean errorsInSourceCode) {
        // A null argument becomes an empty list; a non-null list is copied, so later changes made
        // by the caller are not seen.
        fBuildErrors = errors != null ? new ArrayList<BuildError>(errors) : new LinkedList<BuildError>();

        // Installs a new copying supplier that behaves like the one set in setEntityLocator().
        if (fEntityLocator != null) {
            fEntityLocator.setErrorSource(new ReturnRunnable<Collection<BuildError>>() {
                @Override
                public Collection<BuildError> run() {
                    return new LinkedList<BuildError>(fBuildErrors);
                }
            });
        }

        // The source-code flag holds only when there are errors: an empty list passed with
        // errorsInSourceCode true stores false.
        fErrorsInSourceCode = !fBuildErrors.isEmpty() && errorsInSourceCode;
        updateMarkList();

        // When no errors are left, the frozen-code hint is hidden and the close button is closed
        // through close() rather than disposed.
        if (fBuildErrors.isEmpty()) {
            hideFrozenCodeMessage();
        }
        if (fBuildErrors.isEmpty()) {
            hideCloseButton(true);
        }
    }

    /**
     * @return The <code>BuildError</code> (if present) that occurs at the specified position
     */
    public BuildError getBuildError(final int position) {
        // Only function contexts are searched. Each error gets a context built the same way
        // displayError() builds it, and only errors whose context equals the shown one count. The
        // range is half-open: an error at position 10 with length 4 matches positions 10 to 13 but
        // not 14. The first match in list order is returned, and an error with neither a function
        // nor source code never matches.
        if (fLoadContext != null && fLoadContext.hasFunction()) {
            for (BuildError e : fBuildErrors) {
                EditorLoadContext otherCtxt = null;
                if (e.getFunction() != null) {
                    otherCtxt = new DefaultEditorLoadContext(e.getFunction());
                } else if (e.getErrorSourceCode() != null) {
                    otherCtxt = new AdHocEditorLoadContext(e.getErrorSourceCode(),
                        MLanguage.INSTANCE.getMimeType());
                }

                if (otherCtxt != null
                    && otherCtxt.equals(fLoadContext)
                    && e.getPosition() <= position
                    && position < e.getPosition() + e.getLength()) {
                    return e;
                }
            }
        }

        return null;
    }

    /**
     * Find the first occurrence of the given pattern in the text, highlight the pattern occurrence,
     * and return the count of the total number of matches
     *
     * @param pattern the search pattern
     * @return the number of matches
     */
    public int find(final String pattern) {
        // Both result lists are cleared first, so a new search replaces the old marks even when
        // nothing matches.
        fSearchMarkList.clear();
        fSelectedSearchResultMarkList.clear();

        // Matching ignores case: pattern and text are both upper-cased with a fixed English
        // locale, so results do not depend on the default locale.
        final String searchString = pattern.toUpperCase(Locale.ENGLISH);
        int searchPosition = 0;
        int firstMatchPosition = -1;         // Position of first found
        int indexAfterVisibleArea = -1;
        int markIndexAfterVisibleArea = 0;
        int occurrenceCount = 0;
        int indexOfFirstMarkInstance = 0;
        boolean selectNewMatch = true;       // No match in the visible area selected yet
        final Rectangle visibleArea = fTextPane.getVisibleRect();

        // Removing carriage returns counts a line break as one character, as document offsets do,
        // so a match index can be used directly as a mark offset.
        final String compareText =
            fTextPane.getText().replaceAll("\r", "").toUpperCase(Locale.ENGLISH);

        // An empty pattern skips the loop, returns 0 and selects nothing. Matches do not overlap:
        // searching for aa in aaaa finds offsets 0 and 2, because the search resumes right after
        // each match.
        while (!searchString.isEmpty() && searchPosition < compareText.length()) {
            int position = compareText.indexOf(searchString, searchPosition);

            // Break if no additional instances of searchString are found
            if (position < 0) {
                break;
            }

            // Continue searching after the end of this match
            searchPosition = position + searchString.length();

            occurrenceCount++;
            fSearchMarkList.addMark(SEARCH_LAYER_NAME, position, searchString.length());

            // Records the first match in the document and its index in the mark list; these are
            // used when no match is visible and none lies below the view.
            if (firstMatchPosition == -1) {
                firstMatchPosition = position;
                indexOfFirstMarkInstance = fSearchMarkList.size() - 1;
            }

            try {
                // The first match whose screen point lies inside the visible area is selected;
                // otherwise the first match below the visible area is recorded. If a position
                // cannot be mapped to a point, that match is still counted and marked but is never
                // chosen here.
                Point searchLocation = fTextPane.getPointFromPos(position);
                if (selectNewMatch && fTextPane.getVisibleRect().contains(searchLocation)) {
                    selectNewMatch = false;
                    fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME,
                        position, searchString.length());
                    fCurrentMatchIndex = fSearchMarkList.size() - 1;
                } else if (indexAfterVisibleArea == -1
                    && searchLocation.getY() > visibleArea.getY() + visibleArea.getHeight()) {
                    indexAfterVisibleArea = position;
                    markIndexAfterVisibleArea = fSearchMarkList.size() - 1;
                }
            } catch (BadLocationException ignored) {
            }
        }

        // If no instance is found in the currently visible area, select first
        // match found below the visible area, otherwise select
        // the first occurrence in the file.
        if (selectNewMatch && indexAfterVisibleArea > -1) {
            fTextPane.setCaretPosition(indexAfterVisibleArea);
            fCurrentMatchIndex = markIndexAfterVisibleArea;
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME,
                indexAfterVisibleArea, searchString.length());
        } else if (selectNewMatch && firstMatchPosition > -1) {
            fTextPane.setCaretPosition(firstMatchPosition);
            fCurrentMatchIndex = indexOfFirstMarkInstance;
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME,
                firstMatchPosition, searchString.length());
        }

        return occurrenceCount;
    }

    /**
     * Find the next instance of the search pattern (if there was a text search) and highlight it
     */
    public void findNext() {
        // The selection is cleared first, so when there are no search results nothing stays
        // selected.
        fSelectedSearchResultMarkList.clear();

        if (!fSearchMarkList.isEmpty()) {
            // Advances with wrap-around: with three matches, index 2 becomes 3 and is reset to 0,
            // which selects the first match again. The caret moves to the selected match, and
            // failures to read or mark it are ignored.
            fCurrentMatchIndex++;

            // If all search matchStr hits have already been traversed, start
            // over again from the first occurrence of the searchStr
            if (fCurrentMatchIndex >= fSearchMarkList.size()) {
                fCurrentMatchIndex = 0;
            }

            try {
                MarkPair mark = fSearchMarkList.get(fCurrentMatchIndex);
                fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME,
                    mark.getStartOffset(), mark.getEndOffset() - mark.getStartOffset());
                fTextPane.setCaretPosition(mark.getStartOffset());
            } catch (Exception ignored) {
            }
        }
    }

    public void clearSearch() {
        fSearchMarkList.clear();
        fSelectedSearchResultMarkList.clear();
    }

    /**
     * Reload the code in the view
     */
    public void reload() {
        reloadIfNecessary();
    }

    private int getTopVisibleLine() {
        // Returns 1 when there is no pane or the visible rectangle has zero area, for example
        // before the pane is laid out; otherwise it returns the line at the top-left visible
        // point.
        int topLine = 1;

        if (fTextPane != null) {
            Rectangle visible = fTextPane.getVisibleRect();
            try {
                if (visible.getWidth() * visible.getHeight() > 0.0) {
                    topLine = fTextPane.getLineFromPos(fTextPane.getPosFromPoint(visible.getLocation()));
                }
            } catch (BadLocationException ignored) {
            }
        }

        return topLine;
    }

    /**
     * Displays and scrolls to the given MATLAB function.
     *
     * @param function functional to display
     */
    public void displayFunction(final Function function) {
        displayFunction(function, 1, false, false);
    }

    /**
     * Displays and scrolls to the given MATLAB function.
     *
     * @param function  functional to display
     * @param highlight Select the function header
     */
    public void displayFunction(final Function function, final boolean highlight) {
        displayFunction(function, 1, highlight, false);
    }

    /**
     * Displays and scrolls to the given MATLAB function.
     *
     * @param function  functional to display
     * @param atLine    Line number to display from.
     * @param highlight Select the function header
     */
    public void displayFunction(final Function function,
                                final int atLine,
                                final boolean highlight,
                                final boolean closeable) {
        // After loading, the scroll to the function is posted with invokeLater, so it runs after
        // events already queued on the Event Dispatch Thread.
        load(new DefaultEditorLoadContext(function),
            atLine,
            false,
            closeable,
            null,
            new Runnable() {
                @Override
                public void run() {
                    MJUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            EditorView.this.scrollToFunction(function, highlight);
                        }
                    });
                }
            });
    }

    private void scrollToFunction(final Function function, final boolean highlight) {
        // With a locator, EditorSupport finds the function. Without one, the declaration line is
        // found by name in the document, and the view scrolls so that a rectangle of the visible
        // size starts at that line, which puts the line at the top when enough text follows. Any
        // failure leaves the view where it was.
        if (fEntityLocator != null) {
            fEditorSupport.scrollToFunction(function, false, highlight);
        } else if (fTextPane != null) {
            // Without a locator, scroll to the line of the function declaration
            final int toLine =
                MDocumentUtils.getFunctionLineNumber((BaseDocument) fTextPane.getDocument(),
                    function.getName());
            try {
                int pos = fTextPane.getLineStart(toLine);
                final Point location = fTextPane.getPointFromPos(pos);
                Rectangle visible = fTextPane.getVisibleRect();

                fTextPane.scrollRectToVisible(new Rectangle(0, location.y,
                    visible.width, visible.height));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Displays the passed in text. Leaves the active function untouched.
     *
     * @param text The text to display.
     * @param type The file type to the text represents in MIME format
     *             (<code>null</code> to use the current text file type).
     */
    public void displayText(final String text, final @Nullable String type) {
        // Whether the pane reloads depends on whether the ad-hoc context equals the one shown; an
        // equal context only repaints.
        load(new AdHocEditorLoadContext(text, type));
    }

    /**
     * Displays the passed in plain text file.
     *
     * @param file Can be an ordinary file or a MATLAB source file. If null the view is cleared.
     */
    public void displayFile(final File file) {
        // This public form never shows a close button.
        displayFile(file, false);
    }

    private void displayFile(final File file, final boolean closeable) {
        // Without a provider, the file is simply loaded as text. With a provider, the provider is
        // told the current file first; then the file is loaded as text, or a component is
        // requested from the provider, or, for a null file, the view is cleared.
        assert MJUtilities.isEventDispatchThread();

        if (fFileViewProvider == null && file != null) {
            load(new DefaultEditorLoadContext(file));
        } else { // Only if explicitly passed in a view provider.
            assert fFileViewProvider != null;

            fFileViewProvider.setCurrentFile(file);
            // Text view: the file is loaded like any other, and the provider's continuation runs
            // after the load.
            if (file != null && fFileViewProvider.isShowTextView()) {
                load(new DefaultEditorLoadContext(file),
                    1,
                    false,
                    closeable,
                    null,
                    fFileViewProvider.getTextViewContinuation());
            } else if (file != null) {
                // Only the most recent request may install its component; older deliveries
                // are ignored. This code runs on the EDT.
                fActiveRequest = new ParameterRunnable<Component>() {
                    @Override
                    public void run(Component component) {
                        assert MJUtilities.isEventDispatchThread();

                        // Only execute the request that is still active
                        if (!Utilities.areValuesDifferent(fActiveRequest, this)) {
                            // Example: a request for file A, then one for B. If A's component
                            // arrives after B was requested, fActiveRequest holds B's callback, so
                            // A's delivery is ignored and only B's component is installed. A null
                            // component shows a not-supported label instead.
                            fComponent.removeAll();
                            if (component == null) {
                                JLabel label =
                                    new MJLabel(CoderResources.getString("wfa.editor.fileNotSupported"));
                                label.setName("wfa.editor.fileNotSupported.label");
                                JPanel panel = new MJPanel(new GridBagLayout());
                                panel.add(label);
                                fComponent.add(panel);
                            } else {
                                fComponent.add(component);
                            }

                            fComponent.revalidate();
                            fComponent.repaint();
                            // Finishing the request sets the context and fLoaded directly;
                            // onLoaded() then runs queued work and load observers, as after a text
                            // load.
                            assignLoadContext(new DefaultEditorLoadContext(file));
                            fLoaded = true;

                            // Finished servicing the active request - time to let the world know..
                            fActiveRequest = null;

                            onLoaded();
                        }
                    }
                };

                // Flag file as not loaded when a new request is made. The provider may deliver
                // immediately or later.
                fLoaded = false;

                // fLoaded was set to false above, so whenLoaded work waits for this delivery; if
                // the provider delivers at once, the callback has already run when this call
                // returns.
                fFileViewProvider.provideComponentWhenReady(fActiveRequest);
            } else {
                // A null file: any pending request is dropped, the context and popup context are
                // cleared, and the pane, if it exists, is emptied silently and made read-only.
                // fLoaded keeps its value.
                fActiveRequest = null;
                assignLoadContext(null);
                if (fPopup != null) {
                    fPopup.setEditorLoadContext(null);
                }
                if (fTextPane != null) {
                    silentlySetText("", null);
                    fTextPane.setEditable(false);
                }
            }
        }
    }

    public void displayError(final BuildError error,
                             final boolean closeable,
                             final Runnable closeRunnable) {
        // Returns at once while the text mapper reports it is not valid. Otherwise the context is
        // built from the error's function or, if there is none, from its source code as ad-hoc
        // text of the MLanguage MIME type; an error with neither is ignored.
        if (!fTextMapper.isValid()) {
            return;
        }

        EditorLoadContext ctxt = null;
        if (error.getFunction() != null) {
            ctxt = new DefaultEditorLoadContext(error.getFunction());
        } else if (error.getErrorSourceCode() != null) {
            ctxt = new AdHocEditorLoadContext(error.getErrorSourceCode(),
                MLanguage.INSTANCE.getMimeType());
        } else {
            return;
        }

        // Loads at the error's line and then highlights the error. Screener errors use their
        // stored offsets unchanged; other errors map start and end separately through fTextMapper,
        // so the length follows edits made inside the range. Variable highlighting is switched off
        // here and switched back on only by the next full load.
        load(ctxt, error.getLine(), false, closeable, closeRunnable, new Runnable() {
            @Override
            public void run() {
                final int start;
                final int length;
                if (error instanceof ScreenerError) {
                    start = error.getPosition();
                    length = error.getLength();
                    final int end = start + length;
                } else {
                    start = fTextMapper.mapToCurrent(error.getPosition());
                    final int end = fTextMapper.mapToCurrent(error.getPosition() + error.getLength());
                    length = end - start;
                }

                setVariableHighlightingEnabled(false);
                fErrorHighlightList.clear();
                fWarningHighlightList.clear();

                // Only WARNING uses the warning highlight; every other severity, FATAL included,
                // uses the error highlight. Both lists are cleared first, so only one error is
                // highlighted at a time.
                if (error.getSeverity() == BuildErrorSeverity.WARNING) {
                    fWarningHighlightList.addMark(WARNING_HIGHLIGHT_LAYER_NAME, start, length);
                } else {
                    fErrorHighlightList.addMark(ERROR_HIGHLIGHT_LAYER_NAME, start, length);
                }
                fEditorSupport.scrollToPosition(start, true);
            }
        });
    }

    public void displayCallSite(final CallTree.CallSite callSite) {
        // The whole enclosing function is loaded, and then EditorSupport scrolls to the call site
        // and selects it.
        load(new DefaultEditorLoadContext(callSite.getEnclosingFunction()), new Runnable() {
            @Override
            public void run() {
                fEditorSupport.scrollToCallSite(callSite, true);
            }
        });
    }

    public void displayVariable(final Variable variable) {
        // Selects the variable's declaration by default.
        displayVariable(variable, true);
    }

    public void displayVariable(final Variable variable,
                                final boolean selectDeclaration) {
        // Loads the variable's function, then scrolls to the variable and selects its declaration
        // when asked to.
        load(new DefaultEditorLoadContext(variable.getFunction()), new Runnable() {
            @Override
            public void run() {
                fEditorSupport.scrollToVariable(variable, selectDeclaration);
            }
        });
    }

    public CodePopupController getPopupController() {
        return fPopup;
    }

    public Function getCurrentFunction() {
        // Null when nothing is shown or the context has no function, as for a plain data file.
        return fLoadContext != null ? fLoadContext.getFunction() : null;
    }

    /**
     * This may be a plain data file or a MATLAB source file.
     */
    public File getCurrentFile() {
        // Null unless the context is file-backed; ad-hoc text has no file.
        return isExplicitFile() ? fLoadContext.getFile() : null;
    }

    public EditorLoadContext getLoadContext() {
        return fLoadContext;
    }

    /**
     * Given an interval, make sure it is within current document bounds.
     */
    private Interval validateInterval(final Interval span) {
        // Clamps the start into 0..document length and the end to at most the length. Example:
        // start 50 with length 20 in a 60-character document gives Interval(50, 60), and a start
        // of -5 becomes 0. Without a pane, the span is returned unchanged.
        Interval validated = span;
        if (fTextPane != null) {
            final int start = Math.max(0, Math.min(span.getStart(), fTextPane.getLength()));
            final int end = Math.max(0, Math.min(start + span.getLength(), fTextPane.getLength()));
            validated = new Interval(start, end);
        }
        
        return validated;
    }
    
    /**
     * Rebuilds the underline marks from fBuildErrors. It does nothing until the mapper is valid
     * and the lists exist, and it also clears both highlight lists, which removes a highlight made
     * by displayError. An error is marked only when it has a function in the same file as the
     * shown context and a locator exists, so errors that carry only source code get no underline
     * here.
     */
    private void updateMarkList() {
        // Process build errors - showing any present in the currently displayed file
        if (fTextMapper.isValid()) {
            if (fProblemMarkList != null) {
                fProblemMarkList.clear();
                fErrorHighlightList.clear();
                fWarningHighlightList.clear();
                for (BuildError error : fBuildErrors) {
                    if (error.getFunction() != null &&
                        fLoadContext != null &&
                        fLoadContext.isSameFile(error.getFunction().getFile()) &&
                        getEntityLocator() != null) {
                        final Interval span;
                        // Errors other than screener errors take their interval from the locator,
                        // and that interval is then clamped to the document.
                        if (!(error instanceof ScreenerError)) {
                            final Interval originalPosition = getEntityLocator().getBuildErrorInterval(error);
                            span = validateInterval(originalPosition);                           
                        } else {
                            // Screener errors are used without interval mapping
                            span = new Interval(error.getPosition(), error.getPosition() + error.getLength());
                        }

                        // ERROR and FATAL become error underlines and WARNING becomes a warning
                        // underline; any other severity gets no mark.
                        if (error.getSeverity() == BuildErrorSeverity.ERROR || error.getSeverity() == BuildErrorSeverity.FATAL) {
                            fProblemMarkList.addMark(ERROR_LAYER_NAME, span.getStart(), span.getLength());
                        } else if (error.getSeverity() == BuildErrorSeverity.WARNING) {
                            fProblemMarkList.addMark(WARNING_LAYER_NAME, span.getStart(), span.getLength());
                        }
                    }
                }
            }
        }
    }

    private void showFrozenCodeMessage() {
        // Shows the frozen-code hint in the popup bar; setBuildErrors hides it once the error list
        // is empty.
        fPopupBarManager.showSpecialHint(CoderResources.getString("f2f.code.frozen"));
    }

    private void hideFrozenCodeMessage() {
        fPopupBarManager.hideSpecialHint();
    }

    private void reloadIfNecessary() {
        if (fLoadContext != null && fLoadContext.hasChanged()) {
            if (fLoadContext.hasFunction()) {
                if (fCoverageModel != null && fLoadContext.hasFile()) {
                    fCoverageModel.invalidate(fLoadContext.getFile());
                }

                load(fLoadContext, 1, true, fCloseButton != null, null, null);
            } else if (isExplicitFile()) {
                displayFile(fLoadContext.getFile(), fCloseButton != null);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Highlights
    // ------------------------------------------------------------------------

    public void highlight(final @Nullable Color color, final @Nullable Interval... spans) {
        // Runs once the content is loaded and replaces earlier general highlights. A null color
        // uses a default color, and each non-null span is clamped to the document before it is
        // marked. Variable highlighting in CoderMKit is then switched off; the popup observer
        // switches it back on when no popup region is shown, as does the next full load. Any caret
        // move clears these highlights.
        whenLoaded(new Runnable() {
            @Override
            public void run() {
                if (fGeneralHighlightLayer == null && fGeneralHighlightList == null) {
                    return;
                }

                final Color actualColor = color != null ? color : new Color(183, 220, 234);

                fGeneralHighlightList.clear();
                fGeneralHighlightLayer.setColoring(ColoringFactory.createTextHighlight(actualColor));

                if (spans != null) {
                    for (Interval span : spans) {
                        if (span != null) {
                            span = validateInterval(span);
                            fGeneralHighlightList.addMark(GENERAL_LAYER_NAME, span.getStart(), span.getLength());
                        }
                    }
                }

                EditorKit kit = fTextPane.getEditorKit();
                if (kit instanceof CoderMKit) {
                    ((CoderMKit) kit).setHighlightingEnabled(fTextPane, false);
                }
            }
        });
    }

    public void clearGeneralHighlights() {
        // Does nothing before the lists exist.
        if (fGeneralHighlightList != null) {
            fGeneralHighlightList.clear();
        }
    }

    // ------------------------------------------------------------------------
    // Methods for testing
    // ------------------------------------------------------------------------

    public Point getPointForPosition(final int line, final int pos) throws BadLocationException {
        // Point for a column offset within a line: the line's start offset plus pos. Returns null
        // without a pane; bad offsets throw BadLocationException to the caller.
        if (fTextPane == null) {
            return null;
        }

        return fTextPane.getPointFromPos(fTextPane.getLineStart(line) + pos);
    }

    public Point getPointForVariable(final String variableName) {
        // Besides returning the hover point, this scrolls the pane to the variable's position; it
        // returns null when there is no pane or the variable is not found.
        if (fTextPane != null) {
            final Pair<Integer, Point> displayInfo =
                CoderEditorUtils.getTestingPointFromVariable(variableName, fTextPane);
            if (displayInfo != null) {
                // First of the pair is the position in the code pane to scroll to
                fEditorSupport.scrollToPosition(displayInfo.getFirst(), true);

                // Second part is the position in pixels for testing the mouse hover
                return displayInfo.getSecond();
            }
        }

        return null;
    }

    public void forceHoverPointForTesting(final Point point) {
        if (fPopup != null) {
            fPopup.forcePointForTesting(point);
        }
    }


    public int getPosFromPoint(final Point point) {
        // Returns -1 when there is no pane or the point cannot be mapped.
        if (fTextPane == null) {
            return -1;
        }

        try {
            return fTextPane.getPosFromPoint(point);
        } catch (NullPointerException ignored) {
        } catch (BadLocationException ignored) {
        }

        return -1;
    }

    @Nullable
    public Point getPointFromPos(final int pos) {
        // Returns null when there is no pane or the offset cannot be mapped.
        if (fTextPane == null) {
            return null;
        }

        try {
            return fTextPane.getPointFromPos(pos);
        } catch (NullPointerException ignored) {
        } catch (BadLocationException ignored) {
        }

        return null;
    }

    // ------------------------------------------------------------------------
    // Close button functionality
    // ------------------------------------------------------------------------

    private void showCloseButton(final @Nullable Runnable closeRunnable) {
        // Creates the button on the Event Dispatch Thread only when none is shown, so repeated
        // calls keep the first button and its close runnable.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fCloseButton == null) {
                    fCloseButton =
                        new GlassPaneCloseButton(fGlassPane,
                            fComponent,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // On close, the field is cleared first so later code sees no
                                    // button, and the subclass is told the function of the context
                                    // to reopen, or null. A converted default function is
                                    // displayed and announced as a function selection; otherwise
                                    // an existing previous context is reloaded and announced as a
                                    // function or file selection; with neither, the view is
                                    // cleared. Editability then comes from the predicate, false
                                    // with no file or no predicate, and the caller's runnable runs
                                    // last.
                                    fCloseButton = null;
                                    selectionChanged(fContextToOpenOnClose != null &&
                                        fContextToOpenOnClose.hasFunction() ?
                                        fContextToOpenOnClose.getFunction() : null);
                                    if (fPopup != null) {
                                        fPopup.setEditorLoadContext(fContextToOpenOnClose);
                                    }

                                    File file = null;
                                    boolean wasOpened = false;
                                    if (fDefaultFunctionSource != null && fContextToOpenOnClose != null) {
                                        final Function defaultFunction =
                                            fDefaultFunctionSource.convert(fContextToOpenOnClose);
                                        if (defaultFunction != null) {
                                            displayFunction(defaultFunction);
                                            file = defaultFunction.getFile();
                                            wasOpened = true;

                                            fireSelection(new FunctionSelectionEvent(EditorView.this, defaultFunction));
                                        }
                                    }

                                    if (!wasOpened) {
                                        if (fContextToOpenOnClose != null && fContextToOpenOnClose.exists()) {
                                            file = fContextToOpenOnClose.getFile();
                                            load(fContextToOpenOnClose);
                                            fireSelection(fContextToOpenOnClose.hasFunction() ?
                                                new FunctionSelectionEvent(EditorView.this, fContextToOpenOnClose.getFunction()) :
                                                new FileSelectionEvent(EditorView.this, file = fContextToOpenOnClose.getFile()));
                                        } else {
                                            displayFile(null);
                                        }
                                    }

                                    setEditable(file != null && fEditabilityPredicate != null &&
                                        fEditabilityPredicate.accept(file));

                                    if (closeRunnable != null) {
                                        closeRunnable.run();
                                    }
                                }
                            }, null, new Dimension(-50, 36));
                }
            }
        });
    }

    private void hideCloseButton(final boolean graceful) {
        // With graceful true the button is closed through close(), as setBuildErrors does when the
        // errors are cleared; with false it is disposed, as loads and resetViewModifications do.
        // The field is cleared in both cases.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fCloseButton != null) {
                    if (graceful) {
                        fCloseButton.close();
                    } else {
                        fCloseButton.dispose();
                    }
                    fCloseButton = null;
                }
            }
        });
    }

    // ------------------------------------------------------------------------
    // Loading of context
    // ------------------------------------------------------------------------

    private void load(final EditorLoadContext context) {
        load(context, null);
    }

    private void load(final EditorLoadContext context, final @Nullable Runnable postLoad) {
        load(context, 1, false, false, null, postLoad);
    }

    private void goToLine(final int atLine) {
        // Scrolls a small rectangle at the line start into view: 16 pixels wide, starting 4 pixels
        // above the line and lineHeight + 8 tall, which leaves a 4-pixel margin above and below
        // the line. With a line height of 15 the rectangle is 23 pixels tall. The line is passed
        // to getLineStart as atLine - 1, and any failure, such as a line past the end, is ignored.
        try {
            int pos = fTextPane.getLineStart(atLine - 1);
            final Point location = fTextPane.getPointFromPos(pos);

            fTextPane.scrollRectToVisible(new Rectangle((int) location.getX(),
                (int) location.getY() - 4, 16, fTextPane.getLineHeight() + 8));
        } catch (Exception ignored) {
        }
    }

    private void load(final EditorLoadContext context,
                      final int atLine,
                      boolean forceLoad) {
        load(context, atLine, forceLoad, false, null, null);
    }

    /**
     * Loads the given context, or only scrolls to the line if the same context is already shown.
     */
    private void load(final @NotNull EditorLoadContext newContext,
                      final int atLine,
                      final boolean forceLoad,
                      final boolean showClose,
                      final @Nullable Runnable closeRunnable,
                      final @Nullable Runnable postLoadCallback) {

        // If these are different then always load
        boolean load = fLoadContext == null ||
            fTextPane == null ||
            !SwingUtilities.isEventDispatchThread() ||
            forceLoad ||
            newContext == null ||
            !fLoadContext.equals(newContext);

        // Otherwise we can just go to a line in the code pane if we wish
        if (!load) {
            synchronized (fLoadLock) {
                fLoadContext = newContext;                
            }

            if (atLine != 1) {
                goToLine(atLine);
            } else {
                fComponent.revalidate();
                fComponent.repaint();
            }

            synchronized (fLoadLock) {
                // If the content is loaded, onLoaded() runs again, so load observers fire once
                // more for the same content, and the callback runs at once; otherwise the callback
                // waits in the queue with the other deferred work.
                if (fLoaded) {
                    onLoaded();
                    if (postLoadCallback != null) {
                        postLoadCallback.run();
                    }
                } else {
                    whenLoaded(new Runnable() {
                        public void run() {
                            if (postLoadCallback != null) {
                                postLoadCallback.run();
                            }
                        }
                    });
                }
            }

            return;
        }

        synchronized (fLoadLock) {
            // From here on, whenLoaded work is queued until the new content is ready.
            fLoaded = false;
        }
        try {
            // The provider is told the file, and the previous file-backed context is kept for the
            // close button before the new context is assigned. Assigning it here, before the pane
            // work, is what lets LoadRunnable recognise this load as current.
            fFileViewProvider.setCurrentFile(newContext.getFile());

            // Record the currently viewed file so it can be reopened when the close button is pressed.
            if (fLoadContext != null && (fLoadContext.hasFile())) {
                fContextToOpenOnClose = fLoadContext;
            }
            assignLoadContext(newContext);

            // Prefer unsaved edits over the stored text unless a reload is forced.
            String dirtyText = null;
            if (fEditManager != null && newContext.hasFile() && fEditManager.isDirty(newContext.getFile())) {
                dirtyText = fEditManager.getDirtyText(newContext.getFile());
            }
            // Unsaved edits win over stored text unless the load is forced. For example,
            // displaying a function in a file with unsaved edits shows those edits, while
            // reloadIfNecessary forces the load, shows loadText() and clears the edit manager's
            // entry. The text is read on the calling thread; only the pane work below runs on the
            // Event Dispatch Thread.
            final String text = (dirtyText != null && !forceLoad) ? dirtyText : newContext.loadText();

            // Called to setup and load the state of the SyntaxTextPane.
            MJUtilities.runOnEventDispatchThread(new LoadRunnable(newContext) {
                @Override
                void performLoad() {
                    // Any existing close button is disposed, and a new one is shown only when
                    // requested.
                    hideCloseButton(false);
                    if (showClose) {
                        showCloseButton(closeRunnable);
                    }

                    if (forceLoad && fEditManager != null) {
                        fEditManager.clear(newContext);
                    }

                    // The document listener is detached before the text changes and attached again
                    // after the marks are rebuilt, so loading never marks the file dirty.
                    if (fTextPane == null) {
                        initTextPane();
                    } else {
                        fTextPane.getDocument().removeDocumentListener(fDocumentListener);
                    }

                    fComponent.removeAll();

                    if (fTextPane.getParent() != null) {
                        fTextPane.getParent().remove(fTextPane);
                    }

                    // The content type is set before the text, so the editor kit registered for
                    // that MIME type handles the text and supplies the editor UI that the layers
                    // are added to.
                    fTextPane.setContentType(newContext.getContentType());
                    fTextPane.setEditable(isEditable());
                    silentlySetText(text, newContext);

                    // Add the marks tracking errors and warnings
                    fTextPane.getEditorUI().addLayer(fErrorLayer, 500);
                    fTextPane.getEditorUI().addLayer(fWarningLayer, 500);
                    // Layers are ordered by these values: general highlight 499, underlines 500,
                    // error and warning highlights 501, search 9000 and selected search result
                    // 10000 (both added in initTextPane), and popup 9001.
                    fTextPane.getEditorUI().addLayer(fErrorHighlightLayer, 501);
                    fTextPane.getEditorUI().addLayer(fWarningHighlightLayer, 501);
                    fTextPane.getEditorUI().addLayer(fPopupHighlightLayer, 9001);
                    fTextPane.getEditorUI().addLayer(fGeneralHighlightLayer, 499);

                    // Give the entity locator the loaded code
                    if (fEntityLocator != null) {
                        fEntityLocator.takeCodeSnapshot(newContext.getFunction(), text);
                    }

                    // Update the mark lists with error locations before we add the document listener.
                    updateMarkList();

                    // Listen for file changes so we can track edit changes.
                    if (fEditManager != null) {
                        fTextPane.getDocument().addDocumentListener(fDocumentListener);
                    }

                    // With a disclaimer, the pane is shown under a TextOverPanel message, and the
                    // load completes through onLoaded() only when the user continues; the
                    // provider's own callback runs first and receives the user's choice.
                    final boolean showDisclaimer = fFileViewProvider.isShowDisclaimer();

                    if (fTextPane.getEditorUI() instanceof EditorSupport.CoderEditorUI) {
                        // Build the component that wraps the text pane
                        ((EditorSupport.CoderEditorUI) fTextPane.getEditorUI()).createExtComponent();
                    }
                    if (!fBorder) {
                        fTextPane.setBorder(null);
                    }
                    fComponent.add(showDisclaimer ? new TextOverPanel(fTextPane.getDisplayComponent(),
                        fFileViewProvider.getDisclaimer(),
                        new ParameterRunnable<Boolean>() {
                            @Override
                            public void run(final Boolean param) {
                                // callback
                                final ParameterRunnable<Boolean> r =
                                    fFileViewProvider.getDisclaimerCallback();
                                if (r != null) {
                                    r.run(param);
                                }
                                if (param) {
                                    // user clicked "Continue"
                                    onLoaded();
                                }
                            }
                        }) :
                        fTextPane.getDisplayComponent());
                    fComponent.revalidate();
                    fComponent.repaint();

                    if (atLine >= 1) {
                        goToLine(atLine);
                    }

                    // Applies the stored coverage model to the coverage bar of the current editor
                    // UI.
                    setCoverageModel(fCoverageModel);

                    // The subclass hook runs on every full load; variable highlighting is then
                    // switched back on after displayError or highlight turned it off.
                    postInitializeTextPane(fTextPane, newContext.getFunction());
                    setVariableHighlightingEnabled(true);

                    // With a disclaimer, loading completes once the user continues.
                    if (!showDisclaimer) {
                        onLoaded();
                    }

                    // The post-load callback runs at once even while a disclaimer is still shown.
                    if (postLoadCallback != null) {
                        postLoadCallback.run();
                    }
                }
            });

        } catch (IOException e) {
            // If reading the text fails, a failure label replaces the view; the new context stays
            // assigned and fLoaded stays false, so queued work waits for a later load.
            displayFailureToLoad(newContext.getFile());
        }
    }

    // ------------------------------------------------------------------------
    // SyntaxTextPane creation
    // ------------------------------------------------------------------------

    private void initTextPane() {
        // Builds the pane once per view. The subclass paints the coverage bar over the text when
        // its stretch ratio is positive, at that fraction of the pane width: a width of 800 with
        // ratio 0.25 gives 200 pixels. It paints a fixed background color when the view is
        // editable in principle but currently read-only.
        fTextPane = new SyntaxTextPane() {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g);

                if (getEditorUI() instanceof CoderMKit.CoderMEditorUI) {
                    CodeCoverageBar coverageBar =
                        ((CoderMKit.CoderMEditorUI) getEditorUI()).getCoverageBar();
                    if (coverageBar != null && coverageBar.getStretchRatio() > 0.0) {
                        coverageBar.paintComponent(g, this.getBackground(),
                            false, // opaque
                            (int) (this.getWidth() * coverageBar.getStretchRatio()),
                            new Rectangle(0, 0,
                                (int) getVisibleRect().getWidth(),
                                (int) getVisibleRect().getHeight()));
                    }
                }
            }

            @Override
            public Color getBackground() {
                return !isEditable() && fBaseEditable ? new Color(229, 229, 229) :
                    super.getBackground();
            }
        };

        // Registered here and unregistered in dispose().
        EditorViewRegistry.registerEditorView(this);

        fTextPane.setName("f2f.code");

        // Lets the text pane be traced back to this view
        fTextPane.putClientProperty(CODE_PANE_PROPERTY, this);

        // One kit per MIME type; setContentType in load() chooses among them, and the MLanguage
        // type is the starting type.
        fTextPane.registerEditorKit(CLanguage.INSTANCE.getMimeType(), new CoderCKit());
        fTextPane.registerEditorKit(MLanguage.INSTANCE.getMimeType(), new CoderMKit(this));
        fTextPane.registerEditorKit(VHDLLanguage.INSTANCE.getMimeType(), new CoderVHDLKit());
        fTextPane.registerEditorKit(VerilogLanguage.INSTANCE.getMimeType(), new CoderVerilogKit());
        fTextPane.registerEditorKit(PlainLanguage.INSTANCE.getMimeType(), new CoderPlainKit(this));
        fTextPane.setContentType(MLanguage.INSTANCE.getMimeType());
        fTextPane.setShowRightMargin(false, true);

        fTextPane.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent evt) {
                // If the caret moves, clear any general highlight interval
                clearGeneralHighlights();
                // Caret events during a load are not forwarded; only after onLoaded() does a caret
                // move report the entities at the caret.
                if (isLoaded()) {
                    fireUserCaretContextChanged(evt.getDot());
                }
            }
        });

        fTextPane.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent mouseEvent) {
                fMousePoint = mouseEvent.getPoint();
            }
        });

        // A single left click into another function makes that function the current context.
        fTextPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Handled on mouse press on macOS and on mouse click on other platforms.
                if (!PlatformInfo.isMacintosh()) {
                    handleMenu(event);
                }
            }

            @Override
            public void mousePressed(MouseEvent event) {
                if (PlatformInfo.isMacintosh()) {
                    handleMenu(event);
                }
            }

            private void handleMenu(MouseEvent event) {
                // A single left click inside a different function, as the popup controller
                // resolves it, switches the context to that function without reloading the text.
                // The new context is stored directly instead of through assignLoadContext(), so it
                // is not derived and the edit manager is not told; the subclass and the popup
                // controller are told.
                if (event.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(event)) {
                    if (fPopup != null) {
                        try {
                            final int pos = fTextPane.getPosFromPoint(event.getPoint());
                            final Function function = fPopup.getEffectiveFunction(pos, true);
                            if (function != null &&
                                !function.equals(fLoadContext.getFunction())) {
                                fLoadContext = new DefaultEditorLoadContext(function);
                                selectionChanged(function);
                                fPopup.setEditorLoadContext(fLoadContext);
                            }
                        }
                        catch (BadLocationException ignored) {
                        }
                    }
                }

            }
        });

        registerKeyBindings(fTextPane);

        // All seven lists are created for this pane and grouped for resetViewModifications();
        // fProblemMarkList holds both error and warning underlines, which are told apart by layer
        // name.
        fAllMarkLists = Arrays.asList(fProblemMarkList = new EditorSupport.SafeMarkList(fTextPane),
            fSearchMarkList = new EditorSupport.SafeMarkList(fTextPane),
            fErrorHighlightList = new EditorSupport.SafeMarkList(fTextPane),
            fWarningHighlightList = new EditorSupport.SafeMarkList(fTextPane),
            fGeneralHighlightList = new EditorSupport.SafeMarkList(fTextPane),
            fSelectedSearchResultMarkList = new EditorSupport.SafeMarkList(fTextPane),
            fPopupHighlightList = new EditorSupport.SafeMarkList(fTextPane));

        // Errors are underlined with the preferred error color
        fErrorLayer =
            new ColoringDrawLayer(ERROR_LAYER_NAME,
                ColoringFactory.createWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));

        // Warnings are underlined with the preferred warning color
        fWarningLayer = new ColoringDrawLayer(WARNING_LAYER_NAME,
            ColoringFactory.createWavyUnderline((Color) SettingsUtil.getValue(MKit.class,
                ColorPrefs.MatlabColor.WARNING.getKey(),
                CodeAnalyzerUtils.getWarningColor())));

        // Highlight layers for the single error or warning chosen by displayError(), for popup
        // regions and for general highlights; the popup and general layers get their coloring
        // replaced at run time.
        fErrorHighlightLayer = new ColoringDrawLayer(ERROR_HIGHLIGHT_LAYER_NAME,
            ColoringFactory.createTextHighlight(new Color(255, 223, 223)));

        fWarningHighlightLayer = new ColoringDrawLayer(WARNING_HIGHLIGHT_LAYER_NAME,
            ColoringFactory.createTextHighlight(new Color(255, 220, 185)));

        fPopupHighlightLayer = new ColoringDrawLayer(POPUP_LAYER_NAME,
            ColoringFactory.createTextHighlight(new Color(25, 220, 223)));

        ColoringDrawLayer searchLayer =
            new ColoringDrawLayer(SEARCH_LAYER_NAME,
                ColoringFactory.createTextHighlight(new Color(255, 255, 242)));

        ColoringDrawLayer searchResultLayer =
            new ColoringDrawLayer(SELECTED_SEARCH_RESULT_LAYER_NAME,
                ColoringFactory.createTextHighlight(new Color(255, 255, 170)));

        fGeneralHighlightLayer =
            new ColoringDrawLayer(GENERAL_LAYER_NAME,
                ColoringFactory.createTextHighlight(Color.YELLOW));

        // The two search layers are added only once, here, whereas load() adds the other layers
        // again on every full load.
        fTextPane.getEditorUI().addLayer(searchLayer, 9000);
        fTextPane.getEditorUI().addLayer(searchResultLayer, 10000);
        // The mapper, and any popup controller installed before the pane existed, now receive the
        // pane.
        fTextMapper.setTextPane(getTextPane());

        if (fPopup != null) {
            fPopup.setSyntaxTextPane(fTextPane);
        }
    }

    private DocumentListener createDocumentListener() {
        // Inserts and removals are handled the same way. A user edit to a file-backed context
        // stores the whole new text as dirty in the edit manager; the listener is attached only
        // when an edit manager exists. Every change the listener sees clears the coverage model.
        return new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent event) {
                if (!fInternalChange && isExplicitFile()) {
                    fEditManager.setDirty(fLoadContext, fTextPane.getText());
                }
                setCoverageModel(null);
            }

            @Override
            public void removeUpdate(DocumentEvent docEvent) {
                insertUpdate(docEvent);
            }

            // Attribute-only changes are ignored.
            @Override
            public void changedUpdate(DocumentEvent docEvent) {
            }
        };
    }

    /**
     * Replaces the text without marking the content as edited and without undo history.
     */
    private void silentlySetText(final String text, final @Nullable EditorLoadContext context) {
        // fInternalChange and the paused monitoring keep the replacement from counting as a user
        // edit or a mapped edit. Discarding the undo history and setting the clean marker mean
        // undo cannot bring back the previous content, and the new text counts as unmodified.
        fInternalChange = true;
        fTextMapper.setMonitoring(false);
        fTextPane.setText(text);
        fTextPane.discardAllUndoEdits();
        fTextPane.setUndoCleanMarker();
        fTextMapper.setMonitoring(true);
        fInternalChange = false;
    }

    // ------------------------------------------------------------------------
    // Subclassing of kits etc
    // ------------------------------------------------------------------------

    /**
     * Essentially, this is just a convenience to return correct mime type.
     */
    private static class CoderCKit extends CKit {
        @Override
        public String getContentType() {
            return CLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * Essentially, this is just a convenience to return correct mime type.
     */
    private static class CoderPlainKit extends PlainKit {
        /**
         * The kit keeps its view and the scroll pane it built, so the line numbers can read the
         * view and the previous scroll pane is passed back in each time the component is rebuilt.
         */
        private final EditorView fEditor;
        private JScrollPane fScrollPane;

        CoderPlainKit(final EditorView editor) {
            fEditor = editor;
        }

        @Override
        public String getContentType() {
            return PlainLanguage.INSTANCE.getMimeType();
        }

        private class PlainEditorUI extends MWEditorUI implements EditorSupport.CoderEditorUI {

            @Override
            public JComponent createExtComponent() {
                // Wraps the editor component in a scroll pane with a line-number gutter in the
                // code font; performLoad calls this through the CoderEditorUI check.
                final LineNumberPane lineNumberPane =
                    new LineNumberPane(FontPrefs.getCodeFont(), fEditor);
                fScrollPane =
                    EditorSupport.wrapIntoScrollPane(lineNumberPane, null, null,
                        getComponent(), fScrollPane);
                return fScrollPane;
            }
        }

        @Override
        public EditorUI createEditorUI() {
            return new PlainEditorUI();
        }
    }


    /**
     * Essentially, this is just a convenience to return correct mime type.
     */
    private static class CoderVHDLKit extends VHDLKit {
        @Override
        public String getContentType() {
            return VHDLLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * Essentially, this is just a convenience to return correct mime type.
     */
    private static class CoderVerilogKit extends VerilogKit {
        @Override
        public String getContentType() {
            return VerilogLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * By default is shows the content Component. If message is provided it may be hidden and
     * temporarily shows the message text.
     */
    private class TextOverPanel extends MJPanel {

        /**
         * fMessage is null when there is no message; the panel then only shows the content.
         */
        private final Component fMessage;
        private final Component fContent;
        private final ParameterRunnable<Boolean> fCallback;

        TextOverPanel(final Component content,
                      final String message,
                      final ParameterRunnable<Boolean> callback) {
            fContent = content;
            fCallback = callback;
            // With a message, the panel starts by showing it; without one, it shows the content at
            // once and the callback does not run.
            if (message != null) {
                fMessage = createMessagePanel(message);
                doShowMessage();
            } else {
                fMessage = null;
                doHideMessage(false);
            }
        }

        private void doShowMessage() {
            if (fMessage == null) {
                return;
            }
            removeAll();
            setLayout(new GridBagLayout());
            add(fMessage);
        }

        private void doHideMessage(final boolean result) {
            // Swaps in the content. The callback runs only if a message existed and receives
            // result, which is true when the Continue link was clicked.
            if (fMessage != null) {
                removeAll();
                if (fCallback != null) {
                    fCallback.run(result);
                }
            }
            setLayout(new BorderLayout());
            add(fContent);
            revalidate();
            repaint();
        }

        private Component createMessagePanel(final String message) {
            if (message == null) {
                return null;
            }

            MJPanel totalMessgePanel = new MJPanel(new GridBagLayout());

            MJPanel message_panel = new MJPanel(new BorderLayout(0, 8)/*vGap*/);
            message_panel.setBackground(new Color(235, 232, 166));
            message_panel.setBorder(BorderFactory.createStrokeBorder(new BasicStroke(2.0f), new Color(
                219, 211, 125)));
            // Swallow mouse events so they don't reach the content below
            MouseAdapter swallower = new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                }

                @Override
                public void mouseReleased(final MouseEvent e) {
                }

                @Override
                public void mousePressed(final MouseEvent e) {
                }
            };

            totalMessgePanel.addMouseListener(swallower);
            totalMessgePanel.addMouseWheelListener(new MouseInputAdapter() {
            });
            totalMessgePanel.add(message_panel);
            totalMessgePanel.setOpaque(true);

            final JLabel messageLabel = new MJLabel();
            // message_panel is not laid out yet, so its width is 0 and the label starts empty; the
            // text appears at the first resize of the outer panel.
            messageLabel.setText(computeLabelText(message_panel.getWidth(), message));

            messageLabel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            message_panel.add(messageLabel);

            totalMessgePanel.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent componentEvent) {
                    Component c = componentEvent.getComponent();
                    // The label width follows the panel: 76% of its width, capped at 380 pixels. A
                    // 400-pixel panel gives 304; a 1000-pixel panel gives 380.
                    int width = (int) Math.min(380.0, 0.76 * c.getWidth());
                    String text = computeLabelText(width, message);
                    messageLabel.setText(text);
                }
            });

            String s = "<html><p><font color=blue><a>"
                + CoderResources.getString("wfa.editor.continueLabel") + "</a></font></p></html>";
            final JLabel jLabel = new MJLabel(s);
            // Clicking Continue hides the message with result true; hovering over the link makes
            // it bold.
            jLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent mouseEvent) {
                    doHideMessage(true);
                }

                @Override
                public void mouseEntered(final MouseEvent mouseEvent) {
                    mouseEvent.getComponent().setFont(
                        mouseEvent.getComponent().getFont().deriveFont(Font.BOLD));
                }

                @Override
                public void mouseExited(final MouseEvent mouseEvent) {
                    mouseEvent.getComponent().setFont(
                        mouseEvent.getComponent().getFont().deriveFont(Font.PLAIN));
                }
            });
            jLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            jLabel.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));

            message_panel.add(jLabel, BorderLayout.SOUTH);
            return totalMessgePanel;
        }

        private String computeLabelText(final int width, final String message) {
            // Wraps the message in HTML with a fixed body width; a width of 0 or less gives an
            // empty body, so nothing is shown before layout.
            return "<html><body style='width:" + width + "'>" + (width > 0 ? message : "") +
                "</body></html>";
        }

        @Override
        public void doLayout() {
            // Every child fills the whole area inside the insets: in a 500 x 300 panel with
            // 2-pixel insets, each child is placed at (2, 2) with size 496 x 296.
            final Insets i = getInsets();
            final int maxWidth = getWidth() - i.left - i.right;
            final int maxHeight = getHeight() - i.top - i.bottom;
            Component[] components = super.getComponents();
            for (int i1 = 0; i1 < components.length; ++i1) {
                components[i1].setBounds(i.left, i.top, maxWidth, maxHeight);
            }
        }
    }

    /**
     * Add key bindings to the text pane for the save action.
     *
     * @param textPane
     *            The text pane to configure.
     */
    private void registerKeyBindings(final SyntaxTextPane textPane) {
        // Add a "save" action to the text pane via the platform
        // preferred bindings.
        final MJAbstractAction saveAction = new AbstractSaveAction() {
            // Saves through the edit manager, and only when the shown context is file-backed.
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isExplicitFile()){
                    fEditManager.save(fLoadContext);
                }
            }
        };
        // The desktop's save key bindings go into a new map whose parent is the pane's existing
        // map, so all other bindings still apply; this new map is used while the pane has focus.
        final MInputMap inputMap = new MInputMap();
        MatlabKeyBindings.getManager().addKeyBindings("MATLABDesktop", "save", inputMap);
        inputMap.setParent(textPane.getInputMap());
        textPane.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
        // Add the action itself
        textPane.getActionMap().put(saveAction.getActionID(), saveAction);
    }

    /**
     * Sets the current load context; the stored context is derived from the given one.
     */
    private void assignLoadContext(final EditorLoadContext context) {
        final EditorLoadContext previous = fLoadContext;
        // The view keeps the derived copy, not the caller's object. A non-null context is made
        // active in the edit manager when one is set. A null context clears the view's context
        // without touching the edit manager.
        fLoadContext = context;
        if (context != null) {
            fLoadContext = context.derive();
            if (fEditManager != null) {
                fEditManager.setActive(context, false);
            }
        }
    }

    // ------------------------------------------------------------------------
    // Caret context
    // ------------------------------------------------------------------------

    void fireUserCaretContextChanged(final int dot) {
        // Only user caret moves count: programmatic moves from setCaretPosition and text
        // replacement are skipped, and without a locator nothing is reported. The first function
        // entity at the caret is reported first, as a content event and a function selection, and
        // is then removed from the returned collection; each remaining entity gets a content
        // event, and variables also get a selection. Example: a caret on a variable inside a
        // function fires content and selection for the function, then for the variable.
        if (!fSuppressCaretChanged && fEntityLocator != null) {
            if (!fInternalChange) {
                final Collection<CodableEntity> mcs =
                    fEntityLocator.getEntitiesAtPosition(dot);

                // Functions as they are more prominent
                Iterator<CodableEntity> it = mcs.iterator();
                while (it.hasNext()) {
                    final CodableEntity mc = it.next();
                    if (mc.getEntityType() == CodableEntity.Type.FUNCTION) {
                        fireEditorContentEvent(mc, dot, true);
                        fireSelection(new FunctionSelectionEvent(this, (Function) mc));
                        // take it out we dont need it anymore
                        it.remove();
                        break;
                    }
                }

                // Any remaining data
                for (CodableEntity mc : mcs) {
                    fireEditorContentEvent(mc, dot, true);

                    SelectionEvent se = null;
                    if (mc.getEntityType() == CodableEntity.Type.VARIABLE) {
                        se = new VariableSelectionEvent(this, (Variable) mc);
                    }

                    if (se != null) {
                        fireSelection(se);
                    }
                }
            }
        }
    }

    private void fireEditorContentEvent(final CodableEntity entity,
                                        final int position,
                                        final boolean userCausedCurrentCaretChange) {
        // Listeners are called on a copy, so they may register or remove listeners while handling
        // the event.
        final EditorViewContentEvent event = new EditorViewContentEvent(entity, this, position,
            userCausedCurrentCaretChange);
        for (EditorViewContentListener listener : new LinkedList<EditorViewContentListener>(fContentListeners)) {
            listener.handleEditorViewContentEvent(event);
        }
    }

    // ------------------------------------------------------------------------
    // Popups
    // ------------------------------------------------------------------------

    private CodePopupController.PopupControllerObserver createPopupControllerObserver() {
        // Three popup flavors get fixed highlight colors with alpha 150 out of 255, so the text
        // shows through them; other flavors use the preferred variable highlight color.
        final EnumMap<CodePopupController.PopupFlavor, Coloring> colors =
            new EnumMap<CodePopupController.PopupFlavor, Coloring>(CodePopupController.PopupFlavor.class);

        final Coloring defaultColoring =
            ColoringFactory.createTextHighlight(VariableHighlightPrefs.getPreferredHighlightColor());

        final int alpha = 150;
        colors.put(CodePopupController.PopupFlavor.BUILD_ERROR,
            ColoringFactory.createTextHighlight(new Color(255, 223, 223, alpha)));
        colors.put(CodePopupController.PopupFlavor.SPECIALIZATION_HINT,
            ColoringFactory.createTextHighlight(new Color(243, 247, 108, alpha)));
        colors.put(CodePopupController.PopupFlavor.EXPRESSION,
            ColoringFactory.createTextHighlight(new Color(255, 213, 163, alpha)));

        return new CodePopupController.PopupControllerObserver() {
            @Override
            public void currentPopupChanged(final CodePopupController.PopupFlavor flavor,
                                            final @Nullable Interval interval) {
                // Each popup change clears the general highlights and the previous popup mark. A
                // non-null interval is marked in its flavor's color, and variable highlighting in
                // CoderMKit is on only while no popup region is marked.
                clearGeneralHighlights();
                fPopupHighlightList.clear();

                final CoderMKit kit =
                    fTextPane != null && fTextPane.getEditorKit() instanceof CoderMKit ?
                        (CoderMKit) fTextPane.getEditorKit() : null;

                if (interval != null) {
                    if (flavor != null && colors.containsKey(flavor)) {
                        fPopupHighlightLayer.setColoring(colors.get(flavor));
                    } else {
                        fPopupHighlightLayer.setColoring(defaultColoring);
                    }
                    fPopupHighlightList.addMark(POPUP_LAYER_NAME, interval.getStart(),
                        interval.getLength());
                }

                if (kit != null) {
                    // Variable highlighting only while no popup region is highlighted
                    kit.setHighlightingEnabled(fTextPane, interval == null);
                }

            }
        };
    }

    // ------------------------------------------------------------------------
    // Misc helpers
    // ------------------------------------------------------------------------

    private void setVariableHighlightingEnabled(final boolean enabled) {
        // Only CoderMKit supports variable highlighting; other kits, and a missing pane, are left
        // alone.
        if (fTextPane == null) {
            return;
        }

        final EditorKit kit = fTextPane.getEditorKit();
        if (kit instanceof CoderMKit) {
            ((CoderMKit) kit).setHighlightingEnabled(fTextPane, enabled);
        }
    }

    private void onLoaded() {
        // fLoaded is set first so that queued work sees the content as loaded; then the mapper and
        // popup learn the context, queued work runs, and observers are notified last.
        synchronized (fLoadLock) {
            fLoaded = true;
        }

        fTextMapper.setCurrent(fLoadContext);
        if (fPopup != null) {
            fPopup.setEditorLoadContext(fLoadContext);
        }

        // Run any runnables queued in the "when loaded" queue
        for (Runnable r : new LinkedList<Runnable>(fWhenLoadedQueue)) {
            r.run();
        }
        fWhenLoadedQueue.clear();

        // Communicate that the file has been loaded
        for (ParameterRunnable<EditorView> pr : new LinkedList<ParameterRunnable<EditorView>>(fLoadedObservers)) {
            pr.run(this);
        }
    }

    private void whenLoaded(final Runnable toDo) {
        // Posted to the Event Dispatch Thread, where the loaded check is made, so the task either
        // runs there or waits in the queue for the next onLoaded().
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (fLoaded) {
                    toDo.run();
                } else {
                    fWhenLoadedQueue.offer(toDo);
                }
            }
        };

        MJUtilities.runOnEventDispatchThread(r);
    }

    // ------------------------------------------------------------------------
    // Exposed for use in derived classes
    // ------------------------------------------------------------------------

    /**
     * This must be called on the EDT.
     */
    public boolean isExplicitFile() {
        // True only for contexts backed by a file.
        return fLoadContext != null && fLoadContext.hasFile();
    }

    /**
     * Hook run at the end of every full load with the new pane and the context's function, which
     * is null for plain files.
     */
    protected void postInitializeTextPane(final SyntaxTextPane pane, final Function f) {
        // See subclass for more information
    }

    /**
     * Hook run when a click switches to another function and when the close button is used; it
     * gets null when no function is reopened.
     */
    protected void selectionChanged(final Function function) {
        // See subclass for more information
    }

    protected void preShowContextMenu() {
        // See subclass for more information
    }

    /**
     * Tests if the data has been loaded
     *
     * @return The load status
     * @see #displayFile(java.io.File) and {@link #displayFunction(Function)}
     */
    public boolean isLoaded() {
        // Reads the volatile flag, which is false during a load and, when a disclaimer is shown,
        // until the user continues.
        assert MJUtilities.isEventDispatchThread();
        return fLoaded;
    }

    /**
     * Attempt to apply execution of the <code>run</code> method to each line in the edit pane that
     * is currently displayed (in terms of viewable lines).
     *
     * @param run The runnable to run for each line when it is displayed
     */
    public void forNonFoldedLines(final ParameterRunnable<Integer> run) {
        // Does nothing before the pane exists.
        if (fTextPane != null) {
            CoderEditorUtils.forNonFoldedLines(fTextPane, run);
        }
    }


    /**
     * The label is installed later on the Event Dispatch Thread and replaces whatever the panel
     * showed.
     */
    private void displayFailureToLoad(final File file) {
        // Replace the current code with a failure message
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final Component label = GuiDefaults.createFailureToLoadLabel(file);
                fComponent.removeAll();
                fComponent.add(label);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    public boolean isErrorsCloseable() {
        return fErrorsCloseable;
    }

    public void setErrorsCloseable(final boolean errorsCloseable) {
        fErrorsCloseable = errorsCloseable;
    }

    /**
     * Supplies components for files that are not shown as text, and decides whether a file is
     * shown as text and whether a disclaimer covers it. setCurrentFile is called on every full
     * load and on every displayFile call, and dipose is called from dispose().
     */
    public interface FileViewProvider {
        void setCurrentFile(File file);

        /**
         * Deliver a Component that can be shown for the given file. Any deliveries should happen on
         * the EDT, similarly calls to set the file or dispose the component, should also happen on
         * the EDT.
         */
        void provideComponentWhenReady(ParameterRunnable<Component> loadObserver);

        void dipose();

        /**
         * If this returns true, the file is shown as text and the runnable returned by
         * getTextViewContinuation() is run after loading.
         */
        boolean isShowTextView();

        /**
         * The runnable called after the text view of a file is loaded. This is only used if
         * isShowTextView() returns true.
         */
        Runnable getTextViewContinuation();

        /**
         * Determine whether a disclaimer should be shown.
         */
        boolean isShowDisclaimer();

        /**
         * The disclaimer text shown over the content until the user continues.
         */
        String getDisclaimer();

        /**
         * The handler that will be executed when the disclaimer is dismissed.
         */
        ParameterRunnable<Boolean> getDisclaimerCallback();
    }

    /**
     * Runs the pane work of one load on the Event Dispatch Thread, and only while it still
     * applies. Under fLoadLock its context is compared with the current one, and the work goes
     * ahead for equal contexts or contexts backed by the same file. Example: a load of file A
     * overtaken by a load of file B skips A's work, while an older load still runs if the newer
     * one shows another function in the same file.
     */
    private abstract class LoadRunnable implements Runnable {

        private final EditorLoadContext fLoadContext;

        LoadRunnable(final EditorLoadContext loadContext) {
            fLoadContext = loadContext;
        }

        abstract void performLoad();

        public final void run() {
            // Only perform the load if the context it was started for is still current,
            // or refers to the same file as the current context.
            synchronized (fLoadLock) {
                if (fLoadContext.equals(EditorView.this.getLoadContext()) ||
                    fLoadContext.hasFile() &&
                        EditorView.this.getLoadContext() != null &&
                        EditorView.this.getLoadContext().hasFile() &&
                        fLoadContext.isSameFile(EditorView.this.getLoadContext().getFile())) {
                    performLoad();
                }
            }
        }
    }
}
