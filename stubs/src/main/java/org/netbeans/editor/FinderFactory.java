package org.netbeans.editor;

/** Stands in for the early NetBeans editor library's FinderFactory: string finders. */
public class FinderFactory {

    private FinderFactory() {
    }

    /** Base of finders; the found flag and the search range are kept here. */
    public abstract static class AbstractFinder implements Finder {
        protected boolean found;

        public void reset() {
            found = false;
        }

        public boolean isFound() {
            return found;
        }
    }

    /** Finds a string searching forward; returns its offset. */
    public static class StringFwdFinder extends AbstractFinder {
        private final String text;
        private final boolean matchCase;

        public StringFwdFinder(String s, boolean matchCase) {
            this.text = matchCase ? s : s.toLowerCase();
            this.matchCase = matchCase;
        }

        public int find(int bufferStartPos, char[] buffer, int offset1, int offset2, int reqPos, int limitPos) {
            String b = new String(buffer, offset1, offset2 - offset1);
            if (!matchCase) b = b.toLowerCase();
            int i = b.indexOf(text);
            found = i >= 0;
            if (text.length() == 0) found = false;
            return found ? bufferStartPos + offset1 + i : bufferStartPos + offset2;
        }
    }

    /** Finds a string searching backward; returns its offset. */
    public static class StringBwdFinder extends AbstractFinder {
        private final String text;
        private final boolean matchCase;

        public StringBwdFinder(String s, boolean matchCase) {
            this.text = matchCase ? s : s.toLowerCase();
            this.matchCase = matchCase;
        }

        public int find(int bufferStartPos, char[] buffer, int offset1, int offset2, int reqPos, int limitPos) {
            String b = new String(buffer, offset1, offset2 - offset1);
            if (!matchCase) b = b.toLowerCase();
            int i = b.lastIndexOf(text);
            found = i >= 0;
            return found ? bufferStartPos + offset1 + i : bufferStartPos + offset1;
        }
    }
}
