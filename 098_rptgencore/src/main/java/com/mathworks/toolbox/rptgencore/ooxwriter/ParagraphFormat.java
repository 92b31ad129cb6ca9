/*
 * Declares the paragraph formatting operations shared by Paragraph, which resolves values through
 * numbering and style, and ParagraphProperties, which reads and writes only its own w:pPr. Indents
 * and spacing are doubles, alignment and autospacing are strings, and numbering id and level are
 * ints.
 */
package com.mathworks.toolbox.rptgencore.ooxwriter;

public interface ParagraphFormat 
{
    void setAlignment(String value);
    String getAlignment();

    void setNumberingId(int nNumId);
    int getNumberingId();
    NumDef getNumDef();
    void setNumberingLevel(int level) throws StyledReportException;
    int getNumberingLevel();

    void setLeftIndent(double val);
    double getLeftIndent();
    void setRightIndent(double val);
    double getRightIndent();
    void setHangingIndent(double val);
    double getHangingIndent();

    void setAfterSpacing(double val);
    double getAfterSpacing();
    void setAfterAutospacing(String autoSpacing);
    String getAfterAutospacing();
    void setAfterLinesSpacing(double val);
    double getAfterLinesSpacing();
    void setBeforeSpacing(double val);
    double getBeforeSpacing();
    void setBeforeAutospacing(String autoSpacing);
    String getBeforeAutospacing();
    void setBeforeLinesSpacing(double val);
    double getBeforeLinesSpacing();
}
