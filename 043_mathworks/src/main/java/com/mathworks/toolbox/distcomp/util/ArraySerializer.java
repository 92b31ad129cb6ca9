package com.mathworks.toolbox.distcomp.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Routines for serializing and deserializing an object array
 * to and from a GZIP-compressed array of bytes.
 */
public class ArraySerializer {

  /**
   * Private constructor so that objects won't be instantiated
   * of this class.
   */
  private ArraySerializer() {
  }

    /**
     * Serializes the objects in the passed in Object[] and returns an
     * array of bytes that can be used by deserialize(byte[]).
     * 
     * @param   objects the objects to be serialized
     * @return  byte[] of serialized objects
     * @throws  IOException if a problem occurred during serialization
     */
  public static byte[] serialize(final Object[] objects) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = null;
    
    try {
      /* Create the GZIP output stream */
      GZIPOutputStream gzstream = new GZIPOutputStream(baos);
      /* Creates an object output stream to write data to the gzip output stream */
      oos = new ObjectOutputStream(gzstream);
      /* Do the serialization in one shot on the arguments array */
      oos.writeObject(objects);
      oos.flush();
      /* Finish writing the compressed data */
      gzstream.finish();
      return baos.toByteArray();
    } finally {
      if (oos != null) {
        oos.close();
      }
    }
    
  }

    /**
     * Takes in the byte[] produced by serialize(Object[]) and returns it
     * to its original state, returning an Object[] that was
     * serialized by serialize(Object[]).
     * 
     * @param   data byte[] to deserialize into an Object[]
     * @return  the deserialized Object[]
     * @throws  IOException if a problem occurred during deserialization
     * @throws  ClassNotFoundException if the class of a serialized object cannot be found
     */
  public static Object[] deserialize(final byte[] data) throws IOException, ClassNotFoundException {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    ObjectInputStream ois = null;
    
    try {
      /* Create the GZIP input stream */
      GZIPInputStream gzstream = new GZIPInputStream(bais);
      /* Call ObjectInputStream to deserialize the byte array into the Java object arrays */
      ois = new ObjectInputStream(gzstream);
      /* Deserialize the input object in one shot */
      final Object[] object = (Object[])ois.readObject(); 
      
      return object;
    } finally {
      if (ois != null) {
        ois.close();
      }
    }

  }
}
