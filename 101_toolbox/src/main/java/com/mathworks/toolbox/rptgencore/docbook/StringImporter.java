package com.mathworks.toolbox.rptgencore.docbook;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * <p>Static utilities for importing strings into DocBook documents.
 * <p>The advantage of importing a string this way over the standard DOM method
 * is that in this version, if the string contains line breaks or other hard
 * formatting then it is broken up into a list so that those line breaks show
 * up as hard line breaks in the final output.</p>
 */
public class StringImporter {

    /**
     * <p>Creates a node for a string in the owner document, splitting the string at line breaks.</p>
     *
     * @param  ownerDoc the owner DocBook document for the node being created.
     * @param  text     the value to import, can be null.
     * @return a node containing the text with line breaks taken into account; never null.  If the text has line breaks
     *         more than one token, a docbook <CODE>&lt;simplelist&gt;</CODE> element will be
     *         returned. Otherwise just the text node will be returned.  A null text gives an empty
     *         <CODE>DocumentFragment</CODE>.
     */
    public static Node importHonorLineBreaks(Document ownerDoc, String text) {
        return importHonorLineBreaks(ownerDoc, text, false);
    }

    /**
     * <p>Creates a node for a string in the owner document, splitting the string at line breaks.</p>
     *
     * @param  ownerDoc the owner DocBook document for the node being created.
     * @param  text     the value to import, can be null.
     * @return a node containing the text with line breaks taken into account.  If the text has line breaks more than
     *         one token, a docbook <CODE>&lt;simplelist&gt;</CODE> element will be returned.
     *         Otherwise just the text node will be returned. Null is returned if the input string is null or empty.
     */
    public static Node importHonorLineBreaksNull(Document ownerDoc, String text) {
        return importHonorLineBreaks(ownerDoc, text, true);
    }

    /**
     * <p>Creates an <CODE>Element</CODE> for a string in the owner document, splitting the string at line breaks.
     * A result that is not already an element is wrapped in a docbook <CODE>&lt;para&gt;</CODE> element.</p>
     *
     * @param  ownerDoc the owner DocBook document for the node being created.
     * @param  text     the value to import, can be null.
     * @return an Element containing the text with line breaks taken into account; never null.
     */
    public static Element importHonorLineBreaksPara(Document ownerDoc, String text) {
        Node node = importHonorLineBreaks(ownerDoc, text, false);
        // A simplelist is returned as it is. A text node or an empty fragment is wrapped in para,
        // so null text gives an empty para.
        if (node instanceof Element) {
            return (Element) node;
        } else {
            Element newNode = ownerDoc.createElement("para");
            newNode.appendChild(node);
            return newNode;
        }
    }

    /**
     * <p>Creates a node for a string in the owner document, splitting the string at line breaks.</p>
     *
     * @param  ownerDoc   the owner DocBook document for the node being created.
     * @param  text       the value to import, can be null.
     * @param  returnNull if true, return null if text passed in is null or empty
     * @return a node containing the text with line breaks taken into account.  If the text has line breaks more than
     *         one token, a docbook &lt;simplelist&gt; element will be returned.
     *         Otherwise just the text node will be returned.  Null is only returned if the input string is null or empty
     *         and returnNull is true.
     */
    private static Node importHonorLineBreaks(Document ownerDoc, String text, boolean returnNull) {
        if (text == null) {
            if (returnNull)
                return null;
            else
                return ownerDoc.createDocumentFragment();
        }

        // The tokenizer drops empty tokens, so blank lines and leading or trailing line breaks
        // vanish: "a\n\nb\n" gives two members, "a" and "b". Only "\n" splits, so a "\r" from CRLF
        // line ends stays at the end of each token.
        StringTokenizer tokenizer = new StringTokenizer(text, "\n");

        String tok;
        try {
            // An empty string, or one made only of line breaks, has no tokens and is treated as a
            // single empty token.
            tok = tokenizer.nextToken();
        } catch (NoSuchElementException e) {
            tok = "";
        }

        // A list is built only for two or more tokens, so one line with a trailing break becomes a
        // plain text node.
        if (tokenizer.hasMoreTokens()) {
            Element list = ownerDoc.createElement("simplelist");
            list.setAttribute("type", "vert");
            list.setAttribute("columns", "1");

            Element li = ownerDoc.createElement("member");
            li.appendChild(ownerDoc.createTextNode(tok));
            list.appendChild(li);

            while (tokenizer.hasMoreTokens()) {
                try {
                    tok = tokenizer.nextToken();
                } catch (NoSuchElementException e) {
                    tok = "";
                }

                li = ownerDoc.createElement("member");
                li.appendChild(ownerDoc.createTextNode(tok));
                list.appendChild(li);
            }

            return list;
        } else {
            // With returnNull set, empty text and text made only of line breaks both give null.
            if (returnNull && tok.length() == 0)
                return null;
            else
                return ownerDoc.createTextNode(tok);
        }
    }
}
