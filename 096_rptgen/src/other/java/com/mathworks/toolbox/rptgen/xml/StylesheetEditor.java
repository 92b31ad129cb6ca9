/*
 * Extends the stylesheet maker so that a tree-style XML editor can treat a whole stylesheet as a
 * DOM Node and edit its parts. Most Node calls are forwarded to the inherited fCodeElement. The
 * editor reports no parent or siblings, and it keeps its text content in a field of its own. One
 * constructor applies one of the NEW_* presets and then regenerates the code. Static helpers work
 * on single elements: they decide whether a parameter holds text or XML, reparse edited XML, build
 * short tree labels, rewrite key/value parameter text and reach varname/varvalue children.
 * Registry methods save the stylesheet to its own file or remove an entry from a registry file.
 */
package com.mathworks.toolbox.rptgen.xml;

import com.mathworks.toolbox.rptgencore.tools.RgXmlUtils;
import com.mathworks.toolbox.rptgencore.tools.StylesheetMaker;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.io.StringReader;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.InputSource;

/**
 * Helper class for manipulating StylesheetMaker objects for use by XML editor.
 */
public class StylesheetEditor extends StylesheetMaker implements Node {
   /**
    * Text returned by getTextContent and set by setTextContent; it is held apart from fCodeElement
    * and is never derived from the element's children.
    */
   private String fTextContent;

   // use-attribute-sets attribute name
   private static final String ATT_USE_ATTRIBUTE_SETS = "use-attribute-sets";

   // Wrapped element names
   public static final String ELEMENT_WHEN = "xsl:when";

   // Names of the header and footer templates
   private static final String NAME_HEADER = "header.content";
   private static final String NAME_FOOTER = "footer.content";

   /**
    * Bundle of localized preset names and descriptions, loaded on the first call to getResource
    * and then reused.
    */
   private static ResourceBundle sRes = null;
   /**
    * Loads property value from the resource bundle (only once).
    *
    * @param propName fully qualified property string.
    * @return property value or error string.
    */
   private static String getResource(String propName)
   {
      // The bundle is loaded lazily, so classes that never build a preset do not load it; only the
      // key lookup below is inside the try.
      if (sRes == null)
      {
         sRes = ResourceBundle.getBundle("com.mathworks.toolbox.rptgen.xml.resources.RES_Stylesheet");
      }
      try
      {
         return sRes.getString(propName);
      } catch (Exception e)
      {
         // A missing key gives a visible marker such as "*ERR* seit.fo.DisplayName" instead of an
         // exception, so building a preset does not fail on an absent label.
         return "*ERR* " + propName;
      }
   }

   /**
    * A preset that fills in a new, empty maker: its transform type, base file, localized name and
    * description, ID and default parameters. The NEW_* constants below implement it, and the
    * preset constructor consumes it.
    */
   interface StylesheetEditorInitializationType
   {
      void initializeStylesheet(StylesheetMaker m) throws Exception;
   }

   public StylesheetEditor(String xslFilePath)
   {
      super(xslFilePath);
   }

   public StylesheetEditor(String xslFilePath, String[] elements)
      throws Exception
   {
      super(xslFilePath, elements);
   }

   /** Create a new stylesheet editor for the given initialization type. */
   public StylesheetEditor(StylesheetEditorInitializationType initType) throws Exception
   {
      // Starts from an empty path so that the preset, not a file, supplies every setting; the
      // preset runs before getCode so the generated code reflects its values.
      super("");
      initType.initializeStylesheet(this);
      getCode(); //Force the code to update.
   }

