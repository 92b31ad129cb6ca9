/*
 * Asks MATLAB, synchronously, for the no-code template files it can find and returns them as
 * Files.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.sltx;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Callable;

/**
 * 
 * Java class to find the current set of no-code templates on a search path.
 */
public class SltxTemplateFinder {
    private SltxTemplateFinder() {
    }

    /**
     * Calls the MATLAB function with no arguments and one output, wrapping each returned path as a
     * File in order; an empty array gives an empty collection.
     */
    public static Collection<File> findTemplates() throws ProjectException {
        String[] templatePaths = CurrentMatlab.invokeAndWait(new Callable<String[]>() {
            @Override
            public String[] call() throws Exception {
                return (String[]) Matlab.mtFeval("sltemplate.internal.findTemplates", new Object[0], 1);
            }
        });
        Collection<File> outCollection = new LinkedList<File>();
        for (String templatePath : templatePaths) {
            outCollection.add(new File(templatePath));
        }
        return outCollection;
    }
}
