/*
 * Shows one source file in a syntax-colored text pane, with a line-number gutter, an optional
 * coverage bar, code folding and colored layers for build errors, warnings, search hits, popups
 * and general highlights. A load reads the file on a background thread and then builds or reuses
 * the pane on the event thread. Requests made before a load finishes wait in a queue that onLoaded
 * drains. A file-system listener and a window-focus listener reload the view when the shown file
 * changes on disk, unless build errors in project source freeze the code. Caret moves are turned
 * into function, variable, expression and error events through the entity locator. dispose must be
 * called to unregister the global listeners.
 */
package com.mathworks.toolbox.coder.app;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorLayerProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController.PopupControllerObserver;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController.PopupFlavor;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.action.AbstractSaveAction;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.MWSettingsDefaults;
import com.mathworks.widgets.text.MarkPair;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;
import com.mathworks.widgets.text.cplusplus.CKit;
import com.mathworks.widgets.text.cplusplus.CLanguage;
import com.mathworks.widgets.text.fold.MWCodeFoldingSideBar;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MEditorUI;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerEditorLayerProvider;
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightPrefs;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingEditorLayerProvider;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightingLayer;
import com.mathworks.widgets.text.verilog.VerilogKit;
import com.mathworks.widgets.text.verilog.VerilogLanguage;
import com.mathworks.widgets.text.vhdl.VHDLKit;
import com.mathworks.widgets.text.vhdl.VHDLLanguage;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.ext.ExtKit;

/**
 * Subclasses can override postInitializeTextPane and selectionChanged; the view calls them after
 * each full load and when a click or the close button switches the shown function.
 */
public class EditorView {
    /**
     * Root panel. Its single child is swapped between the scroll pane, a disclaimer overlay, a
     * component from the file view provider and an error label.
     */
    private final MJPanel fComponent;

    /**
     * Glass pane that CloseButton adds itself to and paints on.
     */
    private final GlassPaneManager fGlassPane;
    private final FileSystemListener fFileSystemListener;
    private final PopupBarManager fPopupBarManager;
    private final PropertyChangeListener fFocusListener;
    /**
     * Optional. When it is null, displayFile always shows the file as text.
     */
    private final FileViewProvider fFileViewProvider;
    /**
     * Translates offsets in the text as it was loaded into offsets in the text as it is now. It is
     * reset on every full load.
     */
    private final StaleTextMapper fTextMapper;
    /**
     * Tasks deferred until the current load completes. whenLoaded and onLoaded touch it only on
     * the event thread, and onLoaded empties it.
     */
    private final Queue<Runnable> fWhenLoadedQueue;
    /**
     * Unlike the queued tasks, these callbacks stay registered and run again after every completed
     * load.
     */
    private final Collection<ParameterRunnable<EditorView>> fLoadedObservers;
    private final EditorViewContentListener.Multicaster fEventMulticaster;
    private final boolean fAutoRequestFocus;

    private EditManager fEditManager;
    private DocumentListener fDocumentListener;
    private CodeCoverageModel fCoverageModel;
    /**
     * Applied to the pane on each load and by setEditable. A pane that is not editable gets a gray
     * background.
     */
    private boolean fEditable;
    /**
     * When true, each newly built scroll pane gets a gray line border. removeBorder clears it.
     */
    private boolean fBorder;

    private SyntaxTextPane fTextPane;
    private ColoringDrawLayer fErrorLayer;
    private ColoringDrawLayer fWarningLayer;
    private ColoringDrawLayer fSearchLayer;
    private ColoringDrawLayer fSelectedSearchResultLayer;
    private ColoringDrawLayer fErrorHighlightLayer;
    private ColoringDrawLayer fWarningHighlightLayer;
    private ColoringDrawLayer fPopupHighlightLayer;
    private ColoringDrawLayer fGeneralHighlightLayer;
    /**
     * Holds both error and warning underlines; the name given with each mark picks the layer that
     * draws it. It stays null until the first load creates the text pane, and updateMarkList
     * checks for that.
     */
    private LayerMarkList fProblemMarkList;
    private LayerMarkList fSearchMarkList;
    private LayerMarkList fSelectedSearchResultMarkList;
    private LayerMarkList fErrorHighlightList;
    private LayerMarkList fWarningHighlightList;
    private LayerMarkList fPopupHighlightList;
    private LayerMarkList fGeneralHighlightList;
    private MJScrollPane fScrollPane;
    private CodePopupController fPopup;
    /**
     * Set on the loader thread before the file is read. A click on another function in the pane
     * also replaces it without reloading.
     */
    private Function fCurrentFunction;
    /**
     * The function shown before a load made with showCloseButton. Clicking the close button loads
     * it again.
     */
    private Function fFunctionToOpenOnClose;
    /**
     * File timestamp taken at the last full load. reloadIfNecessary compares it with the timestamp
     * on disk.
     */
    private long fLastModified;
    private List<BuildError> fBuildErrors;
    /**
     * True when the last setBuildErrors call passed a non-empty list flagged as project code
     * errors. While it is set, a change on disk shows the frozen-code hint instead of reloading.
     */
    private boolean fErrorsInSourceCode;
    /**
     * False from the start of a load until onLoaded. While it is false, whenLoaded queues tasks
     * instead of running them.
     */
    private boolean fLoaded;
    /**
     * Set around caret moves made by code, so the caret listener fires no context events and
     * leaves variable highlighting off.
     */
    private boolean fSuppressCaretChanged;
    private CloseButton fCloseButton;
    /**
     * Index into fSearchMarkList of the search result currently shown as selected.
     */
    private int fCurrentMatchIndex;
    /**
     * Recreated on every full load around the reused text pane.
     */
    private Wrapper fWrapper;
    private FunctionScopedEntityLocator fEntityLocator;
    /**
     * Identity token for the latest non-text display request. A provider callback runs only while
     * it is still this object, so replies to older requests are dropped.
     */
    private ParameterRunnable<Component> fActiveRequest;

    /**
     * Client property key set on the text pane, so code holding only the pane can get back to this
     * view.
     */
    public static final String CODE_PANE_PROPERTY = "CodePane";

    /**
     * Layer names. Each mark is added under the same name as the layer that should draw it, so the
     * two must match.
     */
    private static final String ERROR_LAYER_NAME = "errors";
    private static final String ERROR_HIGHLIGHT_LAYER_NAME = "error-higlight";
    private static final String WARNING_LAYER_NAME = "warnings";
    private static final String WARNING_HIGHLIGHT_LAYER_NAME = "warning-highlight";
    private static final String SEARCH_LAYER_NAME = "search";
    private static final String SELECTED_SEARCH_RESULT_LAYER_NAME = "selected-search-result";
    private static final String POPUP_LAYER_NAME = "popup-mark-layer";
    private static final String GENERAL_LAYER_NAME = "general-highlight-layer";

    /* constructors */

