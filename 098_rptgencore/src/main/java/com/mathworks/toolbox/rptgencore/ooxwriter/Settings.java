package com.mathworks.toolbox.rptgencore.ooxwriter;

import com.mathworks.util.PlatformInfo;

import java.io.File;

import org.dom4j.Element;
import org.openxml4j.exceptions.InvalidFormatException;
import org.openxml4j.opc.PackagePart;
import org.openxml4j.opc.PackageRelationship;

/**
 * Represents an Open XML report part named Settings.xml - these
 * part do not typically need editing when working with a non-fixed
 * report format such as dynamic word documents. However, relics from
 * the present or past can be found here and we want to be able to
 * create report in accordance with these settings.
 */
public class Settings extends ReportPackagePart {

	//========================================================================
	/**
	 * @param part Part reference for Settings.xml
	 */
	public Settings(PackagePart part) throws StyledReportException {
		super(part);
		
	}

	//========================================================================
	/**
	 * 
	 * @param templateFilename - path of the template to attach
	 */
	public void attachTemplate(String templateFilename) {
		File templateFile = new File(templateFilename);

		try {
			templateFile = templateFile.getCanonicalFile();
		} catch (Exception ex) {
		}

		String id = "rId1";
		Element rootElem = getDocRootImpl();
		Element attachedTemplateElem = rootElem.element(ElementType.W_ATTACHEDTEMPLATE);
		
		// if attached template does not exist then create it, otherwise replace the external relationship it refers to
		String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/attachedTemplate";
		String relationTarget = templateFile.toURI().toString();
		if (attachedTemplateElem == null) {
			attachedTemplateElem = rootElem.addElement(ElementType.W_ATTACHEDTEMPLATE);
		} else if (attachedTemplateElem.attributeValue("id") != null) {
			id = attachedTemplateElem.attributeValue("id");
			fPart.removeRelationship(id);
			attachedTemplateElem.remove(attachedTemplateElem.attribute("id"));
		}
		fPart.addExternalRelationship(relationTarget, relationType, id);
		attachedTemplateElem.addAttribute("r:id", id);
		
		// mark document as needing to save changes
		setDirty(true);
	}

	//========================================================================
	/**
	 * The returned path is not checked for existence.
	 * 
	 * @return path of the attached template, or null if there is none
	 * @throws StyledReportException
	 */
	public String getAttachedTemplate() throws StyledReportException {
		String templateName = null;

		Element attachedTemplateElem = getDocRootImpl().element(ElementType.W_ATTACHEDTEMPLATE);

		if (attachedTemplateElem != null) {
			try {
				PackageRelationship templateRel = getRelationship(attachedTemplateElem.attributeValue("id"));
				
				if (templateRel != null) {
					templateName = templateRel.getTargetURI().getPath();
					
					// Remove preceeding / character for Windows paths
	                if (PlatformInfo.isWindows()) {
	                    templateName = templateName.substring(1);
	                }
				}
			} catch (InvalidFormatException ex) {
				throw new StyledReportException(ex.getMessage());
			}
		}
		return templateName;
	}
}
