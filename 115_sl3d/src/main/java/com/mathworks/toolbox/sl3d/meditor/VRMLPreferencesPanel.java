/*
 * Provides the editor preferences page for VRML. It adds no controls of its own; the base panel
 * receives a VRML kit for preview, the VRML syntax highlighting, a short sample of VRML code and
 * the VRML language instance.
 */
package com.mathworks.toolbox.sl3d.meditor;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorSyntaxHighlighting;
import com.mathworks.widgets.text.AbstractEditorLanguagePanel;
import com.mathworks.widgets.text.MWKit;

public class VRMLPreferencesPanel extends AbstractEditorLanguagePanel {

    @Override
    protected void build() {
    }

    @Override
    public MWKit getModifiableKit() {
        // The anonymous kit fills in the content type that the abstract VRMLKit leaves open, using
        // the language's MIME type.
        return new VRMLKit() {
            @Override
            public String getContentType() {
                return VRMLLanguage.INSTANCE.getMimeType();
            }
        };
    }

    @Override
    public EditorSyntaxHighlighting getSyntaxHighlighting() {
        return VRMLSyntaxHighlighting.INSTANCE;
    }

    @Override
    public String getSampleCode() {
        // The sample covers an EXTERNPROTO with a field list, a DEF node, brackets and a trailing
        // comment, so the highlighting preview shows each kind of token.
        return "EXTERNPROTO Triad [ field SFVec3f pos ] \"Triad.wrl\"\n" + "DEF TR1 Transform {\n" + "  translation 10 0 0 #default translation changed\n" + "}\n";
    }

    @Override
    public EditorLanguage getLanguage() {
        return VRMLLanguage.INSTANCE;
    }

}
