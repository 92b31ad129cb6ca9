/*
 * Callback through which an implementer adds its toolstrip entries to the registry it is given.
 */
package com.mathworks.widgets.desk;

import com.mathworks.toolstrip.factory.TSRegistry;

public interface ToolstripInfoRegistrar {
    public void registerToolstripInfo(TSRegistry registry);
}
