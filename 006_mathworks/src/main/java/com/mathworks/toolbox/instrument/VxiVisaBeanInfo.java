/*
 * Describes VxiVisa to JavaBeans tools through a fixed display name and a property list that
 * BeanInfoUtil assembles from tag tables, getter names and editor classes, all tied to the same
 * bean class. Besides the memory and end-of-string settings, it exposes trigger choices through
 * two more tag tables. It also lists two callback properties that are edited with
 * TMCallbackEditor. No instance state exists, so the methods are independent and can be called
 * repeatedly.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;
import com.mathworks.toolbox.instrument.editors.ASCIITableEditor;
import com.mathworks.toolbox.instrument.util.BeanInfoUtil;
import com.mathworks.toolbox.testmeas.guiutil.TMCallbackEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class VxiVisaBeanInfo extends SimpleBeanInfo {
    
    private static final Class BEAN_CLASS = VxiVisa.class;
    private static final String BEAN_DISPLAY_NAME = "VISA-VXI";

    /**
     * Each EnumPair ties a shown tag to the integer the property stores: "eosCharCode" is 0 and
     * "byte" is 1.
     */
    private static final EnumPair[] 
    BYTESAVAILABLEFCNMODE_TAGS 
        = { new EnumPair( "eosCharCode", 0 ),
    		new EnumPair( "byte", 1 ) } ; 
    /**
     * "read" and "write" take codes 1 and 2, and "read&write" takes 3, which is the sum of those
     * two codes.
     */
    private static final EnumPair[] 
    EOSMODE_TAGS 
        = { new EnumPair( "none", 0 ),
    		new EnumPair( "read", 1 ),
    		new EnumPair( "write", 2 ), 
    		new EnumPair( "read&write", 3 ) } ; 
    /**
     * The codes do not follow listing order: "block" is listed first with 1, and "FIFO" follows
     * with 0.
     */
    private static final EnumPair[] 
    MEMORYINCREMENT_TAGS 
        = { new EnumPair( "block", 1 ),
    		new EnumPair( "FIFO", 0 ) }; 
    private static final EnumPair[] 
    MEMORYSPACE_TAGS 
        = { new EnumPair( "A16", 0 ),
    		new EnumPair( "A16/A24", 1 ),
    		new EnumPair( "A16/A32", 2 ) } ; 
    /**
     * Codes run 0 to 9 in listing order: TTL0 through TTL7 take 0 to 7, then ECL0 takes 8 and ECL1
     * takes 9.
     */
    private static final EnumPair[] 
    TRIGGERLINE_TAGS 
        = { new EnumPair( "TTL0", 0 ),
    		new EnumPair( "TTL1", 1 ),
    		new EnumPair( "TTL2", 2 ),
    		new EnumPair( "TTL3", 3 ),
    		new EnumPair( "TTL4", 4 ),
    		new EnumPair( "TTL5", 5 ),
    		new EnumPair( "TTL6", 6 ),
    		new EnumPair( "TTL7", 7 ),
    		new EnumPair( "ECL0", 8 ),
    		new EnumPair( "ECL1", 9 )}; 
    /**
     * "hardware" maps to 0 and "software" to 1 for the TriggerType property.
     */
    private static final EnumPair[] 
    TRIGGERTYPE_TAGS 
        = { new EnumPair( "hardware", 0 ),
    		new EnumPair( "software", 1 ) } ; 
   
    
    public VxiVisaBeanInfo() { }

    /**
     * Creates a new descriptor on each call; setting the display name replaces the default, so
     * tools label the bean "VISA-VXI".
     */
    public BeanDescriptor getBeanDescriptor() {
    	BeanDescriptor desc = new BeanDescriptor( BEAN_CLASS );
    	desc.setDisplayName( BEAN_DISPLAY_NAME );
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {

            // Each entry selects a BeanInfoUtil.property overload by its arguments. The form with
            // two false flags and TMCallbackEditor.class is used only for InterruptFcn and
            // TriggerFcn. Entries with a getter name followed by null, such as RsrcName and Slot,
            // name their accessor explicitly.
            return BeanInfoUtil.getPropertyDescriptors ( 	
            new PropertyDescriptor[] {
            	BeanInfoUtil.property( "Alias", 
            						   "getAlias",
            						   null,
						   			   					 BEAN_CLASS ),
		        BeanInfoUtil.property( "BytesAvailableFcnMode", 
		   						   	   BYTESAVAILABLEFCNMODE_TAGS,
		   						   	   								 BEAN_CLASS ),
				BeanInfoUtil.property( "ChassisIndex",
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "CompareBits",
						   			   							 true,
						   			   							 BEAN_CLASS ),
				BeanInfoUtil.property( "EOIMode",
						   			   BeanInfoUtil.BOOLEAN_TAGS,
						   											 BEAN_CLASS ),
				BeanInfoUtil.property( "EOSCharCode",
						   			   ASCIITableEditor.class,
						   											 BEAN_CLASS ),
				BeanInfoUtil.property( "EOSMode", 
						   			   EOSMODE_TAGS,
						   											 BEAN_CLASS ),
				BeanInfoUtil.property( "InterruptFcn",
						   			   							 false,
						   			   							 false,
						   			   TMCallbackEditor.class,
						   			   							 BEAN_CLASS ),
				BeanInfoUtil.property( "LogicalAddress",
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "MappedMemorySize", 
						   			   "getMappedMemorySize",
						   			   null,
						   			   								 BEAN_CLASS ),	     						   			   
				BeanInfoUtil.property( "MappedMemoryBase",
						   			   "getMappedMemoryBase",
						   			   null,
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "MemoryBase",
						   			   "getMemoryBase",
						   			   null,
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "MemoryIncrement", 
						   			   MEMORYINCREMENT_TAGS,
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "MemorySize", 
						   			   "getMemorySize",
						   			   null,
						   			   								 BEAN_CLASS ),
			    BeanInfoUtil.property( "MemorySpace", 
						   			   "getMemorySpace",
						   			   null,
						   			   MEMORYSPACE_TAGS,
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "RsrcName",
						   			   "getRsrcName",
						   			   null,
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "Slot",
						   			   "getSlot",
						   			   null,
						   			   								 BEAN_CLASS ),
				BeanInfoUtil.property( "TriggerFcn",
						   			   							 false,
						   			   							 false,
				   			   					TMCallbackEditor.class,
                   			   							 BEAN_CLASS ),
                BeanInfoUtil.property( "TriggerLine", 
			   			   							TRIGGERLINE_TAGS,
			   			   											 BEAN_CLASS ),
				BeanInfoUtil.property( "TriggerType", 
	   			   							TRIGGERTYPE_TAGS,
	   			   											 BEAN_CLASS )
				},
				BEAN_CLASS );

        } catch( IntrospectionException ie ) {
            // Falls back to SimpleBeanInfo, whose null result makes the Introspector derive the
            // properties by reflection instead.
            return super.getPropertyDescriptors();
        }
    }
}
