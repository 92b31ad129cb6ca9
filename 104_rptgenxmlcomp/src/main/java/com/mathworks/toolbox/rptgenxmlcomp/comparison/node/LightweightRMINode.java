/*
 * UUID-keyed generic node whose constructor hands ID, name, edited flag and parameters unchanged
 * to the generic base.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.List;
import java.util.UUID;

public class LightweightRMINode extends LightweightAbstractGenericNode<UUID> {
    
    
    public LightweightRMINode(UUID ID, String nodeName, boolean edited, List<LightweightParameter> parameters){
        super(ID,nodeName, edited,parameters);
    }
}