    public EditorView(GlassPaneManager glassPane,
                      File file,
                      PopupBarManager popupBarManager,
                      FileViewProvider fileViewProvider,
                      FunctionScopedEntityLocator entityLocator,
                      boolean editable,
                      boolean autoRequestFocus) {
        // The fields are assigned before the optional initial load, because load and its
        // background thread read them.
        fGlassPane = glassPane;
        fPopupBarManager = popupBarManager;
        fComponent = new MJPanel(new BorderLayout(0, 0));
        fEditable = editable;
        fAutoRequestFocus = autoRequestFocus;
        fFileViewProvider = fileViewProvider;
        fBuildErrors = new LinkedList<BuildError>();
        fTextMapper = new StaleTextMapper();
        fWhenLoadedQueue = new LinkedList<Runnable>();
        fLoadedObservers = new LinkedList<ParameterRunnable<EditorView>>();
        fEventMulticaster = new EditorViewContentListener.Multicaster();

        // The locator is wired before loading so the load can give it a snapshot of the text it
        // reads.
        if (entityLocator != null) {
            setEntityLocator(entityLocator);
        }

        // The initial load runs asynchronously. The function name is derived from the file itself.
        if (file != null) {
            load(new Function(file, FunctionUtils.getFunctionName(file)));
        }

        // Each event triggers a reload only if it names the shown file. A move checks both the old
        // and the new path, since either may be the shown file.
        fFileSystemListener = new FileSystemListener() {
            public void fileCreated(File file) {
                reloadIfCurrentFunction(file);
            }

            public void fileMoved(File src, File dst) {
                reloadIfCurrentFunction(src);
                reloadIfCurrentFunction(dst);
            }

            public void fileDeleted(File file) {
                reloadIfCurrentFunction(file);
            }

            public void fileChanged(File file) {
                reloadIfCurrentFunction(file);
            }
        };

        // Checks the file's timestamp whenever this view's window becomes the focused one. This
        // catches edits made elsewhere while the window was in the background.
        fFocusListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("focusedWindow")) {
                    // If the focus window just changed, we know that
                    // *something* is not focused
                    Window ourWindow = SwingUtilities.windowForComponent(EditorView.this.fComponent);
                    if (ourWindow != null &&
                        KeyboardFocusManager.getCurrentKeyboardFocusManager ().getFocusedWindow () == ourWindow) {
                        reloadIfNecessary();
                    }
                }
            }
        };

        // These are global registrations. dispose removes both; if it is not called, the notifier
        // and focus manager keep calling into this view.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(fFocusListener);
    }

    /**
     * Same as the full constructor, without an entity locator.
     */
    public EditorView(GlassPaneManager glassPane,
                      File file,
                      PopupBarManager popupBarManager,
                      FileViewProvider fileViewProvider,
                      boolean editable,
                      boolean autoRequestFocus) {
        this(glassPane, file, popupBarManager, fileViewProvider, null, editable, autoRequestFocus);
    }

    /* public methods */

    public JComponent getComponent() {
        return fComponent;
    }

    public SyntaxTextPane getTextPane() {
        return fTextPane;
    }

    /**
     * Deferred until the file is loaded. With remap true, pos is an offset in the text as loaded
     * and is mapped to the current text first.
     */
    public void setCaretPosition(final int pos, final boolean remap) {
        whenLoaded(new Runnable() {
            public void run() {
                if (fTextPane != null) {
                    // The caret position update will trigger
                    // caretUpdate() unless suppressed.
                    fSuppressCaretChanged = true;
                    // The view's own caret move first drops any general highlight, just as a user
                    // move does in the caret listener.
                    clearGeneralHighlights();
                    fTextPane.requestFocusInWindow();
                    fTextPane.setCaretPosition(remap ? fTextMapper.mapToCurrent(pos) : pos);
                    fSuppressCaretChanged = false;
                }
            }
        });
    }

    /**
     * Deferred until loaded. The offset is remapped the same way as in setCaretPosition before it
     * is scrolled into view.
     */
    public void scrollToPosition(final int pos, final boolean remap, final boolean centerInPane) {
        whenLoaded(new Runnable() {
            public void run() {
                if (fTextPane != null) {
                    int realPos = remap ? fTextMapper.mapToCurrent(pos) : pos;
                    FunctionUtils.scrollToPosition(fTextPane, realPos, centerInPane);
                }
            }
        });
    }

    public StaleTextMapper getTextMapper() {
        return fTextMapper;
    }

    public FunctionScopedEntityLocator getEntityLocator() {
        return fEntityLocator;
    }

    private void triggerLoadedCallbacks() {
        for (ParameterRunnable<EditorView> cb : fLoadedObservers) {
            cb.run(this);
        }
    }

    /**
     * The callback runs after every completed load, not only the next one, until it is removed.
     */
    public void addFileLoadedCallback(ParameterRunnable<EditorView> callback) {
        fLoadedObservers.add(callback);
    }

    public void addEditorViewContentListener(EditorViewContentListener listener) {
        fEventMulticaster.addEditorViewListener(listener);
    }

    public void removeEditorViewContentListener(EditorViewContentListener listener) {
        fEventMulticaster.removeEditorViewListener(listener);
    }

    public void removeFileLoadedCallback(ParameterRunnable<EditorView> callback) {
        fLoadedObservers.remove(callback);
    }

    /**
     * Frees the popup, the close button and the text pane, then detaches the two global listeners
     * the constructor added.
     */
    public void dispose() {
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

        FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(fFileSystemListener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(fFocusListener);
    }

    /**
     * Clears the border now and keeps it off for scroll panes built by later loads.
     */
    public void removeBorder() {
        fBorder = false;
        if (fScrollPane != null) {
            fScrollPane.setBorder(null);
        }
    }

    /**
     * Replaces and disposes any previous controller. The new one is bound to the text pane as it
     * is now and gets an observer that draws popup highlights.
     */
    public void setPopupController(CodePopupController popup) {
        if (fPopup != null) {
            fPopup.dispose();
        }

        fPopup = popup;

        if (fPopup != null) {
            fPopup.setSyntaxTextPane(fTextPane);
            fPopup.addPopupControllerObserver(createPopupControllerObserver());

            // A function is already loaded, so snapshot its current code.
            if (fCurrentFunction != null) {
                // Without a loaded function there is no code to snapshot; the next load snapshots
                // its text anyway.
                fPopup.takeCodeStateSnapshot();
            }
        }
    }

    /**
     * The locator must not be null. Its error source reads fBuildErrors on every call, so lists
     * set later are seen, and it returns a copy so callers cannot change the view's list.
     */
    public void setEntityLocator(FunctionScopedEntityLocator entityLocator) {
        fEntityLocator = entityLocator;
        fEntityLocator.setEditorView(this);
        fEntityLocator.setErrorSource(new ReturnRunnable<Collection<BuildError>>() {
            @Override
            public Collection<BuildError> run() {
                return new LinkedList<BuildError>(fBuildErrors);
            }
        });
    }

    public void setEditManager(EditManager editManager) {
        fEditManager = editManager;
    }

    /**
     * The field is set at once, so a load still in progress picks it up; the pane itself is
     * updated once the load is done.
     */
    public void setEditable(boolean editable) {
        fEditable = editable;

        whenLoaded(new Runnable() {
            public void run() {
                if (fTextPane != null) {
                    fTextPane.setEditable(fEditable);
                    fTextPane.setBackgroundColor(fEditable ? Color.WHITE : new Color(229, 229 ,229), true);
                    fTextPane.revalidate();
                    fTextPane.repaint();
                }
            }
        });
    }

    /**
     * If the view is already built, the wrapper is rebuilt because the coverage bar gets its own
     * column only when a model is present. Otherwise the model is applied by the next load.
     */
    public void setCoverageModel(CodeCoverageModel coverageModel) {
        fCoverageModel = coverageModel;
        if (fWrapper != null) {
            fWrapper.getCoverageBar().setModel(coverageModel);
            fWrapper.rebuild();
        }
    }

    /**
     * Copies the list, recomputes whether the code is frozen and redraws the underlines. For
     * example, passing two errors with areProjectCodeErrors true freezes reloads; a later call
     * with an empty list hides the hint and reloads if the file changed on disk in the meantime.
     */
    public void setBuildErrors(List<BuildError> buildErrors,
                               boolean areProjectCodeErrors) {
        fBuildErrors = new ArrayList<BuildError>(buildErrors);
        if (fEntityLocator != null) {
            fEntityLocator.setErrorSource(new ReturnRunnable<Collection<BuildError>>() {
                @Override
                public Collection<BuildError> run() {
                    return new LinkedList<BuildError>(fBuildErrors);
                }
            });
        }
        fErrorsInSourceCode = !buildErrors.isEmpty() && areProjectCodeErrors;

        updateMarkList();

        if (buildErrors.isEmpty()) {
            hideFrozenCodeMessage();
            reloadIfNecessary();
        }
    }

    /**
     * Returns the first error in the shown file whose span covers pos; the end is exclusive. An
     * error at 10 with length 5 matches positions 10 to 14. A function must be loaded.
     */
    public BuildError getBuildError(int pos) {
        for (BuildError e : fBuildErrors) {
            if (e.getFunction().getFile().equals(fCurrentFunction.getFile()) &&
                e.getPosition() <= pos && pos < e.getPosition() + e.getLength()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Case-insensitive search: the query and the text are both uppercased with the English locale.
     * Returns the number of matches. Old results are cleared first, so an empty query just clears
     * them and returns 0. The text pane must exist.
     */
    public int find(String searchText) {
        fSearchMarkList.clear();
        fSelectedSearchResultMarkList.clear();

        searchText = searchText.toUpperCase(Locale.ENGLISH);
        if (searchText.isEmpty()) {
            return 0;
        }
        int numMatches = 0;
        int firstMatchPos = -1;
        int offscreenMatchPos = -1;
        int matchingIndex = 0;
        int offscreenMatchIndex = 0;
        boolean findNextOccurrence = true;

        Rectangle visibleRect = fTextPane.getVisibleRect();
        // Carriage returns are removed before searching, so match offsets count each line break as
        // one character.
        String text = fTextPane.getText().replaceAll("\r", "").toUpperCase(Locale.ENGLISH);
        int pos = 0;
        int newPos;
        // Finds every non-overlapping match in order. Each match is marked, and the code decides
        // which one is shown as selected.
        while (pos < text.length() && (newPos = text.indexOf(searchText, pos)) >= 0) {
            ++numMatches;

            fSearchMarkList.addMark(SEARCH_LAYER_NAME, newPos, searchText.length());

            if (firstMatchPos == -1) {
                firstMatchPos = newPos;
                matchingIndex = fSearchMarkList.size() - 1;
            }

            try {
                Point searchPos = fTextPane.getPointFromPos(newPos);
                // The first match that lies inside the viewport becomes the selected one. The
                // caret does not move, because the match is already visible.
                if (findNextOccurrence && fTextPane.getVisibleRect().contains(searchPos)) {
                    findNextOccurrence = false;
                    fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, newPos, searchText.length());
                    fCurrentMatchIndex = fSearchMarkList.size() - 1;
                } else if (offscreenMatchPos == -1 && searchPos.getY() > visibleRect.getY() + visibleRect.getHeight()) {
                    offscreenMatchPos = newPos;
                    offscreenMatchIndex = fSearchMarkList.size() - 1;
                }
            } catch (BadLocationException e) {
                // Doesn't matter, do nothing.
            }

            // The next search starts just after this match, so matches do not overlap: "AAAA"
            // searched for "AA" gives 2 matches, at 0 and 2, not 3.
            pos = newPos + searchText.length() -1;
            pos = pos + 1;
        }
        // If nothing was visible, the selection goes to the first match below the viewport.
        // Failing that, it wraps to the first match in the file, and the caret moves there.
        if (findNextOccurrence && offscreenMatchPos > -1) {
            fTextPane.setCaretPosition(offscreenMatchPos);
            fCurrentMatchIndex = offscreenMatchIndex;
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, offscreenMatchPos, searchText.length());
        } else if (findNextOccurrence && firstMatchPos > -1) {
            fTextPane.setCaretPosition(firstMatchPos);
            fCurrentMatchIndex = matchingIndex;
            fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, firstMatchPos, searchText.length());
        }
        return numMatches;
    }

    /**
     * Advances the selection by one and wraps at the end. With 3 matches, index 2 goes back to 0.
     * Nothing happens if there are no results, and errors from stale marks are ignored.
     */
    public void findNext() {
        fSelectedSearchResultMarkList.clear();
        if (!fSearchMarkList.isEmpty()) {
            fCurrentMatchIndex++;
            if (fCurrentMatchIndex >= fSearchMarkList.size()) {
                fCurrentMatchIndex = 0;
            }
            try {
                MarkPair nextMatch = fSearchMarkList.get(fCurrentMatchIndex);
                fSelectedSearchResultMarkList.addMark(SELECTED_SEARCH_RESULT_LAYER_NAME, nextMatch.getStartOffset(), nextMatch.getEndOffset() - nextMatch.getStartOffset());
                fTextPane.setCaretPosition(nextMatch.getStartOffset());
            } catch (Exception ignore) {
            }
        }
    }

    public void clearSearch() {
        fSearchMarkList.clear();
        fSelectedSearchResultMarkList.clear();
    }

    public void reload() {
        if (fCurrentFunction != null) {
            load(fCurrentFunction, 0, true, false, null);
        }
    }

    public void goToVariable(final Variable variable) {
        whenLoaded(new Runnable() {
            public void run() {
                FunctionUtils.scrollToVariable(EditorView.this, variable);
            }
        });
    }

    public void displayFunction(Function function) {
        displayFunction(function, 1, false);
    }

    /**
     * The continuation always scrolls to the function once the text is in place. showCloseButton
     * remembers the currently shown function so the close button can return to it.
     */
    public void displayFunction(final Function function, int line, boolean showCloseButton) {
        load(function, line, false, showCloseButton, new Runnable() {
            public void run() {
                scrollToFunction(function);
            }
        });
    }

    /**
     * Prefers the locator, which knows where functions are in the code. Without one, it falls back
     * to looking the name up in the document.
     */
    private void scrollToFunction(Function function) {
        if (fEntityLocator != null) {
            FunctionUtils.scrollToFunction(this, function);
        } else if (fTextPane != null) {
            scrollToFunction(fTextPane, function);
        }
    }

    /**
     * Event thread only. A file view provider, if set, decides between the text view and a
     * component of its own. Without one, the file is always loaded as text.
     */
    public void displayFile(File file) {
        assert(MJUtilities.isEventDispatchThread());

        if (fFileViewProvider == null) {
            load(new Function(file, FunctionUtils.getFunctionName(file)));
            return;
        }

        fFileViewProvider.setCurrentFile(file);
        if (fFileViewProvider.isShowTextView()) {
            load(new Function(file, FunctionUtils.getFunctionName(file)), fFileViewProvider.getTextViewContinuation());
        } else {
            // No text function is current while a custom component is shown, and fLoaded stays
            // false until the provider answers. whenLoaded tasks queue until then.
            fCurrentFunction = null;

            fActiveRequest = new ParameterRunnable<Component>() {
                @Override
                public void run(Component component) {
                    assert(MJUtilities.isEventDispatchThread());

                    // Only the latest request may replace the content. A null component means the
                    // provider cannot show the file, so a centered "not supported" label is used
                    // instead.
                    if (fActiveRequest == this) {
                        if (component == null) {
                            MJLabel notSupported = new MJLabel(CoderResources.getString("wfa.editor.fileNotSupported"));
                            JPanel notSupportedPanel = new MJPanel(new GridBagLayout());
                            notSupportedPanel.add(notSupported);
                            component = notSupportedPanel;
                        }
                        fComponent.removeAll();
                        fComponent.add(component);
                        fComponent.revalidate();
                        fComponent.repaint();

                        fLoaded = true;
                        fActiveRequest = null;
                        onLoaded();
                    }
                }
            };

            fLoaded = false;
            fFileViewProvider.provideComponentWhenReady(fActiveRequest);
        }
    }

    /**
     * Loads the error's file at its line, then highlights its span. Both ends of the span are
     * mapped from the loaded text to the current text, so the length follows edits inside the span
     * too. On a full load the final setCaretPosition is queued until onLoaded, because the
     * continuation runs first.
     */
    public void displayError(final BuildError error, boolean showCloseButton) {
        load(error.getFunction(), error.getLine(), false, showCloseButton, new Runnable() {
            public void run() {
                int pos = fTextMapper.mapToCurrent(error.getPosition());
                int length = fTextMapper.mapToCurrent(error.getPosition() + error.getLength()) - pos;
                // Variable highlighting is turned off so it does not cover the error highlight.
                // Earlier error and warning highlights are cleared, so only one shows at a time.
                setVariableHighlightingEnabled(false);
                fErrorHighlightList.clear();
                fWarningHighlightList.clear();
                // Warnings get the orange highlight; every other severity gets the red one.
                if (error.getSeverity() == BuildErrorSeverity.WARNING){
                    fWarningHighlightList.addMark(WARNING_HIGHLIGHT_LAYER_NAME, pos, length);
                } else {
                    fErrorHighlightList.addMark(ERROR_HIGHLIGHT_LAYER_NAME, pos, length);
                }
                // pos is already mapped, so no second remap is done.
                setCaretPosition(pos, false);
            }
        });
    }

    /**
     * Loads the variable's function, then scrolls to the variable.
     */
    public void displayVariable(final Variable variable) {
        load(variable.getFunction(), new Runnable() {
            public void run() {
                FunctionUtils.scrollToVariable(EditorView.this, variable);
            }
        });
    }

    public CodePopupController getPopupController() {
        return fPopup;
    }

    public Function getCurrentFunction() {
        return fCurrentFunction;
    }

    /* private static methods */
    private static void scrollToFunction(SyntaxTextPane pane, Function function) {
        BaseDocument doc = (BaseDocument) pane.getDocument();
        int line = MDocumentUtils.getFunctionLineNumber(doc, function.getName());
        try {
            Point p = pane.getPointFromPos(pane.getLineStart(line));
            Rectangle visibleRect = pane.getVisibleRect();
            Rectangle r = new Rectangle(0, p.y, visibleRect.width, visibleRect.height);
            pane.scrollRectToVisible(r);
        } catch (Exception ignore) {
        }
    }

    /* private methods */

    private FunctionUtils.Interval validateInterval(FunctionUtils.Interval range) {
        if (fTextPane != null) {
            int start = Math.max(0, Math.min(range.getStart(),
                                      fTextPane.getLength()));
            int end = Math.max(0, Math.min(start + range.getLength(),
                                      fTextPane.getLength()));
            range = new FunctionUtils.Interval(start, end);
        }
        return range;
    }

    /**
     * Rebuilds error and warning underlines from fBuildErrors for the shown file only. It also
     * drops any highlight left by displayError. ERROR and FATAL use the error layer, WARNING the
     * warning layer, and other severities get no mark.
     */
    private void updateMarkList() {
        if (fProblemMarkList != null) {
            fProblemMarkList.clear();
            fErrorHighlightList.clear();
            fWarningHighlightList.clear();
            for (BuildError e : fBuildErrors) {
                if (fCurrentFunction == null || !e.getFunction().getFile().equals(fCurrentFunction.getFile())) {
                    continue;
                }
                // Spans come from the entity locator, so one must be set once errors exist for the
                // shown file. The span is clamped because it may reach past the current text.
                FunctionUtils.Interval i = validateInterval(getEntityLocator().getBuildErrorInterval(e));
                if (e.getSeverity() == BuildErrorSeverity.ERROR
                    || e.getSeverity() == BuildErrorSeverity.FATAL) {
                    fProblemMarkList.addMark(ERROR_LAYER_NAME, i.getStart(), i.getLength());
                } else if (e.getSeverity() == BuildErrorSeverity.WARNING) {
                    fProblemMarkList.addMark(WARNING_LAYER_NAME, i.getStart(), i.getLength());
                }
            }
        }
    }

    /**
     * Tells the user the file changed on disk but is not reloaded while source errors are shown.
     */
    private void showFrozenCodeMessage() {
        fPopupBarManager.showSpecialHint(CoderResources.getString("f2f.code.frozen"));
    }

    private void hideFrozenCodeMessage() {
        fPopupBarManager.hideSpecialHint();
    }

    private void reloadIfCurrentFunction(File file) {
        if (file != null && fCurrentFunction != null && fCurrentFunction.getFile().equals(file)) {
            if (fCoverageModel != null) {
                fCoverageModel.invalidate(file);
            }

            if (!fBuildErrors.isEmpty() && fErrorsInSourceCode) {
                showFrozenCodeMessage();
            } else {
                hideFrozenCodeMessage();
                load(fCurrentFunction, 1, true);
            }
        }
    }

    /**
     * Runs when the window gains focus or the errors are cleared. It reloads only if the file's
     * timestamp differs from the one taken at load; a deleted file reports 0, which also differs.
     */
    private void reloadIfNecessary() {
        if (fCurrentFunction != null && fCurrentFunction.getFile().lastModified() != fLastModified) {
            if (fCoverageModel != null) {
                fCoverageModel.invalidate(fCurrentFunction.getFile());
            }

            if (!fBuildErrors.isEmpty() && fErrorsInSourceCode) {
                showFrozenCodeMessage();
            } else {
                hideFrozenCodeMessage();
                load(fCurrentFunction, 1, true);
            }
        }
    }

    /**
     * Deferred until loaded. Replaces any previous general highlight with the given ranges, each
     * clamped to the document, and uses light blue when color is null. Variable highlighting is
     * turned off; a later user caret move clears these marks and turns it back on.
     */
    public void highlight(final Color color, final FunctionUtils.Interval... range) {
        whenLoaded(new Runnable() {
            public void run() {
                if (fGeneralHighlightLayer == null && fGeneralHighlightList == null) {
                    return;
                }

                // The layer was created yellow but is recolored on every call, so this default
                // wins unless a color is given.
                Color c = color != null ? color : new Color(145, 222, 247);

                fGeneralHighlightList.clear();
                fGeneralHighlightLayer.setColoring(ColoringFactory.createTextHighlight(c));

                for (FunctionUtils.Interval r : range) {
                    r = validateInterval(r);
                    fGeneralHighlightList.addMark(GENERAL_LAYER_NAME, r.getStart(), r.getLength());
                }

                EditorKit kit = fTextPane.getEditorKit();
                if (kit instanceof CoderMKit) {
                    ((CoderMKit) kit).setHighlightingEnabled(fTextPane, false);
                }
            }
        });
    }

    /**
     * Like highlight, but each range is given in offsets of the text as loaded. Both ends are
     * mapped to the current text before highlighting.
     */
    public void remapAndHighlight(final Color color, final FunctionUtils.Interval... range) {
        whenLoaded(new Runnable() {
            public void run() {
                FunctionUtils.Interval[] mappedRange = new FunctionUtils.Interval[range.length];
                for (int i = 0; i < range.length; ++i) {
                    FunctionUtils.Interval r = range[i];
                    mappedRange[i] = new FunctionUtils.Interval(fTextMapper.mapToCurrent(r.getStart()),
                                                                fTextMapper.mapToCurrent(r.getEnd()));
                }
                highlight(color, mappedRange);
            }
        });
    }

    /**
     * The list is null before the first load, so this is a no-op then.
     */
    public void clearGeneralHighlights() {
        if (fGeneralHighlightList != null) {
            fGeneralHighlightList.clear();
        }
    }

    /**
     * lineNo goes straight to getLineStart, which goToLine feeds with line - 1, so it is
     * zero-based here. colNo is added as a character offset. Returns null before the first load.
     */
    public Point getPointForPosition(int lineNo, int colNo) throws BadLocationException {
        if (fTextPane == null) {
            return null;
        }
        return fTextPane.getPointFromPos(fTextPane.getLineStart(lineNo) + colNo);
    }

    /**
     * Finds the first whole-word occurrence of the name, scrolls it into view and returns a point
     * 2 pixels inside its first glyph. For "x" in "x1 = x", the match at 0 is skipped because '1'
     * follows it, and the match at 5 is used. Returns null if there is none.
     */
    public Point getPointForVariable(String variable) {
        if (fTextPane == null) {
            return null;
        }

        String text = fTextPane.getText();
        for (int i = 0; i < text.length(); ++i) {
            int pos = text.indexOf(variable, i);

            if (pos == -1) {
                break;
            }
            // Setting i to the match start means the loop's ++i resumes the search one character
            // later.
            i = pos;

            if (pos != 0 && (Character.isLetter(text.charAt(pos - 1)) || Character.isDigit(text.charAt(pos - 1)))) {
                continue;
            }
            if (pos + variable.length() != text.length() &&
                (Character.isLetter(text.charAt(pos + variable.length())) ||
                 Character.isDigit(text.charAt(pos + variable.length())))) {
                continue;
            }

            try {
                FunctionUtils.scrollToPosition(fTextPane, pos, true);
                Point topLeft = fTextPane.getPointFromPos(pos);
                return new Point((int) topLeft.getX() + 2, (int) topLeft.getY() + 2);
            } catch (BadLocationException e) {
                // Do nothing, carry on.
            }
        }
        return null;
    }

    public void forceHoverPointForTesting(Point p) {
        if (fPopup != null) {
            fPopup.forcePointForTesting(p);
        }
    }

    /**
     * load calls this from its background thread, so the button is created on the event thread.
     * Only one button exists at a time.
     */
    private void showCloseButton() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fCloseButton == null) {
                    fCloseButton = new CloseButton();
                }
            }
        });
    }

    /**
     * Also runs on the event thread. It disposes the button, which stops its timer and removes it
     * from the glass pane.
     */
    private void hideCloseButton() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                if (fCloseButton != null) {
                    fCloseButton.dispose();
                    fCloseButton = null;
                }
            }
        });
    }

    /* private classes */

    private class CloseButton implements GlassPaneWidget {
        private final Timer fHoverTimer;

        private RoundRectangle2D.Double fButton;

        CloseButton() {
            // Repaints every 20 ms, whether or not the mouse moves, until dispose stops it.
            fHoverTimer = new Timer(20, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fGlassPane.repaint();
                }
            });
            fHoverTimer.setRepeats(true);
            fHoverTimer.start();

            fGlassPane.add(this);
        }

        void dispose() {
            fHoverTimer.stop();
            fGlassPane.remove(this);
        }

        /**
         * Recomputes the button bounds on every paint in glass-pane coordinates: a 24-pixel circle
         * 48 pixels left of the view's right edge and 6 pixels below its top. Opacity is 1 -
         * distance/500 with a floor of 0.6. At 100 pixels from the center it is 0.8; from 200
         * pixels on it stays at 0.6.
         */
        public void paint(Component c, Graphics2D g) {

            double alpha = 0.6;

            PointerInfo mouseInfo = MouseInfo.getPointerInfo();

            Point p = SwingUtilities.convertPoint(fComponent.getParent(), fComponent.getLocation(), fGlassPane.getPane());
            fButton = new RoundRectangle2D.Double(p.getX() + fComponent.getWidth() - 48, p.getY() + 6, 24, 24, 24, 24);

            if (mouseInfo != null){
                Point mouseLoc = mouseInfo.getLocation();
                if (mouseLoc != null) {
                    SwingUtilities.convertPointFromScreen(mouseLoc, c);
                    double dist = mouseLoc.distance(new Point((int) fButton.getBounds().getCenterX(),
                                                              (int) fButton.getBounds().getCenterY()));
                    alpha = Math.max(0.6, 1.0 - dist/500);
                }
            }

            Composite c2 = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) alpha));
            Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            double alpha2 = 0.5;
            double baseAlpha = alpha;
            // Draws two thin crescents offset by 0.5 and 1 pixel as a shadow. Each one halves the
            // opacity: starting at 0.8, it drops to 0.4 and then 0.2, never below 0.01.
            for (int i = 1; i < 3; ++i) {
                Area a = new Area(new RoundRectangle2D.Double(fButton.getX() + i/2.0,
                                                              fButton.getY() + i/2.0,
                                                              fButton.getWidth(),
                                                              fButton.getHeight(),
                                                              fButton.getWidth(),
                                                              fButton.getHeight()));
                a.subtract(new Area(fButton));
                alpha -= alpha2 * alpha;
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) Math.max(0.01, alpha)));
                g.draw(a);
            }

            // Back to the mouse-based opacity for the white disk, the black inner disk inset 3
            // pixels and the white cross drawn from 8 pixels in.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) baseAlpha));

            g.setColor(Color.WHITE);
            g.fill(fButton);
            g.setColor(Color.BLACK);

            Rectangle2D d = fButton.getBounds();
            g.fill(new RoundRectangle2D.Double(d.getX() + 3, d.getY() + 3, d.getWidth() - 6, d.getHeight() - 6,
                                               d.getWidth() - 6, d.getHeight() - 6));
            g.setColor(Color.WHITE);
            g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(new Line2D.Double(d.getX() + 8, d.getY() + 8, d.getX() + d.getWidth() - 9, d.getY() + d.getHeight() - 9));
            g.draw(new Line2D.Double(d.getX() + 8, d.getY() + d.getHeight() - 9, d.getX() + d.getWidth() - 9, d.getY() + 8));

            // The composite and antialiasing hint are restored, because the same Graphics goes on
            // to paint the other glass-pane widgets.
            g.setComposite(c2);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
        }

        /**
         * Always false before the first paint has set the bounds.
         */
        public boolean contains(int x, int y) {
            return fButton != null && fButton.contains(x, y);
        }

        /**
         * Returns to the function shown before. The plain load passes no close-button flag, so it
         * hides this button and forgets the return target.
         */
        public void mouseClicked(MouseEvent e) {
            selectionChanged(fFunctionToOpenOnClose);
            if (fPopup != null) {
                fPopup.setFunction(fFunctionToOpenOnClose);
            }
            load(fFunctionToOpenOnClose);
        }

    }

    private void load(Function function) {
        load(function, null);
    }

    private void load(Function function, Runnable continuation) {
        load(function, 1, false, false, continuation);
    }

    /**
     * line is 1-based. It scrolls a small rectangle from 4 pixels above to 4 pixels below the
     * line, so the view moves only as far as needed. Lines out of range are ignored.
     */
    private void goToLine(int line) {
        try {
            int pos = fTextPane.getLineStart(line - 1);
            Point p = fTextPane.getPointFromPos(pos);
            fTextPane.scrollRectToVisible(new Rectangle((int) p.getX(),
                                                        (int) p.getY() - 4,
                                                        16,
                                                        fTextPane.getLineHeight() + 8));
        } catch (Exception ignore) {
            // Do nothing.
        }
    }

    private void load(final Function function, final int line, boolean forceReload) {
        load(function, line, forceReload, false, null);
    }

    /**
     * Central loader. If the same file is already shown on the event thread and no reload is
     * forced, it only updates the popup and the scroll position. Otherwise it reads the file on a
     * new thread and rebuilds the view on the event thread. Either way onLoaded runs at the end,
     * which runs queued tasks and callbacks.
     */
    private void load(final Function function,
                      final int line,
                      boolean forceReload,
                      final boolean showCloseButton,
                      final Runnable continuation) {
        // Cleared first, so whenLoaded calls made during this load queue until it completes.
        fLoaded = false;

        // The fast path touches Swing directly, so it also requires the event thread.
        if (fCurrentFunction != null &&
            fTextPane != null &&
            SwingUtilities.isEventDispatchThread() &&
            fCurrentFunction.getFile().equals(function.getFile()) &&
            !forceReload) {
            if (fPopup != null) {
                fPopup.setFunction(function);
            }

            if (line != 1) {
                goToLine(line);
            } else {
                FunctionUtils.scrollToFunction(EditorView.this, function);
                fComponent.revalidate();
                fComponent.repaint();
            }
            // On the fast path onLoaded runs before the continuation, so the continuation's
            // whenLoaded calls run at once.
            onLoaded();
            if (continuation != null) {
                continuation.run();
            }
            return;
        }

        // The file is read off the event thread. The timestamp is taken before the read, so a
        // change during the read leaves an older stamp and triggers another reload later.
        new Thread(new Runnable() {
            public void run() {
                try {
                    fLastModified = function.getFile().lastModified();
                    if (fFileViewProvider != null) {
                        fFileViewProvider.setCurrentFile(function.getFile());
                    }

                    // The previous function is captured before fCurrentFunction is replaced below.
                    // In the other order the close button would return to the function just
                    // opened.
                    if (showCloseButton) {
                        fFunctionToOpenOnClose = fCurrentFunction;
                        showCloseButton();
                    } else {
                        fFunctionToOpenOnClose = null;
                        hideCloseButton();
                    }

                    fCurrentFunction = function;

                    if (fPopup != null) {
                        fPopup.setFunction(function);
                    }

                    FileLocation fileLocation = new FileLocation(function.getFile());
                    RealFileSystem fileSystem = RealFileSystem.getInstance();
                    // An IOException here leaves fLoaded false and replaces the content with a
                    // load-error label.
                    final String text =
                            com.mathworks.mlwidgets.explorer.util.FileSystemUtils.readText(fileSystem.getEntry(fileLocation));

                    // Everything from here on changes Swing components, so it runs on the event
                    // thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The text pane and its mark lists and layers are created only once.
                            // Later loads reuse them and only re-parent the pane.
                            if (fTextPane == null) {
                                fTextPane = new SyntaxTextPane() {
                                    @Override
                                    public void paintComponent(Graphics g) {
                                        super.paintComponent(g);
                                        // When the coverage bar reports a stretch ratio above 0,
                                        // it paints across that fraction of the pane's width over
                                        // the visible area. At width 800 and ratio 0.25, the bar
                                        // spans 200 pixels.
                                        if (fWrapper != null &&
                                            fWrapper.getCoverageBar().getStretchRatio() > 0.0) {
                                            fWrapper.getCoverageBar().
                                                paintComponent(g, getBackground(), false,
                                                               (int) (getWidth() *
                                                                      fWrapper.getCoverageBar().
                                                                              getStretchRatio()),
                                                         new Rectangle(0, 0,
                                                                       (int) getVisibleRect().getWidth(),
                                                                       (int) getVisibleRect().getHeight()));
                                        }
                                    }
                                };

                                fTextPane.setName("f2f.code");
                                fTextPane.putClientProperty(CODE_PANE_PROPERTY, EditorView.this);
                                // One kit is registered for each supported MIME type.
                                // setContentType below picks the one for each file.
                                fTextPane.registerEditorKit(CLanguage.INSTANCE.getMimeType(), new CoderCKit());
                                fTextPane.registerEditorKit(MLanguage.INSTANCE.getMimeType(), new CoderMKit());
                                fTextPane.registerEditorKit(VHDLLanguage.INSTANCE.getMimeType(), new CoderVHDLKit());
                                fTextPane.registerEditorKit(VerilogLanguage.INSTANCE.getMimeType(), new CoderVerilogKit());
                                fTextPane.setContentType(MLanguage.INSTANCE.getMimeType());
                                fTextPane.setShowRightMargin(false, true);
                                // Every caret move clears general highlights. Events are fired,
                                // and variable highlighting turned back on, only for moves not
                                // marked as made by code.
                                fTextPane.addCaretListener(new CaretListener() {
                                    public void caretUpdate(CaretEvent e) {
                                        clearGeneralHighlights();
                                        fireUserCaretContextChanged(e.getDot());
                                        setVariableHighlightingEnabled(!fSuppressCaretChanged);
                                    }
                                });
                                // On Macintosh the click is handled on press, elsewhere on click.
                                // A single left click with a popup controller makes the function
                                // under the pointer current without reloading the file.
                                fTextPane.addMouseListener(new MouseAdapter() {
                                    @Override public void mouseClicked(MouseEvent event) {
                                        if (!PlatformInfo.isMacintosh()) {
                                            handleMenu(event);
                                        }
                                    }

                                    @Override public void mousePressed(MouseEvent event) {
                                        if (PlatformInfo.isMacintosh()) {
                                            handleMenu(event);
                                        }
                                    }

                                    private void handleMenu(MouseEvent event) {
                                        if (event.getClickCount() == 1 &&
                                            SwingUtilities.isLeftMouseButton(event) &&
                                            fPopup != null) {
                                            try {
                                                int pos = fTextPane.getPosFromPoint(event.getPoint());
                                                Function f = fPopup.getEffectiveFunction(pos, true);
                                                if (f != null && !f.equals(fCurrentFunction)) {
                                                    fCurrentFunction = f;
                                                    selectionChanged(f);
                                                    fPopup.setFunction(f);
                                                }
                                            } catch (BadLocationException ignore) {
                                            }
                                        }
                                    }
                                });

                                // Adds the save shortcut, which writes dirty edits through the
                                // edit manager.
                                registerKeyBindings(fTextPane);

                                fTextMapper.setTextComponent(fTextPane);
                                // Mark lists are tied to this pane and reused across loads. Each
                                // is cleared before new marks are added.
                                fProblemMarkList = new LayerMarkList(fTextPane);
                                fSearchMarkList = new LayerMarkList(fTextPane);
                                fErrorHighlightList = new LayerMarkList(fTextPane);
                                fWarningHighlightList = new LayerMarkList(fTextPane);
                                fGeneralHighlightList = new LayerMarkList(fTextPane);
                                fSelectedSearchResultMarkList = new LayerMarkList(fTextPane);
                                fPopupHighlightList = new LayerMarkList(fTextPane);

                                // The error underline color comes from the editor preferences. The
                                // warning color comes from the MATLAB warning color setting, with
                                // the code analyzer's color as the fallback.
                                fErrorLayer = new ColoringDrawLayer(ERROR_LAYER_NAME,
                                        ColoringFactory.createWavyUnderline(EditorPrefsAccessor.getErrorsColoring().getForeColor()));
                                fWarningLayer = new ColoringDrawLayer(WARNING_LAYER_NAME,
                                        ColoringFactory.createWavyUnderline((Color)SettingsUtil.getValue(MKit.class,
                                                                                                         ColorPrefs.MatlabColor.WARNING.getKey(),
                                                                                                         CodeAnalyzerUtils.getWarningColor())));
                                fErrorHighlightLayer = new ColoringDrawLayer(ERROR_HIGHLIGHT_LAYER_NAME,
                                                                              ColoringFactory.createTextHighlight(new Color(255, 223, 223)));
                                fWarningHighlightLayer = new ColoringDrawLayer(WARNING_HIGHLIGHT_LAYER_NAME,
                                                                               ColoringFactory.createTextHighlight(new Color(255, 220, 185)));
                                fPopupHighlightLayer = new ColoringDrawLayer(POPUP_LAYER_NAME,
                                        ColoringFactory.createTextHighlight(new Color(25, 220, 223)));
                                fSearchLayer = new ColoringDrawLayer(SEARCH_LAYER_NAME,
                                                                     ColoringFactory.createTextHighlight(new Color(255, 255, 242)));
                                fSelectedSearchResultLayer = new ColoringDrawLayer(SELECTED_SEARCH_RESULT_LAYER_NAME,
                                                                     ColoringFactory.createTextHighlight(new Color(255, 255, 170)));
                                fGeneralHighlightLayer = new ColoringDrawLayer(GENERAL_LAYER_NAME,
                                                                     ColoringFactory.createTextHighlight(Color.YELLOW));

                                // The two search layers are added once, with the highest order
                                // numbers used here. The other layers are added again on every
                                // load below.
                                fTextPane.getEditorUI().addLayer(fSearchLayer, 9000);
                                fTextPane.getEditorUI().addLayer(fSelectedSearchResultLayer, 10000);
                            }

                            // Drops whatever was shown before: the old scroll pane, a provider
                            // component or an error label.
                            fComponent.removeAll();

                            // The reused pane is detached from the old wrapper before a new
                            // wrapper adds it.
                            if (fTextPane.getParent() != null) {
                                fTextPane.getParent().remove(fTextPane);
                            }

                            // Setting the content type first installs the right kit and document,
                            // so the text is parsed in the new file's language.
                            fTextPane.setContentType(getContentType(function));
                            fTextPane.setEditable(fEditable);

                            // The mapper is reset and starts monitoring only after the new text is
                            // in, so offsets in the text just read become the baseline for
                            // remapping.
                            fTextMapper.reset();
                            fTextPane.setText(text);
                            fTextMapper.setMonitoring(true);
                            fTextPane.setCaretPosition(0);

                            fTextPane.getEditorUI().addLayer(fErrorLayer, 500);
                            fTextPane.getEditorUI().addLayer(fWarningLayer, 500);
                            fTextPane.getEditorUI().addLayer(fErrorHighlightLayer, 501);
                            fTextPane.getEditorUI().addLayer(fWarningHighlightLayer, 501);
                            fTextPane.getEditorUI().addLayer(fPopupHighlightLayer, 9001);
                            fTextPane.getEditorUI().addLayer(fGeneralHighlightLayer, 499);

                            // The popup and the locator both snapshot exactly the text that was
                            // read, which is the same baseline that remapped offsets refer to.
                            if (fPopup != null) {
                                fPopup.takeCodeStateSnapshot(text);
                            }

                            if (fEntityLocator != null) {
                                fEntityLocator.takeCodeSnapshot(fCurrentFunction, text);
                            }

                            // Marks are rebuilt after setText, because their offsets refer to the
                            // new text.
                            updateMarkList();

                            // The old listener is removed first, so edits are not reported twice.
                            // A new one is added only when an edit manager is set. Each insert or
                            // removal pushes the whole text as dirty and refreshes the gutter,
                            // while attribute changes are ignored.
                            if (fDocumentListener != null) {
                                fTextPane.getDocument().removeDocumentListener(fDocumentListener);
                            }
                            if (fEditManager != null) {
                                fDocumentListener = new DocumentListener() {
                                    public void insertUpdate(DocumentEvent e) {
                                        if (fCurrentFunction != null) {
                                            fEditManager.setDirtyText(fCurrentFunction.getFile(), fTextPane.getText());
                                        }
                                        if (fWrapper != null) {
                                            fWrapper.refresh();
                                        }
                                    }

                                    public void removeUpdate(DocumentEvent e) {
                                        insertUpdate(e);
                                    }

                                    public void changedUpdate(DocumentEvent e) {
                                    }
                                };
                                fTextPane.getDocument().addDocumentListener(fDocumentListener);
                            }

                            // A new wrapper is built on every load. Its gutter counts the lines of
                            // the new text.
                            fWrapper = new Wrapper(fTextPane);
                            fWrapper.getCoverageBar().setModel(fCoverageModel);
                            fScrollPane = new MJScrollPane(fWrapper);

                            // Scrolling moves the viewport, so the popup is asked to update its
                            // position.
                            fScrollPane.getViewport().addChangeListener(new ChangeListener() {
                                public void stateChanged(ChangeEvent e) {
                                    if (fPopup != null) {
                                        fPopup.updatePopup();
                                    }
                                }
                            });

                            if (fBorder) {
                                fScrollPane.setBorder(new LineBorder(new Color(180,180,180)));
                            } else {
                                fScrollPane.setBorder(null);
                            }

                            // With a disclaimer, the code sits under an overlay. onLoaded waits
                            // until the user accepts, and the provider's callback gets the answer
                            // first.
                            boolean showDisclaimer = fFileViewProvider != null && fFileViewProvider.isShowDisclaimer();
                            fComponent.add(showDisclaimer ? new TextOverPanel(fScrollPane,
                                                                              fFileViewProvider.getDisclaimer(),
                                                                              new ParameterRunnable<Boolean>() {
                                    public void run(Boolean accepted) {
                                        ParameterRunnable<Boolean> callback = fFileViewProvider.getDisclaimerCallback();
                                        if (callback != null) {
                                            callback.run(accepted);
                                        }
                                        if (accepted) {
                                            onLoaded();
                                        }
                                    }
                            }) : fScrollPane);

                            fComponent.revalidate();
                            fComponent.repaint();

                            // When the function is not the one named after the file and line is 1,
                            // it is scrolled to later, after the layout queued by revalidate has
                            // run.
                            if (!function.getName().equals(new FileLocation(function.getFile()).getNameBeforeDot()) &&
                                line == 1) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        scrollToFunction(function);
                                    }
                                });
                            } else {
                                goToLine(line);
                            }

                            // Focus is taken only if this view's window already has focus and the
                            // view was built to request it.
                            Window w = SwingUtilities.windowForComponent(fComponent);
                            if (w != null && w.isFocused() && fAutoRequestFocus) {
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        fTextPane.requestFocus();
                                    }
                                });
                            }

                            fWrapper.getCoverageBar().updateCoverage();
                            postInitializeTextPane(fTextPane, function);

                            // The continuation runs before onLoaded, so anything it queues through
                            // whenLoaded runs when onLoaded drains the queue.
                            if (continuation != null) {
                                continuation.run();
                            }

                            if (!showDisclaimer) {
                                onLoaded();
                            }
                        }
                    });
                } catch (IOException e) {
                    displayFailureToLoad(function.getFile());
                }
            }
        }).start();
    }

    /**
     * Picks the first language, checked in the order MATLAB, C, VHDL, Verilog, with a default
     * extension matching the file. Unknown extensions fall back to MATLAB.
     */
    private String getContentType(Function function) {
        FileLocation loc = new FileLocation(function.getFile());
        for (EditorLanguage lang : Arrays.asList(MLanguage.INSTANCE,
                                                 CLanguage.INSTANCE,
                                                 VHDLLanguage.INSTANCE,
                                                 VerilogLanguage.INSTANCE)) {
            for (String extension : (List<String>) (List) lang.getDefaultExtensions()) {
                if (loc.checkExtension(new String[]{extension})) {
                    return lang.getMimeType();
                }
            }
        }
        return MLanguage.INSTANCE.getMimeType();
    }

    /**
     * Asks the locator what lies at the caret. Only the first Function found is reported as a
     * function change. The remaining entities are reported by type: variable, expression or build
     * error; other types, including further functions, get no event.
     */
    private void fireUserCaretContextChanged(int pos) {
        if (fSuppressCaretChanged || fEntityLocator == null) {
            return;
        }

        Collection<?> contexts = fEntityLocator.getEntitiesAtPosition(pos);
        for (Iterator<?> it = contexts.iterator(); it.hasNext(); ) {
            Object obj = it.next();
            if (obj instanceof Function) {
                fEventMulticaster.userCaretFunctionChanged(this, (Function) obj);
                it.remove();
                break;
            }
        }
        for (Object obj : contexts) {
            if (obj instanceof Variable) {
                fEventMulticaster.userCaretVariableChanged(this, (Variable) obj);
            } else if (obj instanceof Expression) {
                fEventMulticaster.userCaretExpressionChanged(this, (Expression) obj);
            } else if (obj instanceof BuildError) {
                fEventMulticaster.userCaretBuildErrorChanged(this, (BuildError) obj);
            }
        }
    }

    /**
     * Builds the observer that mirrors the popup in the text. Build errors, specialization hints
     * and expressions get fixed colors at alpha 150 of 255. Any other flavor uses the preferred
     * variable highlight color.
     */
    private PopupControllerObserver createPopupControllerObserver() {
        final Map<PopupFlavor, Coloring> fColors = new HashMap<PopupFlavor, Coloring>();
        final Coloring defaultColoring = ColoringFactory.createTextHighlight(VariableHighlightPrefs.getPreferredHighlightColor());

        final int A = 150;
        fColors.put(PopupFlavor.BUILD_ERROR, ColoringFactory.createTextHighlight(new Color(255, 223, 223, A)));
        fColors.put(PopupFlavor.SPECIALIZATION_HINT, ColoringFactory.createTextHighlight(new Color(243, 247, 108, A)));
        fColors.put(PopupFlavor.EXPRESSION, ColoringFactory.createTextHighlight(new Color(255, 213, 163, A)));

        return new PopupControllerObserver() {
            // Each popup change replaces earlier popup and general highlights. A null interval
            // just clears them and turns variable highlighting back on.
            public void currentPopupChanged(PopupFlavor flavor, FunctionUtils.Interval interval) {
                clearGeneralHighlights();

                fPopupHighlightList.clear();
                CoderMKit mkit = fTextPane != null && (fTextPane.getEditorKit() instanceof CoderMKit) ?
                        (CoderMKit) fTextPane.getEditorKit() : null;
                if (interval != null) {
                    if (flavor != null && fColors.containsKey(flavor)) {
                        fPopupHighlightLayer.setColoring(fColors.get(flavor));
                    } else {
                        fPopupHighlightLayer.setColoring(defaultColoring);
                    }
                    boolean fallthrough = true;

                    // For a variable popup with a known variable, every occurrence of that
                    // variable is highlighted. Otherwise only the popup's own interval is
                    // highlighted.
                    if (PopupFlavor.VARIABLE.equals(flavor) && fEntityLocator != null) {
                        Variable variable = fEntityLocator.getVariableAt(interval.getStart());
                        if (variable != null) {
                            fallthrough = false;
                            for (FunctionUtils.Interval r : fEntityLocator.getVariableIntervals(variable)) {
                                fPopupHighlightList.addMark(POPUP_LAYER_NAME, r.getStart(), r.getLength());
                            }
                        }
                    }
                    if (fallthrough) {
                        fPopupHighlightList.addMark(POPUP_LAYER_NAME, interval.getStart(),
                                                                      interval.getLength());
                    }
                }
                if (mkit != null) {
                    mkit.setHighlightingEnabled(fTextPane, interval == null);
                }
            }
        };
    }

    /**
     * Only the MATLAB kit has a variable highlighting layer; for the other languages this does
     * nothing.
     */
    private void setVariableHighlightingEnabled(boolean enabled) {
        if (fTextPane == null) {
            return;
        }

        EditorKit kit = fTextPane.getEditorKit();
        if (kit instanceof CoderMKit) {
            ((CoderMKit) kit).setHighlightingEnabled(fTextPane, enabled);
        }
    }

    /**
     * Called once a load, or a provider or disclaimer step, completes. Queued tasks run once and
     * are dropped; loaded callbacks stay registered.
     */
    private void onLoaded() {
        // Set first, so whenLoaded calls made by these tasks run directly instead of being queued.
        fLoaded = true;

        // The queue and the observer list are copied before iterating, so a task or callback that
        // changes them does not break the loop.
        for (Runnable task : new LinkedList<Runnable>(fWhenLoadedQueue)) {
            task.run();
        }
        fWhenLoadedQueue.clear();

        for (ParameterRunnable<EditorView> cb : new LinkedList<ParameterRunnable<EditorView>>(fLoadedObservers)) {
            cb.run(this);
        }
    }

    /**
     * On the event thread, runs the task now if the view is loaded and queues it otherwise. All
     * access to the queue goes through the event thread.
     */
    private void whenLoaded(final Runnable task) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fLoaded) {
                    task.run();
                } else {
                    fWhenLoadedQueue.offer(task);
                }
            }
        });
    }

    protected void postInitializeTextPane(SyntaxTextPane textPane, Function function) {
    }

    protected void selectionChanged(Function function) {
    }

    protected void preShowContextMenu() {
    }

    /**
     * Calls doer with each 1-based line number whose start has a new y position. Lines hidden in a
     * fold share a y with an earlier line and are skipped. Lines whose position cannot be found
     * are still passed. Needs the text pane.
     */
    public void forNonFoldedLines(ParameterRunnable<Integer> doer) {
        Set<Integer> lines = new HashSet<Integer>();
        for (int i = 1; i <= fTextPane.getNumLines(); ++i) {
            try {
                if (!lines.add(fTextPane.getPointFromPos(fTextPane.getLineStart(i - 1)).y)) {
                    continue;
                }
            } catch (BadLocationException ignore) {
            }
            doer.run(i);
        }
    }

    /**
     * Called from the loader thread, so the label swap is posted to the event thread. fLoaded
     * stays false, so later whenLoaded tasks keep queuing.
     */
    private void displayFailureToLoad(final File file) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String title = MessageFormat.format(CoderResources.getString("f2f.codeLoadError"), file);

                MJLabel label = new MJLabel(title);
                label.setHorizontalAlignment(SwingConstants.CENTER);

                fComponent.removeAll();
                fComponent.add(label);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    /**
     * Gutter that draws the line numbers of lines not hidden in folds and underlines the line
     * under the mouse. Clicking a number opens the file in the MATLAB editor at that line. Rows
     * are assumed to be one font height tall.
     */
    private class LineNumberPane extends MJPanel {
        private int fLines;
        private int fPreferredWidth;
        private int fHoverLine;
        private FontMetrics fMetrics;
        private Timer fHoverTimer;

        /**
         * code is used only to count lines, which sets the gutter width.
         */
        LineNumberPane(String code, Font font) {
            setFont(font);
            update(code);

            addMouseMotionListener(new MouseMotionAdapter() {
                @Override public void mouseMoved(MouseEvent e) {
                    if (fMetrics != null) {
                        // Row under the mouse, 1-based: with a 15-pixel line height, y = 40 gives
                        // row 3. Nothing happens until the first paint has stored the font
                        // metrics.
                        int line = e.getY()/fMetrics.getHeight() + 1;
                        if (line != fHoverLine) {
                            fHoverLine = line;
                            // The hand cursor shows only over rows that exist. The timer resets
                            // the hover state once the mouse leaves.
                            if (fHoverLine > 0 && fHoverLine <= fLines) {
                                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            }
                            startHoverTimer();
                            revalidate();
                            repaint();
                        }
                    }
                    revalidate();
                    repaint();
                }
            });

            addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent event) {
                    // A single click on a valid row opens the shown file in the MATLAB editor at
                    // that line, column 1.
                    if (event.getClickCount() == 1 &&
                        fHoverLine > 0 && fHoverLine <= fLines) {
                        MLEditorServices.getEditorApplication().
                                openEditor(fCurrentFunction.getFile()).goToLine(fHoverLine, 1);
                    }
                }
            });
        }

        /**
         * Counts lines by splitting on newlines. Trailing empty lines are dropped, so "a\nb\n"
         * counts 2, and empty text counts 1. The width is the width of the largest line number
         * plus 6 pixels; for 120 lines, the width of "120" plus 6.
         */
        public void update(String code) {
            String[] lines = code.split("\\n");
            fLines = lines == null || lines.length < 1 ? 1 : lines.length;
            BufferedImage i = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            Graphics g = i.getGraphics();
            ((Graphics2D) g).setFont(getFont());
            fPreferredWidth = 6 + (int) Math.ceil(getFont().getStringBounds(Integer.toString(fLines),
                                                                            ((Graphics2D) g).getFontRenderContext()).getWidth());
            revalidate();
            repaint();
        }

        /**
         * Polls the pointer every 50 ms while a row is hovered. Once the pointer leaves the pane
         * or goes below the last line, the timer clears the hover, stops itself and restores the
         * default cursor.
         */
        private void startHoverTimer() {
            if (fHoverTimer == null) {
                fHoverTimer = new Timer(50, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        PointerInfo mouseInfo = MouseInfo.getPointerInfo();
                        if (mouseInfo != null){
                            Point mouseLoc = mouseInfo.getLocation();
                            if (mouseLoc != null) {
                                SwingUtilities.convertPointFromScreen(mouseLoc, LineNumberPane.this);
                                if (mouseLoc.getX() < 0 ||
                                    mouseLoc.getX() > getWidth() ||
                                    (int) (mouseLoc.getY()/fMetrics.getHeight()) + 1 > fLines ||
                                    mouseLoc.getY() < 0) {
                                    fHoverLine = 0;
                                    fHoverTimer.stop();
                                    fHoverTimer = null;
                                    setCursor(Cursor.getDefaultCursor());
                                    revalidate();
                                    repaint();
                                }
                            }
                        }
                    }
                });
                fHoverTimer.setRepeats(true);
                fHoverTimer.start();
            }
        }

        /**
         * Caches the font metrics that the mouse handlers use to map y to a row. Each visible line
         * is drawn one font height below the previous one.
         */
        @Override public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (PlatformInfo.isMacintosh()) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                                  RenderingHints.VALUE_ANTIALIAS_ON);
            }

            g.setFont(getFont());
            g.setColor(Color.DARK_GRAY);
            fMetrics = g.getFontMetrics(getFont());

            forNonFoldedLines(new ParameterRunnable<Integer>() {
                int y = 0;
                int digitCount = 0;
                int digitX = 0;
                public void run(Integer line) {
                    if (digitCount != (int) Math.ceil(Math.log(line + 1)/Math.log(10))) {
                        Graphics2D g2 = (Graphics2D) g;

                        digitCount = (int) Math.ceil(Math.log(line + 1)/Math.log(10));
                        digitX = getWidth() - 3 - (int) Math.ceil(getFont().
                                                        getStringBounds(Integer.toString(line),
                                                                        g2.getFontRenderContext()).
                                                        getWidth());
                    }

                    String lineNo = Integer.toString(line);
                    g.drawString(lineNo, digitX, y + fMetrics.getAscent());
                    // The hovered line number gets an underline one pixel below its baseline, as
                    // wide as the number.
                    if (line == fHoverLine) {
                        g.drawLine(digitX,
                                   y + fMetrics.getAscent() + 1,
                                   (int) (digitX + fMetrics.getStringBounds(lineNo, g).getWidth()),
                                   y + fMetrics.getAscent() + 1);
                    }

                    y += fMetrics.getHeight();
                }
            });
        }

        /**
         * Width from update; height from the normal layout.
         */
        @Override public Dimension getPreferredSize() {
            return new Dimension(fPreferredWidth,
                                 (int) super.getPreferredSize().getHeight());
        }
    }

    /**
     * Scrollable content of the scroll pane: the gutter, an optional coverage bar, and the text
     * pane with its fold sidebar. Scrolling increments come from the text pane, so scrolling steps
     * match the text.
     */
    private class Wrapper extends MJPanel implements Scrollable {
        private final JComponent fContainer;
        private final SyntaxTextPane fPane;
        private final JComponent fEastPanel;
        private final LineNumberPane fLineNumberPane;
        private final CodeCoverageBar fCoverageBar;

        /**
         * The initial layout is built at once. rebuild runs again whenever the coverage bar or the
         * coverage model changes.
         */
        Wrapper(SyntaxTextPane pane) {
            super(new BorderLayout());

            fPane = pane;
            fLineNumberPane = new LineNumberPane(pane.getText(), FontPrefs.getCodeFont());
            fCoverageBar = new CodeCoverageBar(EditorView.this, FontPrefs.getCodeFont(), new Runnable(){
                public void run() {
                    rebuild();
                }
            });
            fContainer = new MJPanel(new BorderLayout(0, 0));
            fEastPanel = new MJPanel(new BorderLayout());

            rebuild();
        }

        public JComponent getScrollExcludedEastComponent() {
            return fEastPanel;
        }

        public CodeCoverageBar getCoverageBar(){
            return fCoverageBar;
        }

        /**
         * Runs on every text edit and fold change, so the gutter's line count and the coverage bar
         * stay current.
         */
        public void refresh() {
            fLineNumberPane.update(fPane.getText());
            fCoverageBar.revalidate();
            fCoverageBar.repaint();
        }

        /**
         * Clears and re-adds every child. When the editor UI has a fold sidebar, the sidebar is
         * placed left of the text with a 9-pixel spacer, and its coloring gets the pane's
         * background.
         */
        public void rebuild() {
            removeAll();
            fEastPanel.removeAll();
            fContainer.removeAll();
            fContainer.add(fPane, BorderLayout.CENTER);

            if (fPane.getEditorUI() instanceof MWEditorUI) {
                MWEditorUI mwui = (MWEditorUI) fPane.getEditorUI();
                if (fPane.getEditorKit() instanceof ExtKit) {
                    if (((ExtKit) fPane.getEditorKit()).isCodeFoldingEnabled()) {
                        fPane.getDisplayComponent();
                    }
                    MWCodeFoldingSideBar codeFoldingSideBar = mwui.getFoldSideBar();
                    if (codeFoldingSideBar != null) {
                        codeFoldingSideBar.addViewHierarchyChangeListener(new ViewHierarchyChangeListener() {
                            public void viewHierarchyChanged(ViewHierarchyChangeEvent e) {
                                refresh();
                            }
                        });

                        JComponent codeFoldingWrapper = new MJPanel(new BorderLayout(0, 0));
                        JComponent codeFoldingSpacer = new MJPanel();
                        codeFoldingSpacer.setPreferredSize(new Dimension(9, codeFoldingSideBar.getPreferredSize().height));

                        codeFoldingWrapper.add(codeFoldingSideBar, BorderLayout.CENTER);
                        codeFoldingWrapper.add(codeFoldingSpacer, BorderLayout.WEST);

                        fContainer.add(codeFoldingWrapper, BorderLayout.WEST);
                        mwui.getColoringMap().put("code-folding-bar",
                                                  Coloring.changeBackColor(MWSettingsDefaults.defaultCodeFoldingColoring,
                                                                           fPane.getBackground()));
                        codeFoldingSideBar.repaint();
                    }
                }

                if (mwui.getRightPanel() != null) {
                    fEastPanel.add(mwui.getRightPanel());
                }
            }

            // With a coverage model, FormLayout columns hold the gutter, a 3-pixel gap, the bar,
            // another gap, and the code filling the rest. Without one, only the gutter and the
            // code are laid out.
            if (fCoverageBar.hasModel()) {
                setLayout(new FormLayout("fill:p, 3px, fill:p, 3px, fill:d:grow",
                                         "fill:d:grow"));
                CellConstraints cc = new CellConstraints();
                add(fLineNumberPane, cc.xy(1, 1));
                add(fCoverageBar, cc.xy(3, 1));
                add(fContainer, cc.xy(5, 1));
            } else {
                setLayout(new BorderLayout(0, 0));
                add(fLineNumberPane, BorderLayout.WEST);
                add(fContainer, BorderLayout.CENTER);
            }

            revalidate();
            repaint();
        }

        public Dimension getPreferredScrollableViewportSize() {
            return fPane.getPreferredScrollableViewportSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect,
                                              int orientation,
                                              int direction) {
            return fPane.getScrollableUnitIncrement(visibleRect,
                                                    orientation,
                                                    direction);
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect,
                                               int orientation,
                                               int direction) {
            return fPane.getScrollableBlockIncrement(visibleRect,
                                                     orientation,
                                                     direction);
        }

        /**
         * Tracks the viewport width only when the viewport is wider than the content. Wider
         * content keeps its width and scrolls horizontally.
         */
        public boolean getScrollableTracksViewportWidth() {
            return getParent() != null &&
                   getParent() instanceof JViewport &&
                   getParent().getWidth() > getPreferredSize().getWidth();
        }

        /**
         * Same rule for height: short files stretch to fill the viewport, long ones scroll.
         */
        public boolean getScrollableTracksViewportHeight() {
            return getParent() != null &&
                   getParent() instanceof JViewport &&
                   getParent().getHeight() > getPreferredSize().getHeight();
        }

    }

    /**
     * Fixes the content type to the MIME type it is registered under in the text pane.
     */
    private static class CoderCKit extends CKit {
        @Override
        public String getContentType() {
            return CLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * MATLAB kit that keeps the variable highlighting layer its editor UI creates, so the view can
     * switch that layer on and off. The field is null until a layer is created, and until then
     * switching does nothing.
     */
    private static class CoderMKit extends MKit {
        private VariableHighlightingLayer fLayer;

        void setHighlightingEnabled(JTextComponent pane, boolean enabled) {
            if (fLayer != null) {
                if (enabled) {
                    fLayer.enable(pane);
                } else {
                    fLayer.disable();
                }
            }
        }

        @Override
        public String getContentType() {
            return MLanguage.INSTANCE.getMimeType();
        }

        @Override
        public EditorUI createEditorUI() {
            // Gives the MATLAB editor UI a code analyzer layer and a variable highlighting layer.
            // The second one is captured when it is created.
            return new MEditorUI(true, new MEditorUI.EditorLayerProviderContributor() {
                public Collection<EditorLayerProvider> getContributors() {
                    EditorLayerProvider[] contributors = {new CodeAnalyzerEditorLayerProvider(),
                                                          new VariableHighlightingEditorLayerProvider() {
                                                                 @Override public EditorLayer createEditorLayer() {
                                                                     fLayer = (VariableHighlightingLayer) super.createEditorLayer();
                                                                     return fLayer;
                                                                 }
                                                          }
                                                          };
                    return Arrays.asList(contributors);
                }
            });
        }

        @Override
        protected boolean supportsCodeFolding() {
            return true;
        }
    }

    private static class CoderVHDLKit extends VHDLKit {
        @Override
        public String getContentType() {
            return VHDLLanguage.INSTANCE.getMimeType();
        }
    }

    private static class CoderVerilogKit extends VerilogKit {
        @Override
        public String getContentType() {
            return VerilogLanguage.INSTANCE.getMimeType();
        }
    }

    /**
     * Shows a message in place of the content until the user clicks the continue link. Then the
     * content is swapped in and the callback receives true. A null message shows the content at
     * once without calling the callback.
     */
    private class TextOverPanel extends MJPanel {
        private final Component fMessage;
        private final Component fContent;
        private final ParameterRunnable<Boolean> fCallback;

        TextOverPanel(Component content, String message, ParameterRunnable<Boolean> callback) {
            fContent = content;
            fCallback = callback;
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

        /**
         * The callback runs only if a message was actually shown.
         */
        private void doHideMessage(boolean accepted) {
            if (fMessage != null) {
                removeAll();

                if (fCallback != null) {
                    fCallback.run(accepted);
                }
            }

            setLayout(new BorderLayout());
            add(fContent);
            revalidate();
            repaint();
        }

        /**
         * The label wraps at min(380, 76% of the panel width), recomputed on every resize: width
         * 400 gives 304 and width 600 gives 380. The first text is built with the new panel's
         * width of 0, so it stays empty until a resize.
         */
        private Component createMessagePanel(String message) {
            if (message == null) {
                return null;
            }

            JPanel topLevel = new MJPanel(new GridBagLayout());

            JPanel pane = new MJPanel(new BorderLayout(0, 8));
            final JLabel label = new MJLabel();
            label.setText(computeLabelText(label, pane.getWidth(), message));
            label.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            pane.add(label);
            topLevel.addComponentListener(new ComponentAdapter() {
                @Override public void componentResized(ComponentEvent event) {
                    int maxWidth = (int) Math.min(380, event.getComponent().getWidth()*.76);
                    label.setText(computeLabelText(label, maxWidth, message));
                }
            });

            JLabel continueLink = new MJLabel("<html><p><font color=blue><a>" +
                                              CoderResources.getString("wfa.editor.continueLabel") +
                                              "</a></font></p></html>");

            continueLink .addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    doHideMessage(true);
                }

                public void mouseEntered(MouseEvent e) {
                    e.getComponent().setFont(e.getComponent().getFont().deriveFont(Font.BOLD));
                }

                public void mouseExited(MouseEvent e) {
                    e.getComponent().setFont(e.getComponent().getFont().deriveFont(Font.PLAIN));
                }
            });
            continueLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            continueLink.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
            pane.add(continueLink, BorderLayout.SOUTH);
            topLevel.add(pane);

            topLevel.setOpaque(true);
            pane.setBackground(new Color(235, 232, 166));
            pane.setBorder(BorderFactory.createStrokeBorder(new BasicStroke(2.0f), new Color(219, 211, 125)));

            // Empty mouse and wheel listeners make the overlay the target of those events, so
            // clicks and scrolling are not passed to enclosing components.
            final MouseInputAdapter stopMouse = new MouseInputAdapter() {};
            topLevel.addMouseListener(stopMouse);
            topLevel.addMouseWheelListener(stopMouse);

            return topLevel;
        }

        /**
         * The body width in the HTML makes the label wrap at maxWidth. A width of 0 or less
         * produces an empty body.
         */
        private String computeLabelText(JLabel label,
                                        int maxWidth,
                                        String message) {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>")
                .append("<body style='width:").append(maxWidth).append("'>")
                .append("")
                .append(maxWidth > 0 ? message : "")
                .append("</body></html>");

            return sb.toString();
        }

        /**
         * Every child fills the whole panel inside its insets, whichever of the message or the
         * content is showing.
         */
        @Override
        public void doLayout() {
            Insets insets = getInsets();
            int width = getWidth() - insets.left - insets.right;
            int height = getHeight() - insets.top - insets.bottom;

            for (Component component : getComponents()) {
                component.setBounds(insets.left, insets.top, width, height);
            }
        }
    }

    /**
     * Lets the host decide how each file is shown. setCurrentFile is called on every display and
     * load. A component supplied through provideComponentWhenReady replaces the text view, and
     * null means the file cannot be shown. The continuation runs after a text load. The
     * disclaimer, if shown, gates onLoaded until the user accepts.
     */
    public interface FileViewProvider {
        public void setCurrentFile(File file);

        public void provideComponentWhenReady(ParameterRunnable<Component> handler);

        public boolean isShowTextView();

        public Runnable getTextViewContinuation();

        public boolean isShowDisclaimer();

        public String getDisclaimer();

        public ParameterRunnable<Boolean> getDisclaimerCallback();
    }

    private static KeyStroke getMatlabKeystroke(String contextName, String actionName) {
        KeyBindingManager manager = MatlabKeyBindings.getManager();
        Context context = manager.getContext(contextName);
        ActionData actionData = manager.getActionData(actionName);

        if (context == null || actionData == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Collection<KeyStrokeList> keyStrokeCollection =
                manager.getCurrentKeyBindingSet().getKeyBindings(context, actionData);

        if (keyStrokeCollection == null || keyStrokeCollection.isEmpty()) {
            return null;
        }

        KeyStrokeList keyStrokeList = keyStrokeCollection.iterator().next();
        List<KeyStroke> keyStrokes = keyStrokeList.getKeyStrokes();

        return (keyStrokes.size() == 1) ?
               keyStrokes.get(0) :
               null;
    }

    /**
     * Makes the MATLAB desktop save shortcut save the shown file through the edit manager, but
     * only when that file is dirty. Save errors are ignored.
     */
    private void registerKeyBindings(SyntaxTextPane pane) {
        MJAbstractAction action = new AbstractSaveAction() {
            public void actionPerformed(ActionEvent event) {
                try {
                    if (fCurrentFunction != null) {
                        File file = fCurrentFunction.getFile();
                        if (fEditManager != null && fEditManager.isDirty(file)) {
                            fEditManager.save(file);
                        }
                    }
                } catch (IOException e) {
                }
            }
        };

        MInputMap editMap = new MInputMap();
        // Add the default keystroke
        MatlabKeyBindings.getManager()
            .addKeyBindings("MATLABDesktop", "save", editMap);

        // The new map's parent is the pane's existing input map, so every other binding still
        // works. The action is stored under its own action ID.
        editMap.setParent(pane.getInputMap());
        pane.setInputMap(JComponent.WHEN_FOCUSED, editMap);

        pane.getActionMap().put(action.getActionID(), action);
    }

}
