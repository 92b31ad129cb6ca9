/*
 * Extracts indexing data from an HTML help page: a title, a section, the body text and a
 * reference-page flag. getDocumentInfo feeds the stream to an inner NekoHTML SAX parser. Its
 * callbacks toggle state flags, fill a ten-slot field array from tags and marker comments, and
 * collect body text. endDocument then picks the title and section from those slots by a fixed
 * precedence. Framesets, tables of contents, index pages and pages without a usable title or
 * section give null; otherwise the entity-decoded title and section go into a DocumentInfo.
 */
package com.mathworks.mlwidgets.help.search.lucene;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xerces.parsers.AbstractSAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.HTMLEntities;
import org.xml.sax.InputSource;

public class NekoHtmlSaxDocumentHandler implements DocumentHandler{

    /**
     * Greedy \S* runs to the last ';' before whitespace, so "&lt;b&gt;" matches as one token and
     * is looked up as the name "lt;b&gt", converting only if that whole name is known.
     */
    private static final Pattern ENTITIES_PATTERN = Pattern.compile("\\&\\S*;");

    /**
     * A fresh parser is built per call, so no flag or field carries over between documents; any
     * exception, including one from parsing, is printed and rethrown wrapped.
     */
    public DocumentInfo getDocumentInfo(InputStream stream) throws DocumentHandlerException {
        try {
            final NekoHtmlSaxParser fParser = new NekoHtmlSaxParser();
            fParser.parse(new InputSource(stream));
            // readyToIndex requires a non-blank title and section, which is what lets fixEntities
            // below receive non-null strings.
            if (!fParser.readyToIndex()) {
                return null;
            }
            DocumentInfo documentInfo = new DocumentInfo();
            documentInfo.setTitle(fixEntities(fParser.getTitle()));
            documentInfo.setSection(fixEntities(fParser.getSection()));
            // The body is not entity-decoded here, only whitespace-collapsed by getBody.
            documentInfo.setBody(fParser.getBody());
            documentInfo.setReferencePage(fParser.isReferencePage());
            return documentInfo;
        } catch (final Exception e) {
            e.printStackTrace();
            throw new DocumentHandlerException("An error occurred while parsing an HTML document", e);
        }
    }

    /**
     * Copies the text between matches verbatim, with i marking the end of the previous match, and
     * replaces each match with its character when it can be resolved.
     */
    private String fixEntities(final String s) {
        final Matcher m = ENTITIES_PATTERN.matcher(s);
        final StringBuffer buffer = new StringBuffer();
        int i = 0;
        int j = 0;
        while(m.find()){
            j = m.start();
            buffer.append(s.substring(i, j));
            final String element = m.group();
            // Drops the leading '&' and trailing ';', so "&#65;" gives "#65" and then 'A'. Only
            // decimal references convert; "&#x41;" fails to parse and stays as written, as do
            // names HTMLEntities does not know.
            String entity = element.substring(1, element.length()-1);
            if(entity.startsWith("#")){
                try {
                    final int c = Integer.parseInt(entity.substring(1));
                    buffer.append((char)c);
                } catch (final Exception e) {
                    buffer.append(element);
                }
            } else {
                final int c = HTMLEntities.get(entity);
                if(c > -1) {
                    buffer.append((char) c);
                } else {
                    buffer.append(element);
                }
            }
            i = m.end();
        }
        // Appends the tail after the last match; with no matches i is still 0, so the whole string
        // is copied.
        buffer.append(s.substring(i));
        return buffer.toString();
    }


    private class NekoHtmlSaxParser extends AbstractSAXParser {

        private boolean fInHeader = false;
        private boolean fInBody = false;
        private boolean fInTitle = false;
        private boolean fInSeeAlso = false;
        private boolean fIgnoreNextH2 = false;
        private boolean fInScript = false;
        private boolean fInTable = false;
        private boolean fInPrevNext = false;
        private boolean fInCopyright = false;

