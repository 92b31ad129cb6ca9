package com.mathworks.toolbox.matlab.guide.menueditor;

import com.mathworks.mwt.table.LabeledImageResource;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * <code>MenuEditorUtils</code>
 */

class MenuEditorUtils {

   /** A prefix for the location of our GIF images */
   private static final String RES_DIR = "/com/mathworks/toolbox/matlab/guide/menueditor/resources/";
   private static final String RES_BDL = "com.mathworks.toolbox.matlab.guide.menueditor.resources.RES_MenuEditor"; 

   /**
    * The bundle and the formatter are created on first use and shared.
    */
   private static ResourceBundle sBundle = null;
   private static MessageFormat  sFormat = null;

   /**
    * Return the resource bundle string.
    * @param name resource parameter key
    */
   protected static String getResource(String name)
   {
      // Initialize null values.
      String text = null;
      
      // Retrieve the bundle.
      if(sBundle == null) {
         sBundle = ResourceBundle.getBundle(RES_BDL);
      }

      // Retrieve the resource value.
      if(sBundle != null) {
         // getString throws MissingResourceException for an unknown key rather than returning
         // null.
         text = sBundle.getString(name);
      }
      
      // Return the text
      return text;
   }

   /**
    * Return the resource bundle string with replaceable integer
    * @param name resource parameter key
    * @param replace value to replace with formating char
    */
   protected static String getResource(String name, int replace)
   {
      // Initialize null values.
      String text = getResource(name);
      
      // Format the resource string
      if(text != null) {
         if(sFormat == null) {
            sFormat = new MessageFormat("");
         }
         // Integer.toString avoids locale grouping, so 1000 is inserted as "1000", not "1,000".
         String[] arguments = { Integer.toString(replace) };
         // The value replaces {0} in the pattern. For example, "Item {0}" with 3 gives "Item 3".
         text = sFormat.format(text, arguments);
      }
      
      // Return the text
      return text;
   }

   /**
    * Method that maps the menu node values to a LabeledImageResource
    * for display in a tree view.
    */
   protected static LabeledImageResource getTreeData(MenuNode node) {

      LabeledImageResource img = null;

      // A null node, or a type other than 1 or 2, yields null.
      if(node != null) {
         switch(node.getType()) {
            case 1:
               String iconPath = "";
               // Root type 1 nodes get the menu icon, and the others get the menu item icon.
               if(node.isRoot()) {
                  iconPath = RES_DIR + "menu.gif";
               } else {
                  iconPath = RES_DIR + "menuitem.gif";
               }
               String label = node.getLabel();
               // A null label or tag is shown as two single quotes, so the tree row is never
               // blank.
               if(label==null) label = "\'\'";
               img = new LabeledImageResource(iconPath, label); 
               break;
            case 2:
               iconPath = RES_DIR + "contextmenu.gif";
               String tag = node.getTag();
               if(tag==null) tag = "\'\'";
               img = new LabeledImageResource(iconPath, tag); 
               break;
            default:
               break;
         }
      }

      // Return the image resource
      return img;
   }
}
