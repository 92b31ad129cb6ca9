package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.File;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackageAccess;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackagingURIHelper;

/**
 * The StyledReportWriter class is the entry point for creating and opening styled reports and
 * report templates.
 */
public class StyledReportWriter {

    private static final ConsoleAppender SHARED_APPENDER =
        new ConsoleAppender(new SimpleLayout(), "System.err");

    /**
     * Create the default report writer.
     */
    public StyledReportWriter() {
        // Send the openxml4j log messages to standard error and switch them off.
        Logger openXml4jLogger = Logger.getLogger("org.openxml4j.opc");
        // Both loggers share one standard-error appender. With level OFF it prints nothing until a
        // level is raised.
        ConsoleAppender newAppender = SHARED_APPENDER;
        openXml4jLogger.addAppender(newAppender);
        openXml4jLogger.setLevel(Level.OFF);

        // Same for all org.openxml4j.* log messages
        Logger openXml4j2Logger = Logger.getLogger("org.openxml4j");
        // The parent logger is silenced too, so other org.openxml4j loggers also stay quiet.
        openXml4j2Logger.addAppender(newAppender);
        openXml4j2Logger.setLevel(Level.OFF);
    }

    /**
     * Create a new word-compatible report with the given name using the given template.
     */
    public StyledReport createStyledReport(String reportPath, String templatePath)
        throws StyledReportException {

        // Delegates to createReport, which deletes any existing file at reportPath before writing.
        return StyledReport.createReport(reportPath, templatePath);
    }

    /**
     * Validate the given path, appending the extension if it has none, and return the file.
     * An exception is thrown if the path has another extension or no file exists.
     */
    private static File validatePath(String path, String extension) throws StyledReportException {

        // Only the text after the last dot counts, and it is compared case-sensitively. "out"
        // becomes "out.docx", "r.v2.docx" passes, and "R.DOCX" and "dir.x/out" are rejected.
        String newPath = path;

        // Check that the given path has the extension and add the extension if necessary
        int extIndex = path.lastIndexOf(".");
        if (extIndex < 0) {
            newPath = path + "." + extension;
        } else {
            if (!(path.substring(extIndex+1).equals(extension))) {
                throw new StyledReportException("Specified file \n  " +
                                                path +
                                                "\ndoes not have a " +
                                                extension +
                                                " extension.");
            }
        }

        // Check that the file actually exists
        File newFile = new File(newPath);
        // The error message shows the path as given, without any appended extension.
        if (!newFile.exists()) {
            throw new StyledReportException("No file exists at path\n  " + path);
        }

        return newFile;
    }

    /**
     * Open the report with the given path as the specified OPC package access. An exception is
     * thrown if the file path is not in the expected format.
     */
    public StyledReport openReport(String path, PackageAccess access)
        throws StyledReportException {

        // Create and open a report to begin with.
        File newFile = validatePath(path, "docx");
        StyledReport report = new StyledReport(newFile);
        report.open(access);

        return report;
    }

    /**
     * Open the report with the given path with READ_WRITE access. An exception is
     * thrown if the file path is not in the expected format.
     */
    public StyledReport openReport(String path) throws StyledReportException {
        return openReport(path, PackageAccess.READ_WRITE);
    }

    /**
     * Open the template with the given path as the specified OPC package access. An exception is
     * thrown if the file path is not in the expected format.
     */
    public StyledReportTemplate openReportTemplate(String path, PackageAccess access)
        throws StyledReportException {

        // Create and open a template to begin with.
        File newFile = validatePath(path, "dotx");
        StyledReportTemplate template = new StyledReportTemplate(newFile);
        template.open(access);

        return template;
    }

    /**
     * Open the template with the given path with READ_WRITE access. An exception is
     * thrown if the file path is not in the expected format.
     */
    public StyledReportTemplate openReportTemplate(String path) throws StyledReportException {
        return openReportTemplate(path, PackageAccess.READ_WRITE);
    }

    /**
     * Get the template information or null if the template has none.
     */
    public TemplateInfo getTemplateInfo(String path) throws StyledReportException {
        // Null when the template has no /customXml/item1.xml part.
        TemplateInfo info = null;

        // Check that the given template path is a dotx file.
        File templateFile = validatePath(path, "dotx");

        try {
            // The package is opened with read access only, so the template file is not changed
            // here.
            org.openxml4j.opc.Package templatePackage =
                org.openxml4j.opc.Package.open(templateFile.getPath(), PackageAccess.READ);

            PackagePartName partName =
                PackagingURIHelper.createPartName("/customXml/item1.xml");
            try {
                PackagePart part = templatePackage.getPart(partName);
                if (part != null) {
                    TemplateInfoPart infoPart = new TemplateInfoPart(part);
                    info = new TemplateInfo(infoPart.getDisplayName(),
                                            infoPart.getDescription(),
                                            infoPart.isBuiltin());
                }
            } finally {
                templatePackage.revert();
            }
        } catch (InvalidFormatException e) {
            // Only the library's message is kept.
            throw new StyledReportException(e.getMessage());
        }

        return info;
    }

    /**
     * Get whether this is a built-in template. False if the template has no template
     * information part.
     */
    public static boolean isTemplateBuiltin(String path) throws StyledReportException {
        // Unlike StyledReportTemplate.isBuiltin, a missing info part yields false instead of an
        // exception.
        boolean builtin = false;

        // Check that the given template path is a dotx file.
        File templateFile = validatePath(path, "dotx");

        try {
            org.openxml4j.opc.Package templatePackage =
                org.openxml4j.opc.Package.open(templateFile.getPath(), PackageAccess.READ);

            PackagePartName partName =
                PackagingURIHelper.createPartName("/customXml/item1.xml");
            try {
                PackagePart part = templatePackage.getPart(partName);
                if (part != null) {
                    TemplateInfoPart infoPart = new TemplateInfoPart(part);
                    builtin = infoPart.isBuiltin();
                }
            } finally {
                templatePackage.revert();
            }
        } catch (InvalidFormatException e) {
            throw new StyledReportException(e.getMessage());
        }

        return builtin;
    }
}
