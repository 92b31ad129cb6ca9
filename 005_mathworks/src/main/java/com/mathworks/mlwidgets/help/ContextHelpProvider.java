package com.mathworks.mlwidgets.help;

import java.awt.Component;

/**
 * Gives the help topic of a point of a component: the component itself, or the object in its
 * client property "Context Help Provider". The context help dispatcher shows the topic (its map
 * file and its key) with the help services.
 */
public interface ContextHelpProvider {
    boolean hasHelp(Component target, int x, int y);

    String getTopicMap(Component target, int x, int y);

    String getTopicKey(Component target, int x, int y);
}
