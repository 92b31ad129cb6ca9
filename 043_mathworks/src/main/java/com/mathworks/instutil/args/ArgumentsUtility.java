package com.mathworks.instutil.args;

import java.io.IOException;
import java.util.List;

/**
 * Reads the arguments that an install program finds in a file beside it.
 */
public interface ArgumentsUtility {

    /**
     * The arguments of the file in {@code folder}, in order; an empty list where there is no file.
     */
    List<String> read(String folder) throws IOException, ClassNotFoundException, InterruptedException;
}
