/*
 * Keeps a fixed set of three platform objects, built from the WIN64, MACI64 and GLNXA64
 * architectures, and reports which of them are selected. Both selection queries walk the same
 * array in declaration order, so results come out Windows, Mac, Linux, and each call reads the
 * current isSelected state of the objects. Display names come from a class-wide map keyed by
 * architecture string and looked up with the platform's getName value.
 */
package com.mathworks.wizard.model;

import com.mathworks.instutil.Arch;
import com.mathworks.instutil.AvailablePlatform;
import com.mathworks.instutil.AvailablePlatformImpl;
import com.mathworks.instutil.InstutilResourceKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformModelImpl implements PlatformModel<AvailablePlatform> {

    /**
     * Filled once when the class loads and shared by every instance; a platform name without an
     * entry makes getDisplayName return null.
     */
    private static Map<String, String> archToDisplayNameMap = new HashMap<>();

    static{
        archToDisplayNameMap.put(Arch.WIN64.getString(), InstutilResourceKeys.PLATFORM_DISPLAY_NAME_WIN64.getString());
        archToDisplayNameMap.put(Arch.MACI64.getString(), InstutilResourceKeys.PLATFORM_DISPLAY_NAME_MACI64.getString());
        archToDisplayNameMap.put(Arch.GLNXA64.getString(), InstutilResourceKeys.PLATFORM_DISPLAY_NAME_GLNXA64.getString());
    }

    private final AvailablePlatform[] ALL_PLATFORMS = {
            new AvailablePlatformImpl(Arch.WIN64),
            new AvailablePlatformImpl(Arch.MACI64),
            new AvailablePlatformImpl(Arch.GLNXA64)
    };

    @Override
    public Collection<AvailablePlatform> getOrderedListOfAvailablePlatforms() {
        // Fixed-size view over the array: add or remove throws UnsupportedOperationException,
        // while selection changes made on the returned objects show up in the other methods.
        return Arrays.asList(ALL_PLATFORMS);
    }

    @Override
    public String[] getSelectedPlatforms(){
        Collection<String> names = new ArrayList<>();
        for(AvailablePlatform curr : ALL_PLATFORMS){
            if(curr.isSelected()){
                names.add(curr.getName());
            }
        }
        // Returns an empty array, not null, when nothing is selected.
        return names.toArray(new String[names.size()]);
    }

    @Override
    public String getDisplayName(AvailablePlatform availablePlatform){
        return archToDisplayNameMap.get(availablePlatform.getName());
    }

    @Override
    public String[] getDisplayNamesForSelectedPlatforms(){
        List<String> currentlySelectedPlatforms = new ArrayList<>();
        for(AvailablePlatform curr : ALL_PLATFORMS){
            if(curr.isSelected()){
                currentlySelectedPlatforms.add(getDisplayName(curr));
            }
        }
        return currentlySelectedPlatforms.toArray(new String[currentlySelectedPlatforms.size()]);
    }
}
