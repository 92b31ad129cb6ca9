/*
 * Read-only code view for the coder IDE that shows build errors inside the code and adds find
 * support. The superclass constructor calls the initEditor hook, which creates the editor pane;
 * only after super returns does this constructor configure that pane, place it in the wrapper
 * panel, bind the find keys and fire a change. The find popup routes each search both to the info
 * filter and to the code pane, and the output pane's error callback routes a clicked build error
 * back into the code pane. A BuildManager is recreated whenever an output pane is set and runs its
 * initial build on activation; subclasses supply the build manager, popup controller, entity
 * locator and entry-point test.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.BuildManager;
import com.mathworks.toolbox.coder.app.FindAdapter;
import com.mathworks.toolbox.coder.app.FunctionScopedEntityLocator;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract view that displays code in a read-only editor, with find support
 * and display of build errors.
 *
 * @see IDEContentPane
 *
 */
public abstract class AbstractCodeInfoView extends IDEContentPane {

    static {
        // Runs once when the class is loaded, before any view of this type is constructed.
        MJUtilities.initJIDE();
    }

    /**
     * Assigned from initEditor while the superclass constructor is still running; these fields
     * have no initializers, because an initializer would run after super returns and overwrite
     * that assignment.
     */
    private EditorView fCodePane;
    /**
     * Lazily created by getEditorComponent, and filled with the code pane only at the end of the
     * constructor.
     */
    private JComponent fWrapperPanel;
    /**
     * Null until setOutputPane has been called; activate checks for that.
     */
    private BuildManager fBuildManager;

    protected AbstractCodeInfoView(Window owner,
                                   GlassPaneManager glassPaneManager,
                                   Animator animator,
                                   boolean allowFunctionSelection) {
        this(owner, glassPaneManager, animator, allowFunctionSelection, false);
    }

    /**
     * Constructor.
     *
     * @param owner                The owning window.
     * @param glassPaneManager     A {@code GlassPaneManager} instance.
     * @param animator             An {@code Animator} instance.
     * @param allowSelection       Passed on to {@code IDEContentPane}.
     * @param showDescriptionBar   Unused.
     */
    protected AbstractCodeInfoView(Window owner,
                                   GlassPaneManager glassPaneManager,
                                   Animator animator,
                                   boolean allowSelection,
                                   boolean showDescriptionBar) {
        super(owner, glassPaneManager, animator, allowSelection);
        // The code pane has been created by #initEditor during super construction.
        configureEditor(fCodePane);
        fWrapperPanel.add(fCodePane.getComponent());
        installFindSupport();
        fireChange();
    }

