package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.BooleanAttribute;
import com.mathworks.desktop.attr.StringAttribute;
import com.mathworks.desktop.client.Client;
import com.mathworks.desktop.client.ClientCollection;
import java.awt.Color;

/**
 * A tab of a toolstrip: its sections (its model), laid out side by side in its component.
 */
public interface ToolstripTab extends Client {
    StringAttribute MNEMONIC = new StringAttribute("mnemonic");
    Attribute<Color> COLOR = new Attribute<Color>("color");
    BooleanAttribute ISLIGHTER = new BooleanAttribute("isLighter", false);

    ClientCollection<ToolstripSection> getModel();

    Toolstrip getToolstrip();

    void setToolstrip(Toolstrip toolstrip);
}
