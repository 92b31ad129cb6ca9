package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each HtmlComponent that registers an id of its own, for as long as it is registered
 * (the HtmlComponent counterpart of HTMLCallbackRegistry).
 */
final class HtmlComponentRegistry {
    private static int sNextId = 0;

    private static final Map<Integer, HtmlComponent> sComponents = new HashMap<Integer, HtmlComponent>();

    private HtmlComponentRegistry() {
    }

    static synchronized int registerHtmlComponent(HtmlComponent component) {
        int id = sNextId++;
        sComponents.put(id, component);
        return id;
    }

    static synchronized void removeHtmlComponent(int id) {
        sComponents.remove(id);
    }
}
