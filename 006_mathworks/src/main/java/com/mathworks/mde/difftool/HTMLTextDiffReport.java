/*
 * Shows fixed HTML under a fixed title: the text goes to the superclass once, reload is disabled,
 * and swap and update do nothing because no files back this report.
 */
package com.mathworks.mde.difftool;

class HTMLTextDiffReport extends DiffReport {
    private String fTitle;
    
    HTMLTextDiffReport(String htmlText, String title) {
        super("HTMLTextDiffReport", -1); //$NON-NLS-1$
        showHTMLText(htmlText);
        fTitle = title;
        disableReloadAction();
    }
    
    protected String getTitle() {
        return fTitle;
    }
    
    protected String getShortTitle() {
        return fTitle;
    }
    
    protected void swapLeftToRight() {}
    protected void updateDiffReport() {}
}
