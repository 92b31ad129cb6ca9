/*
 * Converts any Serializable object to a ByteBuffer with standard Java serialization and back, so
 * IPC messages can travel as raw bytes; both directions wrap I/O and class-lookup failures in
 * IllegalStateException.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public class ByteBufferSerializer {

    public static ByteBuffer serialize( final Object pObject ) {
        try( final ByteArrayOutputStream lBAOS = new ByteArrayOutputStream() ) {
            // The object stream is closed before the bytes are taken, so its buffered data is
            // flushed into lBAOS first.
            try( final ObjectOutputStream lOOS = new ObjectOutputStream( lBAOS ) ) {
                lOOS.writeObject( pObject );
            }
            return ByteBuffer.wrap( lBAOS.toByteArray() );
        } catch( final IOException pE ) {
            throw new IllegalStateException( pE );
        }
    }

    public static <T> T deserialize( final ByteBuffer pByteBuffer,
                                     final Class<T> pClazz ) {
        // Copies only the bytes from position to limit and advances the position, so the caller's
        // buffer is consumed.
        final byte[] lBuf = new byte[ pByteBuffer.remaining() ];
        pByteBuffer.get( lBuf );
        try( final ObjectInputStream lOIS = new ObjectInputStream( new ByteArrayInputStream( lBuf ) ) ) {
            return pClazz.cast( lOIS.readObject() );
        } catch( IOException | ClassNotFoundException pE ) {
            throw new IllegalStateException( pE );
        }
    }

    private ByteBufferSerializer() {
    }
}
