/*
 * Creates ICDevice objects and their ICDeviceChild group objects by reflection. It generates one
 * bean class per driver name and caches it in a static table, so later devices for the same driver
 * reuse that class. Each getInstance overload builds a driver and asks
 * needToDefineParentClassForDriver whether the cached record is missing or stale. It then either
 * reuses the cached class, group editor data and bounded-enum editor driver, or generates new ones
 * and registers them. After construction those editor objects are bound to the new device, and
 * getChildInstance depends on the record that the parent device's driver name left in the table.
 */
package com.mathworks.toolbox.instrument.device.icdevice;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.instrument.device.Device;
import com.mathworks.toolbox.instrument.device.InstrumentDriver;
import com.mathworks.toolbox.instrument.device.drivers.COMDriver;
import com.mathworks.toolbox.instrument.device.drivers.ExternalDriver;
import com.mathworks.toolbox.instrument.device.drivers.GenericDriver;
import com.mathworks.toolbox.instrument.device.drivers.ivi.IviCDriver;
import com.mathworks.toolbox.instrument.device.drivers.ivi.IviCOMDriver;
import com.mathworks.toolbox.instrument.device.drivers.mwid.MWIDDriver;
import com.mathworks.toolbox.instrument.device.drivers.vxipnp.VXIPnPDriver;
import com.mathworks.toolbox.instrument.device.drivers.xml.Parser;
import com.mathworks.toolbox.instrument.device.drivers.xml.XMLDriver;
import com.mathworks.toolbox.instrument.device.drivers.xml.property.PropertyDefinition;
import com.mathworks.toolbox.instrument.device.editors.ICDeviceChildEditorData;
import com.mathworks.toolbox.instrument.device.editors.ICDeviceEditorData;
import com.mathworks.toolbox.instrument.device.editors.InterfaceEditorData;
import com.mathworks.toolbox.instrument.device.editors.MultipleConstraintEditorDriver;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.WeakHashMap;

public class ICDeviceObject {
	/**
	 * Suffix for generated device class names; it is only ever incremented, so each generated
	 * class gets a new name even after cache records are removed.
	 */
	private static int deviceCount = 0;
	/**
	 * Suffix for generated group class names, used by getChildObjectName.
	 */
	private static int childCount = 0;
	//Key is the driver name
	//Value is ICDeviceClassInfo
	private static Hashtable classInfo = new Hashtable();
	//Key is the generated group class
	//Value is the ICDeviceEditorData created with that class
	private static WeakHashMap groupEditorData = new WeakHashMap();
	
	/**
	 * All members are static; the private constructor keeps the class from being instantiated.
	 */
	private ICDeviceObject(){
	}
	
