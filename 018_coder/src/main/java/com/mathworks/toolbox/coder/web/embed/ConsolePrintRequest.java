/*
 * Declares the messages for printing sectioned console text, with each annotation naming the
 * parameter as it travels in a message. A section is opened by beginSection with a SectionInfo,
 * filled by print calls that each carry a list of lines at info, warning, error or command level,
 * and closed by endSection; clear takes no parameters.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.google.gson.annotations.SerializedName;
import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.web.comm.AllowConnectorMapping;

import java.util.List;

/**
 * {@link ConsolePrintRequest} defines the messages for printing sectioned text
 * to the console.
 */
@AllowConnectorMapping
public interface ConsolePrintRequest {
    @MessagingMethod(parameters = "sectionInfo")
    void beginSection(SectionInfo sectionInfo);

    @MessagingMethod(parameters = "text")
    void printInfo(List<String> text);

    @MessagingMethod(parameters = "text")
    void printWarning(List<String> text);

    @MessagingMethod(parameters = "text")
    void printError(List<String> text);

    @MessagingMethod(parameters = "text")
    void printCommand(List<String> text);

    @MessagingMethod(parameters = {})
    void endSection();

    @MessagingMethod(parameters = {})
    void clear();

    /**
     * Plain data object describing a section header. Gson serializes its fields as title, suffix
     * and color, and the no-argument constructor lets an empty one be built and filled through the
     * setters.
     */
    final class SectionInfo {
        @SerializedName("title")
        private String fTitle;

        @SerializedName("suffix")
        private String fSuffix;

        /**
         * Held as fTagColor but named color in the serialized form.
         */
        @SerializedName("color")
        private String fTagColor;

        public SectionInfo() {
        }

        public SectionInfo(String title, String suffix, String tagColor) {
            fTitle = title;
            fSuffix = suffix;
            fTagColor = tagColor;
        }

        public String getTitle() {
            return fTitle;
        }

        public void setTitle(String title) {
            this.fTitle = title;
        }

        public String getSuffix() {
            return fSuffix;
        }

        public void setSuffix(String suffix) {
            this.fSuffix = suffix;
        }

        public String getTagColor() {
            return fTagColor;
        }

        public void setTagColor(String tagColor) {
            this.fTagColor = tagColor;
        }
    }
}
