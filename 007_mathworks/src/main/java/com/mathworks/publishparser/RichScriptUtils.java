/*
 * Builds WordprocessingML elements (w:p, w:r, w:t, w:customXml, w:sdt) inside a caller's DOM
 * Document for text, code, equations and images. Equations and images become w:customXml nodes
 * whose properties are w:attr name/value children. Image paragraphs share one caller-owned set of
 * image ids, and an image's 1-based position in that set becomes its "rId" relationship number.
 * Section fragments also get an empty text paragraph when they hold nothing, except for the first
 * section.
 */
package com.mathworks.publishparser;

import com.mathworks.services.mlx.OpcUtils;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

// shared helpers for building WordprocessingML nodes
class RichScriptUtils {
    private RichScriptUtils(){}

    /**
     * Returns a w:customXml tagged "equation" whose w:customXmlPr carries displayStyle and whose
     * single run holds the LaTeX source. The LaTeX goes in a CDATA section, so characters like <
     * or & are kept as written.
     */
    static Element createEquationCustomXmlNode(Document doc, String latex, String displayStyle) {
        Element customXml = doc.createElement("w:customXml");
        customXml.setAttribute("w:element","equation");
        Element customXmlPr = doc.createElement("w:customXmlPr");
        customXmlPr.appendChild(createAttributeNode(doc, "displayStyle", displayStyle));
        customXml.appendChild(customXmlPr);

        Element equationR = doc.createElement("w:r");
        // save equations as plain text in the CDATA section
        Element equationT = doc.createElement("w:t");
        equationT.appendChild(doc.createCDATASection(latex));
        equationR.appendChild(equationT);
        customXml.appendChild(equationR);
        return customXml;
    }

    /**
     * Builds one w:attr entry, used inside w:customXmlPr to store a name/value pair such as height
     * or relationshipId.
     */
    private static Element createAttributeNode(Document doc, String name, String val) {
        Element attr = doc.createElement("w:attr");
        attr.setAttribute("w:name", name);
        attr.setAttribute("w:val", val);
        return attr;
    }

    /**
     * Height and width are always "-1". The relationship id is "rId" plus the index, so index 3
     * gives "rId3".
     */
    static Element createImageCustomXmlNode(Document doc, int index) {
        Element cXml = doc.createElement("w:customXml");
        cXml.setAttribute("w:element", "image");
        Element cXmlPr = doc.createElement("w:customXmlPr");
        cXmlPr.appendChild(createAttributeNode(doc, "height", "-1"));
        cXmlPr.appendChild(createAttributeNode(doc, "width", "-1"));
        cXmlPr.appendChild(createAttributeNode(doc, "relationshipId", "rId" + index));
        cXml.appendChild(cXmlPr);
        return cXml;
    }

    /**
     * Returns a w:p holding an image custom XML node, registering the image in base64Images first.
     * If no local file is found and the source is not a URL, it returns a plain text placeholder
     * paragraph instead.
     */
    static Element createImageNode(Document document, String imageSource, Set<String> base64Images, String sourceRoot) {
        File imageFile;
        // Any source containing "../" is resolved from sourceRoot/html, so "../img/a.png" with
        // root "/r" becomes /r/html/../img/a.png. The canonical path below reduces this to
        // /r/img/a.png.
        if (imageSource.contains("../")) {
            // paths going up a level are resolved against the html directory
            File htmlDir = new File(sourceRoot, "html");
            imageFile = new File(htmlDir, imageSource);
        } else {
            // other paths are resolved against the source root
            imageFile = new File(sourceRoot, imageSource);
        }
        // get the canonical path to the image
        try {
            // If canonicalisation throws, the uncanonicalised file from above is kept and still
            // checked for existence.
            imageFile = new File(imageFile.getCanonicalPath());
        } catch (IOException e) { /* ignore */ }

        if (imageFile.exists()) {
            String base64Image = OpcUtils.getBase64Image(imageFile);
            // The set is keyed by the Base64 content, so adding an identical image again does not
            // grow it, and getIndex returns the earlier position.
            base64Images.add(base64Image);

            // we will search images in the imageSet for a reverse lookup(search for index)
            // based on rId rule e.g. rId1, rId2...
            Element para = document.createElement("w:p");
            para.appendChild(createTextParagraphPropertyNode(document));

            para.appendChild(createImageCustomXmlNode(document, getIndex(base64Images, base64Image)));

            return para;
        } else {
            // handle web url
            if (imageSource.startsWith("http")) {
                // we will directly use web url as the image id in the imageSet
                String webId = imageSource;
                // A source starting with "http" that is not a local file is stored as-is, and the
                // URL itself is the id looked up for the rId number.
                base64Images.add(webId);

                Element para = document.createElement("w:p");
                para.appendChild(createTextParagraphPropertyNode(document));

                para.appendChild(createImageCustomXmlNode(document, getIndex(base64Images, webId)));

                return para;
            } else {
                // simply display something as placeholder
                Element placeHolder = (Element) createTextParagraph(document, "<<" + imageSource + ">>",
                        false).getFirstChild();
                // createTextParagraph returns a fragment whose first child is the w:p, so a
                // missing "pic.png" yields a paragraph reading <<pic.png>>.
                return placeHolder;
            }
        }
    }

