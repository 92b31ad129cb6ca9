package com.mathworks.util.jarloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/** Stand-in for the host library class com.mathworks.util.jarloader.ObjectInputStreamLoader (in no
 *  part): an object stream that resolves the classes it reads through a given class loader. */
public class ObjectInputStreamLoader extends ObjectInputStream {
    private final ClassLoader fLoader;

    public ObjectInputStreamLoader(InputStream in, ClassLoader loader) throws IOException {
        super(in);
        fLoader = loader;
    }

    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return Class.forName(desc.getName(), false, fLoader);
        } catch (ClassNotFoundException e) {
            return super.resolveClass(desc);
        }
    }
}
