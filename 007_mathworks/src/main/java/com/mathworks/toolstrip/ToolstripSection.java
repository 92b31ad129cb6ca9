package com.mathworks.toolstrip;

import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.client.Client;

/**
 * A titled group of controls on a tab. When the tab is too narrow, the sections of lowest
 * PRIORITY step through their layout policy first (narrower layouts, then an icon).
 */
public interface ToolstripSection extends Client {
    Attribute<Integer> PRIORITY = new Attribute<Integer>("priority", 0);

    ToolstripSectionLayoutPolicy getLayoutPolicy();
}
