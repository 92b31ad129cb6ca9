package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.util.IntHashtable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.jarloader.JarInfo;
import com.mathworks.util.jarloader.JarLoader;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the tools shown on the GUIDE palette pages.
 */
public class ToolRegistry {

    // description of standard tools provided by this registry
    static final String STANDARD_NAME = "Standard";
    private static final String STANDARD_ICON_PATH =
        "/com/mathworks/toolbox/matlab/guide/lowidgets/resources/";
    private static final String ICON_SUFFIX = "icon.gif";

    /**
     * STANDARD_ID_VALUES, STANDARD_NAMES and STANDARD_ICON_NAMES are parallel arrays. Entry i of
     * each describes one tool, and the order is the palette order. buildStandardFactories loops
     * over the ID array's length, so a shorter name or icon array throws during class
     * initialization.
     */
    private static final int[] STANDARD_ID_VALUES = {9,
                                                     10,
                                                     11,
                                                     12,
                                                     15,
                                                     22,
                                                     16,
                                                     13,
                                                     14,
                                                     18,
                                                     17,
                                                     19,
                                                     64,
                                                     21,
                                                     20,
                                                     66};
    private static final String[] STANDARD_NAMES = {"Push Button",
                                                    "Toggle Button",
                                                    "Checkbox",
                                                    "Radio Button",
                                                    "Text Area",
                                                    "Text Field",
                                                    "Label",
                                                    "Listbox",
                                                    "Scrollbar",
                                                    "Popup Menu",
                                                    "Groupbox",
                                                    "Tab Panel",
                                                    "Card Panel",
                                                    "Combobox",
                                                    "Tree View",
                                                    "Table"};

    private static final String[] STANDARD_ICON_NAMES = {
        STANDARD_ICON_PATH + "button" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "togglebutton" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "checkbox" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "radiobutton" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "edittext" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "textfield" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "text" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "listbox" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "scrollbar" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "popupmenu" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "panel" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "tabpanel" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "cardpanel" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "combobox" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "treeview" + ICON_SUFFIX,
        STANDARD_ICON_PATH + "table" + ICON_SUFFIX};

    // description of the extra tools provided by this registry
    private static final String EXTRAS_NAME = "Special";
    private static final String EXTRAS_ICON_PATH =
        "lowidgets/resources/";
    private static final int[] EXTRAS_ID_VALUES = {68};
    private static final String[] EXTRAS_NAMES = {"TeX View"};
    private static final String[] EXTRAS_ICON_NAMES = {STANDARD_ICON_PATH + "texview" + ICON_SUFFIX};

    // description of the special tools supported by this registry
    private static final String SPECIAL_ICON_PATH =
        "/com/mathworks/toolbox/matlab/guide/resources/";
    private static final int[] SPECIAL_ID_VALUES = {0,
                                                    1};
    /**
     * This is the special page without the connect tool. It is used when links are off.
     */
    private static final int[] SELECT_ONLY_VALUES = {0};
    private static final String[] SPECIAL_NAMES =
        { ResourceManager.getString("label.select"),
          ResourceManager.getString("label.connect")};
    private static final String[] SPECIAL_ICON_NAMES = {
        SPECIAL_ICON_PATH + "select" + ICON_SUFFIX,
        SPECIAL_ICON_PATH + "hand" + ICON_SUFFIX};

    // name of Custom Control palette
    private static final String CUSTOME_NAME = "Custom Control";
    
    // name of uicontrol palette.  Internal only.
    private static final String UICONTROL_NAME = "UIControl";

    private static boolean sDebug = false;

    private static IntHashtable sFactoryTable = new IntHashtable(32);
    /**
     * Dynamic IDs start here and only ever increase, one per tool, so they never collide with the
     * fixed IDs below it (0 to 68 here) and are never reused.
     */
    private static int sNextID = 4096;  // new JavaBean IDs go here

    private static Hashtable sJarTable;  // page name-->int[], JarInfo or list file name
    private static Hashtable sUIControlTable;  // UIControl-->int[] mapping

