/*
 * Non-instantiable holder for the path of the core properties part under /metadata, plus a factory
 * that returns a new RequiresRootHandling part diff set for that path on each call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties;

import com.mathworks.comparisons.opc.PartDiffSet;
import com.mathworks.comparisons.opc.PartUtils;
import com.mathworks.comparisons.opc.RequiresRootHandling;

public class CorePropertiesSLXPartDiffSet {
    
    public static final String CORE_PROPERTIES_PART_PATH =
        PartUtils.partPath("/metadata", "coreProperties.xml");

    private CorePropertiesSLXPartDiffSet() { }
    
    public static PartDiffSet create() {
        return new RequiresRootHandling(CORE_PROPERTIES_PART_PATH);
    }
}
