package com.mathworks.toolbox.rptgen.ooxwriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.openxml4j.opc.PackagePart;

/**
 * The report's glossary document part: its building blocks by name.
 */
public class BuildingBlocks extends ReportPackagePart
{
    private final Map<String, BuildingBlock> fBuildingBlocks = new HashMap<String, BuildingBlock>();

    public BuildingBlocks(PackagePart part) throws StyledReportException
    {
        super(part);
        Element docParts = getDocRootImpl().element(ElementType.W_DOCPARTS);
        if (docParts != null)
        {
            for (Element e : (List<Element>)docParts.elements(ElementType.W_DOCPART))
            {
                BuildingBlock block = new BuildingBlock(e);
                fBuildingBlocks.put(block.getName(), block);
            }
        }
    }

    /**
     * The building block named <code>name</code>, or null.
     */
    public BuildingBlock getBuildingBlock(String name)
    {
        return fBuildingBlocks.get(name);
    }
}
