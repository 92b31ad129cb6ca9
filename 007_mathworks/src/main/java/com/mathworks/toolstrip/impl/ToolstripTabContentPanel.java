package com.mathworks.toolstrip.impl;

import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.plaf.ToolstripTabContentUI;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The content of a tab: one wrapper per section, in the order of the tab's model, laid out by
 * ToolstripTabLayout (installed by its UI).
 */
public class ToolstripTabContentPanel extends JPanel {
    private final ToolstripTab fTab;
    private JButton fCollapseButton;

    public ToolstripTabContentPanel(ToolstripTab tab) {
        super(null);
        fTab = tab;
        setName(tab.getName() + ".content");
        putClientProperty("is-part-of-toolstrip", Boolean.TRUE);
        setUI(ToolstripTabContentUI.createUI(this));
        for (int i = 0; i < tab.getModel().size(); i++) {
            add(new ToolstripSectionComponentWrapper(tab, tab.getModel().get(i)), i);
        }
        tab.getModel().addClientCollectionListener(new ClientCollectionListener<ToolstripSection>() {
            @Override
            public void clientAdded(Added<ToolstripSection> event) {
                add(new ToolstripSectionComponentWrapper(fTab, event.getClient()), event.getIndex());
                revalidate();
                repaint();
            }

            @Override
            public void clientRemoved(Removed<ToolstripSection> event) {
                remove(event.getIndex());
                revalidate();
                repaint();
            }

            @Override
            public void clientMoved(Moved<ToolstripSection> event) {
                java.awt.Component c = getComponent(event.getIndex());
                remove(event.getIndex());
                add(c, event.getDstIndex());
                revalidate();
                repaint();
            }
        });
    }

    @Override
    public void updateUI() {
        if (fTab != null) {
            setUI(ToolstripTabContentUI.createUI(this));
        }
    }

    public ToolstripTab getTab() {
        return fTab;
    }

    /** The button that collapses the toolstrip, when one is shown on this content; else null. */
    public JButton getCollapseButton() {
        return fCollapseButton;
    }

    public void setCollapseButton(JButton button) {
        if (fCollapseButton != null) {
            remove(fCollapseButton);
        }
        fCollapseButton = button;
        if (button != null) {
            add(button);
        }
    }

    public ToolstripSectionComponentWrapper getSectionComponent(int sectionIndex) {
        return (ToolstripSectionComponentWrapper) getComponent(sectionIndex);
    }
}
