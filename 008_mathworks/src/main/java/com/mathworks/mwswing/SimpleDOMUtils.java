/*
 * Loads an XML tree of SimpleElement nodes from a URL or an input stream by decoding the bytes as
 * UTF-8 and handing the text to SimpleDOMParser.
 */
package com.mathworks.mwswing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Basic support for our XML reader, SimpleDOMParser.
 */
public class SimpleDOMUtils{
  private SimpleDOMUtils(){};
  
  public static SimpleElement read(URL url) throws IOException{
    final InputStream stream=url.openStream();
    final SimpleElement tree=read(stream);
    stream.close();
    return tree;
  }
  
  public static SimpleElement read(InputStream stream) throws IOException{
    BufferedReader reader=null;
    try{
      reader=new BufferedReader(new InputStreamReader(stream, "utf-8"));
      return new SimpleDOMParser().parse(reader);
    }finally{
      // Closing the reader also closes the wrapped stream, so the stream is closed here even when
      // parsing throws.
      if (reader!=null) reader.close();
    }
  }  

}