    private Hashtable fToolTable;  // displayName-->int[] mapping
    private String fName;  // display name

    /*
     * Static initialization.  Reads the directory containing the
     * installed tools.
     */
    static {                                                    
	// This block must stay below the sFactoryTable and sNextID declarations. Static initializers
	// run in textual order, so moving it up would leave the table null, and a later "sNextID =
	// 4096" would reset the counter after tools had taken IDs.
	initToolRegistry();                                     
    }

    private static synchronized void initToolRegistry() {       

	buildStandardFactories(STANDARD_ID_VALUES,
			       STANDARD_NAMES,
			       STANDARD_ICON_NAMES);
	buildStandardFactories(EXTRAS_ID_VALUES,
			       EXTRAS_NAMES,
			       EXTRAS_ICON_NAMES);
	buildStandardFactories(SPECIAL_ID_VALUES,
			       SPECIAL_NAMES,
			       SPECIAL_ICON_NAMES);

	sJarTable = null;
	sJarTable = buildJarTable();
	if (sJarTable == null)
	    sJarTable = new Hashtable(1);

	// These puts come after buildJarTable, so a "standard.jar" or "special.list" in the beans
	// directory is replaced by the built-in page. Keys are lower-cased to match the lower-cased
	// names that getPage is asked for.
	sJarTable.put(STANDARD_NAME.toLowerCase(), STANDARD_ID_VALUES);
	sJarTable.put(EXTRAS_NAME.toLowerCase(), EXTRAS_ID_VALUES);

        // UIControl pages live in their own table and are built eagerly here, unlike jar and list
        // pages, which are built lazily by getPage.
        int[] uiControl_ids = buildUIControlPage(
                                 GObjectProxy.CONTROL_STRINGARRAY,
                                 GObjectProxy.CONTROL_ICON_NAMES,
                                 GObjectProxy.CONTROL_STYLES);
	sUIControlTable = new Hashtable(1);
	sUIControlTable.put(UICONTROL_NAME.toLowerCase(), uiControl_ids);
    }					

    /**
     * Filter class.
     * Accepts file names ending with the given extension.
     */
    private static class FileExtension implements FilenameFilter {
        private String extension;
        FileExtension(String ext) {
            extension = ext;
        }
        public boolean accept(File dir, String name) {
            if (name.endsWith(extension)) {
                return true;
            }
            return false;
        }
    }

