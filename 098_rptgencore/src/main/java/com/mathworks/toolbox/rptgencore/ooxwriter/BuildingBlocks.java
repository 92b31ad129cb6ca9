package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.openxml4j.opc.PackagePart;

/**
 * The building blocks part for a report.
 * This class represents the w:buildingBlocks element in the OOX
 * reference.
 * 
 *
 */
public class BuildingBlocks extends ReportPackagePart {
	Map<String, BuildingBlock> fBuildingBlocks = new HashMap<String, BuildingBlock>();

	/**
	 * Constructor.
	 * 
	 * @param part
	 *            The OPC part for building blocks.
	 */
	public BuildingBlocks(PackagePart part) throws StyledReportException {
		super(part);

		// Expects a w:docParts child under the document root.
		List<Element> buildingBlocks = getDocRootImpl().element(
				ElementType.W_DOCPARTS).elements(ElementType.W_DOCPART);
		if (buildingBlocks != null) {
			for (Element buildingBlockEl : buildingBlocks) {
				// create the building block and add it to the map
				BuildingBlock buildingBlock = new BuildingBlock(buildingBlockEl);
				// Blocks are keyed by name, so a later block with a duplicate name replaces the
				// earlier one in the map.
				fBuildingBlocks.put(buildingBlock.getName(), buildingBlock);
			}
		}
	}
	
	/**
	 * Get a specific building block by name.
	 * @param name The name of the building block.
	 * @return The BuildingBlock or null if no such BuildingBlock exists.
	 */
	public BuildingBlock getBuildingBlock(String name) {
		return fBuildingBlocks.get(name);
	}
}
