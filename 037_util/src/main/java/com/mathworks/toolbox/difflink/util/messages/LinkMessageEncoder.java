package com.mathworks.toolbox.difflink.util.messages;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes LinkMessage objects using a given communications protocol
 * @see com.mathworks.toolbox.difflink.util.messages.LinkMessageDecoder
 */
public interface LinkMessageEncoder<T extends LinkMessage> {
	
	/**
	 * Encodes the message to the given stream.
	 * @param pMessage, the message to encode
	 * @param pOutputStream, the stream to write the encoded message to
	 * @throws IOException if the message cannot be encoded or written
	 */
	void encode(T pMessage, OutputStream pOutputStream) throws IOException;
}
