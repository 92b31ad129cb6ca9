package org.netbeans.editor.ext;

import javax.swing.text.Position;
import org.netbeans.editor.TokenItem;

/**
 * Stands in for the early NetBeans editor library's FormatTokenPosition: a char position in a
 * FormatWriter's token chain (a token and an offset in it; a null token is the end of the chain).
 */
public final class FormatTokenPosition {
    private final TokenItem token;
    private final int offset;
    private final Position.Bias bias;

    FormatTokenPosition(TokenItem token, int offset, Position.Bias bias) {
        this.token = token;
        this.offset = offset;
        this.bias = (bias == null) ? Position.Bias.Forward : bias;
    }

    public TokenItem getToken() {
        return token;
    }

    public int getOffset() {
        return offset;
    }

    public Position.Bias getBias() {
        return bias;
    }

    public boolean equals(Object o) {
        if (!(o instanceof FormatTokenPosition)) return false;
        FormatTokenPosition p = (FormatTokenPosition) o;
        return p.token == token && p.offset == offset;
    }

    public int hashCode() {
        return System.identityHashCode(token) * 31 + offset;
    }

    public String toString() {
        return "FormatTokenPosition[" + token + ", " + offset + "]";
    }
}
