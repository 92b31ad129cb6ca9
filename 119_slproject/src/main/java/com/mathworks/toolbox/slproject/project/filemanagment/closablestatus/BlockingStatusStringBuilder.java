/*
 * Writes blocking statuses into a caller-supplied StringBuilder: Dirty text is appended bare, and
 * ReadOnly or Simulating text is appended as " - (text)". Each status's appendTo selects the
 * matching overload.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.closablestatus;

public class BlockingStatusStringBuilder
{
    private final StringBuilder fStringBuilder;

    public BlockingStatusStringBuilder(StringBuilder stringBuilder)
    {
        // The builder is shared, not copied, so the caller sees every append.
        fStringBuilder = stringBuilder;
    }

    public StringBuilder getStringBuilder()
    {
        return fStringBuilder;
    }

    public void append(Dirty dirty)
    {
        fStringBuilder.append(dirty.asString());
    }

    public void append(ReadOnly readOnly)
    {
        encloseInBrackets(readOnly);
    }

    public void append(Simulating simulating)
    {
        encloseInBrackets(simulating);
    }

    private void encloseInBrackets(BlockingStatus blockingStatus)
    {
        fStringBuilder.append(" - (");
        fStringBuilder.append(blockingStatus.asString());
        fStringBuilder.append(")");
    }
}
