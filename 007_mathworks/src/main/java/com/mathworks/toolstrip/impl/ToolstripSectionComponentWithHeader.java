package com.mathworks.toolstrip.impl;

import com.mathworks.desktop.client.Client;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.plaf.SectionWithHeaderUI;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A section's controls with its title below them, painted by SectionWithHeaderUI.
 */
public class ToolstripSectionComponentWithHeader extends JPanel {
    private final JComponent fContent;
    private final ToolstripSection fSection;

    public ToolstripSectionComponentWithHeader(JComponent content, ToolstripSection section) {
        super(null);
        fContent = content;
        fSection = section;
        setOpaque(false);
        setUI(new SectionWithHeaderUI());
        add(content);
    }

    @Override
    public SectionWithHeaderUI getUI() {
        return (SectionWithHeaderUI) ui;
    }

    @Override
    public void updateUI() {
        if (ui == null || ui instanceof SectionWithHeaderUI) {
            setUI(new SectionWithHeaderUI());
        }
    }

    public JComponent getContent() {
        return fContent;
    }

    public ToolstripSection getSection() {
        return fSection;
    }

    public String getTitle() {
        return fSection == null ? "" : fSection.getAttribute(Client.TITLE);
    }

    @Override
    public void doLayout() {
        getUI().layout(this);
    }
}
