/*
 * Checks XML against a W3C XML Schema with a validating, namespace-aware DocumentBuilderFactory
 * whose JAXP attributes name the schema language and source. SimpleHandler collects each error and
 * fatal error into a ValidationResults, which also holds the parsed document and, for file input,
 * the file and schema names. validateFile works from paths, validate(InputStream, InputStream)
 * from streams, and validate(String, String, boolean) reduces validateFile's results to a boolean,
 * printing a report on request. ValidationResults builds its report text from the resource bundle
 * sRes.
 */
package com.mathworks.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/*
   Validates a file against a schema.
*/
public class XMLValidator
{
   // JAXP attributes used to configure schema validation.
   final static String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
   final static String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
   final static String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
   /**
    * Loaded when the class is initialized, so a missing bundle makes the class itself fail to
    * load.
    */
   private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.xml.resources.RES_XMLValidator");


   /*
      Validates a stream against a schema read from a stream.
   */
   public static ValidationResults validate(java.io.InputStream input, java.io.InputStream schema) throws Exception
   {
      // Exceptions from configuring or parsing propagate to the caller, and the file and schema
      // names in the results stay null.
      SimpleHandler h = new SimpleHandler();
      DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
      parserFactory.setNamespaceAware(true);
      parserFactory.setValidating(true);
      parserFactory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
      // JAXP accepts an InputStream as the schema source, so the schema is read directly from the
      // stream.
      parserFactory.setAttribute(JAXP_SCHEMA_SOURCE, schema);
      DocumentBuilder documentBuilder = parserFactory.newDocumentBuilder();
      documentBuilder.setErrorHandler(h);
      // The parsed document is stored next to any errors the handler collected during the parse.
      h.getResults().setDocument(documentBuilder.parse(new InputSource(input)));
      return h.getResults();
   }

   /*
      Takes filenames as relative or absolute Java paths.
   */
   public static ValidationResults validateFile(String filename, String schemaFile) throws FileNotFoundException
   {
      // Throw FileNotFoundException if the schema is missing
      File f = new File(schemaFile);
      // Only the schema's existence is checked here; a missing input file appears later as
      // FileNotFoundException from FileReader.
      if (!f.exists()) throw new FileNotFoundException("Schema File not found.");

      ValidationResults results = null;
      try 
      {
         SimpleHandler h = new SimpleHandler();

         // Configure the parser factory.
         DocumentBuilderFactory parserFactory = DocumentBuilderFactory.newInstance();
         
         parserFactory.setAttribute(JAXP_SCHEMA_SOURCE, f);
         parserFactory.setNamespaceAware(true);
         parserFactory.setValidating(true);
         
         try 
         {
            // setAttribute throws IllegalArgumentException when the parser does not support schema
            // validation; the catch below then leaves the results without a document and without
            // names.
            parserFactory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
            
            // Create a DocumentBuilder, set ErrorHandler and parse the XML input.
            // If there are errors or fatal errors the errorHandler will be called
            DocumentBuilder  documentBuilder  = parserFactory.newDocumentBuilder();
            documentBuilder.setErrorHandler(h);
            org.w3c.dom.Document doc = documentBuilder.parse(new InputSource(new FileReader(filename)));
            h.getResults().setDocument(doc);
            h.getResults().setFileName(filename);
            h.getResults().setSchemaName(schemaFile);
         } 
         catch (IllegalArgumentException x) 
         {
            // Happens if the parser does not support the schema attributes
            x.printStackTrace();
         }
         catch (FileNotFoundException e)
         {
            // Rethrown so the catch-all below cannot swallow it; the outer handler rethrows it
            // again to the caller.
            throw e;
         }
         catch (SAXParseException x)
         {
            // Fatal errors have already been recorded by the handler
            h.getResults().setFileName(filename);
            // The parse stopped, so no document is set, but the names are recorded so the report
            // still names both files.
            h.getResults().setSchemaName(schemaFile);
         }
         results = h.getResults();
     } 
     catch (FileNotFoundException e) { throw e; }
     catch (Exception x) {x.printStackTrace(); }

     // Null when any other exception was caught in the outer block.
     return results;
  }

