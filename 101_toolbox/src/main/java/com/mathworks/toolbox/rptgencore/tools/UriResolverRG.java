package com.mathworks.toolbox.rptgencore.tools;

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

/**
 * Substitutes local versions of some commonly-used stylesheets.
 */
public class UriResolverRG implements EntityResolver, URIResolver {
  /**
   * Public IDs, system IDs and hrefs starting with this prefix map to files under sys/namespace in
   * the application root.
   */
  private static final String TMW_ROOT = "http://www.mathworks.com/namespace";

  public InputSource resolveEntity(String publicId, String systemId) throws SAXException {

    File dtdFile = null;

    // The match is on the public ID. The path is built from the system ID when it also starts
    // with the prefix, and from the public ID otherwise, with the prefix cut from its front.
    if (publicId != null && publicId.startsWith(TMW_ROOT)) {
      dtdFile = makeTmwRootFile(systemId != null && systemId.startsWith(TMW_ROOT) ? systemId : publicId);
    
    } else if ("-//OASIS//DTD DocBook XML V4.2//EN".equals(publicId) ||
               "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd".equals(systemId) ||
               "//MathWorks//Report Generator Component Registry v2.0//EN".equals(publicId) ||
               "http://www.mathworks.com/namespace/rptgen/v2/rptcomps.xsd".equals(systemId)) {

      // Resolve these DTD and schema references to an empty source.

      return new InputSource(new StringReader(" "));

    } else {
      dtdFile = new File(systemId);
    }

    // Returning null leaves the parser to resolve the entity itself.
    if (dtdFile == null || !(dtdFile.exists()))
      return null;

    String dtdURN = ""; 

    // Try the canonical path first, then fall back to the absolute and plain paths.

    try {
      dtdURN = RgXmlUtils.findFile(dtdFile.getCanonicalPath());

    } catch (IOException err) {
      dtdURN = RgXmlUtils.findFile(dtdFile.getAbsolutePath());

    } finally {
      // Runs after either branch. The absolute path is tried only when getCanonicalPath throws,
      // and the plain path whenever the result so far is empty.
      if (dtdURN.length() == 0) {
        dtdURN = RgXmlUtils.findFile(dtdFile.getPath());
      }
    }

    return new InputSource(RgXmlUtils.file2urn(dtdURN));
  }

  /**
   * Returns null, leaving default resolution to the processor, when href is null or no existing
   * file is found.
   */
  public Source resolve(String href, String base) throws TransformerException {
    File templateFile = null;

    if (href != null) {
      if (href.startsWith(TMW_ROOT)) {
        templateFile = makeTmwRootFile(href);

      } else if (href.equals("http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd")) {
        templateFile = new File(RgXmlUtils.getAppRoot(), "/sys/namespace/docbook/v4/dtd/docbookx.dtd");

      } else if (href.equals("en.xml")) {

        // Load "en_GB.xml" in place of the "en.xml" locale file.

        href = "en_GB.xml";

        try {
          // href is resolved against base as a URI, so base may be a folder or the including
          // stylesheet, and an absolute href is used as is. A base or result that is not a usable
          // file URI falls back to a plain file path.
          URI uri = new URI(base).resolve(href);
          templateFile = new File(uri);

        } catch (Exception e) {
          templateFile = new File(base + href);
        }

      } else {
        try {
          URI uri = new URI(base).resolve(href);
          templateFile = new File(uri);

        } catch (Exception e) {
          templateFile = new File(base + href);
        }
      }
    }

    if (templateFile != null && templateFile.exists()) 
      return new StreamSource(RgXmlUtils.file2urn(templateFile.getAbsolutePath()));

    return null;
  }

  /**
   * Converts a namespace URI to a file name, referring to location in sys/namespace.
   *
   * @param namespaceUri tmwroot namespace URI.
   */
  public static File makeTmwRootFile(String namespaceUri) {
    // The prefix followed by "/a/b.dtd" gives sys/namespace/a/b.dtd under the app root. A string
    // shorter than the prefix makes substring throw.
    String subPath = "sys/namespace" + namespaceUri.substring(TMW_ROOT.length());
    return new File(RgXmlUtils.getAppRoot(), subPath);
  }
}
