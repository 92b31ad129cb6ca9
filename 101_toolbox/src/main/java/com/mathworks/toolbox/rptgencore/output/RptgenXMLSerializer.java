package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import java.io.IOException;
import java.io.Writer;

import org.apache.xml.serialize.XMLSerializer;

/**
 * Modified version of XMLSerializer.
 * Serializes if the flush() method is called.
 */
public class RptgenXMLSerializer extends XMLSerializer {

   /**
    * Construct this object with a writer and format.
    */
   public RptgenXMLSerializer(Writer writer, org.apache.xml.serialize.OutputFormat format) {
      super(writer, format);
   }

   /**
    * Writes the pending pre-root content; errors are reported to the generation display.
    */
   public void flush() {
      try {
         // Only the content held back until the root element is written here.
         serializePreRoot();
      } catch (IOException anException) {
         // The IOException is not rethrown: its message goes to the generation display and flush
         // returns normally.
         GenerationDisplayClient.staticAddMessageMultiLine(anException.getLocalizedMessage(), 1);
      }
   }
}
