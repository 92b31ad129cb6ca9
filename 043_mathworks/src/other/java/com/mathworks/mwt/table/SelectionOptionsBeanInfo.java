/*
 * Describes SelectionOptions to JavaBeans introspection. It supplies a display name and the two
 * properties mode and selectBy. Each property is edited through EnumEditor, which is given a table
 * that pairs a label with a SelectionOptions constant.
 */
package com.mathworks.mwt.table;

import com.mathworks.beans.EnumPair;
import com.mathworks.beans.editors.EnumEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SelectionOptionsBeanInfo
   extends SimpleBeanInfo {

   // -----------------------------------------------------------------------
   // ---------------------------- Private Data -----------------------------
   // -----------------------------------------------------------------------
   private static final Class  kBeanClass       = SelectionOptions.class;
   private static final String kBeanDisplayName = "table selection options";

   /**
    * Pairs each mode label with its SelectionOptions constant. Only modes listed here go into the
    * attribute handed to the editor.
    */
   private static final EnumPair[] kModeTags =
   new EnumPair[] {
      new EnumPair("None",       SelectionOptions.NONE),
      new EnumPair("Single",     SelectionOptions.SINGLE),
      new EnumPair("Contiguous", SelectionOptions.CONTIGUOUS),
      new EnumPair("Complex",    SelectionOptions.COMPLEX),
   };

   private static final EnumPair[] kSelectByTags =
   new EnumPair[] {
      new EnumPair("Cell",    SelectionOptions.CELL),
      new EnumPair("Row",     SelectionOptions.ROW),
      new EnumPair("Column",  SelectionOptions.COLUMN),
   };


   // -----------------------------------------------------------------------
   // ---------------------------- Public Methods ---------------------------
   // -----------------------------------------------------------------------
   public PropertyDescriptor[] getPropertyDescriptors () {
      // Building either descriptor can throw. In that case neither is returned, and the
      // SimpleBeanInfo default (null) leaves the properties to normal introspection.
      try {
         return new PropertyDescriptor[] {
            property("mode",     kModeTags),
            property("selectBy", kSelectByTags),
         };
      } catch (IntrospectionException ex) {
         return super.getPropertyDescriptors();
      }
   }

   public BeanDescriptor getBeanDescriptor () {
      // A new descriptor is built on every call, so callers never share or change one instance.
      BeanDescriptor b = new BeanDescriptor(kBeanClass);
      b.setDisplayName(kBeanDisplayName);
      return b;
   }


   // -----------------------------------------------------------------------
   // --------------------------- Private Methods ---------------------------
   // -----------------------------------------------------------------------
   private static PropertyDescriptor property (String name)
   throws IntrospectionException {
      // Gives the property the default editor, with no enum tags.
      return new PropertyDescriptor(name, kBeanClass);
   }

   private static PropertyDescriptor property (String name, EnumPair[] tags)
   throws IntrospectionException {
      // Needs a getter and a setter on SelectionOptions matching the capitalized name, for example
      // getMode and setMode. Otherwise IntrospectionException is thrown.
      PropertyDescriptor p = new PropertyDescriptor(name, kBeanClass);
      p.setPropertyEditorClass(EnumEditor.class);
      // The tag table is stored under the "EnumTags" attribute name, where the editor can look it
      // up.
      p.setValue("EnumTags", tags);
      return p;
   }
}
