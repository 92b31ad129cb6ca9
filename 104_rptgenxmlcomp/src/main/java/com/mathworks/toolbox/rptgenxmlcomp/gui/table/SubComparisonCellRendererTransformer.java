/*
 * Turns plain table cell renderers into ones that can show sub-comparisons of parameter
 * differences. The constructor keeps the parent notifier and builds one SubUIInstanceManager from
 * the factories, services, parent colour handlers and every side the side customisation yields.
 * Each transform call wraps a given renderer for one side in a SubComparisonCellRenderer that
 * shares that manager and reads the diff result through the notifier only when asked.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.ComparisonUtils;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.hierarchical.color.ColorHandlersStore;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIFactory;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceManager;
import com.mathworks.comparisons.gui.hierarchical.table.CellRendererTransformer;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.Map;

import javax.swing.table.TableCellRenderer;

/**
 * T must be both a two-source difference and mergeable over LightweightParameter, the type the
 * manager and the merge comparison are built on.
 */
public class SubComparisonCellRendererTransformer<T extends TwoSourceDifference<LightweightParameter> & Mergeable<LightweightParameter>> implements CellRendererTransformer {

    private final SubUIInstanceManager<LightweightParameter, T> fSubUIInstanceManager;
    /**
     * Source of the current sub-UI data; every retriever made in transform reads it at call time,
     * so renderers see whatever comparison it holds then.
     */
    private final UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> fComparisonNotifier;

    public SubComparisonCellRendererTransformer(Map<ComparisonType, SubUIFactory<? extends Comparison<?>>> subDataFactories,
                                                ComparisonServiceSet serviceSet,
                                                UIServiceSet uiServiceSet,
                                                MergeUISideCustomization<LightweightParameter, T> sideCustomization,
                                                UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, T>>> parentNotifier,
                                                ColorHandlersStore<LightweightParameter, T, MergeDiffComparison<LightweightParameter, T>> parentColorHandlers){
        // Assigned first because the manager built on the next line is handed this same notifier.
        fComparisonNotifier = parentNotifier;
        // Built once, so every renderer produced by transform shares the same manager and its
        // sub-UI instances.
        fSubUIInstanceManager = new SubUIInstanceManager<LightweightParameter, T>(subDataFactories,
                                                                                  serviceSet,
                                                                                  uiServiceSet,
                                                                                  fComparisonNotifier,
                                                                                  parentColorHandlers,
                                                                                  SideUtil.getAllSides(sideCustomization));
    }

    public TableCellRenderer transform(final TableCellRenderer cellRenderer, final ComparisonSide side){
        // The anonymous retriever stores no result; it defers the lookup, so a renderer created
        // before the comparison has run still gets the later result through getResultOrEmpty.
        return new SubComparisonCellRenderer<T>(cellRenderer, fSubUIInstanceManager, side, new Retriever<DiffResult<LightweightParameter, T>>() {
            public DiffResult<LightweightParameter, T> get(){
                return ComparisonUtils.getResultOrEmpty(fComparisonNotifier.get().getComparison());
            }
        });
    }
}
