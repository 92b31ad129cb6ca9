/*
 * Browses build errors and warnings in a read-only syntax-highlighting pane inside a bordered
 * panel with a status label and a close button. The constructor groups the errors by function,
 * builds the pane with an editor kit that adds error, warning and current-line draw layers, and
 * sizes the panel to 90% of a parent component. setCurrentError loads the source for an error's
 * function, falling back to the error's own source code, and works out the line offsets. It then
 * updates the label, schedules centring on the line and marks the error range. Moves and resizes
 * of the parent's ancestors pass through a RequestFilter that resizes the panel on the event
 * thread and runs the resize callback, and dispose detaches that tracking.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorMKit;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.ColoringFactory;
import com.mathworks.widgets.text.LayerMarkList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;
import org.netbeans.editor.DrawLayerFactory;
import org.netbeans.editor.EditorUI;
import org.netbeans.editor.MarkFactory;

final class ErrorBrowsingWidget {
    /**
     * Pale highlight painted behind the fragments of the current error's line.
     */
    private static final Coloring LINE_COLORING = ColoringFactory.createTextHighlight(new Color(255, 254, 215));
    private static final String ERROR_LAYER_NAME = "error-browser-errors";
    private static final String WARNING_LAYER_NAME = "error-browser-warnings";

    /**
     * Both the error and the warning layers use this rank, and the line layer is ranked directly
     * below it.
     */
    private static final int HIGHLIGHT_LAYER_VISIBILITY = 500;
    private static final int LINE_LAYER_VISIBILITY = HIGHLIGHT_LAYER_VISIBILITY - 1;

    /**
     * Errors grouped by function in input order, and a null function is a valid key.
     */
    private final Map<Function, List<BuildError>> fErrorFunctions;
    private final Converter<Function, NideArtifact> fFunctionConverter;
    private final SyntaxTextPane fTextPane;
    private final LayerMarkList fWarningList;
    private final LayerMarkList fErrorList;
    private final Runnable fCloseCallback;
    private final JComponent fComponent;
    private final JLabel fLabel;
    private final Component fParent;
    private final HierarchyBoundsListener fParentListener;
    /**
     * Coalesces the bursts of ancestor move and resize events before the panel is resized.
     */
    private final RequestFilter fResizeFilter;

    /**
     * Null when no error is selected or when the last error's line was out of range.
     */
    private BuildError fCurrentError;
    /**
     * fLineStart and fLineEnd bound the current-line highlight, and -1 for both disables it.
     */
    private int fLineStart;
    private int fLineEnd;

    ErrorBrowsingWidget(final Converter<Function, NideArtifact> fileMap,
                        final Collection<BuildError> errors,
                        @Nullable final BuildError currentError,
                        final Component parent,
                        final Runnable closeCallback,
                        final Runnable resizeCallback) {
        // Set up some basic properties and defaults.
        fFunctionConverter = fileMap;
        fCloseCallback = closeCallback;
        fErrorFunctions = new HashMap<Function, List<BuildError>>();

        // Grouping runs before the pane exists, since it only fills the map.
        generateFunctionMap(errors);

        // Prepare the text editor.
        fTextPane = new SyntaxTextPane();
        // The kit is set before the mark lists are created, so its EditorUI carries the layers
        // those lists draw on.
        fTextPane.setEditorKit(new ErrorWidgetMKit());
        fTextPane.setEditable(false);
        fTextPane.setName("nide.errorBrowser.editor");

        // One list per severity layer, and both are cleared before each error is shown.
        fWarningList = new LayerMarkList(fTextPane);
        fErrorList = new LayerMarkList(fTextPane);

        // Top-level panel.
        fComponent = new MJPanel(new BorderLayout());
        fComponent.setName("nide.errorBrowser.panel");
        fComponent.add(new MJScrollPane(fTextPane));
        fComponent.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.BLACK),
            BorderFactory.createEmptyBorder(6, 6, 6, 6)));

        // Subpanel for carrying the label information.
        final JPanel subPanel = new MJPanel(new BorderLayout());
        final JButton closeButton = new JButton(new AbstractAction(CoderResources.getString("wfa.popup.close")) {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Closing only runs the callback and leaves listener removal to dispose.
                fCloseCallback.run();
            }
        });
        closeButton.setName("nide.errorBrowser.close.button");
        subPanel.add(closeButton, BorderLayout.EAST);
        // fLabel is assigned inline here, and setCurrentError fills it with the message and
        // severity icon.
        subPanel.add(fLabel = new MJLabel(), BorderLayout.WEST);
        subPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        fComponent.add(subPanel, BorderLayout.SOUTH);

        // Tracking of host's size and position.
        fResizeFilter = new RequestFilter(new Runnable() {
            @Override public void run() {
                // The filter's runnable may not run on the event thread, so the resize and
                // callback are moved onto it.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() {
                        sizeRelativeToParent();
                        resizeCallback.run();
                    }
                });
            }
        }, 70);

        fParent = parent;
        // Ancestor moves and resizes only queue a request, and the filter decides when the resize
        // actually runs.
        fParent.addHierarchyBoundsListener(
            fParentListener = new HierarchyBoundsAdapter() {
                @Override public void ancestorMoved(final HierarchyEvent e) {
                    fResizeFilter.request();
                }

                @Override public void ancestorResized(final HierarchyEvent e) {
                    fResizeFilter.request();
                }
            });

        // Sized once right away, since no hierarchy event may come before the panel is first
        // shown.
        sizeRelativeToParent();
        if (currentError != null) {
            setCurrentError(currentError);
        }
    }

    private void generateFunctionMap(final Collection<BuildError> errors) {
        // Group the errors by function, keeping their original order.
        for (BuildError error : errors) {
            // Duplicates are kept, so an error passed twice appears twice in its list.
            List<BuildError> list = fErrorFunctions.get(error.getFunction());
            if (list == null) {
                fErrorFunctions.put(error.getFunction(), list = new LinkedList<BuildError>());
            }
            list.add(error);
        }
    }

    private void sizeRelativeToParent() {
        final Dimension size = fParent.getSize();
        // For example, a 1000 by 600 parent gives a 900 by 540 preferred size.
        size.setSize(size.getWidth() * 0.9, size.getHeight() * 0.9);
        fComponent.setPreferredSize(size);
    }

    Component getComponent() {
        return fComponent;
    }

    /**
     * Removes the listener and cancels queued resizes before the close callback, so no resize runs
     * after disposal.
     */
    void dispose() {
        fParent.removeHierarchyBoundsListener(fParentListener);
        fResizeFilter.cancelPendingRequests();
        fCloseCallback.run();
    }

    void setCurrentError(final BuildError error) {
        // Load the appropriate document into the editor.
        clearMarkLists();
        // Stays true unless a function source is actually loaded into the pane.
        boolean useErrorSource = true;

        if (error.getFunction() != null) {
            // Attempt to load the document from the file model.
            NideArtifact artifact = fFunctionConverter.convert(error.getFunction());
            String source = null;
            // An open source artifact supplies its baseline document text instead of the file on
            // disk.
            if (artifact != null && artifact.isSourceArtifact()) {
                Document document = artifact.getAsSourceArtifact().getBaselineDocument();
                try {
                    source = document.getText(0, document.getLength());
                }
                catch (BadLocationException e) {
                    // The range comes from the document itself, so this is not expected; give up.
                    return;
                }
            }
            else if (!MLFileUtils.isPFile(error.getFunction().getFile().getName()) &&
                     !MLFileUtils.isMexFile(error.getFunction().getFile().getName())) {
                try {
                    // P-files and MEX files are skipped as source, so their errors fall back to
                    // the error's own code.
                    source = CoderFileSupport.loadMatlabSource((artifact != null)
                                                               ? artifact.getFile()
                                                               : error.getFunction().getFile());
                }
                catch (IOException e) {
                    // A read failure is treated like having no source, so the fallback below is
                    // used.
                    source = null;
                    // Continue to check the error for the new source.
                }
            }

            // The pane's text is replaced only when some source was found, otherwise an earlier
            // error's text may remain.
            if (source != null) {
                fTextPane.setText(source);
                useErrorSource = false;
            }
        }

        // If no document could be loaded, fall back to the error's own source code.
        if (useErrorSource && error.getErrorSourceCode() != null) {
            // When the error has no source code either, the pane keeps whatever text it had.
            fTextPane.setText(error.getErrorSourceCode());
        }

        // Compute the offsets of the highlighted line range.
        try {
            // Error lines are one-based. Both offsets are read for index getLine() - 1.
            // A line out of range clears the current error but leaves
            // the label and the text as they were.
            fLineStart = fTextPane.getLineStart(error.getLine() - 1);
            fLineEnd = fTextPane.getLineEnd(error.getLine() - 1);
            fCurrentError = error;
        }
        catch (BadLocationException e) {
            // The mark lists are already cleared at this point, so returning leaves the pane with
            // no error marks.
            fLineStart = fLineEnd = -1;
            fCurrentError = null;
            return;
        }

        // Generate and set the message at the bottom of the scrollpane.
        final String message = MessageFormat.format(CoderResources.getString(
            "nide.error.labelformat." + ((error.getSeverity().compareTo(BuildErrorSeverity.ERROR) >= 0)
                                         ? "error"
                                         : "warning")), error.getLine());
        // The function-name suffix is appended only when the error has a function.
        final String suffix = (error.getFunction() != null)
                              ? MessageFormat.format(
            CoderResources.getString("nide.error.labelformat.filesuffix"),
            error.getFunction().getName())
                              : "";
        fLabel.setText(message + suffix);
        fLabel.setIcon(error.getSeverity().getIcon());

        // Center the error line in the view.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                // Deferred so centring runs after events already queued behind setText.
                CoderEditorUtils.scrollAndCenterLine(fTextPane, error.getLine() - 1);
            }
        });

        // Prepare the mark lists.
        loadMarkLists(error);
        fComponent.revalidate();
        fComponent.repaint();
    }

    private void clearMarkLists() {
        fErrorList.clear();
        fWarningList.clear();
    }

    private void loadMarkLists(final BuildError error) {
        // Clear the mark lists and then add the mark to the error browsing widget.
        clearMarkLists();

        Function function = error.getFunction();
        // An error missing from the map, for example one not passed to the constructor, is added
        // to its function's group.
        if (!fErrorFunctions.containsKey(function)) {
            generateFunctionMap(Arrays.asList(error));
        }

        LayerMarkList marks;
        final String layerName;

        // Severities above WARNING go to the error layer, while the label above calls anything at
        // ERROR or higher an error.
        if (error.getSeverity().compareTo(BuildErrorSeverity.WARNING) > 0) {
            marks = fErrorList;
            layerName = ERROR_LAYER_NAME;
        }
        else {
            marks = fWarningList;
            layerName = WARNING_LAYER_NAME;
        }

        // Errors without a usable range, such as a negative position or zero length, get only the
        // line highlight.
        if (error.getPosition() >= 0 && error.getLength() > 0) {
            CoderEditorUtils.addMarkSafely(fTextPane, marks, layerName, error.getPosition(), error.getLength());
        }
    }

    private class ErrorWidgetMKit extends CoderEditorMKit {
        @Override public EditorUI createEditorUI() {
            final EditorUI ui = super.createEditorUI();

            // Both highlight layers are added to every EditorUI that this kit creates, under the
            // names loadMarkLists uses.
            ui.addLayer(new ColoringDrawLayer(ERROR_LAYER_NAME, GuiDefaults.ERROR_COLORING), HIGHLIGHT_LAYER_VISIBILITY);
            ui.addLayer(new ColoringDrawLayer(WARNING_LAYER_NAME, GuiDefaults.WARNING_COLORING), HIGHLIGHT_LAYER_VISIBILITY);

            ui.addLayer(new DrawLayerFactory.ColorLineLayer("errorbrowser-current-line-layer") {
                @Override public boolean isActive(final DrawContext context, final MarkFactory.DrawMark mark) {
                    // A fragment must start at or after fLineStart and end strictly before
                    // fLineEnd, so -1 for both matches no fragment.
                    if (fLineStart <= context.getFragmentOffset() && context.getFragmentOffset() + context.getFragmentLength() < fLineEnd) {
                        return super.isActive(context, mark);
                    }

                    return false;
                }

                // Every active fragment uses the same line colouring.
                @Nullable protected Coloring getColoring(final DrawContext context) {
                    return LINE_COLORING;
                }
            }, LINE_LAYER_VISIBILITY);

            return ui;
        }
    }
}
