/*
 * Stamps each Info element read during XML parsing with a SourceFile attribute holding the
 * absolute path of the file on that element's side. The factory creates one customizer per
 * comparison, and the left and right files are read from the comparison arguments once, at
 * construction. InfoNodeCustomization later reads the attribute to build display names.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations;

import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.config.ComparisonConfiguration;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizerFactory;

import java.io.File;

public class InfoNodeDomNodeCustomizer implements DOMNodeCustomizer
{
    public static final String SOURCE_FILE_ATTRIBUTE = "SourceFile";
    
    private final File fLeftFile;
    private final File fRightFile;
    
    private InfoNodeDomNodeCustomizer(ComparisonArguments arguments)
    {
        fLeftFile = (File) arguments.extractSingleArgumentValue(ComparisonArgumentType.LEFT_FILE);
        fRightFile = (File) arguments.extractSingleArgumentValue(ComparisonArgumentType.RIGHT_FILE);
    }

    @Override
    public boolean canCustomizeNode(ComparisonNode comparisonNode)
    {
        // The tag match is exact and case sensitive.
        return comparisonNode.getTagName().equals("Info");
    }

    @Override
    public void customizeNode(ComparisonNode info, Side side)
    {
        // SideUtil picks the left or right file to match the side being parsed.
        File sourceFile = SideUtil.getForSide(side, fLeftFile, fRightFile);
        info.setAttribute(SOURCE_FILE_ATTRIBUTE, sourceFile.getAbsolutePath());
    }
    
    public static class Factory implements DOMNodeCustomizerFactory {
        @Override
        public DOMNodeCustomizer createCustomizer(ComparisonConfiguration parsingConfiguration, ComparisonArguments comparisonArguments)
        {
            return new InfoNodeDomNodeCustomizer(comparisonArguments);
        }
    }
}