	/**
	 * Creates an ICDevice for a MATLAB instrument driver, reusing the
	 * generated device class for the driver when possible.
	 * @throws TMException 
	 */
    public static ICDevice getInstance(String driverNameValue, MLArrayRef configValue,
                                       Instrument intfObjValue) throws com.mathworks.toolbox.testmeas.util.TMException {
		MWIDDriver newDriver;
		Class newClass, cArgs[];
		Object obj, arg[];
		ICDevice aDevice = null;
		
		try {
			// The driver is built and its definitions are read in both branches, but the reuse
			// branch ignores the property definitions.
			newDriver = new MWIDDriver(driverNameValue, intfObjValue, configValue);
			PropertyDefinition []rawPropperties = newDriver.getPropertyDefinitions("parent");
			Vector rawPropertyTabNames = newDriver.getPropertyGroups();
			//inherit existing class if possible
			
			if(!needToDefineParentClassForDriver(driverNameValue)) {
				//reuse the parent class
				newClass = ((ICDeviceClassInfo)classInfo.get(driverNameValue)).getParentClass();
				//reuse other class specific information
		   		aDevice = null;
	    		// These cached objects are shared by every device of this driver, so the steps
	    		// below hand them the newest device.
	    		Hashtable groupTabs = ((ICDeviceClassInfo)classInfo.get(driverNameValue)).getGroupInfo();
		    	InterfaceEditorData interfaceData = ((ICDeviceClassInfo)classInfo.get(driverNameValue)).getInterfaceEditorData();
		        MultipleConstraintEditorDriver parentTabDriver = ((ICDeviceClassInfo)classInfo.get(driverNameValue)).getBoundedEnumEditorDriver("parent");
		        // The generated class must have a public (String, InstrumentDriver, MLArrayRef)
		        // constructor; otherwise getConstructor throws, and that surfaces as a
		        // TMException.
		        cArgs = new Class[3];
		        cArgs[0]= Class.forName("java.lang.String");
		        cArgs[1]= Class.forName("com.mathworks.toolbox.instrument.device.InstrumentDriver");
		        cArgs[2]= Class.forName("com.mathworks.jmi.types.MLArrayRef");
		        
		        arg = new Object[3];
		        arg[0] = driverNameValue;
		        arg[1] = newDriver;
		        arg[2] = configValue;
		        obj = newClass.getConstructor(cArgs).newInstance(arg);
		        aDevice = (ICDevice)obj;
		        
		        //assign the items' objects
		        Enumeration groupObjs = groupTabs.elements();
		        // Passes the new device to each group's editor data.
		        while(groupObjs.hasMoreElements()) {
		         ((ICDeviceChildEditorData)groupObjs.nextElement()).assignData(aDevice);
		        }
		        
		        //bind the enumeration editor to the device's driver
		        parentTabDriver.setDriver(aDevice.getDriver());
		            
		        //set interface data
		        interfaceData.setInterfaceObject(intfObjValue);
		        
		        //release the unused instances
				groupTabs = null;
				interfaceData = null;
				parentTabDriver = null;
				arg = null;
				cArgs = null;
				obj = null;
				rawPropperties = null;
			} else { //need to update parent information
				
				// Builds one ICDeviceChildEditorData per group name; a repeated name overwrites
				// the earlier entry, so the table holds one entry per distinct name.
				Hashtable groupTabs = new Hashtable();
				String tabName;
				
				for(int i=0; i<rawPropertyTabNames.size(); i++) {
					tabName = (String)rawPropertyTabNames.elementAt(i);
					groupTabs.put(tabName, new ICDeviceChildEditorData(tabName));
				}
				
				InterfaceEditorData iEditorData = new InterfaceEditorData();
				MultipleConstraintEditorDriver parentTabDriver = 
					new MultipleConstraintEditorDriver("parent");
				// Example: the first generated class is named ICDevice0 and the next ICDevice1.
				String objName = getObjectName();
				// The generator wires the group table, editor driver and interface editor data
				// into the class; they are cached with it below. addClassInfo must run before the
				// set calls that follow, because those calls fetch the record it stores.
				newClass = ICDeviceGenerator.createICBeanClass( objName,
													  rawPropperties,
													  groupTabs,
													  parentTabDriver,
													  iEditorData);
				
				//update class info
				addClassInfo(driverNameValue, newClass); 
				
				//add other info
				((ICDeviceClassInfo)classInfo.get(driverNameValue)).setGroupInfo(groupTabs);
				((ICDeviceClassInfo)classInfo.get(driverNameValue)).setInterfaceEditorData(iEditorData);
				((ICDeviceClassInfo)classInfo.get(driverNameValue)).setBoundedEnumEditorDriver(parentTabDriver, "parent");
				
		        cArgs = new Class[3];
		        cArgs[0]= Class.forName("java.lang.String");
		        cArgs[1]= Class.forName("com.mathworks.toolbox.instrument.device.InstrumentDriver");
		        cArgs[2]= Class.forName("com.mathworks.jmi.types.MLArrayRef");
		        
		        arg = new Object[3];
		        arg[0] = driverNameValue;
		        arg[1] = newDriver;
		        arg[2] = configValue;
		        
		        // Construction must come after caching, so that the group data and editor driver
		        // bound below are the ones stored in the record.
		        obj = newClass.getConstructor(cArgs).newInstance(arg);
		        aDevice = (ICDevice)obj;
		
		        
		        //assign the property tabs' objects
		        Enumeration groupObjs = groupTabs.elements();
		        while(groupObjs.hasMoreElements()) {
		         ((ICDeviceChildEditorData)groupObjs.nextElement()).assignData(aDevice);
		        }
		        
		        //bind the enumeration editor to the device's driver
		        parentTabDriver.setDriver(aDevice.getDriver());
		        
		        //set interface data
		        iEditorData.setInterfaceObject(intfObjValue);
				
		        //release the unused instances
				groupTabs = null;
				iEditorData = null;
				parentTabDriver = null;
				arg = null;
				cArgs = null;
				obj = null;
				rawPropperties = null;
		        
			}
			
		} catch (Exception err) {
			// Any failure, including reflection errors, becomes a TMException; only the original
			// message is passed on.
			throw new TMException(err.getMessage());
		}
	    
		return aDevice;
	}
	/**
	 * Get the Instance of ICDevice class
	 * based on the XML file
	 * @throws TMException
	 */
	public static ICDevice getInstance(Parser argParser, String objectName) throws TMException {
		ExternalDriver newDriver;
		Class cArgs[];
		Object obj, arg[];
		ICDevice aDevice = null;
		String driverName;
		PropertyDefinition[] rawProperties;
		
		try {
			
			// Driver type ids 1, 2 and 4 select VXIPnP, IVI-C and generic drivers. Any other id
			// throws, and the catch below rewraps that TMException with the same message.
			if(argParser.getDriverTypeId() == 1) {
				//create or retrieve the driver
				newDriver = new VXIPnPDriver(argParser, objectName);
			} else if(argParser.getDriverTypeId() == 2) {
				newDriver = new IviCDriver(argParser, objectName);
			 } else if (argParser.getDriverTypeId() == 4) {
				 newDriver = new GenericDriver(argParser, objectName);
			 } else {
				 throw new TMException("Unsupported driver type for the specified icdevice constructor arguments.");
			}
			
		}
		catch (Exception err) {
			throw new TMException(err.getMessage());
		}
		
		// This block runs only with newDriver set, because the block above either assigns it or
		// throws.
		try{

			rawProperties = newDriver.getPropertyDefinitions("parent");
			driverName = argParser.getDriverName();
			Vector rawPropertyTabNames = newDriver.getPropertyGroups();
			
			Class newClass;
		    Hashtable groupTabs;
		    MultipleConstraintEditorDriver parentTabDriver;
		    
		    //inherit existing class if possible
			if(!needToDefineParentClassForDriver(driverName)) {
				//reuse the parent class
				newClass = ((ICDeviceClassInfo)classInfo.get(driverName)).getParentClass();
				//reuse other class specific information
		   		groupTabs = ((ICDeviceClassInfo)classInfo.get(driverName)).getGroupInfo();
		        // Unlike the MATLAB-driver overload, no interface editor data is fetched or set
		        // here.
		        parentTabDriver = ((ICDeviceClassInfo)classInfo.get(driverName)).getBoundedEnumEditorDriver("parent");
			
				//unInit arguments
				rawProperties = null;
				
				
		        cArgs = new Class[3];
		        cArgs[0]= Class.forName("java.lang.String");
		        cArgs[1]= Class.forName("com.mathworks.toolbox.instrument.device.InstrumentDriver");
		        cArgs[2]= Class.forName("com.mathworks.jmi.types.MLArrayRef");
		        
		        arg = new Object[3];
		        arg[0] = driverName;
		        arg[1] = newDriver;
		        // XML drivers pass Device.USERDATA as the third constructor argument, where the
		        // MATLAB-driver overload passes its configuration value.
		        arg[2] = Device.USERDATA;
		        obj = newClass.getConstructor(cArgs).newInstance(arg);
		        aDevice = (ICDevice)obj;
		        
		        //assign the items' objects
		        Enumeration groupObjs = groupTabs.elements();
		        while(groupObjs.hasMoreElements()) {
		         ((ICDeviceChildEditorData)groupObjs.nextElement()).assignData(aDevice);
		        }
		        
		        //bind the enumeration editor to the device's driver
		        parentTabDriver.setDriver(aDevice.getDriver());
		        
		        //release the unused instances
				groupTabs = null;
				parentTabDriver = null;
				arg = null;
				cArgs = null;
				obj = null;
				
			} else { //need to update parent information
				
				groupTabs = new Hashtable();
				String tabName;
				
				for(int i=0; i<rawPropertyTabNames.size(); i++) {
					tabName = (String)rawPropertyTabNames.elementAt(i);
					groupTabs.put(tabName, new ICDeviceChildEditorData(tabName));
				}
				
				parentTabDriver = new MultipleConstraintEditorDriver("parent");
				String objName = getObjectName();
				// Null is passed for the interface editor data, so only the MATLAB-driver overload
				// stores one in the record.
				newClass = ICDeviceGenerator.createICBeanClass( objName,
													  rawProperties,
													  groupTabs,
													  parentTabDriver,
													  null);
				
				//update class info
				addClassInfo(driverName, newClass); 
				
				//add  other info
				((ICDeviceClassInfo)classInfo.get(driverName)).setGroupInfo(groupTabs);
				((ICDeviceClassInfo)classInfo.get(driverName)).setBoundedEnumEditorDriver(parentTabDriver, "parent");
				
		        cArgs = new Class[3];
		        cArgs[0]= Class.forName("java.lang.String");
		        cArgs[1]= Class.forName("com.mathworks.toolbox.instrument.device.InstrumentDriver");
		        cArgs[2]= Class.forName("com.mathworks.jmi.types.MLArrayRef");
		        
		        arg = new Object[3];
		        arg[0] = driverName;
		        arg[1] = newDriver;
		        arg[2] = Device.USERDATA;
		        
		        obj = newClass.getConstructor(cArgs).newInstance(arg);
		        aDevice = (ICDevice)obj;
		
		        //assign the property tabs' objects
		        Enumeration groupObjs = groupTabs.elements();
		        while(groupObjs.hasMoreElements()) {
		         ((ICDeviceChildEditorData)groupObjs.nextElement()).assignData(aDevice);
		        }
		        
		        //bind the enumeration editor to the device's driver
		        parentTabDriver.setDriver(aDevice.getDriver());
		        
			  //release the unused instances
				groupTabs = null;
				parentTabDriver = null;
				arg = null;
				cArgs = null;
				obj = null;
				rawProperties = null;
		        
			}			
		} catch (Exception err) {
			throw new TMException(err.getMessage());
		}
	    
		return aDevice;
	}
	
