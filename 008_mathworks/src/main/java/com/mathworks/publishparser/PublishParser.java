package com.mathworks.publishparser;

import com.mathworks.services.opc.OpcPackage;

import java.io.File;

/**
 * Legacy entry point for converting MATLAB files to the MLX format. The conversion is no longer supported.
 */
public class PublishParser {
    public PublishParser()
    {
    }


    /**
     * Always fails, because conversion to the MLX file format is unsupported.
     * @throws UnsupportedOperationException always
     * @deprecated use matlab.internal.livecode.FileModel instead
     */
    @Deprecated
    public static OpcPackage convertMToRichScript(String parentDirectory, String extra) throws Exception {
        // Both arguments are ignored, so this throws for every input, null included.
        throw new UnsupportedOperationException("Conversion to MLX file format is unsupported. Please use matlab.internal.livecode.FileModel.convertFileToLiveCode OR matlab.internal.livecode.FileModel.convertTextToLiveCode");
    }

    /**
     * Delegates to the string overload with the file's parent directory, so it always fails as well.
     * @deprecated use matlab.internal.livecode.FileModel instead
     */
    @Deprecated
    public static OpcPackage convertMToRichScript(File publishrunReportFile) throws Exception {
        // A null file throws NullPointerException here before the overload is reached; a file
        // without a parent passes null, which still ends in UnsupportedOperationException.
        return convertMToRichScript(publishrunReportFile.getParent(), "");
    }
}
