package com.mathworks.deployment.desktop.toolstrip;

import com.mathworks.toolstrip.ToolstripSection;

import javax.swing.event.ChangeListener;

/* Stand-in for the host's deployment framework (not in any part): a section of a project tool's toolstrip, which
 * tells whether its part of the project is ready to be packaged. */
public interface ProjectToolstripSection extends ToolstripSection {
    boolean readyForPackage();

    /** Told when the section's part of the project changes. */
    void addChangeListener(ChangeListener listener);

    void enableAction(boolean enable);

    void dispose();
}
