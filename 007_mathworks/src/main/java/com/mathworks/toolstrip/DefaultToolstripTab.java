package com.mathworks.toolstrip;

import com.mathworks.desktop.client.BasicClient;
import com.mathworks.desktop.client.ClientCollection;
import com.mathworks.desktop.client.UniqueClientCollection;
import com.mathworks.toolstrip.impl.ToolstripTabContentPanel;
import javax.swing.JComponent;
import org.jetbrains.annotations.NotNull;

/**
 * A tab whose component lays its sections out side by side (ToolstripTabContentPanel).
 */
public class DefaultToolstripTab extends BasicClient implements ToolstripTab {
    private final ClientCollection<ToolstripSection> fModel = new UniqueClientCollection<ToolstripSection>();
    private Toolstrip fToolstrip;

    public DefaultToolstripTab(String name, String title) {
        super(name);
        setAttribute(TITLE, title);
    }

    @Override
    public ClientCollection<ToolstripSection> getModel() {
        return fModel;
    }

    @Override
    public Toolstrip getToolstrip() {
        return fToolstrip;
    }

    @Override
    public void setToolstrip(Toolstrip toolstrip) {
        fToolstrip = toolstrip;
    }

    @NotNull
    @Override
    protected JComponent createComponent() {
        return new ToolstripTabContentPanel(this);
    }
}