        /**
         * Index into fFieldInfo of the slot collecting text, or -1; it is cleared at every start
         * tag, so "<h1>Foo <b>Bar</b></h1>" captures only "Foo ".
         */
        private int fCurrentTagField = -1;
        /**
         * Same role for slots opened by marker comments; cleared at the next comment, not at any
         * tag.
         */
        private int fCurrentCommentField = -1;

        private static final String HEADER = "head";
        private static final String BODY = "body";
        private static final String TITLE = "title";
        private static final String ANCHOR = "a";
        private static final String TABLE = "table";
        private static final String IMAGE = "img";
        private static final String FRAMESET = "frameset";

        private static final String IMAGE_SOURCE = "src";
        private static final String NAME = "name";
        private static final String SEE_ALSO ="seeal_sec";
        private static final String SCRIPT = "script";

        private static final String H1 = "h1";
        private static final String H2 = "h2";
        private static final String H3 = "h3";
        private static final String DOCNAME = "DOCNAME:";
        private static final String CHAPNAME = "CHAPNAME:";
        private static final String CHUNKNAME = "CHUNKNAME:";
        private static final String FNAME = "FNAME:";

        private static final char NBSP = (char) 160;

        /**
         * endDocument's fallback loop scans slots 4 through 9 in index order, so the numbering
         * below sets title precedence.
         */
        private String[] fFieldInfo = new String[10];
        private static final int DOCNAME_SOURCE = 0;
        private static final int CHAPNAME_SOURCE = 1;
        private static final int CHUNKNAME_SOURCE = 2;
        private static final int FNAME_SOURCE = 3;
        private static final int H1_COMMENT_SOURCE = 4;
        private static final int H1_TAG_SOURCE = 5;
        private static final int H2_COMMENT_SOURCE = 6;
        private static final int H2_TAG_SOURCE = 7;
        private static final int H3_TAG_SOURCE = 8;
        private static final int TITLE_TAG_SOURCE = 9;

        /**
         * Holds the current table's text until its end tag, so a table that turns out to be
         * prev/next navigation can be dropped whole.
         */
        private StringBuffer fTableContent = null;
        private StringBuffer fBodyContent = null;

        private String fSection;
        private String fTitle;

        private boolean fReference = false;
        private boolean fDoNotIndex = false;

        NekoHtmlSaxParser(){
            super(new HTMLConfiguration());
            fBodyContent = new StringBuffer();
        }

        public void characters(final XMLString text, final Augmentations arg1) throws XNIException {
            // Non-breaking spaces become plain spaces so the whitespace collapsing in getBody
            // treats them like other spaces.
            final String s = text.toString().replace(NBSP, ' ');
            if (s.length() == 0) {
                return;
            }
            // If a tag slot and a comment slot are both open, the higher index wins; an H1 comment
            // (4) with an H2 tag (7) writes to 7. Captured text still goes to the body too.
            final int fieldIndex = Math.max(fCurrentTagField, fCurrentCommentField);
            if(fieldIndex > -1){
                if(fFieldInfo[fieldIndex] == null){
                    fFieldInfo[fieldIndex] = s;
                } else {
                    fFieldInfo[fieldIndex] = fFieldInfo[fieldIndex] + s;
                }
            }
            // Title text is stored only in its slot and never reaches the body.
            if(fInTitle){
                if(fFieldInfo[TITLE_TAG_SOURCE] == null){
                    fFieldInfo[TITLE_TAG_SOURCE] = s;
                } else {
                    fFieldInfo[TITLE_TAG_SOURCE] = fFieldInfo[TITLE_TAG_SOURCE] + s;
                }
                //Check for table of contents or index HTML files
                final String upperCaseTitle = s.toUpperCase();
                if(upperCaseTitle.indexOf(": TABLE OF CONTENTS") >= 0 || upperCaseTitle.indexOf(": INDEX") >= 0){
                    fDoNotIndex = true;
                }
            } else if(includeText()){
                appendContent(s);
            }
        }

        private void appendContent(final String s) {
            if( !fInPrevNext && !fInCopyright){
                if( fInTable && fTableContent != null){
                    fTableContent.append(s);
                } else if (fBodyContent != null){
                    fBodyContent.append(s);
                }
            }
        }