   /*
      Takes filenames as relative or absolute Java paths.
   */
   public static boolean validate(String filename, String schemaFile,boolean alsoPrint) 
   {
      try
      {
         // Any exception, including FileNotFoundException from validateFile, is caught below and
         // gives false.
         ValidationResults validationResults = validateFile(filename, schemaFile);
         Vector errors = new Vector();
         if(validationResults.hasErrors()) errors = validationResults.getErrors();
         if(validationResults.hasErrors()) {
            if(alsoPrint) System.out.println(validationResults.getSimpleStringMessage());
         }
         // True when no errors were collected; errors starts as an empty Vector and is replaced
         // only when errors exist.
         return (validationResults==null || (errors!=null && errors.size()==0));
      }
      catch(Exception e)
      {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Warnings are left to DefaultHandler, which ignores them; errors and fatal errors are recorded
    * and not rethrown.
    */
   private static class SimpleHandler extends DefaultHandler 
   {
      // Collected validation results.
      private ValidationResults iResults = new ValidationResults();

      public ValidationResults getResults() { return iResults; }

      // Records fatal errors.
      public void fatalError(SAXParseException e) throws SAXException {iResults.addError(e); }

      // Records errors.
      public void error(SAXParseException e) throws SAXException { iResults.addError(e); }
   }

   /**
    * Its mutators are package-private, so only code in this package fills it in.
    */
   public static class ValidationResults
   {
      private Vector iErrors = new Vector();
      private String iFilename;
      private String iSchema;
      private org.w3c.dom.Document iDoc;
      
      public boolean hasErrors() { return iErrors.size() > 0; }
      public Vector getErrors() { return iErrors; }
      void addError(SAXParseException e) { iErrors.add(e); }
      void setDocument(org.w3c.dom.Document doc) { iDoc=doc; }
      public org.w3c.dom.Document getDocument() { return iDoc; }
      
      /**
       * Doubles every backslash in both names and writes newlines as the two characters backslash
       * and n, then passes the text through quoteSingleQuotes. Example: "C:\a.xml" becomes
       * "C:\\a.xml".
       */
      public String getErrorMessage()
      {
         // Double backslashes
         String filename = com.mathworks.util.FileUtils.fromJavaPath(iFilename);
         filename = com.mathworks.util.StringUtils.replaceAllStrings(filename,"\\","\\\\");
         String schema = com.mathworks.util.FileUtils.fromJavaPath(iSchema);
         schema = com.mathworks.util.StringUtils.replaceAllStrings(schema,"\\","\\\\");
         String message = com.mathworks.util.StringUtils.quoteSingleQuotes(constructString(filename,schema,true));
         return message;
      }

      /**
       * Builds, in order: the failure line, the schema name, the future note, a blank line, the
       * file name, the retest line, a call to validate with the file and schema in single quotes
       * and alsoPrint true, a blank line, the error-list header, then one line per error.
       */
      private String constructString(String filename,String schema,boolean escapeNewLines)
      {
         String newline = (escapeNewLines)?"\\n":"\n";
         String message = new String();
         message = message.concat(sRes.getString("msg.Failed")+newline);
         String msg = schema+newline;
         message = message.concat(msg);
         msg = sRes.getString("msg.Future")+newline+newline;
         message = message.concat(msg);
         msg = sRes.getString("msg.Filename")+ " " + filename + newline;
         message = message.concat(msg);
         msg = sRes.getString("msg.Retest");
         message = message.concat(msg + newline);
         msg = "com.mathworks.xml.XMLValidator.validate(..." + newline;
         message = message.concat(msg);
         msg = "    '" + filename + "'," + "..." + newline;
         message = message.concat(msg);
         msg = "    '" + schema + "', true)" + newline + newline;
         message = message.concat(msg);
         msg = sRes.getString("msg.ErrorList")+newline;
         message = message.concat(msg);
         Vector errors=getErrors();
         for(int i=0;i<errors.size();i++)
         {
            // Each entry is a SAXParseException, so its toString supplies the text.
            msg = errors.get(i).toString()+newline;
            message = message.concat(msg);
         }
        return message;
      }
      
      public String getSimpleStringMessage()
      {
         // Uses the names as given and real newlines, with no escaping.
         return constructString(iFilename,iSchema,false);
      }

      void setFileName(String filename) { this.iFilename=filename; }
      void setSchemaName(String schemaName) { this.iSchema=schemaName; }
   }
}
