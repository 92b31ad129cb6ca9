/*
 * Takes a snapshot of the MATLAB search path at construction and answers whether a folder is on
 * it. The constructor evaluates path on the MATLAB thread and waits for the result, then splits
 * the string on the platform separator into a set. Later path changes are not seen, so an
 * up-to-date answer needs a new analyzer from the factory method.
 */
package com.mathworks.toolbox.slproject.project.path;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.cmlinkutils.string.Tokenizer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.CurrentMatlab;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class MLPathAnalyzer
{
    private final Collection<String> fPathElements;

    private MLPathAnalyzer() throws ProjectException
    {
        final String currentMLPath = CurrentMatlab.invokeAndWait(new Callable<String>()
        {
            public String call() throws Exception
            {
                return (String) Matlab.mtEval("path", 1);
            }
        });
        fPathElements = convert(currentMLPath);
    }

    public static MLPathAnalyzer analyzerForCurrentPathState() throws ProjectException
    {
        return new MLPathAnalyzer();
    }

    private static Collection<String> convert(final String pathString)
    {
        final Tokenizer tokenizer = new Tokenizer(pathString);
        final Collection<String> result = new HashSet<String>();
        result.addAll(tokenizer.tokenize(PATH_SPLIT_CHARACTER));
        return result;
    }

    /**
     * Semicolon on Windows and colon elsewhere, used to split the path string.
     */
    private static final char PATH_SPLIT_CHARACTER = (PlatformInfo.isWindows() ? ';' : ':');

    public boolean isFolderOnPath(final File folder)
    {
        // Matches exact absolute-path strings, so a difference in case or a trailing separator
        // counts as not on the path.
        return fPathElements.contains(folder.getAbsolutePath());
    }
}
