/*
 * Gives each file-backed editor a highlight layer and lets callers color ranges of that file by
 * location. A layer registers itself under its file when it receives its editor context. It
 * creates its mark list only when it is enabled, and highlight() and clear() reach only files with
 * a registered layer. Each highlighted location is wrapped in an observer that records the
 * location's current interval and requests a filtered rebuild whenever it moves. A rebuild redraws
 * the editor marks line by line and rebuilds the interval tree that the draw layer asks, per text
 * fragment, for the coloring to apply.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayer;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUI;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.util.IntervalTree;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestFilter;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.STPBaseInterface;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.DrawContext;

final class GeneralHighlightManager implements CoderEditorLayerProvider {
    public static final String HIGHLIGHT_LAYER_NAME = "coder-nide-general-highlighting";
    private static final String DRAW_LAYER_NAME = "nide-general-highlighting-draw-layer";

    /**
     * One entry per file. A layer for a file that is already registered replaces the earlier one
     * here.
     */
    private final Map<File, LayerImpl> fLayers = new HashMap<File, LayerImpl>();

    @Override
    @Nullable
    public CoderEditorLayer createEditorLayer() {
        return new LayerImpl();
    }

    @Override
    public boolean requiresEditor() {
        return true;
    }

    /**
     * Ignored when no layer is registered for the file, for example before its editor has received
     * a context.
     */
    void highlight(final File file, final Collection<MappedInfoLocation<?>> locations, final Coloring coloring) {
        if (fLayers.containsKey(file)) {
            fLayers.get(file).addMarks(locations, coloring);
        }
    }

    void clear(final File file) {
        if (fLayers.containsKey(file)) {
            fLayers.get(file).clearMarks();
        }
    }

    private class LayerImpl extends CoderEditorLayer {
        /**
         * Rebuild requests from moving locations pass through this filter. addMarks and clearMarks
         * cancel pending ones, because they rebuild or clear directly.
         */
        private final RequestFilter fMoveHighlightsFilter;
        /**
         * Stays null until the first addMarks after enabling, and goes back to null on clearMarks.
         */
        private Set<ColoredInterval> fMasterLocations;
        /**
         * Snapshot queried by the draw layer; while null, every fragment gets the layer's default
         * coloring.
         */
        private IntervalTree<ColoredInterval> fColorings;
        private LayerMarkList fMarkList;
        private CoderEditorUI fEditorUI;
        private File fFile;

        LayerImpl() {
            fMoveHighlightsFilter = new RequestFilter(new Runnable() {
                @Override
                public void run() {
                    rebuildDisplayedMarks();
                }
            }, 100);
        }

        /**
         * Runs either directly or through the filter. The coloring tree is rebuilt even when no
         * mark list exists yet, so draw-time lookups follow fMasterLocations.
         */
        private void rebuildDisplayedMarks() {
            if (fMarkList != null) {
                fEditorUI.clearVariableHighlights();
                fMarkList.clear();

                // When the component is not a SyntaxTextPane, no marks are added, but the coloring
                // tree below is still built.
                final SyntaxTextPane pane = fEditorUI.getComponent() instanceof SyntaxTextPane ? (SyntaxTextPane) fEditorUI.getComponent() : null;

                for (ColoredInterval coloredInterval : fMasterLocations != null ? fMasterLocations : Collections.<ColoredInterval>emptySet()) {
                    final Interval storedInterval = coloredInterval.getStoredInterval();
                    if (storedInterval == null || pane == null) {
                        continue;
                    }
                    try {
                        // Add separate marks for every line in the highlighted interval
                        for (int start = storedInterval.getStart(); start < storedInterval.getEnd();) {
                            final Element root = pane.getDocument().getDefaultRootElement();
                            final int lineStart = root.getElement(root.getElementIndex(start)).getStartOffset();
                            final int end = Math.min(
                                pane.getLineLength(pane.getLineFromPos(start)) - (start - lineStart),
                                storedInterval.getEnd() - start);
                            // Past the end of the text no line is left to mark.
                            if (end <= 0) {
                                break;
                            }
                            CoderEditorUtils.addMarkSafely(pane, fMarkList, DRAW_LAYER_NAME, start, end);
                            start += end;
                        }
                    } catch (BadLocationException e) {
                        // Fall back to a single mark for the whole interval
                        CoderEditorUtils.addMarkSafely(pane, fMarkList, DRAW_LAYER_NAME, storedInterval);
                    }
                }
            }

            // Built over the same stored intervals as the marks, so updateContext can find the
            // narrowest colored interval at any offset.
            fColorings = new IntervalTree<ColoredInterval>(
                fMasterLocations != null ? fMasterLocations : Collections.<ColoredInterval>emptySet(),
                new Converter<ColoredInterval, Interval>() {
                    @Override
                    public Interval convert(final ColoredInterval value) {
                        return value.getStoredInterval();
                    }
                }
            );
        }

        /**
         * Does nothing until enable has created the mark list. ColoredInterval keeps Object
         * identity, so adding the same location twice stores two entries, and each one observes
         * the location.
         */
        void addMarks(@NotNull final Collection<MappedInfoLocation<?>> locations, final Coloring coloring) {
            fMoveHighlightsFilter.cancelPendingRequests();

            if (fMarkList != null) {
                if (fMasterLocations == null) {
                    fMasterLocations = new HashSet<ColoredInterval>();
                }

                // Null entries in the collection are skipped.
                for (final MappedInfoLocation location : locations) {
                    if (location != null) {
                        fMasterLocations.add(new ColoredInterval(location, coloring));
                    }
                }

                rebuildDisplayedMarks();
            }
        }

        /**
         * Leaves the layer enabled, so a later addMarks starts again from an empty set.
         */
        void clearMarks() {
            fMoveHighlightsFilter.cancelPendingRequests();

            if (fMarkList != null) {
                fMarkList.clear();
                fColorings = null;
                fMasterLocations = null;
            }
        }

        @NotNull
        public ColoredInterval[] getMasterLocations() {
            final ColoredInterval[] intervals = fMasterLocations != null
                ? fMasterLocations.toArray(new ColoredInterval[fMasterLocations.size()])
                : new ColoredInterval[0];

            Arrays.sort(intervals, new Comparator<ColoredInterval>() {
                @Override
                public int compare(final ColoredInterval interval, final ColoredInterval otherInterval) {
                    return interval.getStoredInterval().compareTo(otherInterval.getStoredInterval());
                }
            });

            return intervals;
        }

        @Override
        protected void receiveContext(final EditorIntegrationContext context,
                                      final BackingStore<Document> bs,
                                      final CoderEditorUI editorUI) {
            // A non-file storage location leaves fFile null; the layer is then never registered,
            // and enable throws.
            fFile = bs.getStorageLocation() instanceof FileStorageLocation ? ((FileStorageLocation) bs.getStorageLocation()).getFile() : null;
            fColorings = null;

            if (fFile != null) {
                fEditorUI = editorUI;
                fLayers.put(fFile, LayerImpl.this);
            }
        }

        @Override
        public void enable(@NotNull final JTextComponent component) {
            // Both a file and an STPBaseInterface component are required, or an
            // IllegalStateException is thrown.
            if (fFile != null && component instanceof STPBaseInterface) {
                fMarkList = new LayerMarkList((STPBaseInterface) component);
                fEditorUI.addLayer(new ColoringDrawLayer(DRAW_LAYER_NAME, GuiDefaults.GENERAL_COLORING) {
                    @Override
                    public void updateContext(@NotNull final DrawContext context) {
                        if (fColorings != null) {
                            // When intervals nest, the innermost one's coloring wins; a fragment
                            // in no colored interval, or in one with a null coloring, falls
                            // through to the default GENERAL_COLORING.
                            final ColoredInterval coloredInterval = fColorings.getNarrowestLocation(context.getFragmentOffset());
                            if (coloredInterval != null && coloredInterval.getColoring() != null) {
                                coloredInterval.getColoring().apply(context);
                                return;
                            }
                        }

                        super.updateContext(context);
                    }
                }, 1000);
            } else {
                throw new IllegalStateException("This layer can only be used for file-backed " +
                    "editors using STPs.");
            }
        }

        @Override
        public void disable() {
            clearMarks();
        }

        @Override
        public String getLayerName() {
            return HIGHLIGHT_LAYER_NAME;
        }

        @Override
        public void cleanup() {
            // Removes the registration only if this layer still owns the file's entry, so a newer
            // layer for the same file stays registered.
            if (fLayers.get(fFile) == LayerImpl.this) {
                fLayers.remove(fFile);
            }
            fMarkList = null;
        }

        /**
         * Pairs a location with its coloring and observes the location, keeping a cached copy of
         * its current interval for the marks, the sort and the coloring tree.
         */
        private class ColoredInterval implements ParameterRunnable<MappedInfoLocation<?>> {
            private final MappedInfoLocation<?> fLocation;
            private final Coloring fColoring;
            private Interval fStoredInterval;

            ColoredInterval(@NotNull final MappedInfoLocation<?> location, final Coloring coloring) {
                fLocation = location;
                fColoring = coloring;
                // Runs once before registering as an observer, so fStoredInterval is set from
                // construction on.
                this.run(fLocation);
                fLocation.addIntervalChangeObserver(this);
            }

            @Override
            public void run(@NotNull final MappedInfoLocation<?> source) {
                fStoredInterval = fLocation.getCurrentInterval();
                if (fStoredInterval == null) {
                    // An unmappable location becomes the empty interval at 0, so getStoredInterval
                    // never returns null; since start equals end, the line loop adds no mark for
                    // it.
                    fStoredInterval = new Interval(0, 0);
                }

                // Every interval change, including the first one at construction, asks the filter
                // for a rebuild rather than rebuilding straight away.
                fMoveHighlightsFilter.request();
            }

            @NotNull
            public Interval getStoredInterval() {
                return fStoredInterval;
            }

            Coloring getColoring() {
                return fColoring;
            }
        }
    }
}
