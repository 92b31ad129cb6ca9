/*
 * Shows code coverage beside editors. Each editor gets a layer that places a CodeCoverageBar as
 * the left panel and registers a painter that draws the bar's stretched part over the text. The
 * provider keeps every live layer so setCoverageModel can push a new model to all of them. A layer
 * needs receiveContext before enable, which builds the bar on the UI it was given. Edits that make
 * the file dirty hide the coverage until the next model update, and cleanup detaches the layer and
 * drops it from the provider.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolbox.coder.app.ide.CodeCoverageBar;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayer;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUI;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.editor.StpPainter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.ViewHierarchyChangeEvent;
import com.mathworks.widgets.text.ViewHierarchyChangeListener;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

public final class CodeCoverageEditorLayerProvider implements CoderEditorLayerProvider
{
    public static final String LAYER_NAME = "coder-code-coverage-bar";

    /**
     * Layers created and not yet cleaned up; each one receives every model set later.
     */
    private final Set<LayerImpl> fLayers = new HashSet<LayerImpl>();
    private CodeCoverageModel fCoverageModel;

    public CodeCoverageEditorLayerProvider() { }

    public CodeCoverageModel getCoverageModel()
    {
        return fCoverageModel;
    }

    public void setCoverageModel(CodeCoverageModel model)
    {
        fCoverageModel = model;
        // Each layer applies the model through update, which hands the work to the event dispatch
        // thread, so its bar may change after this loop ends.
        for(LayerImpl layer : fLayers)
            layer.update(fCoverageModel);
    }
    
    @Nullable
    @Override
    public CoderEditorLayer createEditorLayer()
    {
        final LayerImpl layer = new LayerImpl();
        // Registered before enable, so a model set at any later point reaches the layer; enable
        // also applies the current model itself.
        fLayers.add(layer);
        return layer;
    }

    @Override
    public boolean requiresEditor()
    {
        return true;
    }

    private class LayerImpl extends CoderEditorLayer
    {
        private final StpPainter fPainter;
        private final DirtyStateChangeListener fDirtyStateListener;

        private CodeCoverageBar fCoverageBar;
        private SyntaxTextPane fTextPane;
        private FileStorageLocation fStorageLocation;
        private CoderEditorUI fEditorUI;
        /**
         * True while the shown coverage matches the text. It is set by enable and update, cleared
         * when the file becomes dirty, and read by the painter.
         */
        private boolean fClean;
        private ViewHierarchyChangeListener fViewHierarchyListener;

        private LayerImpl()
        {
            super();

            fPainter = new StpPainter()
            {
                @Override
                public void paint(SyntaxTextPane component, Graphics2D g)
                {
                    final Rectangle viewRect = component.getVisibleRect();
                    // Draws only for a clean file with an existing bar whose stretch ratio is
                    // positive; a ratio of zero or less leaves the text untouched.
                    if(fClean &&
                       fCoverageBar != null &&
                       fCoverageBar.getStretchRatio() > 0)
                    {
                        // The width is the pane width times the ratio, truncated by the int cast:
                        // an 800 pixel pane with ratio 0.25 gives 200. The bounds are the visible
                        // rect's size placed at the origin.
                        fCoverageBar.paintComponent(g,
                                                    component.getBackground(),
                                                    false,
                                                    (int)(component.getWidth() * fCoverageBar.getStretchRatio()),
                                                    new Rectangle(0, 0, viewRect.width, viewRect.height));
                    }
                }
            };

            fDirtyStateListener = new DirtyStateChangeListener()
            {
                @Override
                public void dirtyStateChanged(boolean isDirty)
                {
                    if(isDirty)
                    {
                        // Hide the code coverage information; it's
                        // no longer correct.

                        if(fCoverageBar != null)
                        {
                            // Clears fClean and hides the bar in one step, since the assignment
                            // yields false; the painter then stops drawing as well.
                            fCoverageBar.setVisible((fClean = false));
                        }
                    }
                }
            };
        }

        @Override
        protected void receiveContext(EditorIntegrationContext context,
                                      BackingStore<Document> backingStore,
                                      CoderEditorUI ui)
        {
            // Storage that is not file based leaves this null, so the bar's view file is null.
            fStorageLocation =
                backingStore.getStorageLocation() instanceof FileStorageLocation ?
                (FileStorageLocation)backingStore.getStorageLocation() : null;

            //
            // Add a painter to the UI we've been given,
            // removing it from any previous UI first.
            //

            if(fEditorUI != null)
                fEditorUI.removeStpPainter(fPainter);

            // Moving the painter to the new UI keeps it registered on exactly one UI at a time.
            fEditorUI = ui;
            fEditorUI.addStpPainter(fPainter);
        }

        void update(final CodeCoverageModel model)
        {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run()
                {
                    // Mark the file as clean.
                    fClean = true;

                    // fClean is set even when no bar exists yet, so a layer that is not yet
                    // enabled still records the file as clean.
                    if(fCoverageBar != null)
                    {
                        fCoverageBar.setModel(model);
                        fCoverageBar.setVisible(true);
                    }
                }
            });
        }

        @Override
        public String getLayerName()
        {
            return LAYER_NAME;
        }

        @Override
        public void enable(JTextComponent component)
        {
            if(component instanceof SyntaxTextPane)
                fTextPane = (SyntaxTextPane)component;
            else
                throw new IllegalArgumentException("Code coverage layers only work with " +
                                                   "SyntaxTextPane-based editors.");

            fClean = true;
            // receiveContext must have run first, because the bar is built on the UI's ext
            // component.
            assert fEditorUI != null;
            fCoverageBar =
                new CodeCoverageBar(new CodeCoverageBar.StpCoverageBarClient(fEditorUI.getExtComponent())
                {
                    @Override
                    protected SyntaxTextPane getTextPane()
                    {
                        return fTextPane;
                    }

                    @Override
                    public File getViewFile()
                    {
                        return fStorageLocation != null ? fStorageLocation.getFile() : null;
                    }

                    @Override
                    public void showOrHideNotify()
                    {
                        updateViewTarget();
                    }

                    @Override
                    public void forNonFoldedLines(ParameterRunnable<Integer> callback)
                    {
                        if(fTextPane != null)
                            CoderEditorUtils.forNonFoldedLines(fTextPane, callback);
                    }
                }, component.getFont());

            // Applies the provider's current model to the new bar, so a model set before enable
            // still shows.
            update(fCoverageModel);

            fEditorUI.setLeftPanel(fCoverageBar);

            // Track the edit state of the file so we can hide
            // the coverage information when the file changes.

            fTextPane.getUndoManager().addDirtyStateChangeListener(fDirtyStateListener);
            fViewHierarchyListener = new ViewHierarchyChangeListener() {
                @Override
                public void viewHierarchyChanged(ViewHierarchyChangeEvent e)
                {
                    // Relays out and repaints the bar whenever the pane's view hierarchy changes,
                    // so it follows the text's current views.
                    fCoverageBar.revalidate();
                    fCoverageBar.repaint();
                }
            };
            fTextPane.addViewHierarchyChangeListener(fViewHierarchyListener);
        }

        @Override
        public void disable()
        {
            // Remove the relevant listeners and painters.

            fTextPane.getUndoManager().removeDirtyStateChangeListener(fDirtyStateListener);
            fTextPane.removeViewHierarchyChangeListener(fViewHierarchyListener);
            fViewHierarchyListener = null;
            // Removing the painter ends all drawing from this layer, even before the bar field is
            // nulled below.
            fEditorUI.removeStpPainter(fPainter);

            // Null fields, just to shorten the lifetime of object
            // references a bit.

            fEditorUI = null;
            fCoverageBar = null;
            fTextPane = null;
        }

        @Override
        public void cleanup()
        {
            disable();
            // Dropping the layer stops setCoverageModel from reaching it; disable has already
            // removed its listeners and painter.
            fLayers.remove(this);
        }
    }
}
