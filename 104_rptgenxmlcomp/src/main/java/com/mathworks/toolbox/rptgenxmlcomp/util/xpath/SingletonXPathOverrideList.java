package com.mathworks.toolbox.rptgenxmlcomp.util.xpath;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one list of XPath expressions that are replaced by others before they are compiled.
 */
public class SingletonXPathOverrideList {

    private static final SingletonXPathOverrideList INSTANCE = new SingletonXPathOverrideList();

    private final Map<String, String> fOverrides = new ConcurrentHashMap<>();

    private SingletonXPathOverrideList() {
    }

    public static SingletonXPathOverrideList getInstance() {
        return INSTANCE;
    }

    /**
     * @return the expression that replaces xpath, or xpath itself when none does.
     */
    public String getOverride(final String xpath) {
        return xpath == null ? null : fOverrides.getOrDefault(xpath, xpath);
    }
}