   //Proxy methods for org.w3c.dom implementation
   public short getNodeType()
   {
      // The Node methods that follow delegate to the inherited code element. Only some of them
      // guard against a null element; the others assume it exists.
      return fCodeElement.getNodeType();
   }
   public void normalize()
   {
      fCodeElement.normalize();
   }
   public boolean hasAttributes()
   {
      return fCodeElement.hasAttributes();
   }
   public boolean hasChildNodes()
   {
      return fCodeElement.hasChildNodes();
   }
   public String getLocalName()
   {
      return fCodeElement.getLocalName();
   }
   public String getNamespaceURI()
   {
      return fCodeElement.getNamespaceURI();
   }
   public String getNodeName()
   {
      return fCodeElement.getNodeName();
   }
   public String getNodeValue() throws DOMException
   {
      return fCodeElement.getNodeValue();
   }
   public String getPrefix()
   {
      return fCodeElement.getPrefix();
   }
   public void setNodeValue(String nodeValue) throws DOMException
   {
      fCodeElement.setNodeValue(nodeValue);
   }
   public void setPrefix(String prefix) throws DOMException
   {
      fCodeElement.setPrefix(prefix);
   }
   public Document getOwnerDocument()
   {
      // Returns null while no code element exists, rather than failing.
      return fCodeElement == null ? null : fCodeElement.getOwnerDocument();
   }
   public NamedNodeMap getAttributes()
   {
      return fCodeElement.getAttributes();
   }
   public Node getFirstChild()
   {
      return fCodeElement.getFirstChild();
   }
   public Node getLastChild()
   {
      return fCodeElement.getLastChild();
   }
   public Node getNextSibling()
   {
      // The editor acts as a root node, so its sibling and parent queries return null whatever the
      // code element's own position is.
      return null;
   }
   public Node getParentNode()
   {
      return null;
   }
   public Node getPreviousSibling()
   {
      return null;
   }
   public Node cloneNode(boolean deep)
   {
      // The clone comes from the code element, so it is a plain DOM node and not a
      // StylesheetEditor.
      return fCodeElement == null ? null : fCodeElement.cloneNode(deep);
   }
   public NodeList getChildNodes()
   {
      return fCodeElement.getChildNodes();
   }
   public boolean isSupported(String string, String string1)
   {
      return fCodeElement.isSupported(string, string1);
   }
   public Node appendChild(Node newChild) throws DOMException
   {
      // The mutation methods change the code element's children and return null when there is no
      // element, so a caller cannot tell a missing element from a null result.
      return fCodeElement == null ? null : fCodeElement.appendChild(newChild);
   }
   public Node removeChild(Node oldChild) throws DOMException
   {
      return fCodeElement == null ? null : fCodeElement.removeChild(oldChild);
   }
   public Node insertBefore(Node newChild, Node refChild) throws DOMException
   {
      return fCodeElement == null ? null : fCodeElement.insertBefore(newChild, refChild);
   }
   public Node replaceChild(Node newChild, Node oldChild) throws DOMException
   {
      return fCodeElement == null ? null : fCodeElement.replaceChild(newChild, oldChild);
   }

   /**
    * Preset for single-file HTML output. It gives the new stylesheet an ID of the form "html-"
    * plus the current millisecond count and turns off callout graphics and comment display.
    */
   public static final StylesheetEditorInitializationType NEW_HTML =
      new StylesheetEditorInitializationType() {
         public void initializeStylesheet(StylesheetMaker m)
            throws Exception
         {
            m.setTransformType("html");
            m.setFilename("$matlabroot/sys/namespace/docbook/v4/xsl/html/docbook_rptgen.xsl");
            m.setDisplayName(getResource("seit.html.DisplayName"));
            m.setDescription(getResource("seit.html.Description"));
            m.setID(getUniqueID("html-"));
            m.setParameter("callout.graphics","0");
            m.setParameter("show.comments","0");
         }};


   /**
    * Preset for chunked HTML output; it matches NEW_HTML but uses the chunking base file and also
    * sets chunk.quietly to 1.
    */
   public static final StylesheetEditorInitializationType NEW_HTML_CHUNKED =
      new StylesheetEditorInitializationType() {
         public void initializeStylesheet(StylesheetMaker m)
            throws Exception
         {
            m.setTransformType("html");
            m.setFilename("$matlabroot/sys/namespace/docbook/v4/xsl/html/chunk_rptgen.xsl");
            m.setDisplayName(getResource("seit.html_chunked.DisplayName"));
            m.setDescription(getResource("seit.html_chunked.Description"));
            m.setID(getUniqueID("html-"));
            m.setParameter("callout.graphics","0");
            m.setParameter("show.comments","0");
            m.setParameter("chunk.quietly","1");
         }};

   /**
    * Preset for formatting-object output; it sets only the show.comments parameter.
    */
   public static final StylesheetEditorInitializationType NEW_FO =
      new StylesheetEditorInitializationType() {
         public void initializeStylesheet(StylesheetMaker m)
            throws Exception
         {
            m.setDisplayName(getResource("seit.fo.DisplayName"));
            m.setTransformType("fo");
            m.setFilename("$matlabroot/sys/namespace/docbook/v4/xsl/fo/docbook_rptgen.xsl");
            m.setDescription(getResource("seit.fo.Description"));
            m.setID(getUniqueID("fo-"));
            m.setParameter("show.comments","0");
         }};

   /**
    * The two DSSSL presets set no parameters; they differ in transform type, base file and ID
    * prefix.
    */
   public static final StylesheetEditorInitializationType NEW_DSSSL =
      new StylesheetEditorInitializationType() {
         public void initializeStylesheet(StylesheetMaker m)
            throws Exception
         {
            m.setDisplayName(getResource("seit.dsssl.DisplayName"));
            m.setTransformType("dsssl");
            m.setFilename("$matlabroot/sys/jade/docbook/print/docbook.html");
            m.setDescription(getResource("seit.dsssl.Description"));
            m.setID(getUniqueID("print-"));
         }};

