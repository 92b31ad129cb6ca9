package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.comparisons.register.ComparisonTypeDeterminantAnalyzer;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyInputStream;
import com.mathworks.comparisons.util.AbstractPropertyInfo;
import com.mathworks.comparisons.util.ComparisonSAXParser;

import java.io.InputStream;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CTDXMLAnalyzer acts as a counterpart to {@code AbstractDocTypeAnalyzer} for
 * implementing and registering document type determinants. Instead of returning
 * a boolean value to determine whether or not a document type matches, the
 * registering entity can specify its own value to return.
 */
public abstract class CTDXMLAnalyzer<T>  implements ComparisonTypeDeterminantAnalyzer<T> {

    /**
     * Always returns the handler's value. If the source has no input stream, or parsing fails or
     * is stopped early, the value set so far, or the handler's initial value, is returned.
     */
    @Override
    public T getValue(ComparisonSource source) {
        // A new handler is made on every call, so no parse state is carried over from an earlier
        // source.
        final SAXDefaultValueHandler<T> handler = createHandler();
        if( source.hasProperty(CSPropertyInputStream.getInstance()) ) {
            try {
                try( final InputStream inputStream = source.getPropertyValue(CSPropertyInputStream.getInstance(), (AbstractPropertyInfo[]) (Object) new ComparisonSourcePropertyInfo[0]) ) {
                    ComparisonSAXParser.parse(inputStream, handler);
                }
            } catch(SAXTerminatorException stamp) { // the handler stopped parsing early; its value is already set
            } catch( Exception catchAll ) {
            }
            finally {
                // Runs once the stream has been consumed, whether parsing finished, stopped early
                // or failed.
                source.refresh();
            }
        }
        return handler.getValue();
    }



    /**
     * Creates a new SAXDefaultValueHandler for this analyzer.
     *
     * @return
     *    A newly-created, properly configured SAXDefaultValueHandler.
     */
    protected abstract SAXDefaultValueHandler<T> createHandler();

    /**
     * Subclasses record their result while parsing. Once the result is known, they may throw
     * SAXTerminatorException to skip the rest of the document.
     */
    public static abstract class SAXDefaultValueHandler<T> extends DefaultHandler {
        public abstract T getValue();
    };

    /**
     * Thrown by the SAX handler when there is no need for full XML parsing.
     */
    public static class SAXTerminatorException extends SAXException {}
}
