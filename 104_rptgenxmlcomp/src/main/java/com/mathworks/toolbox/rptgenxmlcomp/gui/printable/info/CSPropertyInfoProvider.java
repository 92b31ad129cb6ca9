/*
 * Base for source info providers that read one comparison-source property from every source and
 * turn it into a string. A subclass fixes the property through the constructor and supplies only
 * getName and the value-to-string conversion. getInformation runs the loop and builds the
 * per-source map.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable.info;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourceProperty;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class CSPropertyInfoProvider implements SourceInfoProvider{
    protected final Collection<ComparisonSource> fComparisonSources;
    private final ComparisonSourceProperty fComparisonSourceProperty;

    public CSPropertyInfoProvider(final Collection<ComparisonSource> sources, final ComparisonSourceProperty property){
        // The read-only view stops this class from changing the sources, but it still reflects
        // later changes the caller makes to its own collection.
        fComparisonSources = Collections.unmodifiableCollection(sources);
        fComparisonSourceProperty = property;
    }

    protected abstract String convertPropertyValueToString(final Object value);

    /**
     * This method provides a common implementation that fetches the property value for each Comparison Source
     * and converts it to a string based on the implementation provided in convertPropertyValueToString().
     */
    @Override
    public Map<ComparisonSource, String> getInformation() {

        // Sized to the source count, the map gets one entry per source. A source equal to an
        // earlier one overwrites that entry.
        final Map<ComparisonSource, String> information = new HashMap<ComparisonSource, String>(fComparisonSources.size());

        for (ComparisonSource comparisonSource : fComparisonSources) {
            // An empty ComparisonSourcePropertyInfo array passes no extra property info. The raw
            // value goes unchanged to the subclass, so a failing cast there propagates out of this
            // loop.
            final Object propertyValue = comparisonSource.getPropertyValue(fComparisonSourceProperty, new ComparisonSourcePropertyInfo[]{});
            final String valueAsString = convertPropertyValueToString(propertyValue);
            information.put(comparisonSource, valueAsString);
        }
        return information;
    }
}
