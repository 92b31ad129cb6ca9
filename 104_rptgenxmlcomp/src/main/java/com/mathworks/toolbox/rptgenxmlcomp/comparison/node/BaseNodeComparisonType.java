/*
 * Comparison type for LightweightNode data that acts mostly as a holder of plugins. It reports
 * LightweightNode as its data type, offers no parent type, determinants or features, and creates
 * no comparison UI. Subclasses pass in the plugins, and getPlugin returns the first one of a
 * requested class. Two instances are equal exactly when their runtime classes match, so the plugin
 * collections play no part in equality.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeFeature;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public abstract class BaseNodeComparisonType implements ComparisonType {

    private final Collection<?> fSupportedPlugins;

    protected BaseNodeComparisonType(Collection<?> supportedPlugins) {
        // An unmodifiable view rather than a copy: the collection cannot be changed through this
        // field, but later changes to the passed collection still show here.
        fSupportedPlugins = Collections.unmodifiableCollection(supportedPlugins);
    }

    public ComparisonDataType getParentDataType() {
        return null;
    }

    public SwingDTClientPlugin createComparison(SettableComparisonData settableComparisonData) {
        return null;
    }

    public ComparisonDataType getDataType() {
        // A new data type object is built on each call.
        return new CDataTypeLightweightNode();
    }

    public Collection<ComparisonTypeDeterminant> getDeterminants() {
        return null;
    }

    public boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        return false;
    }

    public boolean hasFeature(ComparisonTypeFeature feature) {
        return false;
    }

    @SuppressWarnings({"unchecked"})
    public <T> T getPlugin(Class<T> aClass) {
        // Returns the first plugin that is an instance of the class, in iteration order, or null
        // when none is; one plugin implementing several interfaces can answer several requests.
        for (Object plugin : fSupportedPlugins) {
            if (aClass.isInstance(plugin)) {
                return (T) plugin;
            }
        }
        return null;
    }

    public static class CDataTypeLightweightNode extends ComparisonDataType {
        public CDataTypeLightweightNode() {
            super("LightweightNode", null);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the class alone, in line with equals.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object object) {
        return object != null && getClass() == object.getClass();
    }
}