    // if the section is empty, we will insert an empty text paragraph to it
    static void correctSectionStart(Document doc, DocumentFragment section, int index) {
        // ignore the first section
        if (index > 0) {
            // Section index 0 is never changed, even when empty. A later section with no child
            // nodes gets an empty text paragraph.
            if (isSectionEmpty(section)) {
                insertEmptyTextParagraph(doc, section);
            }
        }
    }

    private static void insertEmptyTextParagraph(Document doc, DocumentFragment docFrag) {
        // Inserting before getFirstChild() puts the paragraph at the front. For an empty fragment
        // that child is null, so this acts as an append.
        docFrag.insertBefore(createTextParagraph(doc, "", false), docFrag.getFirstChild());
    }

    private static boolean isSectionEmpty(DocumentFragment section) {
        return section.getFirstChild() == null;
    }

    /**
     * Returns a fragment holding one "text"-styled w:p with a single run. When applyMonoFont is
     * set, the run's w:rFonts sets only the w:cs font to monospace.
     */
    static DocumentFragment createTextParagraph(Document document, String text, boolean applyMonoFont) {
        DocumentFragment docFrag = document.createDocumentFragment();

        Element p = document.createElement("w:p");
        p.appendChild(createTextParagraphPropertyNode(document));

        Element r = document.createElement("w:r");

        if (applyMonoFont) {
            Element rPr = document.createElement("w:rPr");
            r.appendChild(rPr);
            Element rFonts = document.createElement("w:rFonts");
            rFonts.setAttribute("w:cs", "monospace");
            rPr.appendChild(rFonts);
        }

        Element t = document.createElement("w:t");
        t.appendChild(document.createTextNode(text));
        r.appendChild(t);

        p.appendChild(r);
        docFrag.appendChild(p);
        return docFrag;
    }

    static Element createSdt(Document doc, String alias, String html) {
        // An empty html string yields null, so callers must handle a null result.
        if (html.length() != 0) {
            // Each line becomes one CodeExampleLine paragraph. String.split drops trailing empty
            // strings, so "a\nb\n\n" gives two paragraphs, not four.
            String[] lines = html.split("\\n");
            // build the content, one paragraph per line
            Element content = doc.createElement("w:sdtContent");
            // add code style paragraph
            for (int i = 0; i < lines.length; i++) {
                Element codeP = doc.createElement("w:p");
                Element pPr = doc.createElement("w:pPr");
                Element pStyle = doc.createElement("w:pStyle");

                pStyle.setAttribute("w:val", "CodeExampleLine");
                pPr.appendChild(pStyle);
                codeP.appendChild(pPr);

                // This element is the w:r run that wraps the line's w:t, not a run-properties
                // node.
                Element rPr = doc.createElement("w:r");
                Element t = doc.createElement("w:t");

                t.appendChild(doc.createTextNode(lines[i]));
                rPr.appendChild(t);
                codeP.appendChild(rPr);

                content.appendChild(codeP);
            }

            // start creating below sdt
            Element sdtPr = doc.createElement("w:sdtPr");
            Element aliasNode = doc.createElement("w:alias");
            aliasNode.setAttribute("w:val", alias);
            sdtPr.appendChild(aliasNode);

            // w:sdtPr is appended before w:sdtContent, so the alias properties come first in the
            // sdt.
            Element sdt = doc.createElement("w:sdt");
            sdt.appendChild(sdtPr);
            sdt.appendChild(content);
            return sdt;
        }
        return null;
    }

    static Element createTextParagraphPropertyNode(Document doc) {
        Element pPr = doc.createElement("w:pPr");
        Element pStyle = doc.createElement("w:pStyle");
        pStyle.setAttribute("w:val", "text");
        pPr.appendChild(pStyle);
        return pPr;
    }

    /**
     * Code text goes in CDATA inside a "code"-styled paragraph, so it is kept unescaped as one
     * run.
     */
    static Element createCodeParagraph(Document doc, String code) {
        Element p = doc.createElement("w:p");
        Element pPr = doc.createElement("w:pPr");
        Element pStyle = doc.createElement("w:pStyle");
        pStyle.setAttribute("w:val", "code");
        pPr.appendChild(pStyle);
        p.appendChild(pPr);

        Element r = doc.createElement("w:r");
        Element t = doc.createElement("w:t");

        t.appendChild(doc.createCDATASection(code));
        r.appendChild(t);
        p.appendChild(r);

        return p;
    }

    /**
     * Returns the 1-based position of value in the set's iteration order, or -1 if absent. For
     * example, iterating {A, B, C} and looking for B gives 2. The rId number therefore follows
     * whatever order the caller's set iterates in.
     */
    private static int getIndex(Set<String> ids, String value) {
        int index = 1;
        for (String id : ids) {
            if (id.equals(value)) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
