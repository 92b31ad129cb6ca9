package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.openxml4j.opc.PackageAccess;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackageRelationship;
import org.openxml4j.opc.PackageRelationshipCollection;
import org.openxml4j.opc.PackagingURIHelper;
import org.openxml4j.opc.TargetMode;

/**
 * A word-compatible report, optionally with an attached template.
 */
public class StyledReport extends AbstractStyledReport {

    // Members
    protected StyledReportTemplate fAttachedTemplate;       // Template attached to this report
                                                            //   if it exists
    protected StyledReportTemplate fTemplate;               // Template open with this report

    // Constructors
    public StyledReport(File reportFile) {
        // The constructor only records the file; the report must be opened before its settings,
        // main part or template are used.
        super(reportFile);
    }

    @Override
    public void open() throws StyledReportException {
        // The base report is opened first because getTemplatePath reads fSettings, which stays
        // null until the base open loads it.
        super.open();

        boolean loaded = false;
        try {
            // A report with no attached template leaves fAttachedTemplate null, which close and
            // revert check for.
            String templatePath = getTemplatePath();
            if (templatePath != null) {
                // Open template as read-only.
                fAttachedTemplate = new StyledReportTemplate(new File(templatePath));
                fAttachedTemplate.open(PackageAccess.READ);
            }
            loaded = true;
        } finally {
            if (!loaded) {
                revert();
            }
        }
    }

    @Override
    public void close() throws StyledReportException {
        // The template is reverted rather than closed, so the read-only template is released
        // without being saved.
        if (fAttachedTemplate != null) {
            fAttachedTemplate.revert();
        }
        super.close();
    }

    @Override
    public void revert() {
        // The template is released before the report itself, in the same order as close().
        if (fAttachedTemplate != null) {
            fAttachedTemplate.revert();
        }
        super.revert();
    }

    /**
     * Get whether this report has a building block with the given name.
     */
    public boolean hasBuildingBlock(String name) {
        // Requires an attached template, since fAttachedTemplate is null when the report has none.
        return fAttachedTemplate.hasBuildingBlock(name);
    }

    /**
     * Insert a building block from the attached template into the main report.
     */
    public Paragraph insertBuildingBlock(String name) {
        // Requires a template with a glossary part, because fBuildingBlocks is only set when that
        // part exists.
        BuildingBlock buildingBlock =
            fAttachedTemplate.fBuildingBlocks.getBuildingBlock(name);

        return fMainReport.insertBuildingBlock(buildingBlock);
    }

    /**
     * Get the template attached to this report or null if none is attached.
     */
    public String getTemplatePath() throws StyledReportException {
        // Null both when no settings part is loaded and when the settings name no template.
        String path = null;

        if (fSettings != null) {
            path = fSettings.getAttachedTemplate();
        }

        return path;
    }

    /**
     * Attach the given template. This will overwrite the existing attached template if one exists.
     */
    public void attachTemplate(String templatePath) {
        // Requires an open report with a loaded settings part.
        fSettings.attachTemplate(templatePath);
    }