        private boolean includeText(){
            return fInBody && !fInSeeAlso && !fInScript;
        }

        private void resetTagFlags(){
            fIgnoreNextH2 = false;
            fCurrentTagField = -1;
        }

        public void startElement(final QName qname, final XMLAttributes attributes,
                final Augmentations arg2)  {
            // Clears the tag capture and fIgnoreNextH2 on every start tag, including inline ones
            // inside a heading.
            resetTagFlags();
            // A meta tag with name "chunktype" and content "refpage", both case-insensitive, marks
            // the page as a reference page.
            if (qname.rawname.equalsIgnoreCase("meta")) {
                String content = attributes.getValue("name");
                String chunktype = attributes.getValue("content");
                if(content != null && content.equalsIgnoreCase("chunktype")
                        && chunktype != null && chunktype.equalsIgnoreCase("refpage")){
                    fReference = true;
                }
            } else if(qname.rawname.equalsIgnoreCase(HEADER)){
                fInHeader = true;
            } else if(qname.rawname.equalsIgnoreCase(BODY)){
                fInBody = true;
            } else if(fInHeader && qname.rawname.equalsIgnoreCase(TITLE)){
                fInTitle = true;
            } else if(qname.rawname.equalsIgnoreCase(FRAMESET)){
                fDoNotIndex = true;
            } else if( fInBody ){
                startBodyElement(qname, attributes, arg2);
            }
            super.startElement(qname, attributes, arg2);
        }

        private void startBodyElement(final QName qname, final XMLAttributes attributes,
                final Augmentations arg2) {
            // A space before each body element keeps words in adjacent elements from fusing;
            // getBody later collapses repeated spaces.
            appendContent(" ");
            if (qname.rawname.equalsIgnoreCase(ANCHOR)) {
                final String name = attributes.getValue(NAME);
                // The see-also anchor starts skipping body text until an h2 comment; fIgnoreNextH2
                // spares the first such comment only if no start tag comes between.
                if(name != null && name.equalsIgnoreCase(SEE_ALSO)){
                    fInSeeAlso = true;
                    fIgnoreNextH2 = true;
                }
            } else if ( qname.rawname.equalsIgnoreCase(SCRIPT)) {
                fInScript = true;
            } else if ( qname.rawname.equalsIgnoreCase(H1)) {
                // Only the first non-empty h1 is captured; if the first h1 had no text its slot is
                // still null and a later h1 fills it.
                if (fFieldInfo[H1_TAG_SOURCE] == null) {
                    fCurrentTagField = H1_TAG_SOURCE;
                }
            }  else if ( qname.rawname.equalsIgnoreCase(H2)) {
                if(fFieldInfo[H2_TAG_SOURCE] == null)
                fCurrentTagField = H2_TAG_SOURCE;
            }  else if ( qname.rawname.equalsIgnoreCase(H3)) {
                if(fFieldInfo[H3_TAG_SOURCE] == null){
                    fCurrentTagField = H3_TAG_SOURCE;
                }
            }  else if ( qname.rawname.equalsIgnoreCase(TABLE)) {
                fInTable = true;
                if (fTableContent == null) {
                    fTableContent = new StringBuffer();
                }
            }  else if ( qname.rawname.equalsIgnoreCase(IMAGE)) {
                final String name = attributes.getValue(IMAGE_SOURCE);
                // The b_prev.gif image marks the enclosing table as prev/next navigation; nulling
                // the buffer drops the text gathered so far, and appendContent then skips further
                // text until the table ends.
                if(name != null && name.equalsIgnoreCase("b_prev.gif")){
                    fInPrevNext = true;
                    fTableContent = null;
                }
            }  else if ( qname.rawname.equalsIgnoreCase("p")) {
                String content = attributes.getValue("class");
                if(content != null && content.equalsIgnoreCase("copy")){
                    fInCopyright = true;
                }
            }
        }

