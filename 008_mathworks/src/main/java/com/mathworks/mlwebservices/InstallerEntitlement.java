/*
 * Wraps one entitlement from the activation service and picks a single locking type for it,
 * through which most license-kind questions are answered. The constructor picks the only offered
 * locking type. When none or several are offered, it uses a built-in UNSPECIFIED placeholder with
 * an empty property list, until setSelectedLockingType chooses an offered type by name. Permission
 * checks read the entitlement's permission list, locking-type checks read the properties of
 * offered types named like the selected one, and the network check reads derived key/value pairs.
 * Setters write straight into the wrapped entitlement.
 */
package com.mathworks.mlwebservices;

import com.mathworks.internal.activationws.client.ArrayOfKeyPair;
import com.mathworks.internal.activationws.client.ArrayOfString;
import com.mathworks.internal.activationws.client.KeyPair;
import com.mathworks.internal.activationws.client.LockingType;
import com.mathworks.internal.activationws.client.LockingTypes;
import com.mathworks.internal.activationws.client.MWAEntitlement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InstallerEntitlement
{
    /**
     * The wrapped entitlement, which every getter reads and every setter changes in place.
     */
    private MWAEntitlement mwaEntitlement;
    /**
     * Never null after construction: it is either one of the entitlement's offered locking types
     * or the placeholder from createEmptyLockingTypeObject.
     */
    private LockingType selectedLockingType;

    private static final String LOGIN_NAMED_USER_AVAILABLE = "LoginNamedUserAvailable";
    private static final String ACTIVATABLE = "Activatable";

    /**
     * Precondition: mwaEntitlement is not null. Exactly one offered locking type is preselected.
     * With two, such as computer- and user-based, the selection stays UNSPECIFIED until
     * setSelectedLockingType is called.
     */
    InstallerEntitlement(MWAEntitlement mwaEntitlement)
    {
        this.mwaEntitlement = mwaEntitlement;
        final LockingTypes lockingTypes = mwaEntitlement.getLockingTypes();
        if (lockingTypes == null || lockingTypes.getLockingType() == null)
        {
            selectedLockingType = createEmptyLockingTypeObject();
        }
        else
        {
            final LockingType[] lockingTypesArray = lockingTypes.getLockingType();
            if (lockingTypesArray.length != 1)
            {
                selectedLockingType = createEmptyLockingTypeObject();
            }
            else
            {
                selectedLockingType = lockingTypesArray[0];
            }
        }
    }

    /**
     * Computer-based is tested before user-based. Any other name, including the placeholder's,
     * maps to UNSPECIFIED.
     */
    public LockingTypeConstants getSelectedLockingType()
    {
        if (isLockingType(LockingTypeConstants.COMPUTER_BASED))
        {
            return LockingTypeConstants.COMPUTER_BASED;
        }
        if (isLockingType(LockingTypeConstants.USER_BASED))
        {
            return LockingTypeConstants.USER_BASED;
        }
        return LockingTypeConstants.UNSPECIFIED;
    }

    /**
     * Names are compared case-sensitively against the constant's string. If no offered type
     * matches, the earlier selection, possibly the placeholder, is kept.
     */
    public void setSelectedLockingType(final LockingTypeConstants lockingType)
    {
        //  Select the first locking type whose name matches.
        for (LockingType currentLockingType : mwaEntitlement.getLockingTypes().getLockingType())
        {
            if (currentLockingType.getName().equals(lockingType.getString()))
            {
                selectedLockingType = currentLockingType;
                break;
            }
        }
    }

    public String getFIK()
    {
        return mwaEntitlement.getFIK();
    }

    public String getId()
    {
        return mwaEntitlement.getId();
    }

    /**
     * Takes the label from the selected locking type. The placeholder never has its label set.
     */
    public String getConfirmationPanelText()
    {
        return selectedLockingType.getDisplayLabel();
    }

    public String getActivationKey()
    {
        return mwaEntitlement.getActivationKey();
    }

    private ArrayOfString getPermissions()
    {
        return mwaEntitlement.getPermissions();
    }

    public ArrayOfKeyPair getDerivedProperties()
    {
        return mwaEntitlement.getDerivedProperties();
    }

    public String getLicenseNumber()
    {
        return mwaEntitlement.getLicenseNumber();
    }

    /**
     * For entitlements that isTSUREntitlement accepts, the entitlement id is shown in place of the
     * license number.
     */
    public String getLicenseNumberToDisplay()
    {
        return isTSUREntitlement() ? mwaEntitlement.getId() : mwaEntitlement.getLicenseNumber();
    }

    public String getExpirationDate()
    {
        return mwaEntitlement.getExpirationDate();
    }

    public String getUserDefinedLabel()
    {
        return mwaEntitlement.getUserDefinedLabel();
    }

    public String getLicenseOption()
    {
        return mwaEntitlement.getLicenseOption();
    }

    public String getDisplayLabelForEntitlement()
    {
        return mwaEntitlement.getDisplayLabel();
    }

    public boolean isTSUREntitlement()
    {
        // Compares the entitlement type id with a fixed value, ignoring case. A null type id gives
        // false, because equalsIgnoreCase returns false for a null argument.
        return "288".equalsIgnoreCase(mwaEntitlement.getEntitlementTypeId());
    }

    public boolean isNamedUserLicense()
    {
        return isLockingType(LockingTypeConstants.USER_BASED);
    }

    public boolean isComputerBasedLicense()
    {
        return isLockingType(LockingTypeConstants.COMPUTER_BASED);
    }

    /**
     * Reads the selected locking type's properties, not the entitlement's permission list.
     */
    public boolean isFileBasedLicensing()
    {
        return containsPermissionInLockingType(LicenseManagementType.FILE_BASED.getString());
    }

    public boolean isLNUOnly()
    {
        // Same rule as EntitlementUtility.isLNUOnly, applied to this one entitlement.
        return containsPermission(LOGIN_NAMED_USER_AVAILABLE) && !containsPermission(ACTIVATABLE);
    }

    public boolean isOnlineActivatableLicense()
    {
        // Needs both the online and the file-based property on the selected locking type.
        // isOnlineOnly covers online without file-based, so at most one of the two methods is
        // true.
        return containsPermissionInLockingType(LicenseManagementType.ONLINE_BASED.getString()) &&
                containsPermissionInLockingType(LicenseManagementType.FILE_BASED.getString());
    }

    public boolean isOnlineOnly()
    {
        return containsPermissionInLockingType(LicenseManagementType.ONLINE_BASED.getString()) &&
                !containsPermissionInLockingType(LicenseManagementType.FILE_BASED.getString());
    }

    public boolean isUNSETEntitlement()
    {
        // True for the constructor's placeholder, and also for an offered locking type whose name
        // equals the UNSPECIFIED string.
        return selectedLockingType.getName().equals(LockingTypeConstants.UNSPECIFIED.getString());
    }

    public void setActivationKey(String activationKey)
    {
        mwaEntitlement.setActivationKey(activationKey);
    }

    public void setId(String id)
    {
        mwaEntitlement.setId(id);
    }

    public void setLicenseNumber(String licenseNumber)
    {
        mwaEntitlement.setLicenseNumber(licenseNumber);
    }

    public void setUserDefinedLabel(String label)
    {
        mwaEntitlement.setUserDefinedLabel(label);
    }

    public void setLicenseOption(String licenseOption)
    {
        mwaEntitlement.setLicenseOption(licenseOption);
    }

    public boolean checkIfUsernameRequired()
    {
        // "username" is looked up among the selected locking type's properties, not among the
        // permissions.
        return containsPermissionInLockingType("username");
    }

    public boolean isAdmin()
    {
        return containsPermission("ActivateForOthers");
    }

    public boolean isA2AK()
    {
        return containsPermission("ActivationKeyAvailable");
    }

    public boolean isGuiltScreenRequired()
    {
        return containsPermission("DisplayStudentReminder");
    }

    public boolean isNetworkPropertyPresent()
    {
        // Uses the derived key/value pairs rather than the permission list.
        return containsDerivedPermission(DerivedProperty.IS_NETWORK.getKey());
    }

    private boolean isLockingType(LockingTypeConstants type)
    {
        return selectedLockingType.getName().equals(type.getString());
    }

    /**
     * The placeholder is not among the entitlement's offered types. Locking-type property checks
     * therefore find nothing for it unless an offered type shares its name.
     */
    private LockingType createEmptyLockingTypeObject()
    {
        LockingType newLockingType = new LockingType();
        newLockingType.setName(LockingTypeConstants.UNSPECIFIED.getString());
        newLockingType.setProperties(new ArrayOfString());
        return newLockingType;
    }

    /**
     * Keys match ignoring case, and the value must parse as true through Boolean.valueOf ("true"
     * in any case). Every pair is checked and none resets the result, so one matching true pair is
     * enough: for example, pairs (isNetwork, false) and (ISNETWORK, TRUE) give true.
     */
    private boolean containsDerivedPermission(String keyToCheck)
    {
        boolean result = false;
        ArrayOfKeyPair derivedPermissions = getDerivedProperties();
        if (derivedPermissions != null)
        {
            KeyPair[] properties = derivedPermissions.getItem();
            if (properties != null)
            {
                for (KeyPair keyvalue : properties)
                {
                    if (keyvalue.getKey().equalsIgnoreCase(keyToCheck) && Boolean.valueOf(keyvalue.getValue()))
                    {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive membership test. A missing wrapper or item array gives false.
     */
    private boolean containsPermission(String permissionString)
    {
        boolean result = false;
        final ArrayOfString permissions = getPermissions();
        if (permissions != null)
        {
            final String[] permissionsArray = permissions.getItem();
            if (permissionsArray != null)
            {
                final List<String> permissionList = new ArrayList<String>();
                permissionList.addAll(Arrays.asList(permissionsArray));
                if (permissionList.contains(permissionString))
                {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Walks the offered locking types whose name equals the selected one and looks for an exact
     * property match. It returns false when no types are offered or none shares the selected name.
     */
    private boolean containsPermissionInLockingType(String permissionString)
    {
        LockingTypes lockingTypes = mwaEntitlement.getLockingTypes();
        if (lockingTypes != null && lockingTypes.getLockingType() != null)
        {
            LockingType[] lockingTypesArray = lockingTypes.getLockingType();
            for (LockingType currentLockingType : lockingTypesArray)
            {
                if (currentLockingType.getName().equals(selectedLockingType.getName()))
                {
                    ArrayOfString properties = currentLockingType.getProperties();
                    String[] propertiesStringArray = properties != null ? properties.getItem() : null;
                    if (properties != null && propertiesStringArray != null)
                    {
                        for (String property : propertiesStringArray)
                        {
                            if (property.equals(permissionString))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