   public static final StylesheetEditorInitializationType NEW_DSSSL_HTML =
      new StylesheetEditorInitializationType() {
         public void initializeStylesheet(StylesheetMaker m)
            throws Exception
         {
            m.setDisplayName(getResource("seit.dsssl_html.DisplayName"));
            m.setTransformType("dssslhtml");
            m.setFilename("$matlabroot/sys/jade/docbook/html/docbook.html");
            m.setDescription(getResource("seit.dsssl_html.Description"));
            m.setID(getUniqueID("html-v1-"));
         }};

   /**
    * Preset for LaTeX output; it defaults the generated-text language to English and leaves the
    * document class and babel language parameters empty.
    */
   public static final StylesheetEditorInitializationType NEW_LATEX =
      new StylesheetEditorInitializationType() {
         public void initializeStylesheet(StylesheetMaker m)
            throws Exception
         {
            m.setTransformType("latex");
            m.setFilename("http://db2latex.sourceforge.net/xsl/docbook.xsl");
            m.setDisplayName(getResource("seit.latex.DisplayName"));
            m.setID(getUniqueID("latex-"));
            m.setDescription(getResource("seit.latex.Description"));
            m.setParameter("l10n.gentext.default.language","en");
            m.setParameter("latex.documentclass.common","");
            m.setParameter("latex.babel.language","");
         }};

   /**
    * Preset for dotx output. Unlike the others it sets no file name and uses the fixed ID
    * "dotx_new" instead of a time-based one.
    */
   public static final StylesheetEditorInitializationType NEW_DOTX =
      new StylesheetEditorInitializationType() {
          public void initializeStylesheet(StylesheetMaker m)
             throws Exception
          {
             m.setTransformType("dotx");
             m.setDisplayName(getResource("seit.docx.DisplayName"));
             m.setID("dotx_new");
      m.setDescription(getResource("seit.docx.Description"));
        }};


   /**
    * Builds an ID from the prefix and the millisecond clock, so "fo-" at a clock value of 12345
    * gives "fo-12345".
    */
   private static String getUniqueID(String prefix) {
      return new StringBuffer()
         .append(prefix)
         .append(Long.toString(System.currentTimeMillis()))
         .toString();
   }


   /**
    * @param e element carrying the use-attribute-sets attribute.
    *
    * @return string array of stylesheet ids used by the attribute set,
    * or null if there is no use-attribute-sets attribute.
    */
   public static String[] getUseAttributeSets(Element e)
   {
      // The attribute text is split with StringTokenizer's default delimiters, so spaces, tabs and
      // newlines all separate ids.
      String aStr = e.getAttribute(ATT_USE_ATTRIBUTE_SETS);
      if (aStr == null)
      {
         return null;
      }

      StringTokenizer st = new StringTokenizer(aStr);
      // countTokens sizes the array exactly, so the loop fills every slot; an empty or blank
      // attribute yields a zero-length array.
      String[] useAtts = new String[st.countTokens()];
      int tokNo = 0;
      while (st.hasMoreTokens())
      {
         useAtts[tokNo++] = st.nextToken();
      }

      return useAtts;
   }

   /**
    * Set the use-attribute-sets element to the given stylesheet ids.
    */
   public static void setUseAttributeSets(Element e, String[] ids)
   {
      // A null or empty id list removes the attribute altogether instead of leaving an empty
      // value.
      if ((ids == null) || (ids.length == 0))
      {
         e.removeAttribute(ATT_USE_ATTRIBUTE_SETS);
         return;
      }

      //Use tabs, the only white space never used in xsl:stylesheet ids,
      //to separate the ids.
      StringBuffer s = new StringBuffer();
      // Puts a tab after every id but the last, so {"a","b","c"} becomes "a\tb\tc";
      // getUseAttributeSets splits this back into the same three ids.
      for (int i = 0; i < (ids.length - 1); i++)
      {
         s.append(ids[i]).append("\t");
      }
      s.append(ids[ids.length - 1]);

      e.setAttribute(ATT_USE_ATTRIBUTE_SETS, s.toString());
   }

   /**
    * Set xsl:param, xsl:variable or other parameter element based on a
    * String value.  If {@link isParameterNode(Element)} this method
    * treats the element as a node containing XML.  Otherwise, it is
    * treated as a string value as if it were within quotes.
    * 
    * <p>If the element is empty.  It will be assumed to be a string.
    *
    * @throws Exception if formating as XML fails
    */
   public static void setParameterAsString(Element e, String value)
      throws Exception
      {
      // The choice rests on the element's current content: an element that already holds markup
      // gets the value parsed as XML, while a select attribute, a single text child or no content
      // at all makes the value plain text.
      if (isParameterNode(e))
      {
         setParameterAsStringXML(e, value);
      } else
      {
         setParameter(e, value);
      }
      }

   /**
    * Parse <code>value</code> as XML fragment and set the contents of
    * <code>e</code> to the parsed XML
    * 
    * @throws Exception if XML parsing fails
    */
   public static void setParameterAsStringXML(Element e, String value)
      throws Exception
      {
      // Parsing happens first, so malformed XML throws before setParameter runs and the element
      // keeps its old content.
      setParameter(e, parseAsXML(e,value));
      }

