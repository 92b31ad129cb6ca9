/*
 * Customizes Info nodes in the comparison tree. Each matching node is wrapped so its children come
 * back in a stable sorted order and it shows a fixed display name. The name comes from the loaded
 * project's file describer, applied to the SourceFile attribute that InfoNodeDomNodeCustomizer set
 * during parsing, with the project root prefix removed. Whenever that cannot be done, the node's
 * own name is used.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.customizations;

import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNodeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.FixedStringDisplayNameLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.determinant.TagNameDeterminant;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.metadata.info.GenericFileDescriber;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

public class InfoNodeCustomization extends ProjectNodeCustomization
{
    public InfoNodeCustomization()
    {
        addDeterminant(new TagNameDeterminant("Info"));
    }
    
    @Override
    public LightweightNode decorate(LightweightNode node)
    {
        
        // The parent's decoration is applied first and then wrapped, so the sorting decoration
        // sits beneath the fixed display name.
        Decoration decoration = new Decoration(super.decorate(node));
        
        return new FixedStringDisplayNameLightweightNode(decoration, getNodeName(node));
    }
    
    private String getNodeName(LightweightNode node)
    {
        String defaultNodeName = node.getName();
        try
        {
            ProjectManager project = getProjectProvider().getProject();
            if(project == null)
            {
                return defaultNodeName;
            }
            
            GenericFileDescriber fileDescriber = project.getFileDescriber();
            
            String sourceFile = LightweightNodeUtils.getParameterValue(node, InfoNodeDomNodeCustomizer.SOURCE_FILE_ATTRIBUTE);
            if(sourceFile == null)
            {
                return defaultNodeName;
            }
            
            String description = fileDescriber.getDescriptionFor(new File(sourceFile));
            // A description that contains the raw source path is taken as giving no better name,
            // so the default name is kept.
            if(description.contains(sourceFile))
            {
                return defaultNodeName;
            }
            
            File projectRoot = getProjectProvider().getProject().getProjectRoot();
            // For example, with project root /p and description /p/models/a.slx, the prefix /p/ is
            // removed, giving models/a.slx.
            return description.replace(projectRoot.toString() + File.separator, "");
        }
        catch (ProjectException ex)
        {
            // A ProjectException from the project or the describer is logged as a warning, and the
            // node's own name is used instead.
            SingletonComparisonLogger.getInstance().log(Level.WARNING, ex);
            return defaultNodeName;
        }

    }
    
    private class Decoration extends NodeDecorator 
    {
        Decoration(LightweightNode baseNode)
        {
            super(baseNode);
        }

        @Override
        public NodeDecorator copy() 
        {
            // The copy wraps the same base node in a fresh Decoration, so it keeps the
            // sorted-children behaviour.
            return new Decoration(this.getBaseNode());
        }
        
        @Override
        public List<LightweightNode> getChildren()
        {
            List<LightweightNode> children = super.getChildren();
            // The list from the base node is sorted in place by the string form of each child's
            // parameters. Children are therefore ordered by their attribute text, not by their
            // order in the file.
            Collections.sort(children, new Comparator<LightweightNode>()
                {    
                    @Override
                    public int compare(LightweightNode node1, LightweightNode node2)
                    {
                        return node1.getAllParameters().toString().compareTo(node2.getAllParameters().toString());
                    }
                });
            
            return children;
        }
    }

}