    private static Hashtable buildJarTable() {
	debug("Starting to search for tool pages...");
	File beanDir = null;

	// if we're running with an ide.jar, try to find the right path
	// to locate our .jar files
	String classPath = System.getProperty("java.class.path");
	String idePath = "ide.jar";  // what we're looking for
	int idePos = classPath.indexOf(idePath);
	if (idePos != -1) {
	    // we found ide.jar in our class path
	    debug("Found ide.jar in class path.");

	    // try to get its fully-qualified path
	    int separatorPos = classPath.lastIndexOf(System.getProperty("path.separator"), idePos);
	    // This needs a non-empty directory part before ide.jar. For a class path
	    // "/a:/m/java/jar/ide.jar", separatorPos is 2 and idePos is 15. The substring is
	    // "/m/java/jar" with the trailing separator dropped, and the beans directory becomes
	    // "/m/java/beans".
	    if (separatorPos + 1 < idePos - 1) {
		debug("Extracting full path of ide.jar.");
                String jarDirName = classPath.substring(separatorPos+1, idePos-1);
                // on Windows use backslashes as path separators
                if (PlatformInfo.getPlatform() == 1) {
                    jarDirName =  jarDirName.replace('/', '\\');
                }

		File jarDir = new File(jarDirName);
		debug("   jar dir: " + jarDir);
		String javaDirName = jarDir.getParent();
		if (javaDirName != null) {
		    File javaDir = new File(javaDirName);
		    debug("  java dir: " + javaDir);
		    beanDir = new File(javaDir, "beans");
		    debug("  bean dir: " + beanDir);
		} else {
		    debug("jar directory has no parent.");
		}
	    } else {
		// this isn't the ide.jar I'm looking for
		debug("This isn't the ide.jar I'm looking for...");
	    }		
	} else {
	    debug("Did not find ide.jar in class path.");
	}

	// if we couldn't find it traversing up from ide.jar, then
        // try looking in the user directory
	if (beanDir == null || !beanDir.isDirectory()) {
	    debug("Looking in the user directory.");
	    String userDirName = System.getProperty("user.dir");
	    File userDir = new File(userDirName);
	    debug("  user dir: " + userDir);
	    File javaDir = new File(userDir, "java"); 
	    debug("  java dir: " + javaDir);
	    if (javaDir.isDirectory()) {
		beanDir = new File(javaDir, "beans");
		debug("  bean dir: " + beanDir);
	    }
	}

	// haven't found it yet, check userDir/Tools
	if (beanDir == null || !beanDir.isDirectory()) {
	    debug("Looking for the Tools directory.");
	    String userDirName = System.getProperty("user.dir");
	    File userDir = new File(userDirName);
	    // This last fallback is always taken once the others fail. The isDirectory check below
	    // decides whether anything is found.
	    beanDir = new File(userDir, "Tools"); 
	    debug("  bean dir: " + beanDir);
	}

	// if we've found the beans directory
	String[] jarNames = null;
	String[] listNames = null;
	if (beanDir != null && beanDir.isDirectory()) {
	    // get the list of files with ".jar" extension
	    debug("Looking for jar files in " + beanDir);
	    jarNames = beanDir.list(new FileExtension(".jar"));
	    // ".JAR" names are tried only when no lower-case ".jar" exists, and matching is
	    // case-sensitive. A name such as "x.Jar" is never picked up.
	    if (jarNames.length == 0) {
		debug("No lower-case .jar extensions found.");
                jarNames = beanDir.list(new FileExtension(".JAR"));
                if (jarNames.length == 0) {
                    debug("No upper-case .JAR extensions found.");
                } else {
                    debug("Found " + jarNames.length + " jar file(s).");
                }
	    } else
		debug("Found " + jarNames.length + " jar file(s).");

	    // get the list of files with ".list" extension
	    debug("Looking for list files in " + beanDir + ".");
	    listNames = beanDir.list(new FileExtension(".list"));
	    if (listNames.length == 0)
		debug("No .list extensions found.");
	    else
		debug("Found " + listNames.length + " list file(s).");

	    int files = jarNames.length + listNames.length;
	    if (files == 0) {
		debug("Giving up.");
		// A null result makes initToolRegistry use an empty table, so the static tables are never
		// null.
		return null;
	    }

	    // build the table with one entry per jar or list file
	    Hashtable jarTable = new Hashtable(files+1);

	    if (jarNames.length > 0) {
		for (int i = 0; i < jarNames.length; i++) {
		    String fullname = beanDir.getPath() + File.separatorChar + jarNames[i];
		    debug(fullname);
		    JarInfo jarInfo = buildJarInfo(fullname);
		    if (jarInfo != null) {
			// Strip ".jar" (4 chars) and lower-case the rest. ".list" files below strip 5 chars.
			// Because both are lower-cased, "Foo.jar" and "foo.list" share a key, and the list
			// file, put later, wins.
			String key = jarNames[i].substring(0, jarNames[i].length()-4);
			jarTable.put(key.toLowerCase(), jarInfo);
		    }
		}
	    }

	    if (listNames.length > 0) {
		for (int i = 0; i < listNames.length; i++) {
		    String fullname = beanDir.getPath() + File.separatorChar + listNames[i];
		    debug(fullname);
		    String key = listNames[i].substring(0, listNames[i].length()-5);
		    jarTable.put(key.toLowerCase(), fullname);
		}
	    }

	    debug("Tool pages completed.");
	    return jarTable;
	} else {
	    debug(beanDir + " is not a directory.");
	    debug("Giving up.");
	    return null;
	}
    }

