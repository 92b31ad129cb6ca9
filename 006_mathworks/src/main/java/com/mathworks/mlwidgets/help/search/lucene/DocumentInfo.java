package com.mathworks.mlwidgets.help.search.lucene;

/**
 * The parts of one help page that the indexer stores.
 */
public class DocumentInfo {
    private String fTitle;
    private String fSection;
    private String fBody;
    private boolean fReferencePage;

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    public String getSection() {
        return fSection;
    }

    public void setSection(String section) {
        fSection = section;
    }

    public String getBody() {
        return fBody;
    }

    public void setBody(String body) {
        fBody = body;
    }

    public boolean isReferencePage() {
        return fReferencePage;
    }

    public void setReferencePage(boolean referencePage) {
        fReferencePage = referencePage;
    }
}
