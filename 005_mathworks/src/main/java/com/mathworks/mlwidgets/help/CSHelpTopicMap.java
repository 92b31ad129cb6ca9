package com.mathworks.mlwidgets.help;

import java.io.File;

/**
 * The topic map of context-sensitive help: maps a component's id to its help topic, as read from
 * a map file (the reading is com.mathworks.ide.help.CSHelpTopicMap's; this is the same map under
 * the help widgets' package, also made from a path).
 */
public class CSHelpTopicMap extends com.mathworks.ide.help.CSHelpTopicMap
{
    public CSHelpTopicMap(File mapFile)
    {
        super(mapFile);
    }

    public CSHelpTopicMap(String mapFilePath)
    {
        super(new File(mapFilePath));
    }
}
