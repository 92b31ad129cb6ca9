/*
 * A minimal block data class that passes its constructor arguments to BlockDialogData and uses a
 * SimpleBlockTemplateBPP as its dialog panel, building the panel only when no dialog exists yet.
 * The static create factory returns a new instance, and main builds one from sample values with
 * one property, "foo", set to "bar".
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class SimpleBlockTemplate extends BlockDialogData {

	public SimpleBlockTemplate(
			double modelVersion, 
			String blockType,
			String blockStamp,
			String blockName,
			String[] elementNames,
			String[] elementValues
			) {
		super(modelVersion, blockType, blockStamp, blockName, elementNames, elementValues);
		
	}

	public void createDialog() {
		// Checking first keeps later calls from replacing an existing dialog.
		if (getParamDialog() == null) {
			SimpleBlockTemplateBPP bpp = new SimpleBlockTemplateBPP(this);
			createParamDialog(bpp);
		}
	}

	public static BlockDialogData create(
			double modelVersion,
			String blockType,
			String blockStamp,
			String blockName,
			String[] elementNames,
			String[] elementValues) {
		
		return new SimpleBlockTemplate(modelVersion, blockType, blockStamp, blockName, elementNames, elementValues);
	}

	public static void main(String args[]) {
		// Create the data instance
		double modelVersion = 42.2112;
		String blockType = "SimpleBlock";
		String blockStamp = "untitled/SimpleBlock";
		String blockName  = "Awesome block";
		// The names and values are parallel arrays, so the name at index i pairs with the value at
		// index i.
		String[] elementNames  = new String[] { "foo" };
		String[] elementValues = new String[] { "bar" };
		
		BlockDialogData b = SimpleBlockTemplate.create(
				modelVersion, 
				blockType,
				blockStamp,
				blockName,
				elementNames,
				elementValues
		);
	}
}// class SimpleBlockTemplate
/***** End of SimpleBlockTemplate.java ************************************************************************************/
