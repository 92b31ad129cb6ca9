package com.mathworks.toolbox.rptgenxmlcomp.template;

import com.mathworks.comparisons.register.ComparisonTypeDeterminant;

/**
 * Comparison type determinant for discerning whether or not a zip file contains project properties.
 */
public final class ProjectPropertiesDeterminant extends ComparisonTypeDeterminant< Boolean > {

    /**
     * Created on first use inside the synchronized getInstance, so all callers share one
     * determinant and one analyzer.
     */
    private static ProjectPropertiesDeterminant sSingletonInstance = null;

    /**
     * Get the singleton instance of this comparison type determinant.
     *
     * @return Singleton instance.
     */
    public static synchronized ProjectPropertiesDeterminant getInstance() {
        if ( sSingletonInstance == null ) {
            sSingletonInstance = new ProjectPropertiesDeterminant();
        }

        return sSingletonInstance;
    }

    /**
     * Constructor for {@link ProjectPropertiesDeterminant}.
     */
    private ProjectPropertiesDeterminant() {
        // The value type is Boolean to match what ProjectPropertiesAnalyzer.getValue returns.
        super( "ProjectProperties", Boolean.class, new ProjectPropertiesAnalyzer() );
    }
}