	/**
	 * Uses the same reuse-or-generate flow for COM drivers. isIviComDriver picks IviCOMDriver over
	 * COMDriver, and the driver's interface object becomes the third constructor argument. Driver
	 * creation shares one try block with the rest.
	 */
	public static ICDevice getInstance(Parser argParser, String objectName, 
	        UDDObject comObject, boolean isIviComDriver) throws TMException {

	    COMDriver newDriver;
	    Class cArgs[];
	    Object obj, arg[];
	    ICDevice aDevice = null;
	    String driverName;
	    PropertyDefinition[] rawProperties;

	    try {
	        if(isIviComDriver) {
	            newDriver = new IviCOMDriver(argParser, objectName, comObject);
	        } else {
	            newDriver = new COMDriver(argParser, objectName, comObject);
	        }

	        //create/update parent tab
	        rawProperties = newDriver.getPropertyDefinitions("parent");
	        driverName = argParser.getDriverName();
	        Vector rawPropertyTabNames = newDriver.getPropertyGroups();
	        
	        Class newClass;
	        Hashtable groupTabs;
	        MultipleConstraintEditorDriver parentTabDriver;
	        
	        //reuse parent class
	        if(!needToDefineParentClassForDriver(driverName)) {
				//reuse the parent class
				newClass = ((ICDeviceClassInfo)classInfo.get(driverName)).getParentClass();
				//reuse other class specific information
		   		groupTabs = ((ICDeviceClassInfo)classInfo.get(driverName)).getGroupInfo();
		        parentTabDriver = ((ICDeviceClassInfo)classInfo.get(driverName)).getBoundedEnumEditorDriver("parent");
			
		        cArgs = new Class[3];
		        cArgs[0]= Class.forName("java.lang.String");
		        cArgs[1]= Class.forName("com.mathworks.toolbox.instrument.device.InstrumentDriver");
		        cArgs[2]= Class.forName("com.mathworks.jmi.types.MLArrayRef");
		        
		        arg = new Object[3];
		        arg[0] = driverName;
		        arg[1] = newDriver;
		        // The driver's interface object fills the MLArrayRef constructor slot.
		        arg[2] = newDriver.getInterfaceObject();
		        obj = newClass.getConstructor(cArgs).newInstance(arg);
		        aDevice = (ICDevice)obj;
		        
		        //assign the items' objects
		        Enumeration groupObjs = groupTabs.elements();
		        while(groupObjs.hasMoreElements()) {
		         ((ICDeviceChildEditorData)groupObjs.nextElement()).assignData(aDevice);
		        }
		        
		        //bind the enumeration editor to the device's driver
		        parentTabDriver.setDriver(aDevice.getDriver());
		        //release the unused instances
				groupTabs = null;
				parentTabDriver = null;
				arg = null;
				cArgs = null;
				obj = null;
				rawProperties = null;
		    } else {
				groupTabs = new Hashtable();
				String tabName;
				
				for(int i=0; i<rawPropertyTabNames.size(); i++) {
					tabName = (String)rawPropertyTabNames.elementAt(i);
					groupTabs.put(tabName, new ICDeviceChildEditorData(tabName));
				}
				
				parentTabDriver = new MultipleConstraintEditorDriver("parent");
				String objName = getObjectName();
				newClass = ICDeviceGenerator.createICBeanClass( objName,
													  rawProperties,
													  groupTabs,
													  parentTabDriver,
													  null);
				
				//update class info
				addClassInfo(driverName, newClass); 
				
				//add  other info
				((ICDeviceClassInfo)classInfo.get(driverName)).setGroupInfo(groupTabs);
				((ICDeviceClassInfo)classInfo.get(driverName)).setBoundedEnumEditorDriver(parentTabDriver, "parent");
			
		        cArgs = new Class[3];
		        cArgs[0]= Class.forName("java.lang.String");
		        cArgs[1]= Class.forName("com.mathworks.toolbox.instrument.device.InstrumentDriver");
		        cArgs[2]= Class.forName("com.mathworks.jmi.types.MLArrayRef");
		        
		        arg = new Object[3];
		        arg[0] = driverName;
		        arg[1] = newDriver;
		        arg[2] = newDriver.getInterfaceObject();
		        
		        obj = newClass.getConstructor(cArgs).newInstance(arg);
		        aDevice = (ICDevice)obj;
		
		        //assign the property tabs' objects
		        Enumeration groupObjs = groupTabs.elements();
		        while(groupObjs.hasMoreElements()) {
		         ((ICDeviceChildEditorData)groupObjs.nextElement()).assignData(aDevice);
		        }
		        
		        //bind the enumeration editor to the device's driver
		        parentTabDriver.setDriver(aDevice.getDriver());
				
		        //release the unused instances
				groupTabs = null;
				parentTabDriver = null;
				arg = null;
				cArgs = null;
				obj = null;
				rawProperties = null;
		        
			}
	        
	    } catch (Exception err) {
	        throw new TMException(err.getMessage());
	    }
	    
        return aDevice;
    }
	
