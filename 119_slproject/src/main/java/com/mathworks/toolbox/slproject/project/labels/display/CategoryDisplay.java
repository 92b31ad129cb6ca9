/*
 * Builds the text shown for a label category: the category name, and, if its data handler is not a
 * NullLabelDataHandler, a parenthesised suffix with the handler's type name, followed by a
 * localized single-valued note when that applies.
 */
package com.mathworks.toolbox.slproject.project.labels.display;

import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.metadata.label.data.implementations.NullLabelDataHandler;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

public class CategoryDisplay
{
    public static String getDisplayString(Category category)
    {
        String displayString = category.getName();
        
        LabelDataHandler dataHandler = category.getDataTypeHandler();
        // With a NullLabelDataHandler the bare name is returned, with no brackets at all.
        if (!(dataHandler instanceof NullLabelDataHandler))
        {
            displayString += " (";
            displayString += dataHandler.getDisplayTypeName();
            
            // For example, a single-valued category "Status" whose handler type name is "Text"
            // gives "Status (Text, " plus the resource string plus ")".
            if (category.isSingleValued())
            {
                displayString += ", ";
                displayString += SlProjectResources.getString("category.selector.create.singleValued");
            }
            
            displayString += ")";
        }
        
        return displayString;
    }
}