        public void endElement(final QName qname, final Augmentations arg1) throws XNIException {
            if(qname.rawname.equalsIgnoreCase(HEADER)){
                fInHeader = false;
            } else if(qname.rawname.equalsIgnoreCase(BODY)){
                fInBody = false;
            } else if(fInHeader && qname.rawname.equalsIgnoreCase(TITLE)){
                fInTitle = false;
            } else if(qname.rawname.equalsIgnoreCase(SCRIPT)){
                fInScript = false;
            } else if(qname.rawname.equalsIgnoreCase(TABLE)){
                fInTable = false;
                // Table text reaches the body only here, at the end tag; fInTable is already
                // false, so appendContent writes it to fBodyContent.
                if(!fInPrevNext && fTableContent != null){
                    appendContent(fTableContent.toString());
                }
                // Cleared so the next table starts with a fresh buffer and no navigation mark.
                fInPrevNext = false;
                fTableContent = null;
            } else if(qname.rawname.equalsIgnoreCase("p")){
                fInCopyright = false;
            }
        }

        private void resetCommentFlag(){
            fCurrentCommentField = -1;
        }

        /**
         * A comment of just "h1" or "h2" opens capture of the text that follows; DOCNAME:,
         * CHAPNAME:, CHUNKNAME: and FNAME: comments set their slots directly. Prefix tests are
         * case-insensitive, and cutting by the constant's length works because it equals the
         * matched prefix length.
         */
        public void comment(final XMLString text, final Augmentations arg1) {
            resetCommentFlag();
            final String s = text.toString();
            final String trimmedText = s.trim();
            if(trimmedText.equalsIgnoreCase(H1)){
                if(fFieldInfo[H1_COMMENT_SOURCE] == null){
                    fCurrentCommentField = H1_COMMENT_SOURCE;
                }
            } else if(trimmedText.equalsIgnoreCase(H2)){
                // An h2 comment ends see-also skipping unless it directly follows the see-also
                // anchor.
                if(!fIgnoreNextH2){
                    fInSeeAlso = false;
                }
                if(fFieldInfo[H2_COMMENT_SOURCE] == null){
                    fCurrentCommentField = H2_COMMENT_SOURCE;
                }
            } else if (trimmedText.toUpperCase().startsWith(DOCNAME)){
                final String topic = trimmedText.substring(DOCNAME.length()).trim();
                fFieldInfo[DOCNAME_SOURCE] = topic;
            } else if (trimmedText.toUpperCase().startsWith(CHAPNAME)){
                final String category = trimmedText.substring(CHAPNAME.length()).trim();
                fFieldInfo[CHAPNAME_SOURCE] = category;
                // A chapter name containing ": INDEX" marks the page as an index and blocks
                // indexing.
                if(category.toUpperCase().indexOf(": INDEX") >= 0){
                    fDoNotIndex = true;
                }
            } else if (trimmedText.toUpperCase().startsWith(CHUNKNAME)){
                final String topic = trimmedText.substring(CHUNKNAME.length()).trim();
                fFieldInfo[CHUNKNAME_SOURCE] = topic;
            } else if (trimmedText.toUpperCase().startsWith(FNAME)){
                final String topic = trimmedText.substring(FNAME.length()).trim();
                fFieldInfo[FNAME_SOURCE] = topic;
            }
            super.comment(text, arg1);
        }

        /**
         * Keeps the trimmed text before the first "::", so "plot :: Graphics" gives "plot"; text
         * without "::" is returned untrimmed.
         */
        private String cleanupField(final String text){
            if(text == null) return null;
            final int separatorCharIndex = text.indexOf("::");
            if(separatorCharIndex >= 0){
                return text.substring(0, separatorCharIndex).trim();
            }
            return text;
        }

