package com.mathworks.mlwidgets.help;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * The help topic of a whole component: one map file and one key, set as the component's
 * "Context Help Provider", which the context help dispatcher reads.
 */
public class SimpleContextHelpProvider implements ContextHelpProvider {
    private final String topicMap;
    private final String topicKey;

    public SimpleContextHelpProvider(String topicMap, String topicKey) {
        this.topicMap = topicMap;
        this.topicKey = topicKey;
    }

    public static void setHelpForComponent(JComponent component, String topicMap, String topicKey) {
        component.putClientProperty("Context Help Provider", new SimpleContextHelpProvider(topicMap, topicKey));
    }

    public boolean hasHelp(Component target, int x, int y) {
        return topicKey != null;
    }

    public String getTopicMap(Component target, int x, int y) {
        return topicMap;
    }

    public String getTopicKey(Component target, int x, int y) {
        return topicKey;
    }
}
