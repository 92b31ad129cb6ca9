package com.mathworks.toolbox.difflink.util.messages;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The encoder for encoding the messages to the XML communications protocol. Performs
 * reflection upon the message argument to get the relevant information, so a class
 * definition is not needed
 * 
 * @param <T> the type of message that is encoded
 */
public class XMLEncoder<T extends LinkMessage> implements LinkMessageEncoder<T> {

	private DocumentBuilder fDocumentBuilder;
	private Transformer fXMLTransformer;
	
	/**
	 * Creates an XML encoding with an indentation scheme for readability
	 * @throws IOException if the XML builder or transformer cannot be configured
	 */
    public XMLEncoder() throws IOException {
    	try {
            fDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            fXMLTransformer = TransformerFactory.newInstance().newTransformer();
            // Indentation adds whitespace text between elements, which the decoder skips.
            fXMLTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		} catch (ParserConfigurationException | TransformerConfigurationException e) {
			throw new IOException(e);
		}
    }
	@Override
	public void encode(T pMessage, OutputStream pOutputStream) throws IOException {
		try {
			Document encodedMessage = fDocumentBuilder.newDocument();
			// The root element is named after the first interface the concrete class declares,
			// e.g. LinkVersion for MutableLinkVersion. A class declaring no interface throws
			// ArrayIndexOutOfBoundsException.
			Element rootElement = encodedMessage.createElement(pMessage.getClass().getInterfaces()[0].getSimpleName());
			encodedMessage.appendChild(rootElement);
			// Dynamically serialize appropriate fields
			for(Method method : pMessage.getClass().getDeclaredMethods()) {
				if(isGetter(method)) {
					addDataToDoc(encodedMessage, rootElement, method.invoke(pMessage), getFieldName(method));
				}
			}
			fXMLTransformer.transform(new DOMSource(encodedMessage), new StreamResult(pOutputStream));
		} catch(IllegalAccessException | InvocationTargetException | TransformerException e) {
			throw new IOException(e);
		}
	}

	private static void addDataToDoc(Document pEncodedMessage, Element pRootElement, Object pData, String pFieldName) {
		Element dataElement = pEncodedMessage.createElement(pFieldName);
		// A getter returning null makes this throw NullPointerException, which is not wrapped as
		// IOException.
		dataElement.setTextContent(pData.toString());
		pRootElement.appendChild(dataElement);
	}
	
	/**
	 * Boolean getters named is... are not matched. Any get... method is written, including derived
	 * ones that have no setter.
	 */
	private static boolean isGetter(Method pMethod){
	    return pMethod.getName().startsWith("get")
	            && pMethod.getParameterTypes().length == 0
	            && ! Modifier.isStatic(pMethod.getModifiers());
	}
	
	private static String getFieldName(Method pMethod){
	    // For example, getMajorVersion gives MajorVersion, which the decoder turns back into
	    // setMajorVersion.
	    return pMethod.getName().replaceFirst("get","");
	}

}
