/*
 * Comparison type for files with the "mlapp" extension. It compares them as text after each source
 * is wrapped in MlappFileSource, which reads the app code out of the file. Defaults for column
 * visibility, whitespace handling and differences-only come from the comparison preferences when
 * the type is constructed, and merging is off by default. Before each comparison, any of those
 * three parameters that the caller left out is filled in from the preferences as they stand at
 * that moment.
 */
package com.mathworks.toolbox.matlab.appdesigner.comparison;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.compare.concr.TextComparison;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.CParameterColumnsVisible;
import com.mathworks.comparisons.param.parameter.CParameterIgnoreWhitespace;
import com.mathworks.comparisons.param.parameter.CParameterShowDifferencesOnly;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.prefs.ComparisonPrefsManager;
import com.mathworks.comparisons.prefs.preference.CPreferenceColumnsVisible;
import com.mathworks.comparisons.prefs.preference.CPreferenceIgnoreWhitespace;
import com.mathworks.comparisons.prefs.preference.CPreferenceShowDifferencesOnly;
import com.mathworks.comparisons.register.impl.ComparisonTypeFileExtensionImpl;
import com.mathworks.comparisons.source.ComparisonSource;

import java.util.ResourceBundle;

public class MlappComparisonType extends ComparisonTypeFileExtensionImpl {

    private final static ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.appdesigner.resources.RES_AppDesigner");

    public MlappComparisonType() {
        // The display name comes from the App Designer resource bundle. The file extension is
        // given without a leading dot.
        super(BUNDLE.getString("comparison.type"), CDataTypeMlappFile.getInstance(), new String[] {"mlapp"});
        setDefaultParameters();
    }

    protected SwingDTClientPlugin createConcreteComparison(final ComparisonData comparisonData) {
        // A plain text comparison is used, so the app's code is diffed line by line rather than as
        // binary package contents.
        return new TextComparison(comparisonData);
    }

    public ComparisonSource prepareForComparison ( ComparisonSource source ) {
        // Wraps each side of the comparison so the comparison sees the code extracted from the
        // mlapp file.
        return new MlappFileSource(source);
    }

    @Override
    protected void prepareForComparison ( ComparisonParameterSet parameterSet ) {
        // This is the same object the caller passed, so the missing values are written into the
        // caller's own parameter set.
        ComparisonParameterSet newParameterSet = parameterSet;

        // Explicit values win. A preference is copied only when the parameter is absent, so a
        // caller that asks for ignore-whitespace keeps it whatever the preference says.
        if(!newParameterSet.hasParameter(CParameterColumnsVisible.getInstance())) {
            newParameterSet.setValue(CParameterColumnsVisible.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceColumnsVisible.getInstance()));
        }

        if(!newParameterSet.hasParameter(CParameterIgnoreWhitespace.getInstance())) {
            newParameterSet.setValue(CParameterIgnoreWhitespace.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceIgnoreWhitespace.getInstance()));
        }

        if(!newParameterSet.hasParameter(CParameterShowDifferencesOnly.getInstance())) {
            newParameterSet.setValue(CParameterShowDifferencesOnly.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceShowDifferencesOnly.getInstance()));
        }

        // The superclass runs last, after every parameter it might read has been filled in.
        super.prepareForComparison(newParameterSet);
    }

    /**
     * The preferences are read once, at construction, so later preference changes reach
     * comparisons only through the fill-in step above.
     */
    private void setDefaultParameters() {
        setDefaultParameter(CParameterColumnsVisible.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceColumnsVisible.getInstance()));
        setDefaultParameter(CParameterIgnoreWhitespace.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceIgnoreWhitespace.getInstance()));
        setDefaultParameter(CParameterShowDifferencesOnly.getInstance(), ComparisonPrefsManager.getInstance().getValue(CPreferenceShowDifferencesOnly.getInstance()));
        setDefaultParameter(ComparisonParameterAllowMerging.getInstance(), false);
    }

}
