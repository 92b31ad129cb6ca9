package com.mathworks.toolbox.difflink.util.messages;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes communications protocol messages as defined by LinkMessage
 * @see com.mathworks.toolbox.difflink.util.messages.LinkMessageEncoder LinkMessageEncoder
 */
public interface LinkMessageDecoder<T extends LinkMessage> {

	/**
	 * Decodes the message from the given stream.
	 * @param pEncodedStream the stream to read the encoded message from
	 * @return The message decoded from the stream
	 * @throws IOException if the message cannot be read or decoded
	 */
	T decode (InputStream pEncodedStream) throws IOException;
}
