/*
 * Holds the settings for one compiler build (wrapper type, output names and directories, C build
 * lists, toolboxes on the path, runtime options and warning states) and writes them out as XML.
 * toXML creates its own document rooted at MCCProperties and returns it as a string.
 * getXMLNode(Document) instead builds an unattached MCCProperties element inside a caller's
 * document, for embedding in a larger file. Both store their document in m_docXML, and the inner
 * Wrapper, Warning and MCRRuntimeOptions classes build their elements from that shared field, so
 * one of those two methods must run before any inner getXMLNode call. The inner classes are
 * non-static and read the outer wrapper type and output name, so they exist only through a
 * CompilerFlags instance.
 */
package com.mathworks.toolbox.compiler;

import com.mathworks.xml.XMLUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompilerFlags {
  // warning status
  public final static int WARN_ENABLE = 0;
  public final static int WARN_DISABLE = 1;
  public final static int WARN_ERROR = 2;
  /**
   * Indexed by the WARN_ codes above, so WARN_STRING[WARN_ERROR] gives "error"; the texts match
   * the status strings that the Warning class stores.
   */
  public final static String[] WARN_STRING = new String[] {
    "enable", "disable", "error"
  };
  
  //options for the Runtime
  public class MCRRuntimeOptions {
   /**
    * Runtime settings written under MCR_runtime_options: the JVM flag and the log file each become
    * a runtime_option entry, and the share flag gets its own element.
    */
   boolean m_noJVM;
    boolean m_shareMCR;
    String m_logFile = "";
    /**
     * A HashSet drops a repeated option string, and its iteration order decides the order of the
     * runtime_option elements, so that order is not fixed.
     */
    HashSet m_otherOptions;
  
    /**
     * Both constructors start with an empty set of other options; the no-argument form also starts
     * with the JVM on, no log file and no sharing.
     */
    MCRRuntimeOptions(boolean noJVM, String logFile, boolean shareMCR) {
      m_otherOptions = new HashSet();
      m_noJVM = noJVM;
      m_logFile = logFile;
      m_shareMCR = shareMCR;
    }
    
    MCRRuntimeOptions(){
      this(false,"",false);
    }
    
    /**
     * Creates every element through m_docXML, so toXML or getXMLNode(Document) of the outer class
     * must have set that document first.
     */
    public Node getXMLNode(){
      Element root =  m_docXML.createElement("MCR_runtime_options");
      // share_mcr is written only for the com wrapper type, compared case-sensitively, and then
      // always carries true or false.
      if (getWrapperType().compareTo("com")==0) {
        Element temp =  m_docXML.createElement("share_mcr");
        temp.appendChild(m_docXML.createTextNode(Boolean.toString(m_shareMCR)));
        root.appendChild(temp);
      }
      if (m_noJVM) {
        Element noJVM =  m_docXML.createElement("runtime_option");
        noJVM.appendChild(m_docXML.createTextNode("noJVM"));
        root.appendChild(noJVM);
      }
      // A null or empty log file writes nothing; a log file of run.log becomes one runtime_option
      // with the text "logFile run.log".
      if ((m_logFile != null) && (m_logFile.length() > 0)) {
        Element logFile =  m_docXML.createElement("runtime_option");
        logFile.appendChild(m_docXML.createTextNode("logFile " + m_logFile));
        root.appendChild(logFile);
      }
      Iterator toolboxesIterator = m_otherOptions.iterator();
      while (toolboxesIterator.hasNext()) {
        Element toolboxNode =  m_docXML.createElement("runtime_option");
        toolboxNode.appendChild(m_docXML.createTextNode(toolboxesIterator.next().toString()));
        root.appendChild(toolboxNode);                                    
      }  
      
      return root;
    }
    
    public void setNoJVM(boolean noJVM){
      m_noJVM = noJVM;
    }
    
    public boolean getNoJVM(){
      return m_noJVM;
    }    
    
    public void setLogFile(String logFile){
      m_logFile = logFile;
    }
    
    public String getLogFile(){
      return m_logFile;
    }    
    
    public void setShareMCR(boolean shareMCR){
      m_shareMCR = shareMCR;
    }
    
    public boolean getShareMCR(){
      return m_shareMCR;
    } 
    
    public void addOtherOptions(String newOption){
      m_otherOptions.add(newOption);
    }
    
    /**
     * Clears the current set before replacing it, so a set obtained earlier through the field is
     * left empty while later additions go to the new set.
     */
    public void resetOtherOptions(){
      m_otherOptions.clear();
      m_otherOptions = new HashSet();
    }
  }
  
  /**
   * Replaces the options object that getXMLNode(Document) writes; toXML does not write runtime
   * options at all.
   */
  public void set_MCRRuntimeOptions(MCRRuntimeOptions mcrOpts){
    m_mcrOpts = mcrOpts;
  }
  
  public MCRRuntimeOptions get_MCRRuntimeOptions(){
    return m_mcrOpts;
  }
  
  //path for the mcc options file
  private String m_optsFilePath = "";
  //Flags for mbuild
  private Vector m_CInclDirs; // -I includeDir
  /**
   * The C build lists keep insertion order. toXML writes each entry under its own element name,
   * while getXMLNode(Document) writes them as mbuild_flag entries with the switch noted beside
   * each field.
   */
  private Vector m_CLibDirs; // -L lirDir
  private Vector m_CLibs; // -l
  private Vector m_CDefs; // -D macroName or -D macroName=macroValue
  private Vector m_CUndefs; // -U undefName
  private Vector m_otherMbuildFlags;
  
  private Warning m_Warning;
  /**
   * Toolboxes to put on the path. The shortcut picks the summary text, and only the custom case
   * makes the serializers write the names held in tbxList.
   */
  public class TbxOnPath {
     private HashSet tbxList;
     private String shortcut;
     public TbxOnPath(String shortcut){
       tbxList =  new HashSet();
       this.shortcut = shortcut;
     }
     public void setShortcut(String shortcut){
       this.shortcut = shortcut;
     }
     /**
      * Matches the shortcut case-sensitively: none and all give their resource texts, and every
      * other value, including a mixed-case All, gives the custom text.
      */
     public String getShortString() {
      if (shortcut.compareTo("none")==0)
        return Utils.sRes.getString("Flags.noTbx");
      if (shortcut.compareTo("all")==0)
        return Utils.sRes.getString("Flags.allTbx");
      return Utils.sRes.getString("Flags.customTbx");
    }
     public String getShortcut(){
        return shortcut;
     }
     /**
      * Names are stored in lower case, so Signal and SIGNAL count as one entry; null or empty
      * names are ignored.
      */
     public void add(String toolbox){
       if ((toolbox!= null) && (toolbox.length() >0) && 
           (!tbxList.contains(toolbox.toLowerCase()))) {
         tbxList.add(toolbox.toLowerCase());
       }
     }
     /**
      * Lower-cases the name as add does, so a removal matches however the caller spells its case.
      */
     public void remove(String toolbox){
        tbxList.remove(toolbox.toLowerCase());
     }
     /**
      * Returns the live set, so entries added through it skip the lower-case rule of add.
      */
     public HashSet getList(){
        return tbxList;
     }
  }
  private TbxOnPath m_tbxOnPath;
  
  /**
   * Describes the generated component type; its default class and extra properties are written
   * after the component name, depending on the type.
   */
  public class Wrapper {
    private String m_type;
    private Vector m_additionalProps;
    private String m_className;
    /**
     * Leaves the type and extra properties null, so setType must be called before serializing,
     * because both serializers compare the type.
     */
    protected Wrapper() {
      m_type = null;
      m_additionalProps = null;
    }
    protected void setAdditionalProperties (Vector props) {
        m_additionalProps = props;
    }
    public void setDefaultClass(String className) {
      m_className = className ;      
    }    
    /**
     * Copies the given properties so later changes to the caller's Vector do not leak in; with
     * null the list stays null and no additionalProperty is written. An excel type also switches
     * on the outer VB wrapper flag, which other types leave as it was.
     */
    public Wrapper(String type, Vector additionalProps) {
      m_type = type;
      if (m_type.compareTo("excel") == 0)
        m_VBWrapper = true;
      if (additionalProps != null)
        m_additionalProps = new Vector (additionalProps);
    }
    public String getType() {
      return m_type;
    }
    
    public Vector getAdditionalProps() {
      return m_additionalProps;
    }    
    /**
     * The index must lie within the list, and the stored value must be a String because of the
     * cast.
     */
    public String getAdditionalProps(int i) {
      return (String) m_additionalProps.elementAt(i);
    }
    public void setType(String type) {
      m_type = type;
    }
     
    /**
     * Replaces an existing entry, so the list must already exist and hold index i.
     */
    public void setAdditionalProp(int i, String prop) {
      m_additionalProps.set(i, (Object) prop);
    }
    
    /**
     * Writes the same content as getXMLNode, as indented text. For type main only the type line is
     * written; lib, cpplib and mlib, matched without regard to case, skip default_class; other
     * types write everything. For type lib with properties a and b the result is type,
     * component_name from the outer m_outputName, then two additionalProperty lines.
     */
    public String toXML(String indent) {
      String xml = indent + "<wrapper>\n";
      xml += indent + incrementalIndent + "<type>" + m_type + "</type>\n";
      if (m_type.compareToIgnoreCase("main") != 0) {
        xml += indent + incrementalIndent + "<component_name>" + m_outputName + "</component_name>\n";
        if ((m_type.compareToIgnoreCase("lib") != 0) && (m_type.compareToIgnoreCase("cpplib") != 0) && (m_type.compareToIgnoreCase("mlib") != 0)) {
          xml += indent + incrementalIndent + "<default_class>" + m_className + "</default_class>\n";
        }
        if (m_additionalProps != null) {
          for (int i = 0; i< m_additionalProps.size(); i ++)
            xml += indent + incrementalIndent + "<additionalProperty>" + 
              m_additionalProps.elementAt(i) + "</additionalProperty>\n";
        }
      }
      xml += indent + "</wrapper>\n";
      return xml;
    }
    
    /**
     * DOM form of toXML built in the shared m_docXML; the component name comes from the outer
     * m_outputName, so set_outputName changes what is written here.
     */
    private Element getXMLNode() {
      Element root =  m_docXML.createElement("wrapper");
      Element temp =  m_docXML.createElement("type");
      temp.appendChild(m_docXML.createTextNode(m_type));
      root.appendChild(temp);
      if (m_type.compareToIgnoreCase("main") != 0) {
        temp =  m_docXML.createElement("component_name");
        temp.appendChild(m_docXML.createTextNode(m_outputName));
        root.appendChild(temp);        
        if ((m_type.compareToIgnoreCase("lib") != 0) && (m_type.compareToIgnoreCase("cpplib") != 0) && (m_type.compareToIgnoreCase("mlib") != 0)) {
          temp =  m_docXML.createElement("default_class");
          temp.appendChild(m_docXML.createTextNode(m_className));
          root.appendChild(temp);        
        }
          if (m_additionalProps != null) {
            for (int i = 0; i< m_additionalProps.size(); i ++) {              
              temp =  m_docXML.createElement("additionalProperty");
              temp.appendChild(m_docXML.createTextNode(m_additionalProps.elementAt(i).toString()));
              root.appendChild(temp);        
            }              
          }
      }
      return root;
    }
    
  }
  
  /**
   * The wrapper type starts null, and the output name and link stay null until they are set, so
   * these must be filled in before serializing.
   */
  protected CompilerFlags() {
    m_wrapper = new Wrapper();
    m_tbxOnPath = new TbxOnPath("all");
    m_CInclDirs = new Vector();
    m_CLibDirs = new Vector();
    m_CLibs = new Vector();
    m_CDefs = new Vector();
    m_CUndefs = new Vector();
    m_Warning = new Warning();
    m_mcrOpts = new MCRRuntimeOptions();
    m_otherMbuildFlags = new Vector();
  }
  
  /**
   * The output name is set before the Wrapper is built, and the wrapper may switch on m_VBWrapper
   * for excel; the toolbox shortcut starts as all and warnings start from their defaults.
   */
  public CompilerFlags (String outputName, 
                        String type,
                        String linkTo,
                        Vector additionalProps) {
    
    set_outputName(outputName);
    m_wrapper = new Wrapper(type, additionalProps);
    set_linkTo(linkTo);
    m_tbxOnPath = new TbxOnPath("all");
    m_CInclDirs = new Vector();
    m_CLibDirs = new Vector();
    m_CLibs = new Vector();
    m_CDefs = new Vector();
    m_CUndefs = new Vector();
    m_Warning = new Warning();
    m_mcrOpts = new MCRRuntimeOptions();
    m_otherMbuildFlags = new Vector();    
  }
  
  private Wrapper m_wrapper;
  private String m_outputName;
  /**
   * Two-space step added for each nesting level of the text form.
   */
  String incrementalIndent = "  ";
  /**
   * Document through which all elements are created; toXML and getXMLNode(Document) reassign it,
   * and DOM requires a node to be created by the document it is appended into.
   */
  private Document m_docXML;
  
  private String m_linkTo;
  private MCRRuntimeOptions m_mcrOpts;
  /**
   * m_VBWrapper is written only when the wrapper type is excel; the other two flags are always
   * written.
   */
  private boolean m_VBWrapper, m_generateCodeOnly, m_verbose;
  
  private boolean m_debug;
  
  //path for the licensing file
  private String m_licenseFilePath = "";
  
  /**
   * Empty by default, so the matching elements are always written, with empty text until a
   * directory is set.
   */
  private String m_intermediateDir = "";
  private String m_outputDir = "";
  /**
   * A separate Warning built with the default states, kept apart from m_Warning, so changes to the
   * active settings leave it untouched.
   */
  public final Warning DEFAULT_WARNINGS = new Warning();
  /**
   * Parallel arrays hold ID, display name and status per warning; index i in all three refers to
   * the same warning, only the first numOfWarnings slots are in use, and capacity is 16.
   */
  public class Warning {
    public final static String ENABLED= "enable";
    public final static String DISABLED= "disable";
    public final static String ERROR= "error";

    private String m_warnName[] = new String[16];
    private String m_warnID[] = new String[16];
    private String m_warnStatus[] = new String[16];
    private String m_shortcut="default";
    int numOfWarnings = 0;
    public Warning() {
        setDefaultWarning();
    }

    
    /**
     * Stores the shortcut and, matched without regard to case, applies it: default restores the
     * default list, while enable, disable and error set every status. Any other string is stored
     * but leaves the statuses as they were.
     */
    public void setShortcut(String s) {
      m_shortcut = s;
      if (s.compareToIgnoreCase("default") == 0) {
        setDefaultWarning();
      }
      else {
        if (s.compareToIgnoreCase("enable") == 0) {
          setAll("enable");
        }
        else if (s.compareToIgnoreCase("disable") == 0) {
          setAll("disable");
        }
        else if (s.compareToIgnoreCase("error") == 0) {
          setAll("error");
        }
      }
    }
    
    /**
     * Writes the given text as is to every used slot, so the caller must pass one of the status
     * strings.
     */
    public void setAll(String state) {
      for (int i = 0; i<numOfWarnings; i++) {
        m_warnStatus[i] = state;
      }
    }
    
    public String getShortcut() {
      return m_shortcut;
    }
    
    /**
     * The ID all_warnings, in any case, routes to setAll. Otherwise the first used slot whose ID
     * matches without regard to case gets the new state, and an unknown ID changes nothing.
     */
    public void setStatus(String id, String state) {
      if (id.compareToIgnoreCase("all_warnings")==0) {
        setAll(state);
        return;        
      }
      int i;
      for (i = 0; i <numOfWarnings;i++) {
        if ((id != null) && (m_warnID[i].compareToIgnoreCase(id) == 0))
          break;
      }
      if (i < numOfWarnings)
        m_warnStatus[i] = state;      
    }
    
    /**
     * Returns null when no used slot has the ID, so callers must handle a missing warning.
     */
    public String getStatus(String id) {
      int i;
      for (i = 0; i< numOfWarnings;i++) {
        if (m_warnID[i].compareToIgnoreCase(id)==0)
          break;
      }
      if (i<numOfWarnings)
        return m_warnStatus[i];
      else 
        return null;
    }
    
    /**
     * Returns the localized name read from the resource bundle for the ID matched without regard
     * to case; callers should pass an ID from the default list.
     */
    public String getName(String id) {
      int i;
      for (i = 0; i< m_warnID.length;i++) {
        if (m_warnID[i].compareToIgnoreCase(id)==0)
          break;
      }
      return m_warnName[i];
    }
    
    public int size() {
      return numOfWarnings;
    }

    protected  String getWarningID(int index) {
      return m_warnID[index];
    }
    
    /**
     * Rewrites the first twelve slots in fixed order with IDs, default states and localized names
     * from Utils.sRes, then sets the count; slots beyond that stay unused. Another warning needs
     * one more block here, within the 16-slot capacity.
     */
    public void setDefaultWarning() {
      // Starting at -1 with pre-increment puts the first entry at index 0, so after the twelfth
      // block i is 11 and numOfWarnings becomes 12.
      int i = -1;
      m_warnID[++i] = "max_page_width_violation";
      m_warnStatus[i] = Warning.DISABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.max_page_width_violation");
      m_warnID[++i] = "path_manager_inform";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.path_manager_inform");
      m_warnID[++i] = "path_manager_warning";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.path_manager_warning");
      m_warnID[++i] = "pragma_function_missing_names";
      m_warnStatus[i] = Warning.DISABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.pragma_function_missing_names");
      m_warnID[++i] = "specified_file_mismatch";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.specified_file_mismatch");
      m_warnID[++i] = "repeated_file";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.repeated_file");
      m_warnID[++i] = "switch_ignored";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.switch_ignored");
      m_warnID[++i] = "unix_dos_second_argument";
      m_warnStatus[i] = Warning.DISABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.unix_dos_second_argument");
      m_warnID[++i] = "unrecognized_pragma";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.unrecognized_pragma");
      m_warnID[++i] = "mex_or_p_file";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.mex_or_p_file");
      m_warnID[++i] = "missing_lib_sentinel";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.missing_lib_sentinel");
      m_warnID[++i] = "demo_license";
      m_warnStatus[i] = Warning.ENABLED;
      m_warnName[i] = Utils.sRes.getString("Flags.warn.demo_license");
      
      numOfWarnings = i+1;        
    }   
    
    /**
     * Text form: one warn line per used slot, with the ID in an id attribute and the status as
     * element text.
     */
    public String toXML(String indent) {
      String result = "";
      String subIndent = indent + "  ";
      
      result += indent + "<warning shortcut=\"" + getShortcut() + "\">";
      for (int i = 0; i < numOfWarnings; i++) {
        result += subIndent + "<warn id=\"" + m_warnID[i] + "\">" + 
          m_warnStatus[i] + "</warn>\n";
      }
      result += indent + "</warning>\n";
      return result;
    }
    /**
     * The DOM form puts the ID in a name attribute instead, under a warning element that carries
     * the shortcut.
     */
    private Node getXMLNode() {
      Element root =  m_docXML.createElement("warning");
      root.setAttribute("shortcut", getShortcut());
      for (int i = 0; i < numOfWarnings; i++) {
        Element temp =  m_docXML.createElement("warn");
        temp.setAttribute("name", m_warnID[i]);
        temp.appendChild(m_docXML.createTextNode(m_warnStatus[i]));
        root.appendChild(temp);
      }
      return root;
    }
    
    
  }//end of Warning
  
  /**
   * Delegates to the wrapper, so it returns null for a wrapper built by the protected constructor
   * until setType is called.
   */
  public String getWrapperType() {
    return m_wrapper.getType();
  }
  
  public Wrapper getWrapper() {
    return m_wrapper;
  }
  
  public String get_outputName() {
    return m_outputName;
  }
  
  public void set_outputName(String outputName) {
      m_outputName = outputName;
  }

  public String get_linkTo() {
      return m_linkTo;
  }
  
  public void set_linkTo(String linkTo) {
      m_linkTo = linkTo;
  }

  public boolean get_VBWrapper() {
      return m_VBWrapper;
  }
  
  public void set_VBWrapper(boolean outputVBWrapper) {
      m_VBWrapper = outputVBWrapper;
  }
    
  public boolean get_generateCodeOnly() {
      return m_generateCodeOnly;
  }

  public void set_generateCodeOnly(boolean genearteCodeOnly) {
    m_generateCodeOnly = genearteCodeOnly;
  }
    
  public boolean get_verbose() {
    return m_verbose;
  }

  public void set_verbose(boolean verbose) {
    m_verbose = verbose;
  }
    
  public String get_optsFilePath() {
      return m_optsFilePath;
  }
  
  public void set_optsFilePath(String optsFilePath) {
      m_optsFilePath = optsFilePath;
  }
  
  public TbxOnPath get_TbxOnPath() {
    return m_tbxOnPath;
  }

    
  /**
   * Getters return the live Vectors, so additions made through them bypass the duplicate check in
   * the add_ methods.
   */
  public Vector get_CInclDirs() {
    return m_CInclDirs;
  }
  
  public Vector get_otherMbuildFlags() {
      return m_otherMbuildFlags;
   }
    
  /**
   * Setters copy the given Vector, so later changes to the caller's list do not show here;
   * duplicates in the input are kept.
   */
  public void set_CInclDirs(Vector inclDirs) {
    m_CInclDirs = new Vector(inclDirs);
  }

  public void set_CLibDirs(Vector libDirs) {
    m_CLibDirs = new Vector(libDirs);
  }

  public void set_CLibs(Vector libs) {
    m_CLibs = new Vector(libs);
  }
  
  public void set_CDefs(Vector defs) {
    m_CDefs = new Vector(defs);
  }

  public void set_CUndefs(Vector undefs) {
    m_CUndefs = new Vector(undefs);
  }
   
  public void set_otherMbuildFlags(Vector mbuildFlags) {
      m_otherMbuildFlags =  new Vector(mbuildFlags);
   }
  
  /**
   * Skips a value already present, compared with equals, so the match is case-sensitive, unlike
   * toolbox names.
   */
  public void add_CInclDirs(String inclDir) {
    if (!m_CInclDirs.contains(inclDir)) {
      m_CInclDirs.add(inclDir);
    }
  }

  public Vector get_CLibDirs() {
    return m_CLibDirs;
  }
  
  public void add_CLibDirs(String libDir) {
    if (!m_CLibDirs.contains(libDir)) {
      m_CLibDirs.add(libDir);
    }
  }
  
  public Vector get_CLibs() {
    return m_CLibs;
  }

  public void add_CLibs(String lib) {
    if (!m_CLibs.contains(lib)) {
      m_CLibs.add(lib);
    }
  }  
  
  public Vector get_CDefs(){
    return m_CDefs;
  }
  
  public void add_CDefs(String def) {
    if (!m_CDefs.contains(def)) {
      m_CDefs.add(def);
    }
  }  

  public Vector get_CUnDefs(){
    return m_CUndefs;
  }
  
  public void add_CUndefs(String undef) {
    if (!m_CUndefs.contains(undef)) {
      m_CUndefs.add(undef);
    }
  }
  
  public void add_otherMbuildFlags(String flag) {
      if (!m_otherMbuildFlags.contains(flag)) {
        m_otherMbuildFlags.add(flag);
      }
  }

  
  public Warning get_warnings() {
    return m_Warning;
  }
  
  /**
   * Returns null for an unknown ID, as Warning.getStatus does.
   */
  public String get_WarningStatus(String id) {
      return m_Warning.getStatus(id);
  }
  
  public void set_WarningStatus(String id, String state) {
    m_Warning.setStatus(id,state);
  }
  
  public String get_WarningName(String id) {
    return m_Warning.getName(id);
  }    
  
  public boolean get_debug() {
    return m_debug;
  } 
    
  public void set_debug(boolean debug) {
      m_debug = debug;
  }
    
  public String get_licenseFilePath() {
    return m_licenseFilePath;
  }
  
  public void set_licenseFilePath(String licenseFilePath) {
      m_licenseFilePath = licenseFilePath;
  }
  
  public String get_intermediateDir() {
    return m_intermediateDir;
  }
  
  public void set_intermediateDir(String m_intermDir) {
      m_intermediateDir = m_intermDir;
  }
  
  public String get_outputDir() {
    return m_outputDir;
  }
  
  public void set_outputDir(String outputDir) {
      m_outputDir = outputDir;
  }
   
  
  /**
   * Creates a fresh document rooted at MCCProperties, replacing m_docXML, and returns it as a
   * string through Utils.XMLNode2String. A failure creating the document is rethrown as
   * DeploymentProjectManagerException carrying the cause's localized message.
   */
  public String toXML(String indent) throws DeploymentProjectManagerException{
     
    //create the initial node
    try{
      m_docXML = XMLUtils.createDocument("MCCProperties");
    }catch(Exception e){
      throw new DeploymentProjectManagerException("Could not create the project file.\n"+ 
                                                  e.getLocalizedMessage());
    }
    
    Element root = m_docXML.getDocumentElement();
    
    String temp1 = "";
    String indent1 = indent + incrementalIndent;
      
    temp1 += indent + "<MCCProperties>\n";
    temp1 += m_wrapper.toXML(indent1);
    // The order of appending sets the element order in the output: wrapper first, then output,
    // directories, link and flags, with the C lists and warnings last.
    root.appendChild(m_wrapper.getXMLNode());
    
    temp1 += indent1 + "<output>" + m_outputName + "</output>\n";
    Element output =  m_docXML.createElement("output");
      output.appendChild(m_docXML.createTextNode(m_outputName));
    root.appendChild(output);
    
    temp1 += indent1 + "<intermediate_dir>" + m_intermediateDir + "</intermediate_dir>\n";
    Element intermediateDir =  m_docXML.createElement("intermediate_dir");
    intermediateDir.appendChild(m_docXML.createTextNode(m_intermediateDir));
    root.appendChild(intermediateDir);
   
    temp1 += indent1 + "<output_dir>" + m_outputDir + "</output_dir>\n";
    Element outputDir =  m_docXML.createElement("output_dir");
    outputDir.appendChild(m_docXML.createTextNode(m_outputDir));
    root.appendChild(outputDir);
   
    temp1 += indent1 + "<link>" + m_linkTo + "</link>\n";
    Element link =  m_docXML.createElement("link");
    link.appendChild(m_docXML.createTextNode(m_linkTo));
    root.appendChild(link);
   
    // create_vb_wrapper appears only for the excel type, compared case-sensitively.
    if (getWrapperType().compareTo("excel") == 0) {
      temp1 += indent1 + "<create_vb_wrapper>" + m_VBWrapper + "</create_vb_wrapper>\n";
      Element creatVB =  m_docXML.createElement("create_vb_wrapper");
      creatVB.appendChild(m_docXML.createTextNode((new Boolean(m_VBWrapper)).toString()));
      root.appendChild(creatVB);
    }
    
    temp1 += indent1 + "<generate_code_only>" + m_generateCodeOnly + "</generate_code_only>\n";
    Element genManGen =  m_docXML.createElement("generate_code_only");
    genManGen.appendChild(m_docXML.createTextNode((new Boolean(m_generateCodeOnly)).toString()));
    root.appendChild(genManGen);

    temp1 += indent1 + "<verbose>" + m_verbose + "</verbose>\n";
    Element verbose =  m_docXML.createElement("verbose");
    verbose.appendChild(m_docXML.createTextNode((new Boolean(m_verbose)).toString()));
    root.appendChild(verbose);

    temp1 += indent1 + "<options_file>" + m_optsFilePath + "</options_file>\n";
    Element optionFilePath =  m_docXML.createElement("options_file");
    // A null or empty options path is replaced with Utils.getDefaultOptsFile and stored back in
    // the field, so get_optsFilePath returns the default after this call.
    if ((m_optsFilePath == null) || (m_optsFilePath.length() == 0))
      m_optsFilePath = Utils.getDefaultOptsFile();
    optionFilePath.appendChild(m_docXML.createTextNode(m_optsFilePath));
    root.appendChild(optionFilePath);
       
    temp1 +=  indent1 + "<debug>" + m_debug +"</debug>\n";
    Element debug =  m_docXML.createElement("debug");
      debug.appendChild(m_docXML.createTextNode(new Boolean(m_debug).toString()));
    root.appendChild(debug);

    // license_file is written only for a non-null, non-empty path.
    if ((m_licenseFilePath != null) && (m_licenseFilePath.compareTo("") != 0)) {
      temp1 += indent1 + "<<license_file>" + m_licenseFilePath + "</<license_file>\n";
      Element licensePath =  m_docXML.createElement("license_file");
      licensePath.appendChild(m_docXML.createTextNode(m_licenseFilePath));
      root.appendChild(licensePath);
    }
    
    temp1 +=  indent1 + "<toolboxes_on_path shortcut=" + m_tbxOnPath.getShortcut() +"\">\n";
    Element tbx =  m_docXML.createElement("toolboxes_on_path");
      tbx.setAttribute("shortcut", m_tbxOnPath.getShortcut());

    // The custom toolbox list is written only when the resource text for Flags.customTbx equals
    // "Custom list", ignoring case. The toolboxes_on_path element is always attached, as in
    // getXMLNode(Document).
    if (m_tbxOnPath.getShortString().compareToIgnoreCase("Custom list") == 0) {      
        HashSet toolboxes = m_tbxOnPath.getList();
        if ((toolboxes != null) || (toolboxes.size() > 0)) {
          String toolsAsArray[] = (String []) toolboxes.toArray(new String[0]);
          for (int i = 0; i < toolsAsArray.length; i++) {
            temp1 += indent1 + incrementalIndent + "  <toolbox>" + toolsAsArray[i] + "</toolbox>\n";
            Element toolbox = m_docXML.createElement("toolbox");
            toolbox.appendChild(m_docXML.createTextNode(toolsAsArray[i]));
            tbx.appendChild(toolbox);
          }
        }      
    }
    root.appendChild(tbx);
    temp1 += indent1 + "</toolboxes_on_path>\n";
    
    // Each list entry gets its own element of the same name, in list order; an empty list writes
    // nothing.
    if (m_CInclDirs.size() > 0) {
        for (int i = 0; i < m_CInclDirs.size(); i ++) {
          temp1 += indent1 + "<c_include_dirs>" + m_CInclDirs.elementAt(i) + "</c_include_dirs>\n";
          Element cInclDirs =  m_docXML.createElement("c_include_dirs");
            cInclDirs.appendChild(m_docXML.createTextNode(m_CInclDirs.elementAt(i).toString()));
          root.appendChild(cInclDirs); 
      }
    }
    
    if (m_CLibDirs.size() > 0) {
        for (int i = 0; i < m_CLibDirs.size(); i ++) {
          temp1 += indent1 + "<c_lib_dirs>" + m_CLibDirs.elementAt(i) + "</c_lib_dirs>\n";
          Element cLibDirs =  m_docXML.createElement("c_lib_dirs");
            cLibDirs.appendChild(m_docXML.createTextNode(m_CLibDirs.elementAt(i).toString()));
          root.appendChild(cLibDirs); 

        }
    }    

    if (m_CLibs.size() > 0) {
        for (int i = 0; i < m_CLibs.size(); i ++) {
          temp1 += indent1 + "<c_libs>" + m_CLibs.elementAt(i) + "</c_libs>\n";
          Element cLibs =  m_docXML.createElement("c_libs");
            cLibs.appendChild(m_docXML.createTextNode(m_CLibs.elementAt(i).toString()));
          root.appendChild(cLibs); 

        }
    }        
    
    if (m_CDefs.size() > 0) {
        for (int i = 0; i < m_CDefs.size(); i ++) {
          temp1 += indent1 + "<c_defs>" + m_CDefs.elementAt(i) + "</c_defs>\n";
          Element cDefs =  m_docXML.createElement("c_defs");
            cDefs.appendChild(m_docXML.createTextNode(m_CDefs.elementAt(i).toString()));
          root.appendChild(cDefs); 

        }
    }   
    
    if (m_CUndefs.size() > 0) {
        for (int i = 0; i < m_CUndefs.size(); i ++) {
          temp1 += indent1 + "<c_undefs>" + m_CUndefs.elementAt(i) + "</c_undefs>\n";
          Element cUndefs =  m_docXML.createElement("c_undefs");
            cUndefs.appendChild(m_docXML.createTextNode(m_CUndefs.elementAt(i).toString()));
          root.appendChild(cUndefs); 

        }
    }  
    
    if (m_otherMbuildFlags.size() > 0) {
        for (int i = 0; i < m_otherMbuildFlags.size(); i ++) {
          temp1 += indent1 + "<mbuild_flag>" + m_otherMbuildFlags.elementAt(i) + "</mbuild_flag>";
          Element otherMbuildFlags =  m_docXML.createElement("mbuild_flag");
            otherMbuildFlags.appendChild(m_docXML.createTextNode(m_otherMbuildFlags.elementAt(i).toString()));
          root.appendChild(otherMbuildFlags); 
        }
    } 
    
    temp1 += m_Warning.toXML(indent1);
    root.appendChild(m_Warning.getXMLNode());
    
    return Utils.XMLNode2String(m_docXML);
  }
      
    /**
     * Builds an MCCProperties element in the caller's document and returns it without attaching
     * it, leaving its placement to the caller. Unlike toXML, it writes output only for the main
     * type, adds the runtime options, writes the options path as stored with no default, and folds
     * the C lists into mbuild_flag entries.
     */
    public Node getXMLNode(Document fileDocXML) throws DeploymentProjectManagerException{
    
      // Pointing m_docXML at the given document lets the inner getXMLNode calls create nodes owned
      // by fileDocXML, which they must be for root to accept them.
      m_docXML = fileDocXML;
    
    Element root = m_docXML.createElement("MCCProperties");
    
    // For other types the component_name inside the wrapper element already carries the output
    // name.
    if (getWrapperType().compareTo("main") == 0) {
      Element output = m_docXML.createElement("output");
      output.appendChild(m_docXML.createTextNode(m_outputName));
      root.appendChild(output);
    }
    
    root.appendChild(m_wrapper.getXMLNode());
    
    Element intermediateDir =  m_docXML.createElement("intermediate_dir");
    intermediateDir.appendChild(m_docXML.createTextNode(m_intermediateDir));
    root.appendChild(intermediateDir);
   
    Element outputDir =  m_docXML.createElement("output_dir");
    outputDir.appendChild(m_docXML.createTextNode(m_outputDir));
    root.appendChild(outputDir);
   
    Element link =  m_docXML.createElement("link");
    link.appendChild(m_docXML.createTextNode(m_linkTo));
    root.appendChild(link);

    root.appendChild(m_mcrOpts.getXMLNode());
   
    if (getWrapperType().compareTo("excel") == 0) {
      Element creatVB =  m_docXML.createElement("create_vb_wrapper");
      creatVB.appendChild(m_docXML.createTextNode((new Boolean(m_VBWrapper)).toString()));
      root.appendChild(creatVB);
    }
    
    Element genManGen =  m_docXML.createElement("generate_code_only");
    genManGen.appendChild(m_docXML.createTextNode((new Boolean(m_generateCodeOnly)).toString()));
    root.appendChild(genManGen);

    Element verbose =  m_docXML.createElement("verbose");
    verbose.appendChild(m_docXML.createTextNode((new Boolean(m_verbose)).toString()));
    root.appendChild(verbose);

    Element optionFilePath =  m_docXML.createElement("options_file");
    optionFilePath.appendChild(m_docXML.createTextNode(m_optsFilePath));
    root.appendChild(optionFilePath);
       
    Element debug =  m_docXML.createElement("debug");
      debug.appendChild(m_docXML.createTextNode(new Boolean(m_debug).toString()));
    root.appendChild(debug);

    if ((m_licenseFilePath != null) && (m_licenseFilePath.compareTo("") != 0)) {
      Element licensePath =  m_docXML.createElement("license_file");
      licensePath.appendChild(m_docXML.createTextNode(m_licenseFilePath));
      root.appendChild(licensePath);
    }
    
    Element tbx =  m_docXML.createElement("toolboxes_on_path");
    tbx.setAttribute("shortcut", m_tbxOnPath.getShortcut());
    
    if (m_tbxOnPath.getShortString().compareToIgnoreCase("Custom list") == 0) {      
        HashSet toolboxes = m_tbxOnPath.getList();
        // Toolbox elements follow HashSet iteration order, which is not fixed between runs.
        String toolsAsArray[] = (String []) toolboxes.toArray(new String[0]);
        for (int i = 0; i < toolsAsArray.length; i++) {
          Element toolbox = m_docXML.createElement("toolbox");
          toolbox.appendChild(m_docXML.createTextNode(toolsAsArray[i]));
          tbx.appendChild(toolbox);
        }
    }
    root.appendChild(tbx);
    
    // Other mbuild flags are written first, then the C lists in include dir, lib dir, lib, define
    // and undefine order.
    if (m_otherMbuildFlags.size() > 0) {
        for (int i = 0; i < m_otherMbuildFlags.size(); i ++) {
          Element otherMbuildFlags =  m_docXML.createElement("mbuild_flag");
            otherMbuildFlags.appendChild(m_docXML.createTextNode(m_otherMbuildFlags.elementAt(i).toString()));
          root.appendChild(otherMbuildFlags); 
        }
    } 
     
    
    // the C build settings are written as mbuild flags with their switch prefix
    if (m_CInclDirs.size() > 0) {
        // Each entry gets its switch prepended with no space: include dir /opt/inc becomes
        // -I/opt/inc, and a define N=1 becomes -DN=1.
        for (int i = 0; i < m_CInclDirs.size(); i ++) {
          Element cInclDirs =  m_docXML.createElement("mbuild_flag");
            cInclDirs.appendChild(m_docXML.createTextNode(new String("-I")+m_CInclDirs.elementAt(i).toString()));
          root.appendChild(cInclDirs); 
       }
    }
    
    if (m_CLibDirs.size() > 0) {
        for (int i = 0; i < m_CLibDirs.size(); i ++) {
          Element cLibDirs =  m_docXML.createElement("mbuild_flag");
            cLibDirs.appendChild(m_docXML.createTextNode(new String("-L")+m_CLibDirs.elementAt(i).toString()));
          root.appendChild(cLibDirs); 

        }
    }    

    if (m_CLibs.size() > 0) {
        for (int i = 0; i < m_CLibs.size(); i ++) {
          Element cLibs =  m_docXML.createElement("mbuild_flag");
            cLibs.appendChild(m_docXML.createTextNode(new String("-l")+m_CLibs.elementAt(i).toString()));
          root.appendChild(cLibs); 

        }
    }        
    
    if (m_CDefs.size() > 0) {
        for (int i = 0; i < m_CDefs.size(); i ++) {
          Element cDefs =  m_docXML.createElement("mbuild_flag");
            cDefs.appendChild(m_docXML.createTextNode(new String("-D")+m_CDefs.elementAt(i).toString()));
          root.appendChild(cDefs); 

        }
    }   
    
    if (m_CUndefs.size() > 0) {
        for (int i = 0; i < m_CUndefs.size(); i ++) {
          Element cUndefs =  m_docXML.createElement("mbuild_flag");
            cUndefs.appendChild(m_docXML.createTextNode(new String("-U")+m_CUndefs.elementAt(i).toString()));
          root.appendChild(cUndefs); 

        }
    }      
    
    // The warnings element is the last child, after all mbuild_flag entries.
    root.appendChild(m_Warning.getXMLNode());
    
    return root;
  }
  
}
