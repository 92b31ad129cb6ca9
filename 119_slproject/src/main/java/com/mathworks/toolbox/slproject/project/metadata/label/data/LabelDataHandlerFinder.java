/*
 * Keeps a lazily filled registry of label data handlers and looks them up by type name, falling
 * back to a no-data handler for unknown names. Both public methods hold the class lock and call
 * ensureHandlersLoaded first, so the list and the lookup map are filled once, together, before any
 * read.
 */
package com.mathworks.toolbox.slproject.project.metadata.label.data;

import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.DoubleLabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.IntegerLabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.LogicalDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.NullLabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.StringLabelDataHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LabelDataHandlerFinder {

    private LabelDataHandlerFinder() {
        
    }
    
    private final static Collection<LabelDataHandler> HANDLERS = new ArrayList<LabelDataHandler>();
    
    private final static Map<String, LabelDataHandler> HANDLERS_TYPE_LUT = new HashMap<String, LabelDataHandler>();
    
    public static synchronized Collection<LabelDataHandler> getHandlers() {
        ensureHandlersLoaded();
        // Returns a copy, so callers can change their collection without altering the registry.
        return new ArrayList<LabelDataHandler>(HANDLERS);
    }
    
    public static synchronized LabelDataHandler getHandlerByTypeName(final String typeName) {
        ensureHandlersLoaded();
        LabelDataHandler handler = HANDLERS_TYPE_LUT.get(typeName);
        // An unknown or null name, such as "Text", gets a fresh NullLabelDataHandler rather than
        // the registered one, so callers never receive null.
        if (handler == null) {
            handler = new NullLabelDataHandler();
        }
        return handler;
    }
    
    /**
     * Not synchronized itself; it relies on being called only from the synchronized methods above.
     * An empty list marks the registry as not yet loaded.
     */
    private static void ensureHandlersLoaded() {
        if (HANDLERS.isEmpty()) {
            // The order given here is the order getHandlers returns: String, Double, Integer,
            // Logical, None.
            HANDLERS.addAll(Arrays.asList(new LabelDataHandler[] {
                new StringLabelDataHandler(),
                new DoubleLabelDataHandler(), 
                new IntegerLabelDataHandler(),
                new LogicalDataHandler(),
                new NullLabelDataHandler()
            }));
            
            for (final LabelDataHandler handler : HANDLERS) {
                // Keys are the getTypeName values "String", "Double", "Integer", "Logical" and
                // "None"; a repeated name would keep the later handler.
                HANDLERS_TYPE_LUT.put(handler.getTypeName(), handler);
            }
        }
    }
    
}
