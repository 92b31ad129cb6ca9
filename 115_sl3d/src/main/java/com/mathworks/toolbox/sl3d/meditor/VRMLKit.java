/*
 * Serves as the abstract base editor kit for VRML documents, with concrete subclasses supplying
 * the content type. Loading the class registers the VRML settings initializer with the NetBeans
 * settings once. The kit then creates a VRMLFormatter bound to the concrete kit class and a new
 * VRMLSyntax for each document.
 */
package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.widgets.text.MWKit;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.Document;

import org.netbeans.editor.Formatter;
import org.netbeans.editor.Settings;
import org.netbeans.editor.Syntax;

/**
 * VRML language kit based on NetBeans editor API.
 */
public abstract class VRMLKit extends MWKit {

    
    
    /**
     * Kept as an array so the same initializers are both registered at class load and exposed
     * through getInitializers.
     */
    private static final Settings.Initializer[] sInitializers = new Settings.Initializer[]{
        new VRMLSettingsInitializer()
    };

    static {
        for (Settings.Initializer initializer : sInitializers) {
            Settings.addInitializer(initializer);
        }
    }

    /**
     * @return the list of {@link Settings.Initializer} objects
     */
    public static List<Settings.Initializer> getInitializers() {
        // Returns a read-only view, so callers cannot change the registered list.
        return Collections.unmodifiableList(Arrays.asList(sInitializers));
    }
    
    /*
     * (non-Javadoc)
     * @see org.netbeans.editor.BaseKit#createFormatter()
     */
    @Override
    public Formatter createFormatter() {
        // Passes the runtime subclass, so the formatter looks up settings for the concrete kit
        // actually in use.
        return new VRMLFormatter(getClass());
    }
    
    
    /*
     * (non-Javadoc)
     * @see org.netbeans.editor.BaseKit#createSyntax(javax.swing.text.Document)
     */
    @Override
    public Syntax createSyntax(Document doc) {
        return new VRMLSyntax();
    }

 
}
