package org.netbeans.editor.ext;

import org.netbeans.editor.TokenContextPath;
import org.netbeans.editor.TokenID;
import org.netbeans.editor.TokenItem;

/** Part of the stand-in for the early NetBeans editor library: a token of a FormatWriter's chain, whose text may change. */
final class ExtTokenItem implements TokenItem {
    TokenID tokenID;
    TokenContextPath tokenContextPath;
    String image;
    ExtTokenItem next;
    ExtTokenItem previous;
    final FormatWriter writer;

    ExtTokenItem(FormatWriter writer, TokenID tokenID, TokenContextPath tcp, String image) {
        this.writer = writer;
        this.tokenID = tokenID;
        this.tokenContextPath = tcp;
        this.image = image;
    }

    public TokenID getTokenID() { return tokenID; }

    public TokenContextPath getTokenContextPath() { return tokenContextPath; }

    /** The offset in the document the chain was read from (as the text stands now in the chain). */
    public int getOffset() {
        int o = writer.getChainStartOffset();
        for (ExtTokenItem t = writer.first; t != null && t != this; t = t.next) o += t.image.length();
        return o;
    }

    public String getImage() { return image; }

    public TokenItem getNext() { return next; }

    public TokenItem getPrevious() { return previous; }

    public String toString() { return "'" + image + "' " + tokenID; }
}
