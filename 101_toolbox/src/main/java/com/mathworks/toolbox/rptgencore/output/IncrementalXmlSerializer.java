/*
 * Streams an XML document to a file one piece at a time instead of serializing a whole DOM. The
 * constructor opens the file and a namespace-aware serializer. Callers then write the declaration
 * with writeXmlHeader, open the root with openRootElement, write nodes, and finish with
 * closeRootElement, which also closes the file. fContentWritten is set by text, entity references,
 * elements and fragments holding such nodes, but never by comments or processing instructions.
 */
package com.mathworks.toolbox.rptgencore.output;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class IncrementalXmlSerializer
{
  private OutputFormat fFormat = null;
  private Writer fWriter = null;
  private RptgenXMLSerializer fSerializer = null;
  private String fEnc = null;
  private String fDocumentType = null;
  private Document fOwnerDoc = null;
  private DocumentFragment fWriteWrapper = null;
  private boolean fContentWritten = false;
  /**
   * True only if openRootElement wrote a start tag; closeRootElement writes the end tag only then.
   */
  private boolean fRootElementWritten = false;
  
  /**
   * Opens the file immediately, so I/O or encoding errors are thrown here. The same encoding is
   * used for the writer and for the header text.
   */
  public IncrementalXmlSerializer(Document ownerDoc, String fileName, String enc)
    throws Exception
  {
    this.fEnc = enc;
    this.fOwnerDoc = ownerDoc;
    this.fFormat = new OutputFormat(ownerDoc, enc, false);
    // Only the nodes themselves come out of serialize calls; writeXmlHeader supplies the
    // declaration once.
    this.fFormat.setOmitDocumentType(true);
    this.fFormat.setOmitXMLDeclaration(true);
    


    BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(fileName));
    this.fWriter = new OutputStreamWriter(outStream, enc);
    this.fSerializer = new RptgenXMLSerializer(this.fWriter, this.fFormat);
    
    this.fSerializer.setNamespaces(true);
  }
  
  public void writeXmlHeader()
  {
    try
    {
      this.fWriter.write("<?xml version=\"1.0\" encoding=\"");
      this.fWriter.write(this.fEnc);
      this.fWriter.write("\"?>\n");
    }
    catch (IOException e)
    {
      GenerationDisplayClient.staticAddMessageMultiLine(e.getLocalizedMessage(), 1);
    }
  }
  
  public boolean openRootElement(String name, String[] attributes)
    throws IOException
  {
    this.fDocumentType = name;
    
    // A null name, "none" or "ignore" means no root element: nothing is written, false is
    // returned, and no end tag follows later.
    this.fRootElementWritten = ((name != null) && (!name.equals("none")) && 
      (!name.equals("ignore")));
    if (!this.fRootElementWritten) {
      return this.fRootElementWritten;
    }
    try
    {
      this.fWriter.write("<");
      this.fWriter.write(this.fDocumentType);
      if ((attributes != null) && (attributes.length > 0))
      {
        // attributes holds alternating name/value pairs
        for (int i = 0; i < attributes.length; i++)
        {
          this.fWriter.write(" ");
          this.fWriter.write(attributes[i]);
          this.fWriter.write("=\"");
          // Moves to the value half of the pair. The flush pushes the name out first, because the
          // serializer writes the value to the same writer.
          i++;
          this.fWriter.flush();
          
          // The value is escaped as text nodes, with each double quote written as &quot;. Any
          // non-null value also marks content as written.
          String value = attributes[i];
          String[] parts = (value == null) ? new String[] { null } : value.split("\"", -1);
          for (int j = 0; j < parts.length; j++)
          {
            if (j > 0) {
              this.fWriter.write("&quot;");
            }
            writeText(parts[j]);
          }
          this.fWriter.write("\"");
        }
      }
      this.fWriter.write(">\n");
      this.fWriter.flush();
    }
    catch (IOException e)
    {
      // The file is closed before the error is rethrown, so later writes through this instance
      // fail.
      this.fWriter.close();
      throw e;
    }
    return this.fRootElementWritten;
  }
  
  public boolean wasContentWritten()
  {
    return this.fContentWritten;
  }
  
  public void resetContentWritten()
  {
    this.fContentWritten = false;
  }
  
  /**
   * The finally block always closes the writer, and an error while closing is only reported, so it
   * cannot mask an end-tag write error.
   */
  public void closeRootElement()
    throws IOException
  {
    try
    {
      if (this.fRootElementWritten)
      {
        this.fWriter.flush();
        this.fWriter.write("</");
        this.fWriter.write(this.fDocumentType);
        this.fWriter.write(">\n");
      }
    }
    catch (IOException e)
    {
      throw e;
    }
    finally {
      try
      {
        this.fWriter.close();
      }
      catch (IOException e)
      {
        GenerationDisplayClient.staticAddMessageMultiLine(e.getLocalizedMessage(), 2);
      }
    }
  }
  
  public boolean writeProcessingInstruction(String target, String instructions)
  {
    if ((target == null) || (instructions == null)) {
      return false;
    }
    boolean indenting = getIndenting();
    
    ProcessingInstruction pi = this.fOwnerDoc.createProcessingInstruction(target, instructions);
    

    // Indenting is forced on only for this instruction, then restored to the caller's setting.
    setIndenting(true);
    boolean done = write(pi);
    setIndenting(indenting);
    
    return done;
  }
  
  public boolean writeComment(String text)
  {
    if (text == null) {
      return false;
    }
    Comment comment = this.fOwnerDoc.createComment(text);
    return write(comment);
  }
  
  public boolean writeText(String text)
  {
    if (text == null) {
      return false;
    }
    Text textNode = this.fOwnerDoc.createTextNode(text);
    return write(textNode);
  }
  
  /**
   * Marks content before serializing, so the flag stays set even if the write then fails.
   */
  public boolean write(Text textNode)
  {
    this.fContentWritten = true;
    return write((Node) textNode);
  }
  
  /**
   * Serializes one node by placing it in the shared wrapper fragment and flushing. Errors are
   * reported and give false. This overload alone leaves fContentWritten untouched.
   */
  public boolean write(Node node)
  {
    boolean success = false;
    
    if (node == null) {
      return success;
    }
    DocumentFragment fragment = getDocumentFragment();
    // Under DOM rules, appendChild detaches a node from any current parent, so the node is left
    // without a parent afterwards.
    fragment.appendChild(node);
    try
    {
      this.fSerializer.serialize(fragment);
      this.fSerializer.flush();
      success = true;
    }
    catch (Exception e)
    {
      GenerationDisplayClient.staticAddMessageMultiLine(e.getLocalizedMessage(), 1);
    }
    finally
    {
      // Removing the node in finally keeps the wrapper empty, so the next write outputs only its
      // own node.
      fragment.removeChild(node);
    }
    return success;
  }
  
  /**
   * Unlike write(Text), this marks content only after a successful write.
   */
  public boolean write(EntityReference node)
  {
    boolean done = write((Node) node);
    if (done) {
      this.fContentWritten = true;
    }
    return done;
  }
  
  public boolean write(DocumentFragment node)
  {
    if (node == null) {
      return false;
    }
    try
    {
      this.fSerializer.serialize(node);
      // A fragment holding only comments is still written and returns true, but leaves the flag
      // unchanged.
      if (hasWritableContent(node)) {
        this.fContentWritten = true;
      }
      return true;
    }
    catch (IOException e)
    {
      GenerationDisplayClient.staticAddMessageMultiLine(e.getLocalizedMessage(), 1);
    }
    return false;
  }
  
  // Anything other than comments and fragments counts as written content
  private boolean hasWritableContent(Node node)
  {
    boolean hasContent = false;
    Node currNode = node;
    // Searches depth-first through the node, its descendants and its later siblings, and stops at
    // the first node that is not type 8 or 11 (DOM comment, fragment). A fragment with one comment
    // child gives false.
    while ((!hasContent) && (currNode != null))
    {
      if ((currNode.getNodeType() != 8) && (currNode.getNodeType() != 11)) {
        return true;
      }
      if (currNode.hasChildNodes()) {
        hasContent = hasWritableContent(currNode.getFirstChild());
      }
      currNode = currNode.getNextSibling();
    }
    return hasContent;
  }
  
  public boolean write(Element element)
  {
    if (element == null) {
      return false;
    }
    try
    {
      this.fSerializer.serialize(element);
      this.fContentWritten = true;
      
      return true;
    }
    catch (IOException e)
    {
      GenerationDisplayClient.staticAddMessageMultiLine(e.getLocalizedMessage(), 1);
    }
    return false;
  }
  
  private DocumentFragment getDocumentFragment()
  {
    if (this.fWriteWrapper == null) {
      this.fWriteWrapper = this.fOwnerDoc.createDocumentFragment();
    }
    return this.fWriteWrapper;
  }
  
  public void setIndenting(boolean indenting)
  {
    // Changes the shared format, so the setting applies to every later serialize call.
    this.fFormat.setIndenting(indenting);
  }
  
  public boolean getIndenting()
  {
    return this.fFormat.getIndenting();
  }
}
