/*
 * Wraps an export profile manager through the decorator base and adds a UUID fixed at
 * construction. This lets the manager serve as tree-node contents that need a unique identity.
 */
package com.mathworks.toolbox.slproject.project.GUI.export.profiles;

import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManager;
import com.mathworks.toolbox.slproject.project.archiving.profile.ExportProfileManagerDecorator;

public class IdentifiableExportProfileManager extends ExportProfileManagerDecorator implements Unique {
    /**
     * The UUID is set once and returned unchanged by getUUID.
     */
    private final String fUuid;

    public IdentifiableExportProfileManager(ExportProfileManager exportProfileManager, String uuid) {
        super(exportProfileManager);
        fUuid = uuid;
    }

    @Override
    public String getUUID() {
        return fUuid;
    }
}
