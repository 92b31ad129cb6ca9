package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's AcceptorFactory: common character tests. */
public class AcceptorFactory {
    public static final Acceptor TRUE = new Acceptor() {
        public boolean accept(char ch) { return true; }
    };
    public static final Acceptor FALSE = new Acceptor() {
        public boolean accept(char ch) { return false; }
    };
    public static final Acceptor NL = new Acceptor() {
        public boolean accept(char ch) { return ch == '\n'; }
    };
    public static final Acceptor WHITESPACE = new Acceptor() {
        public boolean accept(char ch) { return Character.isWhitespace(ch); }
    };
    public static final Acceptor LETTER_DIGIT = new Acceptor() {
        public boolean accept(char ch) { return Character.isLetterOrDigit(ch); }
    };
    public static final Acceptor JAVA_IDENTIFIER = new Acceptor() {
        public boolean accept(char ch) { return Character.isJavaIdentifierPart(ch); }
    };
    public static final Acceptor NON_JAVA_IDENTIFIER = new Acceptor() {
        public boolean accept(char ch) { return !Character.isJavaIdentifierPart(ch); }
    };

    private AcceptorFactory() {
    }
}
