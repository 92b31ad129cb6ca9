/*
 * A tree link to a toolbox reference, whose identifier is the base link ID prefixed with "Tbx:",
 * setting it apart from project links, which start with "Prj:".
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.link;

import com.mathworks.toolbox.slproject.project.references.toolbox.ToolboxReference;

public class ToolboxReferenceLink extends ReferenceLink<ToolboxReference> {

    public ToolboxReferenceLink(String parentId, ToolboxReference reference) {
        super(parentId, reference);
    }

    @Override
    public String getUUID() {
        return "Tbx" + SEP + super.getUUID();
    }


}
