package com.mathworks.toolbox.rptgencore.output;

/**
 * Adds nothing to OutputFormat; it makes the seven-argument constructor public.
 */
public class OutputFormatDOCX extends OutputFormat {

    /**
     * Creates a format with the given ID, visibility, description,
     * default extension and default image formats.
     */
	public OutputFormatDOCX(final String id, 
			                final boolean visibleDefault,
			                final String description,
			                final String extensionDefault,
			                final String imageHGDefault,
			                final String imageSLDefault, 
			                final String imageSFDefault) {
		// Image defaults pass through in HG, SL, SF order.
		super(id, visibleDefault, 
		    description, 
			extensionDefault, 
			imageHGDefault, 
			imageSLDefault, 
			imageSFDefault);
	}//end Constructor

}//end OutputFormatDOCX
