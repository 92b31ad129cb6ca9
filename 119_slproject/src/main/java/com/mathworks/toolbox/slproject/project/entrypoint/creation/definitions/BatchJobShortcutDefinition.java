/*
 * Batch job shortcut definition. The templated base class copies a custom-task template from under
 * the MATLAB root into the new file, and this class supplies the batch job type, the button label
 * resource and the icon.
 */
package com.mathworks.toolbox.slproject.project.entrypoint.creation.definitions;

import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobIcons;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import javax.swing.Icon;

public class BatchJobShortcutDefinition extends TemplatedShortcutDefinition {

    /**
     * The path is relative to the MATLAB root, and the base class resolves it against that root.
     */
    private static final String INFORMAL_TEMPLATE = "toolbox/matlab/project/java/customtasks/templates/newCustomTask.m";

    public BatchJobShortcutDefinition() {
        super(INFORMAL_TEMPLATE);
    }

    @Override
    public EntryPointType getType() {
        return EntryPointType.BATCH_JOB;
    }

    @Override
    public String getDescription() {
        return SlProjectResources.getString("ui.button.createBatchJobFunction");
    }

    @Override
    public Icon getIcon() {
        return BatchJobIcons.getIcon("icon.batchjob");
    }
}
