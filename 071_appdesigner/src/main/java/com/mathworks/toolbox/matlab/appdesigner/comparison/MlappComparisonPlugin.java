/*
 * Comparison plugin whose one registered component is the mlapp comparison type, built in the
 * constructor.
 */
package com.mathworks.toolbox.matlab.appdesigner.comparison;

import com.mathworks.comparisons.plugin.ComparisonPlugin;
import com.mathworks.comparisons.plugin.impl.ComparisonPluginImpl;
import com.mathworks.comparisons.register.ComparisonType;

public final class MlappComparisonPlugin extends ComparisonPluginImpl {
    public MlappComparisonPlugin(){
        // Each plugin instance gets its own new MlappComparisonType.
        addComponentImplementation(ComparisonPlugin.Component.COMPARISONTYPE, createComparisonType());
    }

    private static ComparisonType createComparisonType(){
        return new MlappComparisonType();
    }
}
