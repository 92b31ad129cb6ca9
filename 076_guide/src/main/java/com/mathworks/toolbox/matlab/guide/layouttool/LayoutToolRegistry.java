package com.mathworks.toolbox.matlab.guide.layouttool;

import java.util.ArrayList;
import java.util.List;

/** The external layout tools registered with the layout editor, in the order of registration. */
public final class LayoutToolRegistry
{
    private static final List<LayoutToolInfo> sTools = new ArrayList<LayoutToolInfo>();

    private LayoutToolRegistry()
    {
    }

    public static synchronized void registerTool(LayoutToolInfo tool)
    {
        sTools.add(tool);
    }

    public static synchronized void unregisterTool(LayoutToolInfo tool)
    {
        sTools.remove(tool);
    }

    public static synchronized LayoutToolInfo[] getTools()
    {
        return sTools.toArray(new LayoutToolInfo[0]);
    }

    public static synchronized int getNumberOfTools()
    {
        return sTools.size();
    }
}