    private static JarInfo buildJarInfo(String fullname) {
	debug("  loading " + fullname);
	JarInfo result = null;
	try {				
	    JarLoader loader = new JarLoader(fullname);
	    result = loader.loadJar();
	    if (result == null) { 
		Object[] params = {fullname};
		String message = MessageFormat.format
		    (ResourceManager.getString("error.file_did_not_load"),
		     params);
		System.out.println(message);
	    } else if (result.getCount() == 0) {
		Object[] params = {fullname};
		String message = MessageFormat.format
		    (ResourceManager.getString("error.file_contains_no_beans"),
		     params);
		System.out.println(message);
	    }
	} catch (Exception e) {
	    Object[] params = {fullname};
	    String message = MessageFormat.format
		(ResourceManager.getString("error.file_caused_exceptions"),
		 params);
	    System.out.println(message);
	    System.out.println("    " + e);
	}
	return result;			
    }

    private static Class[] buildClassList(String fullname) {
	debug("  reading " + fullname);
	Class[] result = null;
	FileReader jr = null;
	try {				
	    jr = new FileReader(fullname);
	    char[] buffer = new char[1024];
	    String data = new String("");
	    // read in the possibly-multi-segment file
	    for (int rc = 0; rc != -1; ) {
		rc = jr.read(buffer);
		if (rc != -1)
		    data = data + new String(buffer, 0, rc);
	    }
	    // An empty file, or one holding only comments and blank lines, returns null. getPage then
	    // removes the page.
	    if (data.length() > 0) {
		// data exists, see if we know the delimiter used
		String delimiter = System.getProperty("line.separator");
		// A file written with other line endings than this platform's falls back to "\n". A
		// "\r"-only file then reads as a single line.
		if (data.indexOf(delimiter) == -1) {
		    debug("No line separators found, assume UNIX newlines.");
		    delimiter = "\n";
		}

		int start = 0;
		Vector v = new Vector(10);
		int end;
		int lineNum = 1;
		// break the data into lines and place non-comment entries into a vector
		while ((end =  data.indexOf(delimiter, start)) != -1) {
		    String line = data.substring(start, end).trim();
		    debug("Line " + lineNum + ": " + line);
		    // Lines starting with "#" are comments and are skipped, as are blank lines.
		    if (!line.startsWith("#") && line.length() > 0)
			// it's really a class name
			v.addElement(line);
		    // Skipping one character suits "\n". With "\r\n" the next line starts at the '\n',
		    // which trim() removes.
		    start = end+1;
		    lineNum++;
		}
		// if there's stuff after the last delimiter
		if (start < data.length()) {
		    String line = data.substring(start).trim();
		    debug("Line " + lineNum + " (w/o CR): " + line);
		    if (!line.startsWith("#") && line.length() > 0)
			// it's really a class name
			v.addElement(line);
		}
		// process the vector if we've got anything in it
		if (v.size() > 0) {
		    result = new Class[v.size()];
		    Enumeration e = v.elements();
		    int i = 0;
		    while (e.hasMoreElements()) {
			String s = (String)e.nextElement();
			debug("looking for: " + s);
			try {
			    result[i] = Class.forName(s);
			    i++;
			} catch (Exception ee) {
			    Object[] params = {fullname};
			    String message = MessageFormat.format
				(ResourceManager.getString("error.file_caused_exceptions"),
				 params);
			    System.out.println(message);
			    System.out.println("    " + ee);
			}
		    }
		    // pack the array of entries found
		    if (i < result.length) {
			Class[] tmp = result;
			result = new Class[i];
			System.arraycopy(tmp, 0, result, 0, i);
			tmp = null;
		    }
		} // vector to array
	    } // if there was data in the file
	} catch (Exception e) {
	    result = null;
	    Object[] params = {fullname};
	    String message = MessageFormat.format
		(ResourceManager.getString("error.file_caused_exceptions"),
		 params);
	    System.out.println(message);
	    System.out.println("    " + e);
	} finally {
	    if (jr != null) {
		try {
		    jr.close();
		} catch (Exception ce) {
		}
	    }
	}
	return result;			
    }

