/*
 * Resolves XML entity and XSLT stylesheet references to local files. Identifiers under TMW_ROOT
 * map through makeTmwRootFile into the sys/namespace folder of the MATLAB root. Four listed
 * identifiers resolve to a one-space document, and other references are treated as file paths or
 * URIs relative to the base. When no existing file is found, both resolve methods return null,
 * which tells the parser or transformer to use its default resolution. Found files are returned as
 * sources identified by the result of RgXmlUtils.file2urn.
 */
package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UriResolverRG implements EntityResolver, URIResolver {
    /**
     * Prefix that marks identifiers served from local files.
     */
    public static final String TMW_ROOT = "http://www.mathworks.com/namespace";

    public UriResolverRG() {
        super();
    }

    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException {
        File iFile = null;

        if (publicId != null && publicId.startsWith(TMW_ROOT)) {
            // The system identifier is used when it also starts with the prefix; otherwise the
            // public identifier is mapped.
            iFile = makeTmwRootFile(systemId != null && systemId.startsWith(TMW_ROOT) ? systemId : publicId);
        } else if ("-//OASIS//DTD DocBook XML V4.2//EN".equals(publicId) ||
        		"http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd".equals(systemId) ||
        		"//MathWorks//Report Generator Component Registry v2.0//EN".equals(publicId) ||
        		"http://www.mathworks.com/namespace/rptgen/v2/rptcomps.xsd".equals(systemId)) {
        	// A source holding only a space lets parsing go on without reading the external DTD or
        	// schema for these identifiers.
        	return new InputSource(new StringReader(" "));
        } else {
            iFile = new File(systemId);
        }

        if ((iFile != null) && (iFile.exists())) {
            String iFileName = "";
            try {
                // The canonical path is tried first, then the absolute path if canonicalizing
                // throws, and finally the plain path if findFile gave an empty string.
                iFileName = RgXmlUtils.findFile(iFile.getCanonicalPath());
            } catch (IOException ioe) {
                iFileName = RgXmlUtils.findFile(iFile.getAbsolutePath());
            } finally {
                if (iFileName.length() == 0)
                    iFileName = RgXmlUtils.findFile(iFile.getPath());
            }

            InputSource iSource = new InputSource(RgXmlUtils.file2urn(iFileName));
            return iSource;
        }

        return (null);
    }

    public Source resolve(String href, String base)
            throws TransformerException {
        File f = null;

        if (href != null) {
            if (href.startsWith(TMW_ROOT)) {
                f = makeTmwRootFile(href);
            } else if (href.equals("http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd")) {
                // This DTD reference is served from the copy under the MATLAB root.
                f = new File(Matlab.matlabRoot(), "/sys/namespace/docbook/v4/dtd/docbookx.dtd");
            } else {
	            if(href.equals("en.xml")) // use en_GB.xml in place of en.xml
	            	href = "en_GB.xml";
              try {
                // href is resolved against base as a URI, e.g. "file:/a/b/" or "file:/a/b/s.xsl"
                // with "x.xsl" gives "file:/a/b/x.xsl"; an absolute href is used as is.
                URI u = new URI(base).resolve(href);
                // new File(URI) accepts only absolute, hierarchical file URIs, so any other
                // resolved URI goes to the catch block.
                f = new File(u);
              } catch (Exception e) {
                // Reached when base or the resolved text is not a valid file URI.
                f = new File(base + href); // try old fashion way!
              }
            } 
        }

        if ((f != null) && (f.exists())) {
            // Returned only for a file that exists; otherwise the method returns null.
            return (new StreamSource(RgXmlUtils.file2urn(f.getAbsolutePath())));
        }

        return (null);
    }

    /**
     * Expects an identifier starting with TMW_ROOT. For example, TMW_ROOT + "/rptgen/x.xsl" gives
     * the file sys/namespace/rptgen/x.xsl under the MATLAB root.
     */
    public static File makeTmwRootFile(String systemId) {
        String fileName = systemId.substring(TMW_ROOT.length());
        File f = new File(Matlab.matlabRoot(), "sys/namespace" + fileName);
        return f;
    }

}
