/*
 * Base editor kit for plain text: it lexes documents with the NetBeans PlainSyntax, gives them
 * ExtSyntaxSupport, and exposes one shared settings initializer for its coloring and token
 * context.
 */
package com.mathworks.widgets.text.plain;

import com.mathworks.widgets.text.MWKit;

import javax.swing.text.Document;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.SyntaxSupport;
import org.netbeans.editor.ext.ExtSyntaxSupport;
import org.netbeans.editor.ext.plain.PlainSyntax;

public abstract class PlainKit extends MWKit {

	public static final String PLAIN_MIME_TYPE = "text/txt-MATLAB";
	
	/**
	 * Built once and shared; it is bound to PlainKit.class, so it only adds settings when asked
	 * about that exact class, not a subclass such as DefaultPlainKit.
	 */
	private static final Settings.Initializer[] sInitializers =
    		new Settings.Initializer[] { new PlainSettingsInitializer(PlainKit.class) };

    /* Returns the NB settings initializers for this kit */
    public static Settings.Initializer[] getInitializers() {
        return sInitializers;
    }
    
    public Syntax createSyntax(Document doc) {
        return new PlainSyntax();
    }
    
    public SyntaxSupport createSyntaxSupport(BaseDocument doc) {
        return new ExtSyntaxSupport(doc);
    }    

}
