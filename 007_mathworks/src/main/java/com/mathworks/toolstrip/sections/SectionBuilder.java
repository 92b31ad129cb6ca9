package com.mathworks.toolstrip.sections;

import com.mathworks.toolstrip.ToolstripSection;
import javax.swing.JComponent;

/**
 * Builds a section from columns of components; separator() starts a new column.
 */
public interface SectionBuilder {
    SectionBuilder name(String name);

    SectionBuilder title(String title);

    SectionBuilder priority(int priority);

    SectionBuilder separator();

    SectionBuilder add(JComponent component);

    ToolstripSection build();
}
