/*
 * Describes the XML/HTML editor language: internal name, display name, MIME type, default file
 * extensions, priority and a localized description, plus a factory for its kit.
 * XMLSyntaxHighlighting also reads the single INSTANCE and the BUNDLE when it builds its colors.
 */
package com.mathworks.widgets.text.xml;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;
import com.mathworks.util.FileUtils;
import com.mathworks.widgets.text.EditorPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

/**
 * XML language definition
 */
public class XMLLanguage implements EditorLanguage
{

    public static final EditorLanguage INSTANCE = new XMLLanguage();
    /**
     * Resolves to the bundle resources.RES_xml inside this class's package; if getBundle cannot
     * find it, it throws and class initialization fails.
     */
    static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
        XMLLanguage.class.getPackage().getName() + '.' + "resources" + '.' + "RES_xml");

    public boolean isMatchingExtension(String extToTest)
    {
        // Matches against the extensions stored in the editor preferences for this language, not
        // against getDefaultExtensions.
        return FileUtils.isMatchingExtension(extToTest, EditorPreferences.getFileExtensions(this));
    }

    @Override
    public String getInternalName()
    {
        return "XML";
    }

    @Override
    public List<String> getDefaultExtensions()
    {
        return Arrays.asList("xml", "xsl", "wsdl", "html", "htm", "shtml", "arxml", "x3d");
    }

    @Override
    public EditorLanguagePriority getPriority()
    {
        return EditorLanguagePriority.COMMON;
    }

    @Override
    public String getMimeType()
    {
        return "text/xml-MATLAB";
    }

    @Override
    public String getName()
    {
        return "XML/HTML";
    }

    @Override
    public String getDescription()
    {
        return BUNDLE.getString("description");
    }

    public XMLKit createDefaultKit()
    {
        // The returned kit reports this language's MIME type as its content type and says it is
        // not modifiable.
        return new XMLKit() {
            @Override
            public String getContentType()
            {
                return XMLLanguage.this.getMimeType();
            }

            @Override
            public boolean isModifiable()
            {
                return false;
            }
        };
    }

}
