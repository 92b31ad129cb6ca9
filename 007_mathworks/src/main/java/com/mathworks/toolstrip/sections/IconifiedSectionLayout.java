package com.mathworks.toolstrip.sections;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.IconifiedSectionButton;
import javax.swing.JComponent;

/**
 * The narrowest layout of a section: one button with the section's title that shows the
 * section's controls in a popup.
 */
public class IconifiedSectionLayout implements ToolstripSectionLayout {
    private final ToolstripSection fSection;
    private IconifiedSectionButton fButton;

    public IconifiedSectionLayout(ToolstripSection section) {
        fSection = section;
    }

    private IconifiedSectionButton getButton() {
        if (fButton == null) {
            fButton = new IconifiedSectionButton(fSection);
        }
        return fButton;
    }

    @Override
    public int getPreferredWidth(ToolstripTab tab, int sectionIndex, int availableHeight) {
        return getButton().getPreferredSize().width;
    }

    @Override
    public JComponent layout(ToolstripTab tab, int sectionIndex, int availableHeight) {
        return getButton();
    }
}
