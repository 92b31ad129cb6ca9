/*
 * Keeps a registry of tool bars, pairing each ID with its builder in insertion order; an ID must
 * be registered through addNewToolBar before getBuilder can fetch it.
 */
package com.mathworks.widgets.toolbars;

import com.mathworks.matlab.api.toolbars.ToolBarBuilder;
import com.mathworks.matlab.api.toolbars.ToolBarID;
import com.mathworks.matlab.api.toolbars.ToolBars;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

/**
 * The default {@link ToolBars} implementation.
 */
public final class DefaultToolBars<T> implements ToolBars<T> {

    private Map<ToolBarID, ToolBarBuilder<T>> fToolBars;

    /**
     * Constructor.
     */
    public DefaultToolBars() {
        fToolBars = new LinkedHashMap<ToolBarID, ToolBarBuilder<T>>();
    }

    public void addNewToolBar(ToolBarID id, ToolBarBuilder<T> toolBarBuilder) {
        Validate.notNull(id, "'id' cannot be null");
        // A repeat ID, as judged by the ID's equals, is rejected with an exception rather than
        // replacing the earlier builder.
        Validate.isTrue(!fToolBars.containsKey(id), "Already have ID: " + id);
        fToolBars.put(id, toolBarBuilder);
    }

    public ToolBarBuilder<T> getBuilder(ToolBarID id) {
        // An unregistered ID raises an exception instead of quietly returning null.
        Validate.isTrue(fToolBars.containsKey(id), "Given ID not found: " + id);
        return fToolBars.get(id);
    }

    public List<ToolBarID> getToolBarIDs() {
        // The returned copy keeps registration order, and changing it leaves the map untouched.
        return new ArrayList<ToolBarID>(fToolBars.keySet());
    }

}