   /**
    * Determine if the element should be directly editable as a node or
    * whether the node should be treated as a text string.
    *
    * @param e xsl:param, xsl:variable, or other stylesheet paramater element.
    *
    * @return  true for nodes that should be treated as XML.
    */
   public static boolean isParameterNode(Element e)
   {
      // A null element counts as text, so callers fall back to the plain string path.
      if (e == null) {
         return false;
      }
         
      // A non-empty select attribute means the value is an expression, which is edited as text
      // whatever children the element has.
      String select = e.getAttribute("select");
      if ((select != null) && ((select.length() != 0)))
      {
         return false;
      }
                  
      // normalize merges adjacent text nodes first, so text split across several nodes is seen as
      // one Text child and not as multi-node XML.
      e.normalize();
      NodeList nl = e.getChildNodes();
      int nChild = nl.getLength();
      if (nChild == 1)
      {
         if (nl.item(0) instanceof Text)
         {
            return false;
         }
      }
      else if (nChild == 0)
      {
         return false;
      }
      // Reached for a single non-text child, such as one element, and for two or more children;
      // both are edited as XML.
      return true;
   }
   

   /**
    * Copy a node into a new document.
    *
    * @param n original xsl:element node.
    *
    * @return the node imported into a temporary document.
    */
   public static Node copyParameter(Node n)
      throws Exception
   {
      // importNode with deep set to true copies the whole subtree into the temporary document, so
      // edits to the copy leave the document that holds n unchanged.
      Document tmpDoc = makeTempDoc(n);
      return tmpDoc.importNode(n,true);
   }

   /**
    * Parse a possible XML value as XML.
    *
    * @param model the original element. Needed to populate the XML namespaces.
    * @param value the xml string.
    *
    * @return a document fragment in a temporary document.
    *
    * @throws Exception if unable to parse (i.e. if the string was not XML).
    **/
   public static DocumentFragment parseAsXML(Element model, String value)
      throws Exception
   {
      // The capacity covers the value, the namespace URI and a fixed margin for the XML
      // declaration and wrapper tags; this is only a sizing hint, since StringBuffer grows as
      // needed.
      StringBuffer sb = new StringBuffer(
         value.length() + 128 + "http://www.w3.org/1999/XSL/Transform".length());
      sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      // The wrapper always declares the xsl prefix, so a value such as <xsl:value-of select="x"/>
      // parses even when model is null.
      sb.append("<temp_element_wrapper xmlns:xsl=\"").append("http://www.w3.org/1999/XSL/Transform").append('"');
      if (model != null)
      {
         NamedNodeMap parentAtts = model.getAttributes();
         for (int i = 0; i < parentAtts.getLength(); i++)
         {
            Node a = parentAtts.item(i);
            if (a instanceof Attr)
            {
               String attName = ((Attr) a).getName();
               //any non namesspace attributes were not in the original XML
               //don't copy them to the reparsed XML.
               if (attName.startsWith("xmlns:"))
               {
                  sb.append(' ').append(attName).append('=');
                  sb.append('"').append(((Attr) a).getValue()).append('"');
               }
            }
         }
      }
      sb.append('>');
      // The value is inserted raw, so it may hold several sibling nodes or mixed text and markup;
      // a value that is not well-formed makes the parse throw.
      sb.append(value);
      sb.append("</temp_element_wrapper>");

      StringReader sr = new StringReader(sb.toString());
      sb = null;

      
         Document xmlDoc = XMLUtils.parse(new InputSource(sr));
         Element wrappedEl = xmlDoc.getDocumentElement();

         //Use document fragment so we have a correctly namespace aware node
         //to pull into the parent node with.
         DocumentFragment df = xmlDoc.createDocumentFragment();

         Node childNode = wrappedEl.getFirstChild();
         while (childNode != null)
         {
            // appendChild moves the node out of the wrapper, so asking for the first child again
            // yields the next one, and the loop ends once the wrapper is empty.
            df.appendChild(childNode);
            childNode = wrappedEl.getFirstChild();
         }

         // The fragment still belongs to the temporary parsed document, not to model's document.
         return df;
      }

      //Public methods for handling editing for tree like application.
      //These are meant to be called by code not operating directly on the
      //xsl:param or xsl:variable objects.

   /**
    *
    * Get the label of parameter element for the purposes of the tree like
    * user interface.  Will return a short user-readable string.
    *
    * <p>Will accept any node type (text, element, etc.)
    * Elements are passed to
    * {@link #formatParameterDisplayLabel(Element)}, text nodes return their
    * data and all other node types are converted to a string.
    **/
   public static String formatParameterDisplayLabel(Node e)
   {
      // Dispatches on the runtime type, so a Node that is an Element gets the full parameter
      // label.
      if (e instanceof Element)
      {
         return formatParameterDisplayLabel((Element) e);
      }
      else if (e instanceof Text)
      {
         return ((Text) e).getData();
      }
      else
      {
         return e.toString();
      }
   }

