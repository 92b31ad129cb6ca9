package com.mathworks.toolbox.instrument.device.guiutil.midtool;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the driver editor's tree: it holds the driver, one of its groups, or a group's
 * property or function, and shows its name.
 */
public class MIDNode extends DefaultMutableTreeNode {

    public MIDNode(Object userData) {
        super(userData);
    }

    public Object getUserData() {
        return getUserObject();
    }

    public String toString() {
        Object data = getUserObject();
        if (data instanceof DriverGroup)
            return ((DriverGroup) data).getName();
        if (data instanceof DriverProperty)
            return ((DriverProperty) data).getName();
        if (data instanceof DriverFunction)
            return ((DriverFunction) data).getName() + "()";
        if (data instanceof DefaultDriverModel)
            return ((DefaultDriverModel) data).getDocumentName(true);
        return String.valueOf(data);
    }
}