    // create factories for standard tools
    static void buildStandardFactories(int[] id_values,
				       String[] names,
				       String[] iconNames) {
	int length = id_values.length;
        ControlFactory factory;
	for (int i = 0; i < length; i++) {
            factory = new ControlFactory(id_values[i], names[i], iconNames[i]);
            sFactoryTable.put(id_values[i], factory);
        }
    }

    // create factories for UIControl object tools
    static int[] buildUIControlPage(String names[],
                                    String iconNames[],
                                    int [] control_styles) {

        int nToolbuttons = names.length;
        int nActiveX = ActiveXProxy.CONTROL_STYLE_NAMES.length;
        // IDs for the style controls come first, and the ActiveX controls follow in the same
        // array. names, iconNames and control_styles must each hold at least names.length entries.
        int ids[] = new int[nToolbuttons + nActiveX];
        int nFactories = 0;
        int i,j; 
        for (i = 0; i < nToolbuttons; i++) {
            ids[i] = sNextID;
            sNextID += 1;
            sFactoryTable.put(ids[i], 
                              new GObjectFactory(control_styles[i],
                                            names[i], 
                                            iconNames[i]));

        }
        for (j = i; j < (i+nActiveX); j+=1) {
            ids[j] = sNextID;
            sNextID += 1;
            sFactoryTable.put(ids[j], 
                              new ActiveXFactory(ActiveXProxy.CONTROL_STYLES[j-i],
                                            ActiveXProxy.CONTROL_STRINGARRAY[j-i],
                                            ActiveXProxy.CONTROL_ICON_NAMES[j-i]));
        }
	return ids;
    }

    // create "factories" and get unique IDs for tools in jar
    static int[] buildPage(JarInfo jarInfo) {
	int count = jarInfo.getCount();
	int[] ids = new int[count];
	for (int i = 0; i < count; i++) {
	    ids[i] = sNextID;
	    sNextID += 1;
	    sFactoryTable.put(ids[i], new JarBeanFactory(jarInfo, i));
	}
	return ids;
    }

    // create "factories" and get unique IDs for tools in list
    static int[] buildPage(Class[] beanList) {
	int length = beanList.length;
	int[] ids = new int[length];
	for (int i = 0; i < length; i++) {
	    ids[i] = sNextID;
	    sNextID += 1;
	    sFactoryTable.put(ids[i], new ClassBeanFactory(beanList[i]));
	}
	return ids;
    }

    // routes a tool type enquiry to the appropriate
    // factory in this registry
    static boolean isPaletteEntry(int type) {
	// Types with no registered factory answer false here. The other lookups below answer null, ""
	// or 0.
	ObjectFactory factory = (ObjectFactory)sFactoryTable.get(type);
	if (factory != null)
	    return factory.isPaletteEntry();
	else
	    return false;
    }

    // routes an object factory request to the appropriate
    // factory in this registry
    public static Object buildObject(int type) {
	ObjectFactory factory = (ObjectFactory)sFactoryTable.get(type);
	if (factory != null)
	    return factory.buildObject();
	else
	    return null;
    }

    // routes an object name enquiry to the appropriate 
    // factory in this registry
    public static String getName(int type) {
	ObjectFactory factory = (ObjectFactory)sFactoryTable.get(type);
	if (factory != null)
	    return factory.getName();
	else
	    return "";
    }

    // routes an icon request to the appropriate 
    // factory in this registry
    static MWImageResource getImageResource(int type) {
	ObjectFactory factory = (ObjectFactory)sFactoryTable.get(type);
	if (factory != null)
	    return factory.getImageResource();
	else
	    return null;
    }

    // routes a tool type request to the appropriate
    // factory in this registry
    public static int getType(int type) {
	ObjectFactory factory = (ObjectFactory)sFactoryTable.get(type);
	if (factory != null)
	    return factory.getType();
	else
	    return 0;
    }