    /**
     * Create a new word-compatible report by copying the given template.
     */
    public static StyledReport createReport1(String reportPath, String templatePath)
        throws StyledReportException {

        // Copy the template to the given report path
        File reportFile = new File(reportPath);
        // The report starts as a byte copy of the template, so it inherits every part, including
        // the glossary parts removed below.
        try {
            copyReport(new File(templatePath), reportFile);
        } catch (RuntimeException e) {
            throw new StyledReportException(e.getMessage());
        }
        StyledReport styledReport = new StyledReport(reportFile);

        // Every failure inside, including the library's checked exceptions, is rethrown as
        // StyledReportException with only the message.
        try {
            // Open the report as write access
            styledReport.open();
            PackagePartName docPartName = PackagingURIHelper.createPartName("/word/document.xml");

            // Save relationships of the main report which is template body
            PackageRelationshipCollection templateRelationships =
                styledReport.fMainReport.getRelationships();

            // Save the XML document of the main report which is template body
            Document templateXMLDocument = styledReport.fMainReport.getDocImpl();

            // Delete the original report part
            org.openxml4j.opc.Package reportPackage = styledReport.fReportPackage;
            // The relationships and XML were captured above because deleting the part discards
            // them. The package relationship is then re-added as rId1 so the package root still
            // points to /word/document.xml.
            reportPackage.deletePart(docPartName);

            // The report part relationship is the same as the template part relationship
            reportPackage.addRelationship(docPartName,
                                          TargetMode.INTERNAL,
                                          "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
                                          "rId1"
                                          );

            // Create a new report part by template part name and main document content type
            PackagePart reportPart = reportPackage.createPart(docPartName,
                                                             "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");

            // Add all relationships to the report part which are exactly the same as the template
            for (Iterator i = templateRelationships.iterator(); i.hasNext(); ) {
                // Ids, types and target modes are copied unchanged so that r:id references inside
                // the saved XML still resolve.
                PackageRelationship pr = (PackageRelationship) i.next();
                PackagePartName prtpn = PackagingURIHelper.createPartName(pr.getTargetURI());
                reportPart.addRelationship(prtpn, pr.getTargetMode(), pr.getRelationshipType(),
                                           pr.getId());
            }

            // Save the template XML document as the report part's XML document
            XMLStreamer.saveXmlInStream(templateXMLDocument, reportPart.getOutputStream());

            // Delete the glossary parts
            reportPackage.deletePart(
                PackagingURIHelper.createPartName("/word/glossary/document.xml"));
            // The remaining glossary parts are removed so the new report carries no building
            // blocks from the template.
            reportPackage.removePart(
                PackagingURIHelper.createPartName("/word/glossary/fontTable.xml"));
            reportPackage.removePart(
                PackagingURIHelper.createPartName("/word/glossary/settings.xml"));
            reportPackage.removePart(
                PackagingURIHelper.createPartName("/word/glossary/styles.xml"));
            reportPackage.removePart(
                PackagingURIHelper.createPartName("/word/glossary/webSettings.xml"));

            // Let the main report point to the report part
            styledReport.fMainReport = new MainReport(reportPart);

            // Attach template to the new report
            styledReport.fSettings.attachTemplate(templatePath);

            // Close the report package and write the changes to the file
            reportPackage.close();
        } catch (Exception e) {
            // Only the message survives; the cause and its stack trace are not kept.
            styledReport.revert();
            throw new StyledReportException(e.getMessage());
        }

        // The package was closed above, so the returned report must be opened again before use.
        return styledReport;
    }

