/*
 * Declares a tree object, extending TreeObject, that holds two groups of hardware properties, one
 * prefixed Prod and one prefixed Target, each property exposed as a getter and a one-argument
 * setter of int or boolean. It also declares hierarchy, display, dialog, drag-and-drop and
 * property-query methods, which pass values as String, boolean, MLArrayRef or UDDObject.
 */
package com.mathworks.toolbox.coder.plugin.uddi;

import com.mathworks.jmi.bean.TreeObject;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;

public interface HardwareImplementationInterface extends TreeObject {
   /**
    * Only the path is read-only here; the name has a matching setter.
    */
   String getPath();
   
   String getName();
   void setName(String name);
   
   /**
    * The Prod group starts here and ends at ProdEqTarget. Each property is a getX/setX pair whose
    * setter takes the same type the getter returns.
    */
   int getProdHWDeviceType();
   void setProdHWDeviceType(int value);
   
   int getProdBitPerChar();
   void setProdBitPerChar(int value);
   
   int getProdBitPerShort();
   void setProdBitPerShort(int value);
   
   int getProdBitPerInt();
   void setProdBitPerInt(int value);
   
   int getProdBitPerLong();
   void setProdBitPerLong(int value);
   
   int getProdBitPerFloat();
   void setProdBitPerFloat(int value);
   
   int getProdBitPerDouble();
   void setProdBitPerDouble(int value);
   
   int getProdBitPerPointer();
   void setProdBitPerPointer(int value);
   
   int getProdWordSize();
   void setProdWordSize(int value);
   
   int getProdLargestAtomicInteger();
   void setProdLargestAtomicInteger(int value);
   
   int getProdLargestAtomicFloat();
   void setProdLargestAtomicFloat(int value);
   
   boolean getProdShiftRightIntArith();
   void setProdShiftRightIntArith(boolean value);
   
   int getProdEndianess();
   void setProdEndianess(int value);
   
   int getProdIntDivRoundTo();
   void setProdIntDivRoundTo(int value);
   
   /**
    * ProdEqTarget is the one property in either group without a counterpart in the other.
    */
   boolean getProdEqTarget();
   void setProdEqTarget(boolean value);
   
   /**
    * The Target group repeats the Prod names and types from HWDeviceType through IntDivRoundTo.
    * Keeping the two lists in step keeps every Prod property matched by a Target property.
    */
   int getTargetHWDeviceType();
   void setTargetHWDeviceType(int value);
   
   int getTargetBitPerChar();
   void setTargetBitPerChar(int value);
   
   int getTargetBitPerShort();
   void setTargetBitPerShort(int value);
   
   int getTargetBitPerInt();
   void setTargetBitPerInt(int value);
   
   int getTargetBitPerLong();
   void setTargetBitPerLong(int value);
   
   int getTargetBitPerFloat();
   void setTargetBitPerFloat(int value);
   
   int getTargetBitPerDouble();
   void setTargetBitPerDouble(int value);
   
   int getTargetBitPerPointer();
   void setTargetBitPerPointer(int value);
   
   int getTargetWordSize();
   void setTargetWordSize(int value);
   
   int getTargetLargestAtomicInteger();
   void setTargetLargestAtomicInteger(int value);
   
   int getTargetLargestAtomicFloat();
   void setTargetLargestAtomicFloat(int value);
   
   boolean getTargetShiftRightIntArith();
   void setTargetShiftRightIntArith(boolean value);
   
   int getTargetEndianess();
   void setTargetEndianess(int value);
   
   int getTargetIntDivRoundTo();
   void setTargetIntDivRoundTo(int value);
   
   void disp();
   
   /**
    * These per-property queries return MLArrayRef, while isEditableProperty, isValidProperty,
    * isReadonlyProperty and isTunableProperty below return plain boolean.
    */
   MLArrayRef isVisibleProperty(String propertyName);
   MLArrayRef isEnabledProperty(String propertyName);
   
   void dialogCallback(String tag, MLArrayRef value);
   
   /**
    * VendorName and TypeName are overloaded: the index-only form returns an MLArrayRef, and the
    * index-and-int form returns nothing. The plural forms also take only an index.
    */
   MLArrayRef VendorName(int index);
   void VendorName(int index, int value);
   MLArrayRef VendorNames(int index);
   
   MLArrayRef TypeName(int index);
   void TypeName(int index, int value);
   MLArrayRef TypeNames(int index);
   
   MLArrayRef getDialogSchema(String name);
   
   boolean isHierarchical();
   boolean isLinked();
   boolean isEditableProperty(String propertyName);
   boolean isModelReference();
   boolean isMasked();
   boolean isLibrary();
   boolean isHierarchyReadonly();
   boolean areDescendentsReadonly();
   boolean areChildrenOrdered();
   
   /**
    * Navigation yields UDDObject values, not this interface type.
    */
   UDDObject getParent();
   UDDObject[] getChildren();
   UDDObject[] getHierarchicalChildren();
   
   /**
    * String-based access by property name, next to the typed accessors above.
    */
   String getPropValue(String propertyName);
   void setPropValue(String propertyName, String value);
   UDDObject getForwardedObject();
   
   /**
    * Drop handling comes in stages. canAcceptDrop and acceptDrop take only the objects.
    * canAcceptMouseDrop and getDropOperations also take an MLArrayRef location. doDropOperation
    * takes the objects with an operation string.
    */
   boolean canAcceptDrop(UDDObject[] objects);
   boolean acceptDrop(UDDObject[] objects);
   boolean canAcceptMouseDrop(UDDObject[] objects, MLArrayRef location);
   String[] getDropOperations(UDDObject[] objects, MLArrayRef location);
   boolean doDropOperation(UDDObject[] objects, String operation);
   
   String getFullName();
   String getDisplayLabel();
   String getDisplayLabel(boolean flag);
   String getDisplayClass();
   String getDisplayIcon();
   String[] getPreferredProperties();
   String[] getPossibleProperties();
   String[] getInstanceProperties();
   String[] getCommonProperties();
   UDDObject getDialogProxy();
   String[] getCurrentDialogPrompts();
   UDDObject getContextMenu(UDDObject[] selection);
   
   void view();
   
   void evalDialogParams();
   void exploreAction();
   
   boolean isValidProperty(String propertyName);
   boolean isReadonlyProperty(String propertyName);
   boolean isTunableProperty(String propertyName);
   boolean propertyHyperlink(String propertyName, boolean flag);
   
   /**
    * The rmi methods read and write one String value.
    */
   boolean rmiIsSupported();
   String rmiGetString();
   void rmiSetString(String value);
   
   String[] getPropAllowedValues(String propertyName);
   String getPropDataType(String propertyName);
   
   void delete();
   String getCheckableProperty();
   boolean isHierarchySimulating();
   boolean isHierarchyBuilding();
}
