/*
 * Supplies JavaBeans metadata for VxiGpibVisa, so builder tools show it under a fixed display name
 * with a chosen property list. Fixed tag tables pair display strings with integer codes for
 * enumerated properties. getPropertyDescriptors passes these tables, along with getter names and
 * editor classes, to BeanInfoUtil, which builds the descriptors against one bean class. The class
 * holds no instance state, so its two methods can be called in any order.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.beans.EnumPair;
import com.mathworks.toolbox.instrument.editors.ASCIITableEditor;
import com.mathworks.toolbox.instrument.util.BeanInfoUtil;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class VxiGpibVisaBeanInfo extends SimpleBeanInfo {
	/**
	 * Class whose accessors back every property below; it is passed to each BeanInfoUtil call and
	 * to the final assembly.
	 */
	private static final Class BEAN_CLASS = VxiGpibVisa.class;
    private static final String BEAN_DISPLAY_NAME = "VISA-GPIB-VXI";    

    /**
     * Each EnumPair links a shown tag to the integer stored in the property, so picking "byte"
     * yields 1 and "eosCharCode" yields 0.
     */
    private static final EnumPair[] 
    BYTESAVAILABLEFCNMODE_TAGS 
        = { new EnumPair( "eosCharCode", 0 ),
    		new EnumPair( "byte", 1 ) } ; 
    private static final EnumPair[] 
    EOSMODE_TAGS 
        = { new EnumPair( "none", 0 ),
    		new EnumPair( "read", 1 ),
    		new EnumPair( "write", 2 ), 
    		new EnumPair( "read&write", 3 ) } ; 
    /**
     * The codes do not follow listing order: "block" is listed first but carries 1, while "FIFO"
     * carries 0.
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
    
    public VxiGpibVisaBeanInfo() { }

    /**
     * Builds a new descriptor on each call and sets the display name, so tools show
     * "VISA-GPIB-VXI" in place of the class name.
     */
    public BeanDescriptor getBeanDescriptor() {
    	BeanDescriptor desc = new BeanDescriptor( BEAN_CLASS );
    	desc.setDisplayName( BEAN_DISPLAY_NAME );
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {

            // Entries use several property overloads: a name alone, a name with a tag table or
            // editor class, or a name with an explicit getter and null in the next slot, as for
            // Alias and Slot.
            return BeanInfoUtil.getPropertyDescriptors ( 	
            new PropertyDescriptor[] {
            	BeanInfoUtil.property( "Alias", 
            						   "getAlias",
            						   null,
						   			   BEAN_CLASS ),
				BeanInfoUtil.property( "BoardIndex",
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
				BeanInfoUtil.property( "PrimaryAddress",
						   			   BEAN_CLASS ),					   
				BeanInfoUtil.property( "RsrcName",
						   			   "getRsrcName",
						   			   null,
						   			   BEAN_CLASS ),
				BeanInfoUtil.property( "SecondaryAddress",
						   			   BEAN_CLASS ),					   
				BeanInfoUtil.property( "Slot",
						   			   "getSlot",
						   			   null,
						   			   BEAN_CLASS )
				},
				BEAN_CLASS );

        } catch( IntrospectionException ie ) {
            // SimpleBeanInfo returns null here, which tells the Introspector to find properties by
            // reflection rather than leave the bean with none.
            return super.getPropertyDescriptors();
        }
    }
}
