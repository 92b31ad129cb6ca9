/*
 * Marks custom paper sizes with a MediaSizeName subclass whose enumeration value is -1.
 */
package com.mathworks.page.export.printdlg;

import javax.print.attribute.standard.MediaSizeName;

/** Identifies custom paper sizes. */
class CustomMediaSizeName extends MediaSizeName {
    public CustomMediaSizeName(){
	// MediaSizeName's int constructor is protected, so a subclass is needed to create instances.
	super( -1 );
    }
}
