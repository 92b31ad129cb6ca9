/*
 * A PaintingParameterTable for a single comparison side, whose Swing component name is the side's
 * component ID from GUIUtil followed by "ParameterTable"; all other behaviour comes from the base
 * table.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.node;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public class DiffTreeParameterTable<T extends Difference<LightweightParameter> & Mergeable<LightweightParameter>>
        extends PaintingParameterTable<T> {

    public DiffTreeParameterTable(ComparisonSide side, ColumnCellSet cellSet) {
        super(cellSet);
        setName(GUIUtil.getComponentIDForSide(side) + "ParameterTable");
    }
}
