package com.mathworks.jmi.bean;

import java.util.Hashtable;

/**
 * Two-way registry between classes and integer ids. Ids start at 1 and are never reused, so -1 can
 * mean "not registered".
 */
public class ClassInfoServer 
{
    public static final int INVALID_TYPE = -1;
    /*
    * Contains the list of Class Type (indices) that have been already
    * inserted in the structures and that can be obtained by the MATLAB
    * code.
    */
    private static Hashtable sTypeToIndexTable;
    private static Hashtable sIndexToTypeTable;
    private static int sNumTypes;
    private static ClassInfoServer clsHolder;
    
    static
    {
        sTypeToIndexTable = new Hashtable();
        sIndexToTypeTable = new Hashtable();
        // Ids follow the add order below: byte gets 1, boolean 2, up to double 8, and String 9.
        // Reordering these calls changes every id.
        sNumTypes = 1;
        
        addClass(byte.class);
        addClass(boolean.class);
        addClass(char.class);
        addClass(short.class);
        addClass(int.class);
        addClass(long.class);
        addClass(float.class);
        addClass(double.class);
        // One failed lookup skips the rest of this block, so every class after it gets no id.
        try {
        addClass(Class.forName("java.lang.String"));
        
        addClass(Class.forName("java.awt.Color"));
        addClass(Class.forName("java.awt.Point"));
        addClass(Class.forName("java.awt.Rectangle"));
        
        // these entries are for the 'special' MATLAB classes
        addClass((new double[1]).getClass());
        addClass((new double[1][1]).getClass());
        addClass((new String[1]).getClass());
        addClass(Class.forName("com.mathworks.jmi.types.MLArrayRef"));
        } catch(Exception e) { e.printStackTrace(); }
        
        clsHolder = new ClassInfoServer();
    }
    
    /**
     * Adding a class that is already registered returns its first id and changes nothing.
     */
    public static final int addClass(Class cls) 
    {
        int retVal = -1;
        
        // This one lock guards both tables; every reader below takes the same lock.
        synchronized (sTypeToIndexTable) 
        {
            // check if the class has already been inserted
            if ( sTypeToIndexTable.containsKey( cls) ) 
            {
                // get the unique Id for the class
                retVal = ((Integer)sTypeToIndexTable.get(cls)).intValue();
            } 
            else 
            {
                // get the next available Id for the current class
                sTypeToIndexTable.put(cls, new Integer(sNumTypes));
                // update the type to java class table
                ClassWrapper cWrapper = new ClassWrapper(cls);
                sIndexToTypeTable.put(new Integer(sNumTypes), cWrapper);
                // return the id assigned to the class and increase the id counter
                retVal = sNumTypes++;
            }
        }
        
        return retVal;
    }
    
    // Return the unique id for the specified class
    // return -1 if the class wasn't added
    public static final int getClassIndex(Class cls) 
    {
        int retVal = -1;
        
        synchronized (sTypeToIndexTable) 
        {
            Integer classId = (Integer)sTypeToIndexTable.get(cls);
            if (classId != null) 
            {
                retVal = classId.intValue();
            }
        }
        
        return retVal;
    }
    
    public static final Class getClass(int typeIndex) 
    {
        Class retVal = null;
        
        synchronized (sTypeToIndexTable) 
        {
            ClassWrapper cWrapper = (ClassWrapper)sIndexToTypeTable.get(new Integer(typeIndex));
            if (cWrapper != null) 
            {
                retVal = cWrapper.theClass;
            }
        }
        
        return retVal;
    }
    
    public static final String getClassName(int typeIndex) 
    {
        String retVal = null;
        
        synchronized (sTypeToIndexTable) 
        {
            ClassWrapper cWrapper = (ClassWrapper)sIndexToTypeTable.get(new Integer(typeIndex));
            if (cWrapper != null && cWrapper.theClass != null) 
            {
                // Returns the slash form, e.g. java/lang/String. Unknown ids give null.
                retVal = cWrapper.theClass.getName().replace('.', '/');
            }
        }
        
        return retVal;
    }
    
    public static final ClassInfo getClassInfo(int typeIndex) 
    {
        ClassInfo retVal = null;
        ClassWrapper cWrapper = null;
        
        synchronized (sTypeToIndexTable) 
        {
            cWrapper = (ClassWrapper)sIndexToTypeTable.get(new Integer(typeIndex));
        }
        
        // ClassInfo is built on first request and kept in the wrapper for later calls.
        if (cWrapper != null) 
        {
            if (cWrapper.cInfo == null) 
            {
                cWrapper.cInfo = new ClassInfo(cWrapper.theClass);
            }
            retVal = cWrapper.cInfo;
        }
        return retVal;
    }
    
    public static final boolean isClassArray(int typeIndex)
    {
        boolean retVal = false;
        
        synchronized (sTypeToIndexTable)
        {
            ClassWrapper cWrapper = (ClassWrapper) sIndexToTypeTable.get(new Integer(typeIndex));
            if (cWrapper != null && cWrapper.theClass != null)
            {
                // Unknown ids give false.
                retVal = cWrapper.theClass.isArray();
            }
        }
        
        return retVal;
    }
    
}
