/*
 * Stand-in for the host comparison tool's base of a registered kind of comparison
 * (com.mathworks.comparisons.register.impl.ComparisonTypeImpl): a name, a data type, features
 * and determinants, and the comparison that the subclass makes.
 */
package com.mathworks.comparisons.register.impl;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.SettableComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeFeature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public abstract class ComparisonTypeImpl implements ComparisonType {
    private final String fName;
    private final ComparisonDataType fDataType;
    private final Set<ComparisonTypeFeature> fFeatures = EnumSet.noneOf(ComparisonTypeFeature.class);
    private final Collection<ComparisonTypeDeterminant> fDeterminants = new ArrayList<>();

    protected ComparisonTypeImpl(String name, ComparisonDataType dataType) {
        fName = name;
        fDataType = dataType;
    }

    protected void addFeature(ComparisonTypeFeature feature) {
        fFeatures.add(feature);
    }

    protected void addDeterminant(ComparisonTypeDeterminant<?> determinant) {
        fDeterminants.add(determinant);
    }

    protected abstract SwingDTClientPlugin createConcreteComparison(ComparisonData data);

    @Override
    public SwingDTClientPlugin createComparison(SettableComparisonData data) {
        return createConcreteComparison(data);
    }

    /** By default every set of values fits; subclasses narrow it. */
    @Override
    public boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        return true;
    }

    @Override
    public Collection<ComparisonTypeDeterminant> getDeterminants() {
        return Collections.unmodifiableCollection(fDeterminants);
    }

    @Override
    public boolean hasFeature(ComparisonTypeFeature feature) {
        return fFeatures.contains(feature);
    }

    @Override
    public ComparisonDataType getDataType() {
        return fDataType;
    }

    public String getName() {
        return fName;
    }

    @Override
    public <T> T getPlugin(Class<T> pluginType) {
        return pluginType.isInstance(this) ? pluginType.cast(this) : null;
    }

    @Override
    public String toString() {
        return fName;
    }
}
