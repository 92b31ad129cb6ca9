/*
 * Stand-in for the host comparison tool's plug-in (com.mathworks.comparisons.plugin.ComparisonPlugin):
 * what a plug-in adds to the tool, by kind of component.
 */
package com.mathworks.comparisons.plugin;

import java.util.List;

public interface ComparisonPlugin {
    enum Component {
        COMPARISONTYPE
    }

    List<Object> getComponentImplementations(Component component);
}
