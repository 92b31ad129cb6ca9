/*
 * Renders an XSL-FO file into an output file with Apache FOP. The constructor creates one FOP
 * factory, built with a resource resolver, and one JAXP transformer factory, and keeps both for
 * later calls. toPDF passes the FO source through a transformer built without a stylesheet into
 * FOP's SAX handler, and FOP writes what it renders to the target stream.
 */
package com.mathworks.toolbox.rptgen.xml;

import com.mathworks.toolbox.mlreportgen_utils.FOPFactory;
import com.mathworks.toolbox.rptgencore.tools.ResourceResolverRG;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;

public class FOPProxy {

    private FOPFactory mwFopFactory;
    private TransformerFactory transFormerFactory;

    public FOPProxy() throws Exception {
        mwFopFactory = new FOPFactory(new ResourceResolverRG());
        transFormerFactory = TransformerFactory.newInstance();
    }

    public void toPDF(String xslfofile, String targetFilePath) throws Exception {
        // Try-with-resources closes, and so flushes, the buffered stream after the transform, and
        // also closes it when a step throws, which can leave a partly written target file.
        try (OutputStream fout = new BufferedOutputStream(new FileOutputStream(new File(targetFilePath)))) {

        Path src = Paths.get(xslfofile);
        // The base path is set on the shared factory, so each call replaces the previous one;
        // getParent is null when the FO path is a bare file name.
        Fop f = mwFopFactory
                .setBasePath(src.getParent())
                .newFop(fout);
        javax.xml.transform.Source src2 = new StreamSource(src.toFile());
        javax.xml.transform.Result res = new SAXResult(f.getDefaultHandler());
        transFormerFactory.newTransformer().transform(src2, res);
        }
    }

}
