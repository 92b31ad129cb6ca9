/*
 * Static entry points that turn script or paragraph text into DOM content by running a lexer, a
 * parser and a tree walker over a string. convertMToRichScript reads and preprocesses the source,
 * switches to function preprocessing when MTree reports a function file, wraps the walker's
 * fragment in a WordprocessingML document and packages the document with the collected image
 * names. getDescriptionAsMlx follows the same document-building path for paragraph text and
 * returns the package converted to a map.
 */
package com.mathworks.publishparser;

import com.mathworks.services.mlx.OpcUtils;
import com.mathworks.services.opc.OpcPackage;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.xml.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class PublishParser {

	/**
	 * Runs the cell lexer, parser and walker, passing startLine and numLines on to CellWalker. On
	 * any exception or error it returns the empty fragment created first.
	 */
	public static DocumentFragment getDomFragment(Document dom_rd, String script, int startLine, int numLines) {
		DocumentFragment df = dom_rd.createDocumentFragment();
		try {
			CellLexer lex = new CellLexer(new ANTLRStringStream(script));
			CellParser p = new CellParser(new CommonTokenStream(lex));
			CommonTree root = (CommonTree)p.cell_document().getTree();
			CommonTreeNodeStream ctns = new CommonTreeNodeStream(root);
			CellWalker cw = new CellWalker(ctns);
			df = cw.start(dom_rd, startLine, numLines);
		}
		catch(Exception e) {
			return df;
		}
		catch(Throwable e) {
			return df;
		}
		return df;
	}

	public static OpcPackage convertMToRichScript(File baseFile) throws Exception {
        String mContent = PublishParserUtils.readFile(baseFile);
        // Uses the file's parent directory as the path. File.getParent returns null for a bare
        // file name, and that null is passed on as fsPath.
        return convertMToRichScript(baseFile.getParent(), mContent);
	}

	public static OpcPackage convertMToRichScript(String fsPath, String mContent) throws Exception {
        // A CRLF is always appended after preprocessing, before MTree parses the text.
        String baseContent = PublishParserUtils.preProcessForRichScriptConversion(mContent) + "\r\n";
        MTree oTree = MTree.parse(baseContent);
        String functionName = MDocumentUtils.getFirstFunctionName(oTree);
        // Objects.equals tolerates a null file type, in which case the function preprocessing is
        // skipped.
        if(Objects.equals(oTree.getFileType(), MTree.FileType.FunctionFile)) {
            baseContent = PublishParserUtils.preProcessForLiveFunctionsConversion(functionName, baseContent);
        }
        Set<String> images = new LinkedHashSet<>();
        Document dom = PublishParser.createDocumentWithMContent(fsPath, baseContent, images);
        String xmlContent = PublishParserUtils.getDocumentAsString(dom);
        return OpcUtils.createOpcPackageForImport(xmlContent, new ArrayList<>(images));
    }

	private static Document createDocumentWithMContent(String fsPath, String mContent, Set<String> images) throws Exception {
	    // The root element w:document lives in the WordprocessingML namespace, and its single
	    // w:body child receives the whole fragment.
	    Document dom = XMLUtils.createDocument("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "w:document");
	    Element root = dom.getDocumentElement();
        Element wBody = dom.createElement("w:body");
        root.appendChild(wBody);
        wBody.appendChild(getRichScriptFragment(dom, mContent, fsPath, images));
        return dom;
    }

    /**
     * Unlike getDomFragment, this method lets parse failures escape as RecognitionException
     * instead of returning an empty fragment.
     */
    public static DocumentFragment getRichScriptFragment(Document dom_rd, String script, String fsPath, Set<String> images) throws RecognitionException {
        RichScriptCellLexer lex = new RichScriptCellLexer(new ANTLRStringStream(script));
        RichScriptCellParser p = new RichScriptCellParser(new CommonTokenStream(lex));
        CommonTree root = (CommonTree) p.cell_document().getTree();
        CommonTreeNodeStream ctns = new CommonTreeNodeStream(root);
        RichScriptCellWalker cw = new RichScriptCellWalker(ctns);
        return cw.start(dom_rd, images, fsPath);
    }

    /**
     * Converts paragraph content into an MLX document that may reference web images.
     *
     * @param paraStr - content of the paragraph tag
     * @return the MLX package as a map
     * @throws Exception if the document cannot be built
     */
    public static Map<String, Object> getDescriptionAsMlx(String paraStr) throws Exception {
        Document dom = XMLUtils.createDocument("http://schemas.openxmlformats.org/wordprocessingml/2006/main", "w:document");
        Element root = dom.getDocumentElement();

        Element wBody = dom.createElement("w:body");
        root.appendChild(wBody);

        // Two newlines are always appended, so the lexer sees the text followed by a blank line.
        ParagraphLexer lex = new ParagraphLexer(new ANTLRStringStream(paraStr + "\n\n"));
        ParagraphParser p = new ParagraphParser(new CommonTokenStream(lex));
        CommonTree root2 = (CommonTree)p.start().getTree();
        CommonTreeNodeStream ctns = new CommonTreeNodeStream(root2);
        RichScriptParagraphWalker cw = new RichScriptParagraphWalker(ctns);
        Set<String> images = new LinkedHashSet<>();
        DocumentFragment domFragment = cw.start(dom, images, "");
        wBody.appendChild(domFragment);
        // Marks the document as standalone before it is serialized to a string.
        dom.setXmlStandalone(true);
        String documentData = PublishParserUtils.getDocumentAsString(dom);
        OpcPackage opcPackageForImportPlot = OpcUtils.createOpcPackageForImportWithWebImages(documentData, new ArrayList<>(images));
        return OpcUtils.convertOpcPackageToMap(opcPackageForImportPlot);
    }
}
