package com.mathworks.toolbox.physmod.pmsimulink;

import com.mathworks.toolbox.physmod.pmdialog.BlockParamDialog;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamPanel;
import com.mathworks.toolbox.physmod.pmdialog.DefaultBlockParamPanel;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one block's handle, names and parameters as BlockProperty objects, and owns the dialog
 * built for it.
 */
public class BlockDialogData {
    private final static boolean workAroundJStringConverter = true;

    private transient double fHandle = -1;
    private String fBlockType = null;
    private String fName = null;
    private String fBlockName = null;
    private String fModelName = null;
    private String fBlockDescription = null;
    private Vector fParams = null;
    private BlockParamPanel fParamPanel = null;
    private BlockParamDialog fParamDialog = null;
    
    public BlockDialogData(double handle, String type, String nameModelBlock,
                            String blockDescription,
                            String[] paramNames, String[] paramValues) 
    {
        // nameModelBlock must contain "/": the model name is the text before the first one, and
        // with no "/" substring gets -1 and throws. E.g. "m/sub/Joint" gives model "m" and block
        // name "Joint".
        fHandle = handle;
        fBlockType = type;
        fName = nameModelBlock;
        fBlockDescription = blockDescription;
        fModelName = fName.substring(0,fName.indexOf("/"));

	// If "//" is found in the name, it is an aliased block
	// and the whole name is used as the block name
	if (fName.indexOf("//") >=0) {
		fBlockName = fName;
	}
	else {
	        fBlockName = fName.substring(fName.lastIndexOf("/")+1);
	}

        // Pairs are read by index, so paramValues needs at least as many entries as paramNames; a
        // repeated name keeps its last value.
        readPVPairs(paramNames, paramValues);
    }
    
    public void readPVPairs(String[] paramNames, String[] paramValues) {
        if (paramNames != null) {
            for(int i = 0; i < paramNames.length; i++) {
                    setPropertyValue(paramNames[i], paramValues[i]);
            }            
        }
    }
    
    /**
     * The default panel is created once; a second call keeps the existing dialog.
     */
    public void createDialog() {
        if (getParamDialog() == null) {
            createParamDialog(new DefaultBlockParamPanel(this));
        }
    }
   
    public static  BlockDialogData create(double handle, String type, String nameModelBlock,
                                              String blockDescription,String[] paramNames, String[] paramValues) {
        	
        return new BlockDialogData(handle, type, nameModelBlock,
                                        blockDescription,paramNames, paramValues);
    }

    public void createParamDialog(BlockParamPanel contentPanel) {
        fParamPanel = contentPanel;
        fParamDialog = new BlockParamDialog(fBlockName, fParamPanel);
    }

    /**
     * Passes the "BlockHelp" command followed by the handle boxed as a Double.
     */
    public static void openHelp(BlockDialogData bdd) {
        PMMatlab.feval("mech_support", new Object[] {"BlockHelp", new Double(bdd.fHandle)}, null);
    }

    /**
     * Gets the name of the current BlockDialogData object.
     */
    public String getName() {
        return fName;
    }

    /**
     * Sets the name of the current BlockDialogData object.
     */
    public void setName(String name) {
        // Only the block name is recomputed; the model name keeps the value taken in the
        // constructor.
        fName = name;
        if(fName.indexOf("//")>=0)
            fBlockName = fName;
    	else         
           fBlockName = fName.substring(fName.lastIndexOf("/")+1);
    }

    /**
     * Gets the Block name of the current BlockDialogData object. For aliased blocks
     * (names containing "//") this is the full name, otherwise the part after the last "/":
     *              getName();    returns "model/blockName";
     *              getBlockName();    returns "blockName";
     */
    public String getBlockName() {
        return fBlockName;
    }

    /**
     * Gets the model name from the current BlockDialogData object. 
     */
    public String getModelName() {
        return fModelName;
    }
    
    /**
     * Make <b>name</b> relative to <b>relTo</b>: the part of <b>relTo</b> up to and
     * including its last "/" is stripped from the start of <b>name</b>.  If <b>name</b>
     * does not start with it, or <b>relTo</b> contains "//", <b>name</b> is returned unchanged.
     */
    public static String makeNameRelativeTo(String name, String relTo) {
 	// Example: name "m/sub/a" relative to "m/sub/b" gives "a". A relTo with no "/" yields an empty
 	// prefix, which every name starts with, so name comes back unchanged.
 	if (relTo.indexOf("//") >=0) {
			return name;
	}
	else {
        int idx2 = relTo.lastIndexOf("/");
        String branchName = relTo.substring(0,idx2+1);
        if (name.startsWith(branchName)) {
           return name.substring(branchName.length());
        }
        else {
            return name;
        }
	}
    }

    /**
     * Get the name of the current BlockDialogData object relative to the reference block name,
     * as described for makeNameRelativeTo.
     */
    public String getNameRelativeTo(String refName) {
        return makeNameRelativeTo(fName, refName);
    }

    /**
     * Gets the Description for the current BlockDialogData object.
     */
    public String getBlockDescription() {
        return fBlockDescription;
    }