	/**
	 * Builds the object for one property group (objectiveName) under a parent device. If the
	 * parent driver's record already has a class for the group, that class is reused; otherwise
	 * one is generated from the driver's definitions for the group. Any failure inside the try
	 * blocks yields null instead of an exception. A record for the parent's driver name must
	 * exist, and getInstance creates it.
	 */
	public static ICDeviceChild getChildInstance( ICDevice upperObject, InstrumentDriver lowerObject,
	        Object propertyValObject, String objectiveName, String objectName) {
		
		Class newClass = null;
		MultipleConstraintEditorDriver parentTabDriver = null;
		String driverName = upperObject.getPathToDriverName();
	    
		ICDeviceEditorData icEditorData=null;

		ICDeviceClassInfo classDesc = (ICDeviceClassInfo)classInfo.get(driverName);
		if(classDesc.containsGroupObject(objectiveName)) { //use existing class, with its editor driver and ICDeviceEditorData
			
			newClass = classDesc.getClassForGroup(objectiveName);
			// Each group class keeps the ICDeviceEditorData it was generated with.
			icEditorData = (ICDeviceEditorData)groupEditorData.get(newClass);
			parentTabDriver = ((ICDeviceClassInfo)classInfo.get(driverName)).getBoundedEnumEditorDriver(objectiveName);
			
		} else { //create new ICDeviceEditorData and other class information

			try {

			// lowerObject must be an XMLDriver here. Otherwise the cast throws, the catch below
			// swallows it, newClass stays null, and construction then returns null.
			PropertyDefinition[] rawProperties = ((XMLDriver)lowerObject).getPropertyDefinitions(objectiveName);

			parentTabDriver = new MultipleConstraintEditorDriver(objectiveName);
			icEditorData = new ICDeviceEditorData();
				
			newClass = ICDeviceChildGenerator.createICBeanClass( objectName,
												  objectiveName,
												  rawProperties,
												  parentTabDriver,
												  icEditorData);
				
			// Registering the class under the group name sends later calls for the same group into
			// the reuse branch. The weak map entry lets that branch find the editor data and is
			// dropped once the class is no longer referenced.
			classDesc.setClassForGroup(objectiveName, newClass);
			groupEditorData.put(newClass, icEditorData);
			((ICDeviceClassInfo)classInfo.get(driverName)).setICDeviceEditorData(icEditorData);
			((ICDeviceClassInfo)classInfo.get(driverName)).setBoundedEnumEditorDriver(parentTabDriver ,objectiveName);
				
				//release the unused instances
				rawProperties = null;
				
			} catch (Exception ex) {
				// a failed class creation makes the construction below fail, which returns null
			}
		}
		
		//ready to construct the object
		try {
		    // Generated child classes must provide a public (ICDevice, InstrumentDriver, Object)
		    // constructor.
		    Class []clsParams = new Class[3];
		    clsParams[0] = ICDevice.class;		clsParams[1] = InstrumentDriver.class;
		    clsParams[2] = Object.class;		
		    
		    Object[] arg = new Object[3];
		    arg[0] = upperObject;
		    arg[1] = lowerObject;
		    arg[2] = propertyValObject;
		    
		    // construct the object
		    Object obj = newClass.getConstructor(clsParams).newInstance(arg);
		    
		    ICDeviceChild objectToReturn = (ICDeviceChild)obj;
		    // The editor data and editor driver may be shared with earlier children of the same
		    // group, and are pointed at this parent and driver. If either is null, the call throws
		    // and the method returns null.
		    icEditorData.setICDeviceObject(upperObject);
		    parentTabDriver.setDriver(lowerObject);
		    
		    //release allocated resources
		    obj = null;
		    clsParams = null;
		    arg = null;
		    
		    return objectToReturn;
		} catch (Exception err) {
			return null;
		}
	}
	
