package com.mathworks.toolbox.rptgen.xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * FOPProxy.class is a convenience class to translate a given stylesheet/document
 * combination to PDF. 
 */
public class FOPProxy {

    /**
     * Both factories are built once per proxy and reused by every toPDF call.
     */
    public FOPProxy() {
		_FOPFactory = FopFactory.newInstance();
		_XFormFactory = TransformerFactory.newInstance();
    }

	/**
	 * 
	 * @param stylesheetIN      the complete path to the FO file.
	 * @param outPDF            the complete path to the output PDF file.
	 */
	public void toPDF(String stylesheetIN, String outPDF) {		
			
		OutputStream out = null;
		try{

			out = new BufferedOutputStream(new FileOutputStream(new File(outPDF)));

			//StreamSource IN
			StreamSource inputSS = new StreamSource(new File(stylesheetIN));

			//The base directory used by FOP
			String stlFileName = new File(stylesheetIN).getAbsolutePath();
			// Relative references in the FO file resolve against its own directory, e.g.
			// "/a/b/doc.fo" gives "/a/b".
			String base = stlFileName.substring(0, stlFileName.lastIndexOf(File.separator));		
			_FOPFactory.setBaseURL(base);
			Fop fop = _FOPFactory.newFop("application/pdf", out);
			
			//SAX transform
			SAXResult res = new SAXResult(fop.getDefaultHandler());
			// A transformer with no stylesheet copies the FO input unchanged into FOP's SAX
			// handler.
			Transformer transformer = _XFormFactory.newTransformer();
			transformer.transform(inputSS, res);
			out.close();

		} catch(Exception e){
			// On failure the output is closed and its partial file deleted, and the exception is
			// passed on to the caller, so a failed conversion is not mistaken for a written PDF.
			if (out != null) {
				try {
					out.close();
				} catch (Exception ce) {
				}
				new File(outPDF).delete();
			}
			throw new RuntimeException(e);
		}
    }
	
	private FopFactory	_FOPFactory;
	private TransformerFactory _XFormFactory;
}
