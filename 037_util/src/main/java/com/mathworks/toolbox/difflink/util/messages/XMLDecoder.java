package com.mathworks.toolbox.difflink.util.messages;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.collections15.Factory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The decoder for decoding messages sent in the XML communications protocol. In
 * order to avoid boilerplate XML Deserialization code, this class needs to get
 * reflection information from the Message class so it is parameterized by the
 * type of the message, however, it cannot just apply a class constructor on the
 * given type so it uses a factory instead
 * 
 * @param <T>
 *            the type of message that is decoded
 */
public class XMLDecoder<T extends LinkMessage> implements LinkMessageDecoder<T> {

	private DocumentBuilder fDocumentBuilder;
	private final Factory<T> fBaseArgFactory;

	/**
	 * Constructs an XML decoder that can be used to decode messages of type T
	 * 
	 * @param pBaseArgFactory
	 *            A factory that generates objects of type T, used to get
	 *            reflection types for object decoding and ensure that the
	 *            decoding is performed on a class that can be instantiated
	 * @throws IOException if the XML parser cannot be configured
	 */
	public XMLDecoder(Factory<T> pBaseArgFactory) throws IOException {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Messages never carry a DTD, so refuse them to keep external entities out
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			builderFactory.setExpandEntityReferences(false);
			fDocumentBuilder = builderFactory.newDocumentBuilder();
			fBaseArgFactory = pBaseArgFactory;
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T decode(InputStream pEncodedStream) throws IOException {
		try {
			// One DocumentBuilder is reused for every call and is not thread-safe, so a single
			// decoder must not decode on several threads at once.
			Document incomingMessage = fDocumentBuilder.parse(pEncodedStream);
			// The root element's name is not checked, so a message encoded for a different type is
			// still decoded here.
			Element incomingMessageElement = incomingMessage.getDocumentElement();
			incomingMessageElement.getNodeName();
			NodeList decodedFields = incomingMessageElement.getChildNodes();

			// The factory supplies a fresh object on each call. Fields with no matching element
			// keep the factory's defaults.
			LinkMessage decodedArg = fBaseArgFactory.create();
			for (int i = 0; i < decodedFields.getLength(); i++) {
				Node currentNode = decodedFields.item(i);
				// Skips text nodes, such as the whitespace that the encoder's indentation puts
				// between elements.
				if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
					setFieldValue((T)decodedArg, currentNode);
				}
			}
			return (T)decodedArg;
		} catch (SAXException | IllegalAccessException | InvocationTargetException e) {
			throw new IOException(e);
		}
	}

	private void setFieldValue(T pDecodedArg, Node pCurrentNode)
			throws IllegalAccessException, InvocationTargetException {
		try {
			// Only a setter declared on the concrete class itself, with a single String parameter,
			// qualifies; inherited setters are not found. A repeated element calls the setter
			// again, so the last one wins. Exceptions thrown by the setter surface as IOException.
			java.lang.reflect.Method decodedMethod = pDecodedArg.getClass().getDeclaredMethod(
					"set" + pCurrentNode.getNodeName(), String.class);
			// getTextContent joins all nested text, so any child elements are flattened into one
			// string.
			decodedMethod.invoke(pDecodedArg, pCurrentNode.getTextContent());
		} catch (NoSuchMethodException ignore) {
			// If the setter cannot be found, set nothing, some fields are
			// derivative
		}
	}
}
