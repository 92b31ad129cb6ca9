/*
 * Second-column decorator for rows whose difference has a sub-comparison in the current diff
 * result. For such rows it shows that sub-comparison's component for this side, pushed to the
 * right of the cell. Membership is checked against the retriever's result on each render, and the
 * component comes from the sub-UI instance manager. If the manager has no UI for the difference,
 * the delegate's component is shown instead.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.sub.SubComparisonUI;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceManager;
import com.mathworks.comparisons.gui.hierarchical.table.ConditionalDifferenceCellRenderer;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;

public class SubComparisonCellRenderer<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
    extends ConditionalDifferenceCellRenderer<LightweightParameter, T>
{
    private static final String NAME = "CompareButton.cellRenderer";
    /**
     * 3 pixels, scaled by ResolutionUtils for the display, placed on each side of the component.
     */
    private static final int COMPARE_BUTTON_HORIZ_PADDING = ResolutionUtils.scaleSize(3);

    private final SubUIInstanceManager<LightweightParameter, T> fSubUIInstanceManager;
    private final ComparisonSide fSourceSide;
    private final Retriever<DiffResult<LightweightParameter, T>> fComparisonResult;
    private final JPanel fBasePanel;
    private final Component fExpandableGlue;

    public SubComparisonCellRenderer(
        TableCellRenderer delegate,
        SubUIInstanceManager<LightweightParameter, T> subUIInstanceManager,
        ComparisonSide side,
        Retriever<DiffResult<LightweightParameter, T>> comparisonResult)
    {
        super(delegate);
        fSubUIInstanceManager = subUIInstanceManager;
        fSourceSide = side;
        fComparisonResult = comparisonResult;
        fBasePanel = new JPanel();
        fBasePanel.setOpaque(false);
        fBasePanel.setName(NAME);
        fExpandableGlue = Box.createGlue();
    }

    @Override
    protected boolean appliesTo(T object, int row, int column)
    {
        // Checked against the result fetched now, so newly computed sub-comparisons show up
        // without rebuilding the renderer.
        return 1 == column && fComparisonResult.get().getSubComparisons().containsKey(object);
    }

    @Override
    protected Component decorateCellRendererComponent(JComponent defaultComp, T object)
    {
        JComponent button = getButtonForDifference(object);
        if (null == button)
        {
            return defaultComp;
        }
        // The panel is shared across cells, so the previous cell's children and layout are cleared
        // and rebuilt on every call.
        fBasePanel.removeAll();

        GroupLayout groupLayout = new GroupLayout(fBasePanel);
        fBasePanel.setLayout(groupLayout);
        // Left to right: glue absorbing all spare width, padding, the component at its preferred
        // size, then padding; the component therefore sits against the right edge.
        groupLayout.setHorizontalGroup(groupLayout.createSequentialGroup()
                .addComponent(fExpandableGlue)
                .addGap(COMPARE_BUTTON_HORIZ_PADDING)
                .addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(COMPARE_BUTTON_HORIZ_PADDING));
        // Vertically the component is centred at its preferred height; the delegate's component is
        // not added, so its content does not appear in this cell.
        groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fExpandableGlue)
                .addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

        return fBasePanel;
    }

    private JComponent getButtonForDifference(T object)
    {
        SubComparisonUI subUI = fSubUIInstanceManager.getUI(object);
        if (null == subUI)
        {
            return null;
        }
        // One sub-UI offers a component per side, and the side fixed in the constructor picks
        // which one appears.
        return subUI.getComponentForSide(fSourceSide);
    }
}
