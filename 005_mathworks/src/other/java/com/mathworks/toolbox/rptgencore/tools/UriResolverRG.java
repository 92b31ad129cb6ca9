/*
 * Maps XML entity and URI references under a fixed namespace prefix to files in the MATLAB root's
 * sys/namespace folder, for SAX parsing and XSLT transforms. Both resolvers build paths through
 * makeTmwRootFile and return null when the file is absent, so the caller falls back to its default
 * resolution. The DocBook 4.2 DTD is handled separately: entity resolution replaces it with a
 * single space, while URI resolution points to a local copy.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves MathWorks namespace URIs and the DocBook DTD to local files.
 */
public class UriResolverRG implements EntityResolver, URIResolver {

    private static final String TMW_ROOT = "http://www.mathworks.com/namespace";

    /**
     * Implements EntityResolver method.
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        File f = null;

        // public id
        if ((publicId != null) && (publicId.startsWith(TMW_ROOT))) {
            // Uses systemId when it also carries the prefix; otherwise, such as when systemId is
            // null, publicId is mapped.
            f = UriResolverRG.makeTmwRootFile(systemId != null && systemId.startsWith(TMW_ROOT) ? systemId : publicId);
        } else if ("-//OASIS//DTD DocBook XML V4.2//EN".equals(publicId) || 
            "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd".equals(systemId)) {
                // do not resolve DocBook DTDs
            return new InputSource(new StringReader(" "));
        }

        // Bind null to "resolve-to-self"
        InputSource inputSource;
        // Null here lets the parser resolve the entity itself.
        if ((f==null) || !f.exists()){
            inputSource = null;
        }
        else {
            inputSource = new InputSource(RgXmlUtils.file2urn(f.getAbsolutePath()));
        }
        return inputSource;
    }

    /**
     * Implements URIResolver method.
     */
    public Source resolve(String href,String base) throws TransformerException{
        File f = null;
        if (href != null){
            // MathWorks root
            if (href.startsWith(TMW_ROOT)){
                f = makeTmwRootFile(href);
            } else if (href.equals("http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd")){
                f = new File(Matlab.matlabRoot(),"/sys/namespace/docbook/v4/dtd/docbookx.dtd");
            }
        }
        // Bind null to "resolve-to-self"
        StreamSource streamSource = null;
        if ((f!=null) && f.exists()){
            streamSource = new StreamSource(RgXmlUtils.file2urn(f.getAbsolutePath()));
        }
        return streamSource;
    }

    public static File makeTmwRootFile(String uri){
        // Callers pass only prefixed URIs. For example, prefix + "/rptgen/a.xsd" becomes
        // matlabRoot/sys/namespace/rptgen/a.xsd.
        return new File(Matlab.matlabRoot(),"sys/namespace" + uri.substring(TMW_ROOT.length()));
    }
}
