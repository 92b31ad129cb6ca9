package com.mathworks.toolbox.instrument.device.drivers.vxipnp.sub;

import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverDataType;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverGroup;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverModel;
import com.mathworks.toolbox.instrument.device.guiutil.midtool.DriverProperty;
import com.mathworks.toolbox.instrument.device.icdevice.ICDevice;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses the attributes in a VXIplug&play SUB file and creates a list of Midtool properties
 * for this attributes.
 */
public class DefaultAttributeParser implements AttributeParser {
	
    /** Name of the driver group that holds the functions used to get attribute values. */
    private String getAttributeAccessorGroupName = "";
    /** Name of the driver group that holds the functions used to set attribute values. */
    private String setAttributeAccessorGroupName = "";
    
	/**
	 * Parses the attribute identifiers, adds the properties to the driver model and populates
	 * each property's get and set code.  
	 *
	 */
	public void parseAttributes(SubFileParser sfp, DriverModel dm) {
	    DriverGroup newGroup;
	    Hashtable identifiers = sfp.getAttributeIdentifiers();
	    Enumeration identifierEnum;
	    AttributeIdentifier curIdentifier;
	    String key, propName;
	    
	    // Must run before the loop: the set and get code built in createProperty embeds the
	    // accessor group names found here. Those names stay empty if no group offers the
	    // functions.
	    getAttributeAccessorGroupName(dm);
	    identifierEnum = identifiers.keys();
	    // Hashtable enumeration order is unspecified, so properties are not added in file order.
	    while (identifierEnum.hasMoreElements()) {
	        key = (String) identifierEnum.nextElement();
	        curIdentifier = (AttributeIdentifier) identifiers.get(key);
	        propName = curIdentifier.getFlattenedClassName();
	        newGroup = dm.getGroup(propName);
	        // An existing group with that name is reused; otherwise a new group is created under
	        // its MATLAB-safe name.
	        if (newGroup == null)
	            newGroup = dm.createGroup(generateMATLABSafeGroupName(propName));
	        dm.add(createProperty(curIdentifier, newGroup, sfp));
	    }
	}
	
	/**
     * Generates a MATLAB safe group name for property groups, to avoid conflicts with standard 
     * Instrument properties.  If the sub driver defines a group with a name such as Name or Status,
     * the group is named as InstrumentName and InstrumentStatus.  
     * @param expectedGroupName Expected group name.
     * @return MATLAB safe group name.
     */
    protected String generateMATLABSafeGroupName(final String expectedGroupName) {
        String retVal = "";
        boolean conflict = false;
        String sProps[] = ICDevice.BASE_PROPS;

        // The match against the base property names ignores case. A conflicting name keeps its
        // original text, so "status" becomes "Instrumentstatus".
        for (int i = 0; i < sProps.length; i++) {
            if (expectedGroupName.equalsIgnoreCase(sProps[i])) {
                retVal = "Instrument" + expectedGroupName;
                conflict = true;
                break;
            }
        }
        if (!conflict) {
            // Runs of characters other than letters, digits and underscore are dropped, so
            // "Trigger Source" becomes "TriggerSource".
            retVal = expectedGroupName.replaceAll("\\W+", "");
        }
        return retVal;
    }
    
    /**
     * Generates MATLAB code to set the attribute value.  This MATLAB code is used as the Set function 
     * in all the properties created for the specified attribute.
     * @param identifier AttributeIdentifier for the specified attribute.
     * @return MATLAB code used as the Set function for this attributes.
     */
	protected String generateSetCode(AttributeIdentifier identifier) {
	    String setCode;
	    setCode = 
	        "deviceobj = get(obj, 'Parent');\n" + 
	        "attributeaccessors = get(deviceobj, '" +
		    setAttributeAccessorGroupName +
	        "');\n" +
	        "RepCapIdentifier = [double('') 0];\n"; 
	    
	    String dataType = identifier.getDataType(); 
	    if (dataType.equals("ViString")) {
	    	setCode += " invoke (attributeaccessors, 'setattributevistring',RepCapIdentifier, " +  identifier.getAttributeID() + " , propertyValue);";
	    } else if (dataType.equals("ViInt32")) {
	    	setCode += " invoke (attributeaccessors, 'setattributeviint32',RepCapIdentifier, " +  identifier.getAttributeID() + " ,propertyValue);";
	    } else if (dataType.equals("ViReal64")) {
	    	setCode += " invoke (attributeaccessors, 'setattributevireal64',RepCapIdentifier, " +  identifier.getAttributeID() + " , propertyValue);";
	    } else if (dataType.equals("ViSession")) {
	    	setCode += " invoke (attributeaccessors, 'setattributevisession',RepCapIdentifier, " +  identifier.getAttributeID() + " ,propertyValue);";
	    } else if (dataType.equals("ViBoolean")) {
			setCode += 
		        "invoke (attributeaccessors, 'setattributeviboolean',RepCapIdentifier, " +  
		        identifier.getAttributeID() + 
			    ", propertyValue);";
	    } else {
		    setCode += "unknown type";
	    }
	    
	    return setCode;	    
	}
    /**
     * Generates MATLAB code to get the attribute value.  This MATLAB code is used as the Get function 
     * in all the properties created for the specified attribute.
     * @param identifier AttributeIdentifier for the specified attribute.
     * @return MATLAB code used as the Get function for this attributes.
     */
	protected String generateGetCode(AttributeIdentifier identifier) {
	    String getCode;
	    getCode = 
	        "deviceobj = get(obj, 'Parent');\n" + 
	        "attributeaccessors = get(deviceobj, '" +
			getAttributeAccessorGroupName +
	        "');\n" +
	        "RepCapIdentifier = [double('') 0];\n"; 
	    
	    String dataType = identifier.getDataType(); 
	    if (dataType.equals("ViString")) {
	    	getCode += "propertyValue = invoke (attributeaccessors, " +
			"'getattributevistring',RepCapIdentifier, " +
		     	identifier.getAttributeID() + ", 512);";
	    } else if (dataType.equals("ViInt32")) {
	       	getCode += "propertyValue = invoke (attributeaccessors, 'getattributeviint32',RepCapIdentifier, " +  identifier.getAttributeID() + ");";
	    } else if (dataType.equals("ViReal64")) {
	       	getCode += "propertyValue = invoke (attributeaccessors, 'getattributevireal64',RepCapIdentifier, " +  identifier.getAttributeID() + ");";
	    } else if (dataType.endsWith("ViSession")) {
	       	getCode += "propertyValue = invoke (attributeaccessors, 'getattributevisession',RepCapIdentifier, " +  identifier.getAttributeID() + ");";
	    } else if (dataType.equals("ViBoolean")) {
			getCode += "propertyValue = invoke (attributeaccessors, 'getattributeviboolean',RepCapIdentifier, " + identifier.getAttributeID() + ");";
	    } else {
		    getCode += "unknown type";
	    } 
	    return getCode;	    
	}
	
