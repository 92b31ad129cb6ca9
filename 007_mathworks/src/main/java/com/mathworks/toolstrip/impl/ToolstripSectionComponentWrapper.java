package com.mathworks.toolstrip.impl;

import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Holds the component of one section on a tab; the tab layout sets the component of the
 * section's current layout into it.
 */
public class ToolstripSectionComponentWrapper extends JPanel {
    private final ToolstripTab fTab;
    private final ToolstripSection fSection;
    private JComponent fContent;

    public ToolstripSectionComponentWrapper(ToolstripTab tab, ToolstripSection section) {
        super(new BorderLayout());
        fTab = tab;
        fSection = section;
        setOpaque(false);
        setName(section.getName());
    }

    public ToolstripTab getTab() {
        return fTab;
    }

    public ToolstripSection getSection() {
        return fSection;
    }

    public void setContent(JComponent content) {
        if (content != fContent) {
            if (fContent != null) {
                remove(fContent);
            }
            fContent = content;
            add(content, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }

    public JComponent getSectionComponent() {
        return fContent;
    }
}
