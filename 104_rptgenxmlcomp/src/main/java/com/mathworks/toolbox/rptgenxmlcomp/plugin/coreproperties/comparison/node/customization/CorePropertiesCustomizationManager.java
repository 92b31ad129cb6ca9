package com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.comparison.node.customization;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.Mergeable;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.CustomizationData;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.NodeCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.CorePropertiesXmlDataType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Customization manager for the core properties plug-in
 */
public class CorePropertiesCustomizationManager implements CustomizationManager {
	/**
	 * Only applies customizations for the core properties plug-in's data type
	 * @param dataType Data type to check
	 * @return whether we can apply customizations for the given type
	 */
	@Override
	public boolean canApplyCustomization(ComparisonDataType dataType) {
		// A null data type returns false instead of throwing. Any other type is compared by
		// equality with the plug-in's single data type instance.
		return dataType != null && dataType.equals(CorePropertiesXmlDataType.getInstance());
	}
	
	/**
	 * Returns the node customizations for this plug-in
	 * @return node customizations for this plug-in
	 */
	@Override
	public Collection<NodeCustomization> getNodeCustomizations() {
		// A new list is built on every call, so a caller can change it without affecting later
		// calls.
		Collection<NodeCustomization> customizations = new ArrayList<NodeCustomization>();
		customizations.add(new CorePropertiesNodeCustomization());
		customizations.add(new CorePropertiesRootNodeCustomization());
		return customizations;
	}
	
	/**
	 * Returns the difference customizations for this plug-in
	 * @return difference customizations for this plug-in
	 */
	@Override
	public Collection<DifferenceCustomization<TwoSourceDifference<LightweightNode>>> getTwoSourceDifferenceCustomizations(CustomizationData data) {
		// This plug-in has no two-source difference customizations. It returns a new empty list,
		// never null.
		return new ArrayList<DifferenceCustomization<TwoSourceDifference<LightweightNode>>>();
	}
	
	/**
	 * This plug-in has no difference customizations either. It returns a new empty list, never
	 * null.
	 */
	@Override
	public <T extends Difference<LightweightNode> & Mergeable<LightweightNode>> Collection<DifferenceCustomization<T>> getDifferenceCustomizations(CustomizationData data) {
		return new ArrayList<DifferenceCustomization<T>>();
	}

	/**
	 * No additional resources need to be cleaned up
	 */
	@Override
	public void dispose() {
	}
}