   /**
    *
    * Get the label of parameter element for the purposes of the tree like
    * user interface.  Will return a short user-readable string.
    *
    * @param e usually either an &quot;xsl:param&quot; or &quot;xsl:variable&quot;
    * element but not required.
    **/
   public static String formatParameterDisplayLabel(Element e)
   {
      StringBuffer sb = new StringBuffer(64);

      // Starts with the readable name, for example "Chunk Quietly " for name="chunk.quietly".
      formatParameterDisplayID(e, sb);
      
      // Attribute sets, and a null element, are labelled by name alone because they carry no
      // single value to show.
      if ((e == null) || e.getTagName().equals("xsl:attribute-set"))
      {
         return sb.toString();
      }

      sb.append("- ");

      String select = e.getAttribute("select");
      if ((select != null) && (select.length() != 0))
      {
         // Continuing the example, select="$x + 1" gives "Chunk Quietly - $x + 1", and a longer
         // expression is cut to 16 characters.
         appendStringTruncated(sb, select, 16);
      }
      else
      {
         // Merging text nodes first means an element whose text is split across nodes still shows
         // its value, as isParameterNode treats it.
         e.normalize();
         NodeList nl = e.getChildNodes();
         int nChild = nl.getLength();
         if (nChild == 1)
         {
            Node c = nl.item(0);
            if (c instanceof Text)
            {
               String data = ((Text) c).getData();
               appendStringTruncated(sb, data, 16);
            }
            else if (c instanceof Element)
            {
               // A single child element is shown only by its tag, such as "<fo:block>", not by its
               // content.
               sb.append('<').append(((Element) c).getTagName()).append('>');
            }
            else
            {
               appendStringTruncated(sb, c.toString(), 16);
            }
         }
         else if (nChild == 0)
         {
            // do nothing.
         }
         else
         {
            //multinode
            sb.append("<xml>");
         }
      }

      return sb.toString();
   }

   private static void appendStringTruncated(StringBuffer sb, String s, int maxLen)
   {
      // Newlines become spaces and the ends are trimmed before measuring, so the label stays on
      // one line.
      String singleLine = s.replace('\n',' ').trim();
      if (singleLine.length() > maxLen)
      {
         // Keeps maxLen minus 3 characters and adds "...", so the appended text is exactly maxLen
         // long; with 16, a 20-character value becomes its first 13 characters plus "...".
         sb.append(singleLine.substring(0,maxLen - 3));
         sb.append("...");
      } 
      else 
      {
         sb.append(singleLine);
      }
   }

   public static String formatParameterDisplayID(Element e)
   {
      StringBuffer sb = new StringBuffer(32);
      formatParameterDisplayID(e,sb);
      return sb.toString();
   }
   
   private static void formatParameterDisplayID(Element e, StringBuffer sb)
   {
      if (e == null)
      {
         // A null element is shown as "[[none]]", so the tree always has some text to display.
         sb.append("[[none]]");
         return;
      }
      String name = e.getAttribute("name");

      if ((name != null) && (name.length() != 0))
      {
         formatParameterDisplayID(name,sb);
      }
      else
      {
         // Without a name attribute, the tag name and a space are used, such as "xsl:attribute ".
         sb.append(e.getTagName()).append(' ');
      }
   }

   private static void formatParameterDisplayID(String name, StringBuffer sb)
   {
      // Splits the name on '$', '%', '.' and '-' and capitalizes each piece, so "$page.width-x"
      // gives "Page Width X "; every word, the last included, is followed by a space.
      StringTokenizer st = new StringTokenizer(name,"$%.-");
      while (st.hasMoreTokens())
      {
         String t = st.nextToken();
         sb.append(Character.toUpperCase(t.charAt(0))).append(t.substring(1));
         sb.append(' ');
      }
   }
   
   public void removeFromRegistry()
      throws Exception
   {
      // The entry is removed from the file first; the registry link is cleared only if that
      // succeeds, because an exception skips the next line.
      removeFromRegistry(getRegistry(),getID());
      setRegistry((File) null);
   }

