/*
 * Keeps a static table from integer tool IDs to factories and serves pages as arrays of those IDs.
 * Static setup registers the UIControl page, whose IDs count up from 0x1000, and the select tool
 * under ID 0; lookups by an unknown ID return null, "" or 0. An instance only wraps a map of page
 * names to ID arrays plus a default page name. getUIControlToolRegistry returns one holding the
 * single "uicontrol" page, so a palette built on it has one page and no tabs.
 */
package com.mathworks.toolbox.matlab.guide.palette;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.toolbox.matlab.guide.ResourceManager;
import com.mathworks.util.IntHashtable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Describes which tools go in which palette.
public class ToolRegistry {
   static final String STANDARD_NAME = "Standard";

   /**
    * The special page holds only the select tool, which ToolPalette places at the top of every
    * page.
    */
   private static final int[] SPECIAL_ID_VALUES = {ToolPalette.SELECT_TOOL};
   private static final String UICONTROL_NAME = "UIControl";
   private static final String ICON_LOCATION =
      "/com/mathworks/toolbox/matlab/guide/resources/";

   // hashtable of ID values -> ObjectFactorys
   private static IntHashtable sFactoryTable;
   /**
    * Next ID to hand out; starting at 0x1000 keeps generated IDs apart from SELECT_TOOL's 0.
    */
   private static int sNextID = 0x1000;

   // map of page entries
   private static Map<String, int[]> sUIControlTable;

   static {
      // The table is created before initToolRegistry runs, because building the page writes
      // factories into it.
      sFactoryTable = new IntHashtable(32);
      initToolRegistry();
   }

   private static synchronized void initToolRegistry() {
      int[] standardPage;

      // this init order determines the order of items on the page
      standardPage = buildUIControlPage(GObjectProxy.CONTROL_STRINGARRAY,
                                        GObjectProxy.CONTROL_ICON_NAMES,
                                        GObjectProxy.CONTROL_STYLES);
      sUIControlTable = new HashMap<String, int[]>(1);
      // Stored under the lowercase name, which matches the default name getUIControlToolRegistry
      // passes.
      sUIControlTable.put(UICONTROL_NAME.toLowerCase(), standardPage);

      // For the special page
      sFactoryTable.put(ToolPalette.SELECT_TOOL,
                        new ControlFactory(ToolPalette.SELECT_TOOL,
                                           ResourceManager.getString("label.select"),
                                           ICON_LOCATION + "selecticon.gif"));
   }

   /**
    * Assigns consecutive IDs: first one per label, reading styleList and iconList at the same
    * index, so they must be at least as long as labelList; then one per ActiveX style name. E.g. 3
    * labels and 2 ActiveX entries, with sNextID at 0x1000, give 0x1000 to 0x1004 and leave sNextID
    * at 0x1005.
    */
   static int[] buildUIControlPage(String[] labelList, String[] iconList,
                                   int[] styleList) {
      int i = 0;
      int j;
      int[] pageList;

      int buttonCount = labelList.length;
      int activeXCount = ActiveXProxy.CONTROL_STYLE_NAMES.length;

      pageList = new int[buttonCount + activeXCount];

      // add the ones that exist already
      for (i = 0 ; i < buttonCount; i++) {
         pageList[i] = sNextID++;
         sFactoryTable.put(pageList[i], new GObjectFactory(styleList[i], labelList[i], iconList[i]));
      }

      // now add the activeX objects.
      for (j = i; j < i + activeXCount ; j++) {
         pageList[j] = sNextID++;
         // j - i indexes the ActiveX arrays from 0, while j indexes pageList after the controls.
         sFactoryTable.put(pageList[j], new ActiveXFactory(ActiveXProxy.CONTROL_STYLES[j-i],
                                                           ActiveXProxy.CONTROL_STRINGARRAY[j-i] ,
                                                           ActiveXProxy.CONTROL_ICON_NAMES[j-i]));
      }

      return pageList;
   }

   static boolean isPaletteEntry(int id) {
      ObjectFactory factory = (ObjectFactory) sFactoryTable.get(id);
      // An unregistered ID is not a palette entry.
      return factory != null && factory.isPaletteEntry();
   }

   public static Object buildObject(int id) {
      ObjectFactory factory = (ObjectFactory) sFactoryTable.get(id);
      if (factory != null) {
         return factory.buildObject();
      } else {
         return null;
      }
   }        

   public static String getName(int id) {
      ObjectFactory factory = (ObjectFactory) sFactoryTable.get(id);
      if (factory != null) {
         return factory.getName();
      } else {
         return "";
      }
   }

   static MWImageResource getImageResource(int id) {
      ObjectFactory toolBean = (ObjectFactory) sFactoryTable.get(id);
      if (toolBean != null) {
         return toolBean.getImageResource();
      } else {
         return null;
      }
   }

   public static int getType(int id) {
      ObjectFactory tool = (ObjectFactory) sFactoryTable.get(id);
      if (tool != null) {
         return tool.getType();
      } else {
         return 0;
      }
   }

   /**
    * Returns the shared static array, so a change to it would affect every page.
    */
   static int[] getSpecialPage() {
      return SPECIAL_ID_VALUES;
   }

   // page tables are indexed by name
   private Map<String, int[]> fToolTable;
   private String fName;

   /**
    * Private, so instances come only from getUIControlToolRegistry.
    */
   private ToolRegistry(Map<String, int[]> toolTable, String defName) {
      fToolTable = toolTable;
      fName = defName;
   }

   int[] getDefaultPage() {
      return getPage(fName);
   }

   /**
    * Returns the stored array itself, or null when the name is not a key.
    */
   synchronized int[] getPage(String name) {
      Object obj = fToolTable.get(name);
      if (obj == null) {
         return null;
      } else {
         if (obj instanceof int[]) {
            return (int[])obj;
         }
      }
      return null;
   }


   int getPageCount() {
      return fToolTable.size();
   }

   Set pages() {
      // ToolPalette builds its tab labels from these keys.
      return fToolTable.keySet();
   }

   public static ToolRegistry getUIControlToolRegistry() {
      return new ToolRegistry(sUIControlTable, UICONTROL_NAME.toLowerCase());
   }
}
