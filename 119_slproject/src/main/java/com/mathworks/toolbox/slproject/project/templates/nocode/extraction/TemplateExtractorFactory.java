/*
 * Picks a TemplateExtractor for a template file by its extension, so callers such as
 * SingleTemplateExtractor need not know the format.
 */
package com.mathworks.toolbox.slproject.project.templates.nocode.extraction;

import com.mathworks.toolbox.slproject.project.templates.nocode.sltx.SltxTemplateExtractor;
import com.mathworks.toolbox.slproject.project.templates.nocode.zip.ZipTemplateExtractor;
import com.mathworks.toolbox.slproject.project.util.file.ArchiveExtensionFilter;

import java.io.File;

/**
 * Creates template extractors for the given file.
 */
class TemplateExtractorFactory {

    private TemplateExtractorFactory() { }

    public static TemplateExtractor create(File template) {
        // Only files the zip filter accepts get the zip extractor.
        if (new ArchiveExtensionFilter("zip").accept(template)) {
            return new ZipTemplateExtractor(template);
        }
        // Every other file, whatever its extension, falls back to the sltx extractor.
        return new SltxTemplateExtractor(template);
    }
}
