/*
 * Describes the language to the editor through its names, file extension, MIME type, priority and
 * description text, and builds its editor kit. The kit is loaded by reflection, and when that
 * fails a read-only plain-text kit stands in.
 */
package com.mathworks.widgets.text.simscape;

import com.mathworks.matlab.api.editor.EditorLanguage;
import com.mathworks.matlab.api.editor.EditorLanguagePriority;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.Document;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.ext.plain.PlainSyntax;

public class SimscapeLanguage implements EditorLanguage {
    public static final EditorLanguage INSTANCE = new SimscapeLanguage();
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(SimscapeLanguage.class.getPackage().getName() + ".resources.RES_simscape");

    public SimscapeLanguage() {
    }

    /**
     * Case-sensitive exact match against the default list only, so "ssc" matches but "SSC" or
     * ".ssc" does not.
     */
    public boolean isMatchingExtension(String extension) {
        return this.getDefaultExtensions().contains(extension);
    }

    public String getInternalName() {
        return "Simscape";
    }

    public List<String> getDefaultExtensions() {
        return Arrays.asList("ssc");
    }

    public EditorLanguagePriority getPriority() {
        return EditorLanguagePriority.PRODUCT;
    }

    public String getMimeType() {
        return "text/ssc-MATLAB";
    }

    public String getName() {
        return "Simscape";
    }

    public String getDescription() {
        return BUNDLE.getString("description");
    }

    /**
     * Any exception, including a failed cast to SimscapeKit, yields the fallback kit instead of
     * propagating.
     */
    public SimscapeKit createDefaultKit() {
        try {
            return (SimscapeKit)Class.forName("com.mathworks.physmod.simscape.simscape.editor.SimscapeEditorKit").newInstance();
        } catch (Exception e) {
            return new SimscapeLanguage.DefaultSimscapeKit();
        }
    }

    /**
     * Fallback kit that colours nothing, refuses edits and reports no full language support.
     */
    private static final class DefaultSimscapeKit extends SimscapeKit {
        private DefaultSimscapeKit() {
        }

        public String getContentType() {
            // Reads the MIME type from the shared INSTANCE, so the content type matches the
            // language object used elsewhere.
            return SimscapeLanguage.INSTANCE.getMimeType();
        }

        public Syntax createSyntax(Document document) {
            return new PlainSyntax();
        }

        public boolean isModifiable() {
            return false;
        }

        public boolean hasFullLanguageSupport() {
            return false;
        }
    }
}
