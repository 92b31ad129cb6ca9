/*
 * Keeps the IDE sidebar, editor and file selection in step with the coder app model. The
 * constructor subscribes to source set and build-state changes, and the methods tagged with
 * BoundToProperty react to named model properties. initToModel pushes the model's current values
 * through each handler once, so the views match the model before any change arrives. Several
 * handlers switch the input file set's flat view on or off, so the order in which they run decides
 * its final state.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.annot.BoundToProperty;
import com.mathworks.toolbox.coder.annot.PropertyBindingSupport;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.util.Collection;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class IDEPropertyBinder implements PropertyBindingSupport.Bindable {
    private final CoderApp                             fApp;
    private final EditorView                           fEditorView;
    private final DefaultIDEFileSidebar fSidebarContext;
    private final IDEView                              fIDEView;

    IDEPropertyBinder(final CoderApp app,
                      final EditorView editorView,
                      final DefaultIDEFileSidebar sidebarContext,
                      final IDEView ideView) {
        fApp = app;
        fEditorView = editorView;
        fIDEView = ideView;
        fSidebarContext = sidebarContext;

        // Whenever the primary source set reports a change, its new file list goes through the
        // same path as the "input-files" property.
        app.getModel().getPrimarySourceSet().addSourceSetObserver(new ParameterRunnable<SourceSet>() {
            @Override
            public void run(final SourceSet sources) {
                handleInputFilesProperty(sources.getFiles());
            }
        });

        // Passes true whatever the event says, so every build-state change is handled as a
        // completed build.
        app.getModel().addBuildStateListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent event) {
                handleBuiltProperty(true);
            }
        });
    }

    /**
     * The built handler runs before the input-files handler, which switches the flat view off
     * again, so the view is nested once this finishes. getBuildErrors must not return null,
     * because handleErrorsProperty calls isEmpty on it.
     */
    void initToModel() {
        final CoderAppModel model = fApp.getModel();

        handleBuiltProperty(model.isBuilt());
        handleCallTreeProperty(model.getCallTree());
        handleErrorsProperty(model.getBuildErrors());
        handleInputFilesProperty(model.getPrimarySourceSet().getFiles());
        handleOutputFilesProperty(model.getOutputFiles());
    }

    @BoundToProperty("built")
    void handleBuiltProperty(final boolean built) {
        // The locator is reset only when a popup controller also exists, but it is refreshed
        // whenever it exists.
        if (fEditorView.getPopupController() != null && fEditorView.getEntityLocator() != null) {
            fEditorView.getEntityLocator().reset();
        }
        if (fEditorView.getEntityLocator() != null) {
            fEditorView.getEntityLocator().refresh();
        }

        if (fSidebarContext.getCallTreeView() != null) {
            fSidebarContext.getCallTreeView().expandAll(null);
        }

        // The function tree is refilled from the input-files source model, grouped by file.
        if (fSidebarContext.getFunctionTreeView() != null) {
            fSidebarContext.getFunctionTreeView().setFunctions(
                fSidebarContext.getFileSetIntegrationContext("input-files").getSourceModel().getFunctionsByFile()
            );
        }

        {
            // Use the flat input view whenever the input source model has functions
            fSidebarContext.toggleInputFlatViewState(!fSidebarContext
                .getFileSetIntegrationContext("input-files")
                    .getSourceModel()
                    .getFunctions()
                    .isEmpty());
        }
    }

    @BoundToProperty("output-files")
    void handleOutputFilesProperty(final Collection<File> files) {
        fSidebarContext.setFiles("output-files", files);
        // Visibility follows the model's current output files, not the collection passed in.
        fSidebarContext.setFileSetVisible("output-files", !fApp.getModel().getOutputFiles().isEmpty());
        // A null or empty collection leaves the editor selection unchanged.
        if (files != null && !files.isEmpty()) {
            // Output files are present; select one in the editor
            fIDEView.selectFile(false, true);
        }
    }

    @BoundToProperty("input-files")
    void handleInputFilesProperty(final Collection<File> files) {
        fSidebarContext.setFiles("input-files", files);
        // Any change to the input files drops back to the nested view until the next built event
        // turns it on.
        fSidebarContext.toggleInputFlatViewState(false);

        // An input file is selected only when no function is selected, so a user's existing choice
        // is kept.
        if (fSidebarContext.getRootFileSetView("input-files").getSelectedFunction() == null) {
            // Nothing selected yet, so select an input file
            fIDEView.selectFile(true, true);
        }
    }

    @BoundToProperty("errors")
    void handleErrorsProperty(final Collection<BuildError> errors) {
        if (fSidebarContext.getCallTreeView() != null) {
            fSidebarContext.getCallTreeView().setErrors(errors);
        }
        if (fSidebarContext.getFunctionTreeView() != null) {
            fSidebarContext.getFunctionTreeView().setErrors(errors);
        }

        // Errors must be non-null; any error forces the nested view even after the built handler
        // has switched the flat view on.
        if (!errors.isEmpty()) {
            // The build reported errors
            fSidebarContext.toggleInputFlatViewState(false);
        }
    }

    @BoundToProperty("call-tree")
    void handleCallTreeProperty(final CallTree callTree) {
        fSidebarContext.runOnCallTreeView(new ParameterRunnable<CallTreeFileSetView>() {
            @Override
            public void run(final CallTreeFileSetView view) {
                view.setCallTree(callTree);
                view.update();
            }
        });
        // A null call tree is still handed to the view, and it also disables the call tree view.
        fSidebarContext.toggleCallTreeViewEnabled(callTree != null);
    }
}
