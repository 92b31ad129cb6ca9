package com.mathworks.toolstrip.sections;

import com.mathworks.toolstrip.components.LayoutMode;
import com.mathworks.toolstrip.components.TSComponent;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.components.TSScrollPane;
import com.mathworks.toolstrip.plaf.LAFUtil;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

/**
 * A section whose controls flow in one row, each laid out vertically when it can be.
 */
public class FlowToolstripSection extends DefaultToolstripSection {
    private final List<TSComponent> fComponents = new ArrayList<TSComponent>();

    /** A section of the default priority. */
    public FlowToolstripSection(String name, String title) {
        super(name, title);
    }

    public FlowToolstripSection(String name, String title, int priority) {
        super(name, title);
        setAttribute(PRIORITY, priority);
    }

    /** Adds the control after the others; answers this section, so that adds chain. */
    public FlowToolstripSection add(TSComponent component) {
        fComponents.add(component);
        if (isComponentCreated()) {
            addTo(getComponent(), component);
            refresh();
        }
        return this;
    }

    @Override
    protected JComponent createComponent() {
        TSPanel panel = new TSPanel(new FlowLayout(FlowLayout.LEFT, 2, 2) {
            @Override
            public void layoutContainer(Container target) {
                super.layoutContainer(target);
                // A column takes its height from its own bounds, so it gets the row's full height here; so
                // does a list's scroll pane, as a lone one does in a column.
                for (Component child : target.getComponents()) {
                    if (child instanceof ColumnTSComponent || child instanceof TSScrollPane) {
                        child.setBounds(child.getX(), getVgap(), child.getWidth(), target.getHeight() - 2 * getVgap());
                    }
                }
            }
        });
        for (TSComponent component : fComponents) {
            addTo(panel, component);
        }
        return panel;
    }

    private static void addTo(JComponent panel, TSComponent component) {
        LayoutMode supported = component.getSupportedLayoutMode();
        LAFUtil.setLayoutMode(component, supported.hasProperty(LayoutMode.Property.VERTICAL)
                ? LayoutMode.VERTICAL_ONLY_CAPABILITIES : LayoutMode.HORIZONTAL_LAYOUT);
        panel.add((Component) component);
    }
}
