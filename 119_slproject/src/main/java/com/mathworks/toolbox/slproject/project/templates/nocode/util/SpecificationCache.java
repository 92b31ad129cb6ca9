/*
 * Caches template specifications by template file, so each file is extracted once even when
 * several threads ask at the same time. Each map value is a future. The first caller to insert one
 * runs the extraction on its own thread, and later callers for the same file block until that
 * result is ready. A failed extraction is dropped from the map so that a later call tries again.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.util;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.templates.nocode.TemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.extraction.SingleTemplateExtractor;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SpecificationCache
{
    /**
     * Keys compare with File.equals, so two File objects only share an entry when their abstract
     * pathnames are equal.
     */
    private final ConcurrentMap<File, Future<TemplateSpecification>> fCache;

    public SpecificationCache()
    {
        fCache = new ConcurrentHashMap<File, Future<TemplateSpecification>>();
    }

    /**
     * Get the specification for a given template file. If this is the first time the cached specification requested, it
     * will be retrieved on this thread.
     * 
     * @param template the template file.
     * @return the specification
     */
    public TemplateSpecification getSpecification(final File template)
    {
        Future<TemplateSpecification> future = fCache.get(template);
        if (null == future)
        {
            Callable<TemplateSpecification> callable = new Callable<TemplateSpecification>()
            {
                @Override
                public TemplateSpecification call() throws ProjectException
                {
                    SingleTemplateExtractor extractor = new SingleTemplateExtractor(template);
                    return extractor.getTemplateSpecification();
                }
            };

            FutureTask<TemplateSpecification> futureTask = new FutureTask<TemplateSpecification>(callable);
            // When another thread inserted a task first, putIfAbsent returns that task. Only the
            // thread whose own task went in runs it, so extraction is not done twice.
            future = fCache.putIfAbsent(template, futureTask);
            if (future == null)
            {
                future = futureTask;
                futureTask.run();
            }
        }

        try
        {
            return future.get();
        }
        catch (Exception e)
        {
            // Failures are not cached: every caller waiting on this future gets null, and the next
            // call for the file starts a new extraction.
            fCache.remove(template);
            return null;
        }
    }
}