	/**
	 * Creates a MIDTool property from the specified attribute.  
	 * 
	 */
	protected DriverProperty createProperty(AttributeIdentifier attributeIdentifier, DriverGroup newGroup, SubFileParser sfp) {
	    String propertyName;
	    DriverProperty dp;
	    DriverDataType propType;
		String setCode, temp;
		ValueSet valueSet;
		Integer tempInteger;
		Enumeration valueEnum = null;

		// Example: " Trigger Source (Hz) " becomes "Trigger_Source_Hz_" after the replace, then
		// "Trigger_Source_Hz" once the trailing underscore is removed. At most one underscore is
		// removed at each end.
		propertyName = attributeIdentifier.getName().trim();
		propertyName = propertyName.replaceAll("\\W+", "_");
        if (propertyName.startsWith("_"))
            propertyName = propertyName.substring(1);
        if (propertyName.endsWith("_") )
            propertyName = propertyName.substring(0, propertyName.length()-1);
        // A name made only of non-word characters falls back to the macro name.
        if (propertyName.length() == 0)
            propertyName = attributeIdentifier.getMacroName();

        // propertyName must not be empty here, since substring(0, 1) throws on an empty string.
        propertyName = propertyName.substring(0, 1).toUpperCase()+propertyName.substring(1);
	    dp = new DriverProperty(propertyName, newGroup);
	    dp.setCodeType(1);
	    dp.setDescription(attributeIdentifier.getHelp());
			
	    propType = new DriverDataType();
	    // An empty valueSetName leaves the type unconstrained. Value sets are stored under
	    // lowercased names, and a name with no stored set leaves valueSet null.
	    if (attributeIdentifier.valueSetName.length() > 0) {
	        propType.setConstraintType(1);
	        valueSet = sfp.valueSets.get(attributeIdentifier.valueSetName);
	        // Only keys that hold a parsed value are enumerated, so entries whose number failed to
	        // parse are left out. The order is the Hashtable's, not the file's.
	        for ( valueEnum = valueSet.values.keys(); valueEnum.hasMoreElements(); ) {
	            temp = (String) valueEnum.nextElement();
	            switch ( valueSet.getDataType() ) {
	            case ValueSet.INTEGER:
	                tempInteger = (Integer) valueSet.values.get(temp);
	                // Integer values are widened because addDoubleEnum takes a Double.
	                propType.addDoubleEnum(new Double(tempInteger.intValue()));
	                break;
	            case ValueSet.REAL:
	                propType.addDoubleEnum((Double) valueSet.values.get(temp));
	                break;
	            case ValueSet.STRING:
	                // A string value set switches the property to data type 1 and records each key
	                // with its value.
	                propType.setDataType(1);
	                propType.addStringEnumKey(temp);
	                propType.addStringEnumVal((String) valueSet.values.get(temp));
	            }
	        }
		}
		dp.addPropertyType(propType);


	    // Read-only attributes get no set code, while get code is generated for every attribute.
	    if (!(attributeIdentifier.isSettable()))
	        dp.setReadOnly("always");
	    else {
		    // Generated code is appended to any set code the property already holds.
		    setCode = dp.getSetCodeToEvaluate();
			setCode += generateSetCode(attributeIdentifier);
				    dp.setSetCodeToEvaluate(setCode);
	    }
	    setCode = dp.getGetCodeToEvaluate();
		setCode += generateGetCode(attributeIdentifier);
	    dp.setGetCodeToEvaluate(setCode);	    
	    return dp;
	}

	/**
	 * Finds the names of the driver groups that contain the functions used to get and set
	 * an attribute's value.
	 * <p>
	 * The group names are needed for generating get and set property code.
	 */
	private void getAttributeAccessorGroupName(DriverModel dm) {
		
		DriverGroup driverGroups[] = dm.getGroups();
		Vector groupFunctions = new Vector();
		int i;
		
		// A later matching group overwrites an earlier one. The search stops once both names are
		// non-empty, including names left over from an earlier call, since the fields are never
		// reset.
		for (i = 0; i < driverGroups.length; i++) {
			groupFunctions = dm.getFunctionNames(driverGroups[i]);
			if (groupFunctions.contains("getattributevistring"))
				getAttributeAccessorGroupName = driverGroups[i].getName();
			if (groupFunctions.contains("setattributevistring"))
				setAttributeAccessorGroupName = driverGroups[i].getName();
			if ((getAttributeAccessorGroupName.length() > 0) && (setAttributeAccessorGroupName.length() > 0))
			    /* we have found both so stop looking */
				break;
		}
	}
	
}
