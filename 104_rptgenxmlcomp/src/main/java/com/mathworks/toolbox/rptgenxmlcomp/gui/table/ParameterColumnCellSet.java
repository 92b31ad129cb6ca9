/*
 * Builds the renderers and editors for the two columns of one comparison side of a parameter
 * table. It does this by wrapping a base column cell set in a fixed stack of decorators. The
 * constructor first looks up this side's colour handlers in the store, then fills the renderer
 * array and the editor array. Each editor wraps its own freshly built decorator stack rather than
 * reusing a renderer instance. Rows whose difference yields no parameter through the retriever get
 * no colour bar and get the unmodified background colour.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlers;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.hierarchical.table.DeletionFadingCellRenderer;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.util.ColorUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

import java.awt.Color;
import java.awt.Component;
import java.util.Collections;
import java.util.EventObject;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public abstract class ParameterColumnCellSet<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
    implements ColumnCellSet
{
    private final CellRendererTransformer fRendererCustomization;
    private final ColorHandlers<LightweightParameter, T> fColorHandlers;
    private final ComparisonSide fComparisonSide;
    private final Predicate<T> fPaintDeletionPredicate;
    private final Transformer<T, LightweightParameter> fParameterRetriever;
    private final ColumnCellSet fBaseCellSet;
    private final TableCellRenderer[] fCellRenderers;
    private final TableCellEditor[] fCellEditors;

    public ParameterColumnCellSet(
        ColumnCellSet baseCellSet,
        CellRendererTransformer rendererCustomization,
        ColorHandlersStore<LightweightParameter, T, MergeDiffComparison<LightweightParameter, T>> colorHandlersStore,
        ComparisonSide comparisonSide,
        Predicate<T> paintDeletionPredicate,
        Transformer<T, LightweightParameter> parameterRetriever)
    {
        fBaseCellSet = baseCellSet;
        fRendererCustomization = rendererCustomization;
        // Only this side's handlers are kept; the colour bar and background layers built below
        // read from them.
        fColorHandlers = colorHandlersStore.getColorHandlers(comparisonSide);
        fComparisonSide = comparisonSide;
        fPaintDeletionPredicate = paintDeletionPredicate;
        fParameterRetriever = parameterRetriever;
        // Renderers and editors are built last because createLayeredRenderer reads fBaseCellSet,
        // fRendererCustomization, fComparisonSide, fPaintDeletionPredicate, fParameterRetriever
        // and fColorHandlers; calling it before these assignments would hand nulls to the
        // decorators.
        fCellRenderers = createCellRenderers();
        fCellEditors = createCellEditors();
    }

    private TableCellRenderer[] createCellRenderers()
    {
        return new TableCellRenderer[]
        {
            createLayeredRenderer(0),
            createLayeredRenderer(1)
        };
    }

    private TableCellEditor[] createCellEditors()
    {
        return new TableCellEditor[]
            {
                new RendererWrappingCellEditor(createLayeredRenderer(0)),
                new RendererWrappingCellEditor(createLayeredRenderer(1))
            };
    }

    // Wraps the base renderer in successive decorating layers; the background
    // colour layer is applied outermost.
    private TableCellRenderer createLayeredRenderer(int column)
    {
        // A row counts as visible only when the retriever finds a parameter for this side; both
        // colour layers consult this predicate.
        final Predicate<T> paintRowPredicate = new IsRowVisiblePredicate<T>(fParameterRetriever);
        TableCellRenderer layeredRenderer = fBaseCellSet.getCellRenderer(column);
        layeredRenderer = new NameColumnOffsetCellRenderer(layeredRenderer);
        layeredRenderer = new DeletionFadingCellRenderer(layeredRenderer, fPaintDeletionPredicate);
        // The side-specific customization sits between fading and strike-through, so whatever it
        // returns is still struck through and coloured by the outer layers.
        layeredRenderer = fRendererCustomization.transform(layeredRenderer, fComparisonSide);
        // The same deletion predicate drives both the fading above and the strike-through here, so
        // a deleted row gets both effects.
        layeredRenderer = new StrikeThroughPaintingCellRenderer<LightweightParameter, T>(layeredRenderer,
            fPaintDeletionPredicate);
        layeredRenderer = new ColorBarPaintingCellRenderer<LightweightParameter, T>(layeredRenderer,
            new ColorBarColorDeterinant<T>(fColorHandlers.getColorBarHandler(), paintRowPredicate));
        layeredRenderer = new BackgroundColorSettingCellRenderer<LightweightParameter, T>(layeredRenderer,
            new BackgroundColorDeterinant<T>(fColorHandlers.getColorHandler(), paintRowPredicate));
        return layeredRenderer;
    }

    /**
     * viewColumn indexes the array directly, so only 0 and 1 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public TableCellRenderer getCellRenderer(int viewColumn)
    {
        return fCellRenderers[viewColumn];
    }

    public TableCellEditor getCellEditor(int viewColumn)
    {
        return fCellEditors[viewColumn];
    }

    /**
     * Lets the decorated renderer serve as an editor: while a cell is edited, JTable installs the
     * returned component as a real child, so nested controls can receive mouse events, which a
     * rendered stamp cannot. It keeps no value of its own.
     */
    private static class RendererWrappingCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        /**
         * Focus is always passed as false, so the editor component looks like the unfocused
         * rendering.
         */
        private static final boolean HAS_FOCUS = Boolean.FALSE;

        private final TableCellRenderer fParameterCellRenderer;

        private RendererWrappingCellEditor(TableCellRenderer parameterCellRenderer)
        {
            fParameterCellRenderer = parameterCellRenderer;
        }

        @Override
        public boolean shouldSelectCell(EventObject evtObj)
        {
            // Returning false tells JTable that starting an edit here should not change the row
            // selection.
            return false;
        }

        @Override
        public Object getCellEditorValue()
        {
            // Nothing is edited, so there is no value to commit back.
            return null;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            return fParameterCellRenderer.getTableCellRendererComponent(table, value, isSelected, HAS_FOCUS, row, column);
        }
    }

    private static class IsRowVisiblePredicate<T extends Difference<LightweightParameter>> implements Predicate<T>
    {
        private final Transformer<T, LightweightParameter> fParameterRetriever;

        private IsRowVisiblePredicate(Transformer<T, LightweightParameter> parameterRetriever)
        {
            fParameterRetriever = parameterRetriever;
        }

        public boolean evaluate(T object)
        {
            // A null result means the difference has no parameter on this side, and the row is
            // then left uncoloured.
            return null != fParameterRetriever.transform(object);
        }
    }

    private static class ColorBarColorDeterinant<T extends Difference<LightweightParameter>>
        implements Transformer<T, Set<Color>>
    {
        private static final Set<Color> EMPTY_COLOR_SET = Collections.emptySet();

        private final Transformer<T, Set<Color>> fColorBarHandler;
        private final Predicate<T> fShouldColorRow;

        private ColorBarColorDeterinant(Transformer<T, Set<Color>> colorBarHandler, Predicate<T> shouldColorRow)
        {
            fColorBarHandler = colorBarHandler;
            fShouldColorRow = shouldColorRow;
        }

        public Set<Color> transform(T object)
        {
            // Rows that are not visible get an empty set, so no bar is painted for them.
            return fShouldColorRow.evaluate(object) ? fColorBarHandler.transform(object) : EMPTY_COLOR_SET;
        }
    }

    private static class BackgroundColorDeterinant<T extends Difference<LightweightParameter>>
        implements Transformer<T, Color>
    {
        private static final Color UNMODIFIED_COLOR = ColorUtils.UNMODIFIED_COLOR;

        private final Transformer<T, Color> fColorHandler;
        private final Predicate<T> fShouldColorRow;

        private BackgroundColorDeterinant(Transformer<T, Color> colorHandler, Predicate<T> shouldColorRow)
        {
            fColorHandler = colorHandler;
            fShouldColorRow = shouldColorRow;
        }

        public Color transform(T object)
        {
            // Rows that are not visible fall back to the unmodified colour instead of the
            // handler's colour.
            return fShouldColorRow.evaluate(object) ? fColorHandler.transform(object) : UNMODIFIED_COLOR;
        }
    }
}