   public static void removeFromRegistry(File registryFile, String id)
      throws Exception
   {
      // The checks run in order: empty ID, then no file, then a file that does not exist, each
      // with its own message.
      if ((id == null) || (id.length() == 0))
      {
         throw new Exception("Stylesheet ID is empty.  Can not remove from a registry.");
      }
      if (registryFile == null)
      {
         throw new Exception("Registry file location undefined.");
      }
      if (!registryFile.exists())
      {
         throw new Exception("Registry file location does not exist.");
      }

      int remainingEntries = 0;
      Document registryDoc = null;
      
      // An .rgs file is not parsed, so remainingEntries stays 0 and the whole file is deleted
      // below whatever id is given.
      if (!registryFile.getName().endsWith(".rgs")) {
         registryDoc = XMLUtils.parse(registryFile);
         Element xslMasterElem = findStylesheetRegistryElement(registryDoc, id);

         if (xslMasterElem == null)
         {
            throw new Exception("Stylesheet ID not found in registry");
         }

         // The matching entry is detached from its parent, and the remaining stylesheet entries
         // are counted to decide between rewriting and deleting the file.
         xslMasterElem.getParentNode().removeChild(xslMasterElem);
         remainingEntries = findStylesheetRegistryElements(registryDoc).getLength();
      }

      // A registry left with no entries is deleted, not saved empty; otherwise the changed
      // document is written back over the same file.
      if (remainingEntries == 0)
      {
         registryFile.delete();
      } else {
         XMLUtils.serializeXML(registryDoc, registryFile);
      }
   }

   /**
    * Get the element for the custom editor's matlab API wrapper.  This method will return
    * class name for the MATLAB object most appropriate to editing the given
    * stylesheet element object.
    *
    * <p> For elements not specifically known, this method will return
    * &quot;RptgenML.StylesheetElement&quot;.
    *
    * @Return a MATLAB class name for a java stylesheet object.
    *
    */
   public static String findMatlabWrapperType(Element e)
   {
      // The mapping uses only the tag name, plus the name attribute for templates; the tags are
      // compared with their prefix, so "xsl:param" written with another prefix falls through to
      // the generic type.
      String tagName = e.getTagName();

      if (tagName.equals("xsl:attribute"))
      {
         return "RptgenML.StylesheetAttribute";
      }
      else if (tagName.equals("xsl:attribute-set"))
      {
         return "RptgenML.StylesheetAttributeSet";
      }
      else if (tagName.equals("xsl:param"))
      {
         return "RptgenML.StylesheetElementID";
      }
      else if (tagName.equals("xsl:variable"))
      {
         return "RptgenML.StylesheetElementID";
      }
      else if (tagName.equals("xsl:template"))
      {
         // Only the templates named header.content and footer.content get the header wrapper;
         // every other named template is edited by ID, like params and variables.
         String nameAtt = e.getAttribute("name");
         if (NAME_HEADER.equals(nameAtt) || NAME_FOOTER.equals(nameAtt))
         {
            return "RptgenML.StylesheetHeader";
         }
         else
         {
            return "RptgenML.StylesheetElementID";
         }
      }
      else if (tagName.equals("varpair"))
      {
         return "RptgenML.StylesheetVarpair";
      }
      else if (tagName.equals(StylesheetEditor.ELEMENT_WHEN))
      {
         return "RptgenML.StylesheetHeaderCell";
      }
      return "RptgenML.StylesheetElement";
   }

   public static String getVarpairID(Element varpairElem)
   {
      // The find helpers create a missing varname or varvalue child, so even these getters can add
      // an empty element to the document.
      Element varnameElem = findVarpairElementID(varpairElem);
      return RgXmlUtils.getNodeText(varnameElem);
   }

   public static void setVarpairID(Element varpairElem, String varname)
   {
      Element varnameElem = findVarpairElementID(varpairElem);
      // Old content is cleared first, so the child ends up holding exactly one text node with the
      // new name.
      RgXmlUtils.removeAllChildren(varnameElem);
      varnameElem.appendChild(varnameElem.getOwnerDocument().createTextNode(varname));
   }

   public static String getVarpairValue(Element varpairElem)
   {
      Element varvalueElem = findVarpairElementValue(varpairElem);
      return RgXmlUtils.getNodeText(varvalueElem);
   }

   public static void setVarpairValue(Element varpairElem, String varvalue)
   {
      Element varvalueElem = findVarpairElementValue(varpairElem);
      RgXmlUtils.removeAllChildren(varvalueElem);
      varvalueElem.appendChild(varvalueElem.getOwnerDocument().createTextNode(varvalue));
   }

   public static String formatVarpairDisplayID(Element e)
   {
      StringBuffer sb = new StringBuffer(32);
      formatVarpairDisplayID(e,sb);
      return sb.toString();
   }
   
   private static void formatVarpairDisplayID(Element e, StringBuffer sb)
   {
      if (e == null)
      {
         sb.append("[[none]]");
         return;
      }
      // The displayed ID comes from the varname child's text, not from a name attribute, but it is
      // formatted the same way as parameter names.
      String varname = getVarpairID(e);

      if ((varname != null) && (varname.length() != 0))
      {
         formatParameterDisplayID(varname, sb);
      }
      else
      {
         sb.append(e.getTagName()).append(' ');
      }
   }