    // special support for selection tool (and connect tool) buttons
    static int[] getSpecialPage(boolean links) {
	// This returns the shared static array. Callers must not modify it.
	if (links)
	    return SPECIAL_ID_VALUES;
	else
	    return SELECT_ONLY_VALUES;
    }


    //-------------------------- private methods ----------------------------

    private ToolRegistry(Hashtable toolTable, String name) {
	fToolTable = toolTable;
	fName = name;
    }

    //--------------------------- package methods ---------------------------

    // page named by this registry's display name
    int[] getDefaultPage() {
	return getPage(fName);
    }

    // get a page by display name
    synchronized int[] getPage(String name) {
	int[] result = null;
	// The table is shared with every registry made from the same static table. Values are int[] (a
	// finished page), JarInfo, or a String path, and each is swapped for its int[] page on first
	// use. Each tool therefore gets its factories and IDs only once.
	Object o = fToolTable.get(name);
	if (o == null)
	    // no page by this name
	    result = null;
	else {
	    String filename = null;

	    // The stored array itself is returned, and changes to it would alter the page for every
	    // later caller.
	    if (o instanceof int[])
		// page has already been created
		result = (int[])o;

	    else if (o instanceof JarInfo) {
		// create "factories" and get unique IDs for tools in jar
		result = buildPage((JarInfo)o);
		if (result == null)
		    // delete bad page from the hashtable
		    fToolTable.remove(name);
		else
		    // replace placeholder in hash table with completed page
		    fToolTable.put(name, result);

	    } else if (o instanceof String
		       && (filename = (String)o).endsWith(".jar")) {
		// we're going to have to create this jar before we can use it
		JarInfo jarInfo = buildJarInfo(filename);
		if (jarInfo == null) {
		    fToolTable.remove(name);
		    result = null;
		} else {			    
		    result = buildPage(jarInfo);
		    if (result == null)
			// delete bad page from the hashtable
			fToolTable.remove(name);
		    else
			// replace placeholder in hash table with completed page
			fToolTable.put(name, result);
		}

	    } else if (o instanceof String
		       && (filename = (String)o).endsWith(".list")) {
		// we're going to have to create this list before we can use it
		Class[] beans = buildClassList(filename);
		if (beans == null) {
		    fToolTable.remove(name);
		    result = null;
		} else {			    
		    result = buildPage(beans);
		    if (result == null)
			// delete bad page from the hashtable
			fToolTable.remove(name);
		    else
			// replace placeholder in hash table with completed page
			fToolTable.put(name, result);
		}

	    } else {
		// unknown entry in hashtable
		result = null;
	    }
	}
	return result;
    }    

    // return page count in this registry
    int getPageCount() {
	// This counts every entry, including jar or list pages that may still fail to build and be
	// removed on first access.
	return fToolTable.size();
    }

    // return display names of pages as an enumerator
    Enumeration pages() {
	return fToolTable.keys();
    }

    //--------------------------- public methods --------------------------

    /* Return a new registry built from the items
       installed in the beans directory of the
       toolbox directory. */
    public static ToolRegistry getStandardToolRegistry() {
	// The registry wraps the shared static table, not a copy. Its default page is "standard".
	return new ToolRegistry(sJarTable, STANDARD_NAME.toLowerCase());
    }

    /* Return a new registry for the UIControl object set
       of common uicontrol styles and Uicontrol using ActiveX. */
    public static ToolRegistry getUIControlToolRegistry() {
	return new ToolRegistry(sUIControlTable, UICONTROL_NAME.toLowerCase());
    }

    //-------------------------------------------------------------------
    private static void debug(Object o) {
        if (sDebug)
            System.out.println(o);
    }

    /*
     * For debugging/exploration purposes
     */
    public static void main(String[] args) {
        sDebug = true;
        // This runs initialization a second time, with tracing on. Fixed-ID factories are
        // replaced, dynamic IDs continue from the current counter, and the tables are rebuilt.
        initToolRegistry();
        sDebug = false;
    }
}
