package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's TokenItem: one token of a chain over a document. */
public interface TokenItem {
    TokenID getTokenID();
    TokenContextPath getTokenContextPath();
    int getOffset();
    String getImage();
    TokenItem getNext();
    TokenItem getPrevious();

    /** A plain token item; the chain is linked by whoever makes it. */
    class AbstractItem implements TokenItem {
        private final TokenID tokenID;
        private final TokenContextPath tokenContextPath;
        private final int offset;
        private final String image;
        TokenItem next;
        TokenItem previous;

        public AbstractItem(TokenID tokenID, TokenContextPath tokenContextPath, int offset, String image) {
            this.tokenID = tokenID;
            this.tokenContextPath = tokenContextPath;
            this.offset = offset;
            this.image = image;
        }

        public TokenID getTokenID() { return tokenID; }

        public TokenContextPath getTokenContextPath() { return tokenContextPath; }

        public int getOffset() { return offset; }

        public String getImage() { return image; }

        public TokenItem getNext() { return next; }

        public TokenItem getPrevious() { return previous; }

        public String toString() { return "'" + image + "' " + tokenID + " at " + offset; }
    }
}