   public static String formatVarpairDisplayLabel(Element e)
   {
      StringBuffer sb = new StringBuffer(64);
      formatVarpairDisplayID(e,sb);
      // For varname "page.width" and varvalue "8.5in" the label is "Page Width - 8.5in"; the value
      // is truncated to 16 characters like parameter values.
      sb.append("- ");
      appendStringTruncated(sb, getVarpairValue(e), 16);
      return sb.toString();
   }
   
   private static Element findVarpairElementID(Element varpairElem)
   {
      // Only the first varname element found is used; if there is none, an empty one is appended
      // so callers always get an element back.
      Element varnameElem = RgXmlUtils.findFirstElementByTagName(varpairElem, "varname");
      if (varnameElem == null)
      {
         varnameElem = varpairElem.getOwnerDocument().createElement("varname");
         varpairElem.appendChild(varnameElem);
      }
      return varnameElem;
   }

   private static Element findVarpairElementValue(Element varpairElem)
   {
      Element varvalueElem = RgXmlUtils.findFirstElementByTagName(varpairElem, "varvalue");
      if (varvalueElem == null)
      {
         varvalueElem = varpairElem.getOwnerDocument().createElement("varvalue");
         varpairElem.appendChild(varvalueElem);
      }
      return varvalueElem;
   }
   
   public static boolean getGenerateToc(Element paramElem, String objectID, String option)
   {
      // The parameter text is read as whitespace-separated pairs, a key followed by a
      // comma-separated list of options, for example "figure title,toc".
      String tocStr = RgXmlUtils.getNodeText(paramElem);
      if (tocStr == null)
      {
         return false;
      }

      StringTokenizer st = new StringTokenizer(tocStr);
      while (st.hasMoreTokens())
      {
         String tok = st.nextToken();
         // Keys are matched by suffix, so a key that ends with objectID matches, and only the
         // first match is used.
         if (tok.endsWith(objectID))
         {
            tok = st.nextToken();
            // The option is found as a substring of the value, so asking for "toc" on "title,toc"
            // gives true.
            return (tok.indexOf(option) > -1);
         }
      }

      return false;
   }

   public static void setGenerateToc(Element paramElem, String objectID, String option, boolean onorOff)
   {
      String tocStr = RgXmlUtils.getNodeText(paramElem);

      // With no text at all, turning an option on writes a single pair and turning it off leaves
      // the element unchanged.
      if (tocStr == null)
      {
         if (onorOff)
         {
            setParameter(paramElem,objectID + " " + option);
         }
         return;
      }

      StringTokenizer st = new StringTokenizer(tocStr);
      StringBuffer sb = new StringBuffer(tocStr.length() + 8);
      // The text is rebuilt as one "key value" line per pair, starting with a newline; pairs that
      // do not match are copied unchanged.
      sb.append('\n');
      String tok;

      boolean found = false;

      while (st.hasMoreTokens())
      {
         tok = st.nextToken();
         sb.append(tok);// write key

         sb.append(" ");

         if (!found && tok.endsWith(objectID))
         {
            found = true;
            tok = st.nextToken(); //get value.

            int optStart = tok.indexOf(option);
            if (optStart < 0)
            {
               if (onorOff)
               {
                  // "nop" stands for an empty option list, so adding "toc" to "nop" gives "toc"
                  // and adding it to "title" gives "title,toc".
                  if (tok.equals("nop"))
                  {
                     sb.append(option);
                  }
                  else
                  {
                     sb.append(tok).append(',').append(option);
                  }
               }
               else
               {
                  sb.append(tok);
               }
            }
            else if (!onorOff)
            {
               // Removing the option: when it is the only one the value becomes "nop", and when it
               // comes first the following comma goes too, so "toc,title" becomes "title".
               if (optStart == 0)
               {
                  if (tok.length() == option.length())
                  {
                     sb.append("nop");
                  }
                  else
                  {
                     sb.append(tok.substring(option.length() + 1));
                  }
               } 
               else
               {
                  // Removing a later option drops the comma before it, so removing "toc" from
                  // "title,toc,figure" gives "title" plus ",figure", which is "title,figure".
                  sb.append(tok.substring(0,optStart - 1));
                  sb.append(tok.substring(optStart + option.length()));
               }
            } 
            else
            {
               // The option is already present and is being turned on, so the value is kept as it
               // is.
               sb.append(tok);
            }
         }
         else
         {
            sb.append(st.nextToken());// write value.
         }
         sb.append('\n');
      }

      // A key that did not match gets a new pair only when the option is turned on; turning off an
      // absent option changes nothing but the layout.
      if (onorOff && !found)
      {
         sb.append(objectID).append("  ").append(option);
      }

      setParameter(paramElem,sb.toString());
   }

   public static String getFormalTitlePlacement(Element paramElem, String objectID)
   {
      String tocStr = RgXmlUtils.getNodeText(paramElem);
      if (tocStr == null)
      {
         // "before" is the default placement when the parameter has no text or no key matches.
         return "before";
      }

      StringTokenizer st = new StringTokenizer(tocStr);
      while (st.hasMoreTokens())
      {
         String tok = st.nextToken();
         if (tok.endsWith(objectID))
         {
            tok = st.nextToken();
            return tok;
         }
      }

      return "before";
   }