	/** Helper method, used to generate sequential PropertyTab class names
	 **/
	protected static String getChildObjectName() {
		// Example: successive calls return ICGroup0, ICGroup1, and so on; the counter is static
		// and never reset.
		String name = "ICGroup" + childCount;
		childCount++;
		return name;
	}
	
	private static String getObjectName() {
		String name = "ICDevice" + deviceCount;
		deviceCount++;
		return name;
	}
	/**
	 * @return false, driver qualifies, true - driver does'nt qualify
	 * @throws TMException if a problem occurs.
	 */
	private static boolean needToDefineParentClassForDriver(String driverName) throws TMException{
		ICDeviceClassInfo parentRecord = null;
		
		// A null name is rejected first because Hashtable throws on null keys.
		if(driverName == null){
			throw new TMException("Invalid MATLAB instrument driver.  DriverName field can not be empty.");
		}
		
		if(!classInfo.containsKey(driverName)) {
			return true;
		} else {
			parentRecord = (ICDeviceClassInfo)classInfo.get(driverName);
			// A stale record is disposed and removed before true is returned, so the caller's
			// addClassInfo installs a fresh record with a new class.
			if(parentRecord.needToUpdate()) {
				parentRecord.dispose();
				classInfo.remove(driverName);
				
				parentRecord = null;
				return true;
			} else {
				return false;
			}
		}
	 }
	
	private static void addClassInfo(String driverName, Class classObj) {
		// This replaces any existing record for the name; the new record holds only the parent
		// class until the caller sets the rest.
		ICDeviceClassInfo parentRecord = new ICDeviceClassInfo(driverName);
		parentRecord.setParentClass(classObj);
		classInfo.put(driverName, parentRecord);
	}
	
	public static void removeClassInfo(String driverName) {
		ICDeviceClassInfo parentRecord = null;
		parentRecord = (ICDeviceClassInfo)classInfo.get(driverName);
		
		// Unknown or already removed names are ignored.
		if(parentRecord == null) {
		  return;
		} else { //remove object from the cache
			// The record is taken out of the cache, then disposed.
			classInfo.remove(driverName);
		    parentRecord.dispose();
			
		    //release the unused instances
			parentRecord = null;
		}
	}

	public static void removeAllClassInfo(){
		
		// Removes and disposes every cached record, so the next getInstance for any driver
		// generates its class again under a new name.
		Enumeration keys = classInfo.keys();
		String driverName;

		while(keys.hasMoreElements())
		{
			driverName = (String)keys.nextElement();
			removeClassInfo(driverName);
		}
	}
	
}
