package com.mathworks.toolbox.rptgencore.ooxwriter;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackageAccess;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackagePartName;
import org.openxml4j.opc.PackagingURIHelper;

/**
 * The StyledReportTemplate class maintains the open packaging conventions (OPC) representation of a
 * report template, including its building blocks and custom template information.
 */
public class StyledReportTemplate extends AbstractStyledReport {

    // Members
    protected BuildingBlocks fBuildingBlocks;                   // Building blocks for this report
    /**
     * Null when the package has no /customXml/item1.xml part. The setters create the part on
     * demand.
     */
    protected TemplateInfoPart fTemplateInfo;                   // Custom template information

    // Constructors
    public StyledReportTemplate(File reportFile) {
        super(reportFile);
    }

    /**
     * Open the template as the given access type.
     */
    @Override
    public void open(PackageAccess access) throws StyledReportException {
        // The base class opens the package first, and both optional parts are then looked up in
        // it.
        super.open(access);

        boolean loaded = false;
        try {
            // Load the building blocks if these exist
            PackagePartName partName =
                PackagingURIHelper.createPartName("/word/glossary/document.xml");
            PackagePart part = fReportPackage.getPart(partName);
            // A template without a glossary leaves fBuildingBlocks null.
            if (part != null) {
                fBuildingBlocks = new BuildingBlocks(part);
            }

            // Load the template info part if this exists
            partName = PackagingURIHelper.createPartName("/customXml/item1.xml");
            part = fReportPackage.getPart(partName);
            if (part != null) {
                fTemplateInfo = new TemplateInfoPart(part);
            }
            loaded = true;
        } catch (InvalidFormatException e) {
            // The library's message is replaced with a fixed text that names the file.
            throw new StyledReportException(fReportFile.getName() +
                                            "does not exist or its format is invalid. Cannot open.");
        } finally {
            if (!loaded) {
                revert();
            }
        }
    }

    /**
     * Open the template as READ_WRITE.
     */
    @Override
    public void open() throws StyledReportException {
        // The no-argument open is read-write, unlike the read-only open that StyledReport uses for
        // attached templates.
        open(PackageAccess.READ_WRITE);
    }

    /**
     * Save building blocks and template info in addition to the base class parts.
     */
    @Override
    protected boolean saveParts() {
        // super.saveParts() is evaluated first in the final expression, so the base parts are
        // saved even when saved is already true.
        boolean saved = false;

        // Save building blocks if they are open
        if (fBuildingBlocks != null) {
            saved = fBuildingBlocks.save();
        }

        // Save template info if this is open
        if (fTemplateInfo != null) {
            saved = fTemplateInfo.save() || saved;
        }

        // Save the base class parts if needed.
        return super.saveParts() || saved;
    }

    /**
     * Get whether this template has a building block with the given name.
     */
    public boolean hasBuildingBlock(String name) {
        // fBuildingBlocks is null for a template without a glossary part, which has none.
        BuildingBlock buildingBlock = (fBuildingBlocks != null) ? fBuildingBlocks.getBuildingBlock(name) : null;
        return (buildingBlock != null);
    }

    /**
     * Create the template information part. This will happen on demand for a template.
     */
    private PackagePart createTemplateInfoPart() throws StyledReportException {
        // The part is written with placeholder display name and description. The package is then
        // closed and reopened so that open() loads it into fTemplateInfo.
        PackagePart part = null;

        try {
            PackagePartName partName = PackagingURIHelper.createPartName("/customXml/item1.xml");
            part = fReportPackage.createPart(
                    partName, "application/vnd.openxmlformats-officedocument.customXmlProperties+xml");

            // Create the basic structure and fill in a few values
            Document xmlDocument = DocumentFactory.getInstance().createDocument();
            Element root = xmlDocument.addElement("templateinfo");
            xmlDocument.setRootElement(root);

            Element displayName = root.addElement("displayname");
            displayName.addText("Display Name");
            Element description = root.addElement("description");
            description.addText("Description");

            XMLStreamer.saveXmlInStream(xmlDocument, part.getOutputStream());

            // Close then reopen the report package and template.
            fReportPackage.close();
            close();
            // Reopening runs open(), which finds the new part and sets fTemplateInfo. The setters
            // rely on this to be non-null afterwards.
            open();
        } catch (Exception e) {
            throw new StyledReportException(e.getMessage());
        }

        return part;
    }

    /**
     * Set the template display name.
     */
    public void setDisplayName(String name) throws StyledReportException {
        if (fTemplateInfo == null) {
            // On first use the part is created and loaded, so fTemplateInfo is set by the next
            // line.
            createTemplateInfoPart();
        }

        fTemplateInfo.setDisplayName(name);
    }

    /**
     * Return the template display name or null if none exists.
     */
    public String getDisplayName() {
        String displayName = null;

        if (fTemplateInfo != null) {
            displayName = fTemplateInfo.getDisplayName();
        }

        return displayName;
    }

    /**
     * Set the template full text string description.
     */
    public void setDescription(String description) throws StyledReportException {
        if (fTemplateInfo == null) {
            createTemplateInfoPart();
        }

        fTemplateInfo.setDescription(description);
    }

    /**
     * Return the template full text string description or null if none exists.
     */
    public String getDescription() {
        String description = null;

        if (fTemplateInfo != null) {
            description = fTemplateInfo.getDescription();
        }

        return description;
    }

    /**
     * Define whether this is a built-in template.
     */
    public void setBuiltin(boolean value) throws StyledReportException {
        if (fTemplateInfo == null) {
            createTemplateInfoPart();
        }

        fTemplateInfo.setBuiltin(value);
    }

    /**
     * Get whether this is a built-in template. An exception is thrown if the template has no
     * template information part.
     */
    public boolean isBuiltin() throws StyledReportException {
        boolean builtin = false;

        if (fTemplateInfo != null) {
            builtin = fTemplateInfo.isBuiltin();
        } else {
            // Unlike the getters, which return null or false, a missing info part is an error
            // here.
            throw new StyledReportException("This is not a valid template.");
        }

        return builtin;
    }

}
