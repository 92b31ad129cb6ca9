/*
 * Produces readers for file types whose text is obtained by calling MATLAB through the MVM context
 * rather than by reading the file's bytes. The text comes back as one string and is served through
 * a StringReader, and getExtensions names the types this factory claims.
 */
package com.mathworks.toolbox.slproject.project.searching.filereaders;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.MatlabUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class MatlabFileReaderFactory implements FileReaderFactory {

    /**
     * Extensions are stored without a leading dot, and the unmodifiable view stops callers of
     * getExtensions from changing the list.
     */
    private final Collection<String> fExtensionList = Collections.unmodifiableCollection(Arrays.asList(
        "mlx",
        "mlapp"));

    @Override
    public Reader createReader(File file) throws IOException {
        // feval returns a future rather than the code itself, and getMVMResult below resolves it
        // into the value that is cast to String.
        FutureFevalResult result = MvmContext.get().feval("matlab.internal.getCode", file.getPath());

        try {
            return new StringReader((String)MatlabUtils.getMVMResult(result));
        } catch (InterruptedException | ProjectException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Collection<String> getExtensions() {
        return fExtensionList;
    }
}
