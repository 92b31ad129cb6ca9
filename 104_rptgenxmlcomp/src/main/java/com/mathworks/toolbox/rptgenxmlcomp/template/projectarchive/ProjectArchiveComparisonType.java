/*
 * Registers the project archive comparison type. It is built on the shared binary-based data type,
 * with a localized name, the project archive MIME type and the "Project" label. The project
 * properties determinant is added in the constructor. checkDeterminantValues uses that
 * determinant's computed value to decide whether the type can handle a pair of files. When a
 * comparison is created, a TemplateComparisonDriver is given the archive entry generator, the same
 * data type, and a factory that always returns this type instance.
 */
package com.mathworks.toolbox.rptgenxmlcomp.template.projectarchive;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.ComparisonTypeFeature;
import com.mathworks.comparisons.register.check.CTDValueCheckerTrue;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.template.ComparisonTypeTemplate;
import com.mathworks.toolbox.rptgenxmlcomp.template.ProjectPropertiesDeterminant;
import com.mathworks.toolbox.rptgenxmlcomp.template.TemplateComparison;
import com.mathworks.toolbox.rptgenxmlcomp.template.TemplateComparisonDriver;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.Map;
import java.util.ResourceBundle;

/**
 * Comparison Type describing two project archives.
 */
public final class ProjectArchiveComparisonType extends ComparisonTypeTemplate {

    /**
     * Loaded once when the class is initialized. The type name comes from it in the constructor,
     * so a missing bundle or key makes class initialization fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.template.resources.RES_Template");
    /**
     * One instance is shared by the constructor and createConcreteComparison, so the registered
     * type and the driver describe the data the same way.
     */
    private static final ComparisonDataType DATA_TYPE = new ProjectArchiveComparisonDataType();

    private final ProjectPropertiesDeterminant fProjectPropertiesDeterminant = ProjectPropertiesDeterminant.getInstance();

    public ProjectArchiveComparisonType() {
        super(DATA_TYPE,
                RESOURCE_BUNDLE.getString("comparison.type.name"), "application/vnd.mathworks.project.archive",
                "Project");
        // Registering the determinant makes the framework compute its value for the sources.
        // checkDeterminantValues then looks that value up by the same object.
        addDeterminant(fProjectPropertiesDeterminant);
        // Declares that this comparison can run with no display.
        addFeature(ComparisonTypeFeature.CANRUNWITHOUTDISPLAY);
    }

    @Override
    public boolean checkDeterminantValues(Map<ComparisonTypeDeterminant, Object> determinantValues) {
        boolean valid = super.checkDeterminantValues(determinantValues);
        // Checked only when the base check passed and a value for this determinant is present. If
        // the map has no entry for it, the base result is returned unchanged.
        if (valid && determinantValues.containsKey(fProjectPropertiesDeterminant)) {
            // The value must check as true. Any other value rejects this type for the inputs.
            valid = new CTDValueCheckerTrue().checkValue(fProjectPropertiesDeterminant, determinantValues.get(fProjectPropertiesDeterminant));
        }
        return valid;
    }

    protected SwingDTClientPlugin createConcreteComparison(final ComparisonData data) {
        // The factory ignores the customization handler retriever and hands back this registered
        // instance, so the comparison never gets a new type object.
        return new TemplateComparisonDriver(data, new ProjectArchiveComparisonEntryGenerator(), DATA_TYPE, new TemplateComparison.TypeFactory() {
            @Override
            public ComparisonType produceType(Retriever<CustomizationHandler<?>> customizationHandlerRetriever) {
                return ProjectArchiveComparisonType.this;
            }
        });
    }
}
