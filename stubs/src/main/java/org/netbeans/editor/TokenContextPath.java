package org.netbeans.editor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the early NetBeans editor library's TokenContextPath: an interned chain of token
 * contexts (innermost first); names tokens by prefixing the contexts' name prefixes.
 */
public final class TokenContextPath {
    private static final Map<List<TokenContext>, TokenContextPath> registry =
        new HashMap<List<TokenContext>, TokenContextPath>();

    private final TokenContext[] contexts;
    private final String namePrefix;

    static synchronized TokenContextPath get(TokenContext[] contexts) {
        List<TokenContext> key = Arrays.asList(contexts.clone());
        TokenContextPath p = registry.get(key);
        if (p == null) {
            p = new TokenContextPath(contexts.clone());
            registry.put(key, p);
        }
        return p;
    }

    private TokenContextPath(TokenContext[] contexts) {
        this.contexts = contexts;
        StringBuilder sb = new StringBuilder();
        for (int i = contexts.length - 1; i >= 0; i--) {
            sb.append(contexts[i].getNamePrefix());
        }
        namePrefix = sb.toString();
    }

    public TokenContext[] getContexts() { return contexts; }

    public int length() { return contexts.length; }

    public boolean contains(TokenContextPath tcp) {
        if (tcp == this) return true;
        TokenContext[] o = tcp.getContexts();
        if (o.length > contexts.length) return false;
        for (int i = 0; i < o.length; i++) {
            if (o[o.length - 1 - i] != contexts[contexts.length - 1 - i]) return false;
        }
        return true;
    }

    public TokenContextPath getParent() {
        if (contexts.length <= 1) return null;
        return get(Arrays.copyOfRange(contexts, 1, contexts.length));
    }

    public TokenContextPath getBase() {
        return get(new TokenContext[] { contexts[contexts.length - 1] });
    }

    public String getNamePrefix() { return namePrefix; }

    public String getFullTokenName(TokenCategory tokenIDOrCategory) {
        return namePrefix + tokenIDOrCategory.getName();
    }

    public String getFullTokenName(String tokenName) {
        return namePrefix + tokenName;
    }

    public String toString() { return "TokenContextPath[" + namePrefix + "]"; }
}
