package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.comparisons.filter.IDBackedFilterDefinition;

/**
 * this class extends IDBackedFilterDefinition, using the same string as name and ID
 */
public class XMLFilterDefinition extends IDBackedFilterDefinition {
    
    public XMLFilterDefinition(String displayName) {
        // The display name doubles as the ID, so definitions with equal names have equal IDs.
        super(displayName, displayName);
    }
}
