package com.mathworks.toolstrip;

import com.mathworks.desktop.client.Client;

/**
 * Tabs that belong together on a toolstrip (contextual tabs).
 */
public interface ToolstripTabGroup extends Client {
}
