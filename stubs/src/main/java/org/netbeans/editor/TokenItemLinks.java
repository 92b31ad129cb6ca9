package org.netbeans.editor;

/** Part of the stand-in for the early NetBeans editor library: sets the links of a token item. */
public final class TokenItemLinks {
    private TokenItemLinks() {
    }

    public static void set(TokenItem.AbstractItem item, TokenItem previous, TokenItem next) {
        item.previous = previous;
        item.next = next;
    }
}
