/*
 * Wraps a package part through ReportPackagePart, adding no behaviour.
 */
package com.mathworks.toolbox.rptgen.ooxwriter;

import org.openxml4j.opc.PackagePart;

public class Settings extends ReportPackagePart
{
    public Settings(PackagePart part) throws StyledReportException
    {
        super(part);
    }
}