   public static void setFormalTitlePlacement(Element paramElem, String objectID, String placement)
   {
      String titlePlaceStr = RgXmlUtils.getNodeText(paramElem);

      if (titlePlaceStr == null)
      {
         setParameter(paramElem,objectID + " " + placement);
         return;
      }

      StringTokenizer st = new StringTokenizer(titlePlaceStr);
      StringBuffer sb = new StringBuffer(titlePlaceStr.length() + 8);
      sb.append('\n');
      String tok;

      boolean found = false;

      while (st.hasMoreTokens())
      {
         // Tokens are read two at a time here, as key then value, unlike the single-token scan in
         // getFormalTitlePlacement.
         tok = st.nextToken();// get element.

         String tok2 = st.nextToken();// get value.
         sb.append(tok);// write key
         sb.append(" ");

         // Only the first key ending with objectID is changed: for "figure before table before"
         // with objectID "table" and placement "after", the result is "\nfigure before\ntable
         // after\n".
         if (!found && tok.endsWith(objectID))
         {
            found = true;
            tok2 = placement;
         }

         sb.append(tok2);// write value.
         sb.append('\n');
      }

      if (!found)
      {
         // With no match, a new pair is appended after the copied lines, so the placement takes
         // effect for a new object type.
         sb.append(objectID).append("  ").append(placement);
      }

      setParameter(paramElem,sb.toString());
   }

   public void saveToFile()
      throws Exception
   {
      // Saves to the file this stylesheet is already registered with; a null registry makes the
      // overload throw "No file specified.".
      saveToFile(getRegistry());
   }

   /**
    * Save this stylesheet as a registry file at the given location.  The
    * file name (without extension) becomes the stylesheet ID; a name
    * without an extension gets ".rgs" appended.
    */
   public void saveToFile(File xmlFile)
      throws Exception
   {
      if ((xmlFile == null) || xmlFile.isDirectory())
      {
         throw new Exception("No file specified.");
      }
      // Any file name ending in rptstylesheets.xml is refused, so the shared registry is never
      // overwritten by a single-stylesheet save.
      if (xmlFile.getName().endsWith("rptstylesheets.xml"))
      {
          throw new Exception("Can not save to rptstylesheets registry file.");
      }
      
      String xslID = xmlFile.getName();
      int i = xslID.lastIndexOf('.');
      // With "mystyle.rgs" the ID becomes "mystyle" and the file is kept; with "mystyle" the file
      // becomes "mystyle.rgs"; a leading dot, as in ".x", is not taken as an extension, so the
      // file becomes ".x.rgs" with ID ".x".
      if (i > 0)
      {
         xslID = xslID.substring(0,i);
      } else {
         xmlFile = new File(xmlFile.toString() + ".rgs");
      }
      // The ID and registry are set before saveToRegistry runs, so the saved document carries the
      // new ID and later calls to saveToFile() or removeFromRegistry() use this file.
      this.setID(xslID);
      this.setRegistry(xmlFile);
      
      Document doc = this.saveToRegistry(null, false);
      XMLUtils.serializeXML(doc, XMLUtils.filePathAsUrl(xmlFile.getAbsolutePath()));
   }

   // Proxy methods for the DOM Node interface
   public short compareDocumentPosition(Node other) throws DOMException{
       // Position comparison is not supported, and every call throws a DOMException.
       throw new DOMException((short)9, ""); 
       
   }
   public String getBaseURI(){
       return null;
   }
   public Object getFeature(String feature, String version){
       return null;
   }
   public String getTextContent() throws DOMException{
       return this.fTextContent;
   }
   public Object getUserData(String arg0){
       return null;
   }
   public boolean isDefaultNamespace(String namespaceURI){
       // Only a non-null URI equal to the code element's namespace counts as the default.
       return namespaceURI != null && namespaceURI.equals(getNamespaceURI());
   }
   public boolean isEqualNode(Node arg){
       // Equality here is identity, so two editors with identical content are still unequal.
       return this.isSameNode(arg);
   }
   public boolean isSameNode(Node other){
       return other == this;
   }
   public String lookupNamespaceURI(String prefix){
       // A null prefix or one equal to the code element's own prefix resolves to the element's
       // namespace; any other prefix resolves to null.
       return prefix != null && !prefix.equals(getPrefix()) ? null : getNamespaceURI();    
   }
   public String lookupPrefix(String namespaceURI){
       return null;
   }
   public void setTextContent(String textContent) throws DOMException{
       fTextContent = textContent;
   }
   public Object setUserData(String key, Object data, UserDataHandler handler){
       // User data is not stored; getUserData always returns null whatever was passed here.
       return null;
   }
}
