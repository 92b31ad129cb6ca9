package com.mathworks.toolstrip;

import com.mathworks.desktop.client.BasicClient;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A tab group, with the toolstrip it is added to.
 */
public class DefaultToolstripTabGroup extends BasicClient implements ToolstripTabGroup {
    private Toolstrip fParent;

    public DefaultToolstripTabGroup(String name, String title) {
        super(name);
        setAttribute(TITLE, title);
    }

    public Toolstrip getParent() {
        return fParent;
    }

    public void setParent(Toolstrip parent) {
        fParent = parent;
    }

    @Override
    protected JComponent createComponent() {
        return new JPanel();
    }
}