    /**
     * Create a new word-compatible report from the parts of the given template, leaving out the
     * glossary and core properties, and attach the template to it.
     */
    public static StyledReport createReport(String outputFileName, String initialTemplate)
        throws StyledReportException {

        // First initialize the new report package
        File newFile = new File(outputFileName);
        org.openxml4j.opc.Package newReportPackage = null;
        StyledReportTemplate styledTemplate = null;
        try {
            // Any existing output file is deleted so openOrCreate starts a new, empty package
            // rather than opening the old one.
            if (newFile.exists()) {
                newFile.delete();
            }

            newReportPackage =
                    org.openxml4j.opc.Package.openOrCreate(newFile);

            // Open the template
            File templateFile = new File(initialTemplate);
            styledTemplate =
                new StyledReportTemplate(templateFile);
            styledTemplate.open(PackageAccess.READ);

            // Copy the template package relationships except the excluded ones
            PackageRelationshipCollection templatePackageRelationships =
                styledTemplate.fReportPackage.getRelationships();

            // Core properties, the package relationships part and all glossary parts are kept out
            // of the new report. Matching is by exact, case-sensitive path.
            HashSet<String> exclusions = new HashSet<String>();
            exclusions.add("/docProps/core.xml");
            exclusions.add("/_rels/.rels");
            exclusions.add("/word/glossary/document.xml");
            exclusions.add("/word/glossary/fontTable.xml");
            exclusions.add("/word/glossary/settings.xml");
            exclusions.add("/word/glossary/styles.xml");
            exclusions.add("/word/glossary/webSettings.xml");
            exclusions.add("/word/glossary/_rels/document.xml.rels");

            for (Iterator i = templatePackageRelationships.iterator(); i.hasNext(); ) {

                PackageRelationship currentRelationship = (PackageRelationship) i.next();

                URI targetURI = currentRelationship.getTargetURI();
                boolean isExcluded = exclusions.contains(targetURI.getPath());
                if (isExcluded) {
                    continue;
                }

                // The main document is related as the office document
                if (targetURI.getPath().equals("/word/document.xml")) {
                    PackagePartName documentPartName =
                        PackagingURIHelper.createPartName("/word/document.xml");
                    // The main document gets a new officeDocument relationship with id rId1 in
                    // place of the template's own relationship.
                    newReportPackage.addRelationship(documentPartName,
                                                     TargetMode.INTERNAL,
                                                     "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
                                                     "rId1"
                                                     );
                    continue;
                }

                // Every other package-level relationship keeps the template's id, type and target
                // mode.
                PackagePartName ppnVal = PackagingURIHelper.createPartName(targetURI);
                newReportPackage.addRelationship(ppnVal,
                                                 currentRelationship.getTargetMode(),
                                                 currentRelationship.getRelationshipType(),
                                                 currentRelationship.getId());
            }

            // Iterate through all the parts
            ArrayList<PackagePart> templatePackageParts =
                (ArrayList<PackagePart>) (ArrayList) styledTemplate.fReportPackage.getParts();
            // Each part that is not excluded is recreated under the same part name, and its XML
            // content is copied.
            for (PackagePart pp : templatePackageParts) {

                // report creation
                PackagePartName ppn = pp.getPartName();

                boolean isExcluded = exclusions.contains((ppn.getURI().getPath()));
                if (isExcluded) {
                    continue;
                }

                PackagePart newReportPart;
                // The template's main part carries a template content type, so it is given the
                // document main content type here to make the result a report.
                if (ppn.getURI().getPath().equals("/word/document.xml")) {
                    newReportPart = newReportPackage.createPart(ppn,
                                                                "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
                } else {
                    newReportPart = newReportPackage.createPart(ppn, pp.getContentType());
                }

                // Copy the part's XML content
                InputStream tis = pp.getInputStream();
                // Every part is parsed as XML. A part that is not well-formed XML makes read()
                // throw, which ends creation with a StyledReportException.
                SAXReader xmlReader = new SAXReader();
                // DOCTYPE declarations are rejected, so a part that has one fails to parse instead
                // of being expanded.
                xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document doc = xmlReader.read(tis);
                tis.close();
                XMLStreamer.saveXmlInStream( doc,  newReportPart.getOutputStream());
            }

            // Close the new report package
            newReportPackage.close();
            newReportPackage = null;
            styledTemplate.close();
        } catch (Exception e) {
            if (newReportPackage != null) {
                newReportPackage.revert();
            }
            if (styledTemplate != null) {
                styledTemplate.revert();
            }
            throw new StyledReportException(e.getMessage());
        }

        // Open this as a styled report
        StyledReport styledReport = new StyledReport(newFile);
        // The settings part can only be reached once the new package is written and reopened, so
        // the template is attached through a normal open and close.
        styledReport.open();
        styledReport.fSettings.attachTemplate(initialTemplate);
        // close() writes the settings change. The returned report is closed and must be reopened
        // before use.
        styledReport.close();

        return styledReport;
    }

    /**
     * Copy the given source file to the given destination file.
     */
    public static void copyReport(File src, File dest) {

        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            bin = new BufferedInputStream(new FileInputStream(src), 8192);
            bout = new BufferedOutputStream(new FileOutputStream(dest), 8192);

            int i;
            // This copies one byte at a time. The 8192-byte buffers keep it from making one system
            // call per byte.
            while ((i = bin.read()) != -1) {
                bout.write(i);
            }

            bin.close();
            bout.close();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally {
            closeQuietly(bin);
            closeQuietly(bout);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Ignored; any earlier failure has already been reported.
            }
        }
    }
}
