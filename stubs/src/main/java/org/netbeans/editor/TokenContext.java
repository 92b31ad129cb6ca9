package org.netbeans.editor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the early NetBeans editor library's TokenContext: a named set of token ids and
 * categories, with child contexts.
 */
public class TokenContext {
    private final String namePrefix;
    private final TokenContext[] children;
    private final List<TokenID> tokenIDs = new ArrayList<TokenID>();
    private final Set<TokenCategory> categories = new LinkedHashSet<TokenCategory>();
    private TokenContextPath contextPath;
    private TokenContextPath[] allPaths;

    public TokenContext(String namePrefix) {
        this(namePrefix, null);
    }

    public TokenContext(String namePrefix, TokenContext[] children) {
        this.namePrefix = namePrefix == null ? "" : namePrefix;
        this.children = children == null ? new TokenContext[0] : children;
    }

    public String getNamePrefix() { return namePrefix; }

    public TokenContext[] getChildren() { return children; }

    protected void addTokenID(TokenID id) {
        synchronized (tokenIDs) {
            if (!tokenIDs.contains(id)) {
                tokenIDs.add(id);
                if (id.getCategory() != null) {
                    categories.add(id.getCategory());
                }
            }
        }
    }

    /** Adds every public static TokenID field of this context's class. */
    protected void addDeclaredTokenIDs() throws IllegalAccessException, SecurityException {
        for (Field f : getClass().getDeclaredFields()) {
            int m = f.getModifiers();
            if (Modifier.isStatic(m) && Modifier.isPublic(m) && TokenID.class.isAssignableFrom(f.getType())) {
                Object v = f.get(null);
                if (v != null) addTokenID((TokenID) v);
            }
        }
    }

    public TokenID[] getTokenIDs() {
        synchronized (tokenIDs) {
            return tokenIDs.toArray(new TokenID[0]);
        }
    }

    public TokenCategory[] getTokenCategories() {
        synchronized (tokenIDs) {
            return categories.toArray(new TokenCategory[0]);
        }
    }

    public synchronized TokenContextPath getContextPath() {
        if (contextPath == null) {
            contextPath = TokenContextPath.get(new TokenContext[] { this });
        }
        return contextPath;
    }

    public TokenContextPath getContextPath(TokenContextPath childPath) {
        if (childPath == null) return getContextPath();
        TokenContext[] cs = childPath.getContexts();
        TokenContext[] all = new TokenContext[cs.length + 1];
        System.arraycopy(cs, 0, all, 0, cs.length);
        all[cs.length] = this;
        return TokenContextPath.get(all);
    }

    /** This context's path and the paths through all its children. */
    public synchronized TokenContextPath[] getAllContextPaths() {
        if (allPaths == null) {
            List<TokenContextPath> l = new ArrayList<TokenContextPath>();
            l.add(getContextPath());
            for (TokenContext c : children) {
                for (TokenContextPath p : c.getAllContextPaths()) {
                    l.add(getContextPath(p));
                }
            }
            allPaths = l.toArray(new TokenContextPath[0]);
        }
        return allPaths;
    }
}
