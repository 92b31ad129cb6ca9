/*
 * Stand-in for the host comparison tool's base of a kind of comparison chosen by the compared
 * files' extensions (com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl): it
 * fits items whose file name ends in one of its extensions, and fills a comparison's parameters
 * that the caller left unset with its defaults.
 */
package com.mathworks.comparisons.register.impl;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.source.property.CSPropertyName;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ComparisonTypeFileExtensionImpl extends ComparisonTypeImpl {
    private final List<String> fExtensions;
    private final Map<ComparisonParameter, Object> fDefaults = new LinkedHashMap<>();
    private final ComparisonTypeDeterminant<String> fExtension = new ComparisonTypeDeterminant<String>("FileExtension", String.class,
            source -> {
                Object location = source.getPropertyValue(CSPropertyReadableLocation.getInstance());
                String name = location instanceof File ? ((File) location).getName()
                        : (String) source.getPropertyValue(CSPropertyName.getInstance());
                int dot = name == null ? -1 : name.lastIndexOf('.');
                return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            }) {
    };

    protected ComparisonTypeFileExtensionImpl(String name, ComparisonDataType dataType, String[] extensions) {
        super(name, dataType);
        fExtensions = Arrays.asList(extensions);
        addDeterminant(fExtension);
    }

    @Override
    public boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        return fExtensions.contains(determinantValues.get(fExtension));
    }

    protected void setDefaultParameter(ComparisonParameter parameter, Object value) {
        fDefaults.put(parameter, value);
    }

    protected void prepareForComparison(ComparisonParameterSet parameterSet) {
        for (Map.Entry<ComparisonParameter, Object> entry : fDefaults.entrySet()) {
            if (!parameterSet.hasParameter(entry.getKey())) {
                parameterSet.setValue(entry.getKey(), entry.getValue());
            }
        }
    }
}