    @Override
    protected void initEditor() {
        fCodePane = new EditorView(getGlassPaneManager(),
                                   null,
                                   getPopupBarManager(),
                                   createEditorFileViewProvider(),
                                   createEntityLocator(),
                                   false,
                                   true) {
            @Override
            protected void selectionChanged(final Function selectedMember) {
                handleFunctionSelectionFromCode(selectedMember);
            }

            @Override
            protected void postInitializeTextPane(final SyntaxTextPane pane,
                                                  final Function function) {
                // Captured because inside the Runnable below, this would refer to the Runnable
                // rather than to the editor view.
                final EditorView thisView = this;
                // The popup controller is built on a later event-queue turn, not while the text
                // pane is still being initialized; until then the pane has no controller from this
                // view.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setPopupController(createCodePopupController(AbstractCodeInfoView.this.getParent(),
                                                                     thisView,
                                                                     pane,
                                                                     function));
                    }
                });
            }

            @Override
            protected void preShowContextMenu() {
                preShowCodeContextMenu();
            }
        };
    }

    @Override
    final PopupBarManager createPopupBarManager(Animator animator) {
        // The adapter reads fCodePane when a search runs, not when the manager is created, so it
        // works however early the superclass asks for the manager.
        return new PopupBarManager(animator, new FindAdapter() {
            public int find(String whatToFind) {
                // The info filter is narrowed first, but the returned result comes only from the
                // code pane's search.
                filterInfo(whatToFind);
                return fCodePane.find(whatToFind);
            }

            public void findNext() {
                fCodePane.findNext();
            }

            public void clearSearch() {
                // Clearing undoes both parts of a find, the info filter and the code-pane
                // highlight, so they never go out of step.
                clearInfoFilter();
                fCodePane.clearSearch();
            }
        });
    }

    @Override
    protected final OutputPane createOutputPane(boolean allowDetach) {
        return new OutputPane(getPopupBarManager(),
                              fCodePane,
                              allowDetach,
                              new ParameterRunnable<TabbedPane>() {
                                  public void run(TabbedPane tabbedPane) {
                                      initializeTabbedPane(tabbedPane);
                                  }
                              },
                              new ParameterRunnable<OutputPane.ErrorContext>() {
                                  public void run(OutputPane.ErrorContext context) {
                                      // Each error picked in the output pane's error table is sent
                                      // to showBuildError along with that table, so the table's
                                      // selection can be cleared later.
                                      showBuildError(context.getError(), context.getErrorTable());
                                  }
                              });
    }

    @Override
    protected void setOutputPane(@Nullable OutputPane outputPane) {
        super.setOutputPane(outputPane);
        // A new BuildManager is made for every output pane set, including a null one; it is built
        // from getOutputPane(), the value the superclass just stored.
        fBuildManager = createBuildManager(getOutputPane());
    }

    @Override
    public void activate() {
        super.activate();

        if (fBuildManager != null) {
            // Run the initial build, if needed, once the view is activated.
            fBuildManager.doInitialBuildIfNecessary();
        }
    }

    /**
     * Fetches the editor's {@code BuildManager} instance.
     *
     * @return A {@code BuildManager} instance.
     */
    public final BuildManager getBuildManager() {
        return fBuildManager;
    }

    /**
     * Instantiates and returns the editor's {@code BuildManager} instance.
     */
    protected abstract BuildManager createBuildManager(OutputPane outputPane);

    @Override
    protected void configureEditor(final EditorView pane) {
        // Every file event from the edit manager ends by reloading the pane from disk, so the
        // read-only view always shows the file's current content.
        final EditManager editManager = new EditManager(null);
        final EditManager.EditStateMediator handler = new EditManager.EditStateMediator() {
            @Override
            public void fileOutdated(final EditorLoadContext context,
                                     final boolean isConflict) {
                pane.reload();
            }

            @Override
            public void fileSaving(final EditorLoadContext context,
                                   final boolean mayPromptToContinue,
                                   final boolean isAutomatic,
                                   @NotNull final ParameterRunnable<Boolean> acceptSave) {
                // Saves are always approved without a prompt, then the pane reloads to show what
                // was written.
                acceptSave.run(true);
                pane.reload();
            }

            @Override
            public void fileSavingErrored(final EditorLoadContext context,
                                          final IOException cause) {
                pane.reload();
            }
        };
        editManager.setHandler(handler);
        pane.setEditManager(editManager);
        // The editor view can never be edited by the user, whatever the edit manager allows.
        pane.setEditable(false);
    }

    @Override
    public void dispose() {
        // The code pane is disposed before the superclass tears down the rest of the pane.
        fCodePane.dispose();
        super.dispose();
    }

    @Override
    protected OutputPane.ErrorViewer getErrorViewer() {
        return null;
    }

    public final EditorView getEditorView() {
        return fCodePane;
    }

    @Override
    protected Component getEditorComponent() {
        // Created on first call and reused afterwards, so every caller gets the same panel that
        // the constructor later fills with the code pane.
        if (fWrapperPanel == null) {
            fWrapperPanel = new MJPanel(new BorderLayout());
            fWrapperPanel.setOpaque(false);
            fWrapperPanel.setBorder(null);
        }
        return fWrapperPanel;
    }

    @Override
    protected PopupHintProvider createHintProvider(PopupBarManager popupBarManager) {
        // This view never makes a hint provider through the one-argument form; subclasses
        // implement the variant that also receives the FindAdapter.
        return null;
    }

    protected abstract PopupHintProvider createHintProvider(PopupBarManager popupBarManager,
                                                            FindAdapter findAdapter);

    /**
     * With this default, an error in a MATLAB file that is not an entry point gets showEverything
     * true in showBuildError.
     */
    protected boolean isFunctionInTargetCodeBase(final Function function) {
        return false;
    }

    protected void preShowCodeContextMenu() {
        //No-op.
    }

    protected void forceFunctionSelection(final Function function) {
        //No-op.
    }

    protected void handleFunctionSelectionFromCode(final Function selectedMember) {
        //No-op.
    }

    protected abstract CodePopupController createCodePopupController(Window owner,
                                                                     EditorView editorView,
                                                                     SyntaxTextPane textPane,
                                                                     Function function);

    protected abstract FunctionScopedEntityLocator createEntityLocator();

    protected EditorFileViewProvider createEditorFileViewProvider() {
        return new EditorFileViewProvider();
    }

    protected abstract boolean isEntryPoint(final File file);

    /**
     * Only two cases display anything. An error tied to a function in a MATLAB source file is
     * shown with showEverything true only when the file is not an entry point and the function is
     * not in the target code base, and that function is then force-selected. For example, an error
     * in an entry-point file gives showEverything false. An error with no function but with source
     * code is shown with showEverything true; any other error is ignored.
     */
    protected final void showBuildError(final BuildError error,
                                        final BuildErrorTable errorTable) {
        // Passed to the code pane so the error table's selection can be cleared from there once
        // the error has been displayed.
        final Runnable tableClearer = new Runnable() {
            public void run() {
                errorTable.clearSelection();
            }
        };
        if (error.getFunction() != null &&
            CoderFileSupport.isMatlabSourceFile(error.getFunction().getFile())) {
            showErrorInCodePane(error,
                                !isEntryPoint(error.getFunction().getFile()) &&
                                !isFunctionInTargetCodeBase(error.getFunction()),
                                tableClearer);
            forceFunctionSelection(error.getFunction());
        } else if (error.getFunction() == null && error.getErrorSourceCode() != null) {
            showErrorInCodePane(error, true, tableClearer);
        }
    }

    protected void showErrorInCodePane(final BuildError error,
                                       final boolean showEverything,
                                       final Runnable clearErrorTable) {
        // Hands the error and the table-clearing callback to the code pane for display.
        fCodePane.displayError(error, true, clearErrorTable);
    }

    /**
     * Installs the find (Ctrl/Cmd + F) and close-popup (Escape) key bindings and their actions.
     */
    private void installFindSupport() {
        // Mac uses Command+F and other platforms use Ctrl+F; both map to the same action key.
        if (PlatformInfo.isMacintosh()) {
            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke
                    .getKeyStroke(KeyEvent.VK_F, InputEvent.META_DOWN_MASK), "find");
        } else {
            getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke
                    .getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "find");
        }

        // Ancestor-of-focused bindings fire while focus is on any component inside this view, not
        // only on the view itself.
        getComponent().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closePopup");

        // The strings find and closePopup link the key bindings above to these actions, so they
        // must match the input-map entries.
        getComponent().getActionMap().put("find", new MJAbstractAction("find") {
            public void actionPerformed(ActionEvent e) {
                getPopupBarManager().doFind();
            }
        });
        getComponent().getActionMap().put("closePopup", new MJAbstractAction("closePopup") {
            public void actionPerformed(ActionEvent e) {
                getPopupBarManager().closePopup();
            }
        });
    }
}