        /**
         * Derives the section and title from the collected slots after the parser finishes the
         * document.
         */
        public void endDocument(final Augmentations arg0) throws XNIException {
            super.endDocument(arg0);
            String title = fFieldInfo[TITLE_TAG_SOURCE];
            int separatorIndex1 = -1;
            String titleString = null;
            if(title != null){
                title = title.trim();
                // Splits off a trailing parenthesised part: "plot :: Graphics (Toolbox)" gives
                // titleString "Toolbox" and title "plot :: Graphics ", with "::" at index 5.
                final int leftParenIndex = title.lastIndexOf("(");
                final int rightParenIndex = title.lastIndexOf(")");
                if(leftParenIndex >= 0 && rightParenIndex > leftParenIndex){
                    titleString = title.substring(leftParenIndex + 1, rightParenIndex);
                    title = title.substring(0, leftParenIndex);
                }
                separatorIndex1 = title.indexOf("::");
            }
            fSection = cleanupField(fFieldInfo[CHAPNAME_SOURCE]);
            // Without a CHAPNAME, the section falls back to the title text after "::", "Graphics"
            // in the example above, or to the whole title.
            if(title != null && (fSection == null || fSection.trim().length() == 0)){
                if(separatorIndex1 > -1){
                    fSection = title.substring(separatorIndex1+2).trim();
                } else {
                    fSection = title;
                }
            }
            if(fSection != null){
                fSection = fSection.trim();
            }
            // Title precedence is CHUNKNAME, then FNAME, then the title tag text before "::",
            // "plot" in the example above.
            if (fFieldInfo[CHUNKNAME_SOURCE] != null && fFieldInfo[CHUNKNAME_SOURCE].trim().length() > 0){
                fTitle = cleanupField(fFieldInfo[CHUNKNAME_SOURCE]);
            } else if (fFieldInfo[FNAME_SOURCE] != null && fFieldInfo[FNAME_SOURCE].trim().length() > 0) {
                fTitle = cleanupField(fFieldInfo[FNAME_SOURCE]);
            }
            if(title != null && fTitle == null){
                if(separatorIndex1 > -1){
                    fTitle = title.substring(0, separatorIndex1).trim();
                } else {
                    fTitle = title;
                }
            }
            if(fTitle == null){
                // Last resort, reached only when there is no title tag: the first non-blank of the
                // H1 comment, H1 tag, H2 comment, H2 tag or H3 tag slots.
                for( int i = H1_COMMENT_SOURCE; i <=  TITLE_TAG_SOURCE; i++){
                    if(fFieldInfo[i] != null && fFieldInfo[i].trim().length() > 0){
                        fTitle = cleanupField(fFieldInfo[i]);
                        break;
                    }
                }
            }
            if(fTitle != null){
                fTitle = fTitle.trim();
            }
            // A blank section, or one equal to the title, is replaced by DOCNAME, else by the
            // parenthesised title part, else by the whole title.
            if(fSection == null || fSection.trim().length() == 0 || (fTitle != null && fSection.equalsIgnoreCase(fTitle))){
                if(fFieldInfo[DOCNAME_SOURCE] != null){
                    fSection = cleanupField(fFieldInfo[DOCNAME_SOURCE]);
                } else if (titleString != null) {
                    fSection = titleString.trim();
                } else if (title != null){
                    fSection = title.trim();
                }
            }
        }

        private String getSection(){
            return fSection;
        }

        private String getTitle(){
            return fTitle;
        }

        private String getBody(){
            // Collapses every whitespace run, including newlines, to one space.
            return fBodyContent.toString().replaceAll("\\s+", " ");
        }

        private boolean isReferencePage(){
            return fReference;
        }

        private boolean readyToIndex(){
            // False for pages flagged by the frameset, contents or index checks, or lacking a
            // non-blank title or section.
            return !fDoNotIndex && fTitle != null && fTitle.trim().length() > 0
                    && fSection != null && fSection.trim().length() > 0;
        }
    }

    /**
     * Parses the file named by the first argument and discards the result.
     */
    public static void main(final String[] args) throws Exception {
        NekoHtmlSaxDocumentHandler fDocHandler = new NekoHtmlSaxDocumentHandler();
        fDocHandler.getDocumentInfo(new FileInputStream(new File(args[0])));
    }
}
