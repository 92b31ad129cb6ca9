package com.mathworks.toolbox.shared.computils.file.diffreader;

import java.io.InputStream;
import java.util.List;

/**
 * An extension to a DiffAwareInputStream, that will stream the "base" version file.
 * As an example, consider the following merge via clearmerge
 * <pre>
 * &lt;&lt;&lt;&lt;&lt;&lt;&lt; C:/Users/someuser/example.txt
 * hello world
 * ||||||| C:/Users/someuser/examplebase.txt
 * you are currently working on this branch
 * =======
 * you are merging from this branch
 * &gt;&gt;&gt;&gt;&gt;&gt;&gt; C:/Users/someuser/exampletheirs.txt
 * </pre>
 * <p></p>
 * <p>The Base version of the DiffAwareInputStream would output
 * <pre>
 * you are currently working on this branch
 * </pre>
 */
public class BaseDiffAwareInputStream extends DiffAwareInputStream {
    /**
     * Constructs a Base DiffAwareInputStream from delegating to the given input stream
     *
     * @param delegateStream The stream to delegate reading
     */
    public BaseDiffAwareInputStream(InputStream delegateStream) {
        super(delegateStream);
    }

    /**
     * Gets the Base Data from the given DiffReader
     *
     * @param diffReader The reader that is currently processing the stream
     * @return A collection of intergers that represent the base data
     */
    @Override
    protected List<Integer> getData(DiffReader diffReader) {
        // Returns the text between the "|||||||" and "=======" markers, as in the example above.
        // If the reader's state reports the segment invalid, the raw bytes read are returned
        // unchanged.
        return diffReader.getBaseData();
    }
}
