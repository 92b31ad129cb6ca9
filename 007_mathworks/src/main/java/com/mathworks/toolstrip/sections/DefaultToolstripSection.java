package com.mathworks.toolstrip.sections;

import com.mathworks.desktop.client.BasicClient;
import com.mathworks.toolstrip.ToolstripSection;
import com.mathworks.toolstrip.ToolstripSectionLayout;
import com.mathworks.toolstrip.ToolstripSectionLayoutPolicy;
import com.mathworks.toolstrip.ToolstripTab;
import java.util.Arrays;
import java.util.Iterator;
import javax.swing.JComponent;

/**
 * A section whose controls are its component. Its layouts: the component at its preferred width,
 * then the section shrunk to a button that shows the controls in a popup.
 */
public abstract class DefaultToolstripSection extends BasicClient implements ToolstripSection {
    private final ToolstripSectionLayoutPolicy fPolicy = new ToolstripSectionLayoutPolicy() {
        @Override
        public Iterator<ToolstripSectionLayout> iterator() {
            return Arrays.<ToolstripSectionLayout>asList(new FullLayout(), new IconifiedSectionLayout(DefaultToolstripSection.this)).iterator();
        }
    };

    protected DefaultToolstripSection(String name, String title) {
        super(name);
        setAttribute(TITLE, title);
    }

    @Override
    public ToolstripSectionLayoutPolicy getLayoutPolicy() {
        return fPolicy;
    }

    private class FullLayout implements ToolstripSectionLayout {
        @Override
        public int getPreferredWidth(ToolstripTab tab, int sectionIndex, int availableHeight) {
            return getComponent().getPreferredSize().width;
        }

        @Override
        public JComponent layout(ToolstripTab tab, int sectionIndex, int availableHeight) {
            return getComponent();
        }
    }
}
