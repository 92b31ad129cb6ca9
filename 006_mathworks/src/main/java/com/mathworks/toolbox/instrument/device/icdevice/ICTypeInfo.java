/*
 * Maps Java type names to JVM type descriptors. The eight primitives map to one-letter codes from
 * a lazily built table, and class names become "L" plus the slash-separated name plus ";". Arrays
 * get one "[" per "[]" pair in front of the element descriptor. getTypeInfoFromName is the entry
 * point: it builds the table on first use and falls back to the class-name constructor.
 */
package com.mathworks.toolbox.instrument.device.icdevice;

import java.util.Hashtable;

public class ICTypeInfo {

    /**
     * Holds one of the s*Type constants; classes and arrays are always sObjectType.
     */
    public int storageClass;
    public String typeName;
    /**
     * Slash-separated name for classes; equal to the descriptor for primitives and arrays.
     */
    public String className;
    
    private static Hashtable sBasicTypes = null;
    
    public final static int sBooleanType = 1;
    public final static int sByteType    = 2;
    public final static int sCharType   = 3;
    public final static int sShortType   = 4;
    public final static int sIntType    = 5;
    public final static int sLongType   = 6;
    public final static int sDoubleType    = 7;
    public final static int sFloatType    = 8;
    public final static int sObjectType  = 9;
    public final static int sMLArrayRefType = 10;

    public ICTypeInfo(int storageClass, String typeName) {
        this.storageClass = storageClass;
        this.typeName = typeName;
        this.className = typeName;
    }
    
    // for the not basic type
    public ICTypeInfo(String className) {
        this.storageClass = ICTypeInfo.sObjectType;      
        // Example: "int[][]" gives index 3, the loop finds 5 and then -1, so the prefix is "[["
        // and the descriptor "[[I". A name starting with "[]" has index 0 and takes the class
        // branch.
        int arrayIndex = className.indexOf("[]");
        if(arrayIndex>0) { // is an array        
            String mClassName = className.substring(0, arrayIndex);
            mClassName = mClassName.replace('.', '/'); 
            // get the array dimensions
            String mTypeNamePrefix = "";
            while(arrayIndex>0) {
                arrayIndex = className.indexOf("[]",arrayIndex+1);
                mTypeNamePrefix += "[";
            }
            ICTypeInfo tempTypeInfo = ICTypeInfo.getTypeInfoFromName(mClassName);
            this.typeName = mTypeNamePrefix + tempTypeInfo.typeName;
            this.className = this.typeName;
        } else {       
            this.className = className.replace('.', '/');        
            // Example: "java.lang.String" gives "java/lang/String" and "Ljava/lang/String;".
            this.typeName = "L"+this.className+";";         
        }     
    }
    
    public static void initBasicTypes() {
        // The table is built only once; later calls return at once.
        if(sBasicTypes != null) {
            return;
        }

        sBasicTypes = new Hashtable();
        sBasicTypes.put("boolean", new ICTypeInfo(ICTypeInfo.sBooleanType, "Z"));
        sBasicTypes.put("byte", new ICTypeInfo(ICTypeInfo.sByteType, "B"));
        sBasicTypes.put("char", new ICTypeInfo(ICTypeInfo.sCharType, "C"));
        sBasicTypes.put("short", new ICTypeInfo(ICTypeInfo.sShortType, "S"));
        sBasicTypes.put("int", new ICTypeInfo(ICTypeInfo.sIntType, "I"));
        sBasicTypes.put("float", new ICTypeInfo(ICTypeInfo.sFloatType, "F"));
        sBasicTypes.put("double", new ICTypeInfo(ICTypeInfo.sDoubleType, "D"));
        sBasicTypes.put("long", new ICTypeInfo(ICTypeInfo.sLongType, "J"));
    }

    public static ICTypeInfo getTypeInfoFromName(String className) {
        initBasicTypes();
        //Check the predefined basic types
        ICTypeInfo typeInfo = (ICTypeInfo) sBasicTypes.get(className);
        
        //This is not a basic type
        if(typeInfo == null) {
            // Any name outside the eight primitives goes through the class-name constructor.
            typeInfo = new ICTypeInfo(className);
        }
        
        return typeInfo;
    }
    
    
}
