/*
 * Stores a graph's creation time as a constant string attached to the dependency graph under the
 * key "timestamp", and reads it back from a graph container. The date is turned into text once at
 * construction. Reading falls back to the current time when the value is missing or cannot be
 * parsed.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DataTransformer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;

import java.util.Date;

/**
 * Data that records when the graph was created.
 */
public class TimeStampData extends ConstantData<DependencyGraph>
{

    private static final String ID = "timestamp";

    //--    ----------------------------------------------------------------------------
    //--    PUBLIC ACCESS
    //--    ============================================================================

    public TimeStampData(Date date)
    {
        // Serializing here means later changes to the passed Date object do not alter the stored
        // text.
        super(ID, DependencyGraph.class, SerializerUtils.serializeDate(date));
    }


    public static Date read(GraphContainer container) {
        final DataTransformer<DependencyGraph> transformer = container.getData(ID);
        if (transformer != null)
        {
            final String date = transformer.transform(container.getDependencyGraph());
            if (date != null)
            {
                try
                {
                    return SerializerUtils.deserializeDate(date);
                }
                catch (IllegalArgumentException e)
                {
                    ProjectExceptionHandler.logException(e);
                }
            }
        }
        // Reached when there is no timestamp data, it yields null, or parsing failed, so callers
        // always get a date rather than null.
        return new Date();
    }

}