    /**
     * Sets the description for the current BlockDialogData object.
     */
    public void setBlockDescription(String blockDescription) {
        fBlockDescription = blockDescription;
    }

    public double getHandle() {
        return fHandle;
    }

    public BlockParamPanel getParamPanel() {
        return fParamPanel;
    }
    public BlockParamDialog getParamDialog() {
        return fParamDialog;
    }

    /**
     * The panel reference is cleared only when a dialog exists, and the dialog is disposed before
     * its reference is dropped.
     */
    public void deleteParamDialog() {
        if (fParamDialog != null) {
            fParamPanel = null;
            fParamDialog.dispose();
            fParamDialog = null;
        }
    }
    
    public void dispose() {
        deleteParamDialog();
    }

    /**
     * contains relies on equals, which BlockProperty does not override, so only the same instance
     * is rejected. A second object with an existing name is still added, and getProperty then
     * finds the first one. The Vector starts at capacity 5 and grows by 7.
     */
    public void addProperty(BlockProperty property) {
        if (property != null) {
            if (fParams == null) {
                fParams = new Vector(5,7);
            }
            if (!fParams.contains(property)) {
                fParams.addElement(property);
            }
        }
    }

    /**
    *  Delete the specified BlockProperty from the current BlockDialogData's collection
    *  of BlockProperty objects.
    */
    public void removeProperty(BlockProperty property) {
        if (property != null && fParams != null) {
            fParams.removeElement(property);
        }
    }
    
    /**
     * Returns the first property whose name matches, or null for a null name, no properties or no
     * match.
     */
    public BlockProperty getProperty(String paramName) {
        BlockProperty property = null;
        if (paramName != null && fParams != null) {
            Enumeration enumeration = fParams.elements();
            while (enumeration.hasMoreElements()) {
                property = (BlockProperty)enumeration.nextElement();
                if (paramName.equals(property.getName())) {
                    break;
                }
                property = null;
            }
        }
        return property;
    }

    /**
    *  Set the value for the BlockProperty matching propertyName, or create
    *  a new BlockProperty object if one does not already exist.
    */
    public void setPropertyValue(String propertyName, Object value) {
        // An unknown name creates a DEFAULT-type property with no label, so setting a value never
        // fails for a missing name.
        BlockProperty prop = getProperty(propertyName);
        if (prop != null) {
            prop.setValue(value);
        } else {
            addProperty(new BlockProperty(propertyName, null, value, BlockProperty.DEFAULT));
        }
    }

    public Object getPropertyValue(String propertyName) {

        Object value = null;
        BlockProperty prop = getProperty(propertyName);
        if (prop != null) {
            value = prop.getValue();
            
        }
        return value;
    }

    /**
     * Returns null, not an empty array, when there are no properties; getAllPropertyNames does the
     * same.
     */
    public BlockProperty[] getAllProperties() {
        BlockProperty[] props = null;
        if (fParams != null && !fParams.isEmpty()) {
            int i = 0;
            props = new BlockProperty[fParams.size()];
            fParams.copyInto(props);
        }
        return props; 
    }

    public String[] getAllPropertyNames() {
        String[] propNames = null;
        if (fParams != null && !fParams.isEmpty()) {
            int i = 0;
            propNames = new String[fParams.size()];
            while (i < fParams.size() && i < propNames.length) {
                propNames[i] = ((BlockProperty)fParams.elementAt(i)).getName();
                i++;
            }
        }
        return propNames; 
    }

    /**
     * Requires at least one property, because fParams stays null until the first one is added and
     * is enumerated here directly. Sends "CleanSetParam", the handle, then alternating name and
     * value strings for every property except BlockType and BlockDescription.
     */
    public synchronized void pushDataToBlock() {

	Object nextElement = null; 
        BlockProperty bProperty = null; 
        Enumeration elements = fParams.elements(); 
        Vector pairs = new Vector(); 
        while(elements.hasMoreElements()) { 
                nextElement = elements.nextElement(); 
                bProperty = (BlockProperty)nextElement; 
                if ("BlockType".equals(bProperty.getName()) == false &&
			"BlockDescription".equals(bProperty.getName())==false) {
                	pairs.addElement(bProperty.getName()); 
                	pairs.addElement(bProperty.getValueAsString()); 
       		}
	} 

	Object[] pcsRhsAll = null; 
	pcsRhsAll = new Object[2 + pairs.size()]; 
	pcsRhsAll[0] = "CleanSetParam"; 
	pcsRhsAll[1] = new Double(getHandle()); 
	        
	for (int i = 0; i < pairs.size(); i++) { 
		Object obj = pairs.elementAt(i);
		// Strings of odd length are padded to an even length
		if (obj.getClass() == String.class) {
			String s = (String) obj;
			if (s.length() % 2 == 1) {
				obj = new String(s + " ");
			}	
		}
	        pcsRhsAll[i + 2] = obj;
	}

      	PMMatlab.feval("mech_support", pcsRhsAll, null);
    }

}
