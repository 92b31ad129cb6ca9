package com.mathworks.toolstrip;

import javax.swing.JComponent;

/**
 * One layout of a section: its width at the available height, and the component it shows.
 */
public interface ToolstripSectionLayout {
    int getPreferredWidth(ToolstripTab tab, int sectionIndex, int availableHeight);

    JComponent layout(ToolstripTab tab, int sectionIndex, int availableHeight);
}
