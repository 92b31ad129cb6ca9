/*
 * Stands in for the host engine's native M lexer library (nativelex), which the project's
 * com.mathworks.widgets.text.mcode.MLexer loads with System.loadLibrary. Written from its
 * callers: it lexes each line of M code into (length, token id) pairs in the token array, with the
 * ids of MTokenContext: keywords, identifiers, numbers, strings and the transpose quote, comments
 * (line, "%%" cell tag, "%#" pragma, "%{ ... %}" block on lines of their own), "..." continuation
 * (the rest of the line a comment), "!" system commands, brackets, operators, whitespace and
 * newline. The lexer state (12 bytes, as MState keeps it) carries what a line hands the next: the
 * block comment depth, the continuation, the bracket depth and the open blocks; the status answer
 * says whether a line begins an executable statement, and the nesting answer gives the block
 * depth. Every non-blank text counts as an expression, and a message identifier is
 * component:mnemonic (identifiers joined by colons).
 */
#include <jni.h>
#include <ctype.h>
#include <stdlib.h>
#include <string.h>

#define STATE_LEN 12

/* token ids, as MTokenContext numbers them */
#define FUNCTION_ID 1
#define NESTED_ID 2
#define END_ID 8
#define CLASS_ID 25
#define IDENTIFIER_ID 40
#define INT_LITERAL_ID 42
#define FLOAT_LITERAL_ID 43
#define STRING_LITERAL_ID 44
#define BANG_ID 46
#define LPAREN_ID 52
#define RPAREN_ID 53
#define LBRACKET_ID 54
#define RBRACKET_ID 55
#define LBRACE_ID 56
#define RBRACE_ID 57
#define AT_ID 63
#define DOLLAR_ID 64
#define BACKQUOTE_ID 65
#define SHARP_ID 67
#define NEWLINE_ID 100
#define LINE_COMMENT_ID 105
#define BLKSTART_ID 106
#define BLKCOM_ID 107
#define BLKEND_ID 108
#define CPAD_ID 109
#define PRAGMA_ID 110
#define DOTDOTDOT_ID 111
#define WHITESPACE_ID 116
#define INCOMPLETE_STRING_LITERAL_ID 121
#define BADCHAR_ID 122
#define PLAIN_ID 339

/*
 * The state bytes: flags, block comment depth, open [ and { count, open ( count (kept only over a
 * "..." continuation), block depth, then the kind of each of the first 28 open blocks, 2 bits each.
 */
#define S_FLAGS 0
#define S_BLOCK_COMMENT 1
#define S_BRACKETS 2
#define S_PARENS 3
#define S_DEPTH 4
#define S_KINDS 5
#define MAX_KINDS 28

#define F_CONTINUED 1       /* the line ended in "..." */
#define F_FUNCTION_ENDED 2  /* an end closed a function: this file's functions end with end */

#define K_BLOCK 0           /* if, for, parfor, while, switch, try */
#define K_FUNCTION 1
#define K_CLASS 2
#define K_SECTION 3         /* properties, methods, events, enumeration */

typedef struct {
    jint *tokens;
    jint count;
} Out;

static void emit(Out *out, int length, int id)
{
    if (length > 0) {
        out->tokens[out->count++] = length;
        out->tokens[out->count++] = id;
    }
}

static int kindAt(const unsigned char *s, int level)
{
    if (level >= MAX_KINDS)
        return K_BLOCK;
    return (s[S_KINDS + level / 4] >> ((level % 4) * 2)) & 3;
}

static void setKind(unsigned char *s, int level, int kind)
{
    if (level < MAX_KINDS) {
        int shift = (level % 4) * 2;
        s[S_KINDS + level / 4] = (unsigned char) ((s[S_KINDS + level / 4] & ~(3 << shift)) | (kind << shift));
    }
}

static int innermost(const unsigned char *s)
{
    return s[S_DEPTH] > 0 ? kindAt(s, s[S_DEPTH] - 1) : -1;
}

static void push(unsigned char *s, int kind)
{
    if (s[S_DEPTH] < 255) {
        setKind(s, s[S_DEPTH], kind);
        s[S_DEPTH]++;
    }
}

static int pop(unsigned char *s)
{
    if (s[S_DEPTH] == 0)
        return -1;
    s[S_DEPTH]--;
    int kind = kindAt(s, s[S_DEPTH]);
    setKind(s, s[S_DEPTH], K_BLOCK);
    return kind;
}

static int inClass(const unsigned char *s)
{
    for (int level = 0; level < s[S_DEPTH]; level++)
        if (kindAt(s, level) == K_CLASS)
            return 1;
    return 0;
}

static const struct { const char *word; int id; } KEYWORDS[] = {
    {"function", 1}, {"if", 3}, {"switch", 4}, {"try", 5}, {"while", 6}, {"for", 7}, {"end", 8},
    {"else", 9}, {"elseif", 10}, {"break", 11}, {"return", 12}, {"parfor", 13}, {"global", 15},
    {"persistent", 16}, {"catch", 20}, {"continue", 21}, {"case", 22}, {"otherwise", 23},
    {"classdef", 25}, {"properties", 28}, {"methods", 30}, {"events", 31},
    /* MTokenContext has no id of its own for this section: it takes its sibling section's */
    {"enumeration", 31}
};

static int isWordChar(char c)
{
    return isalnum((unsigned char) c) || c == '_';
}

static int isBlank(char c)
{
    return c == ' ' || c == '\t' || c == '\r';
}

/* A word's token id; block keywords open and close blocks in the state. */
static int lexWord(unsigned char *s, const char *w, int len, int afterDot, int inBrackets)
{
    int id = IDENTIFIER_ID;
    if (afterDot)
        return id;
    for (size_t k = 0; k < sizeof KEYWORDS / sizeof KEYWORDS[0]; k++)
        if ((int) strlen(KEYWORDS[k].word) == len && strncmp(KEYWORDS[k].word, w, len) == 0)
            id = KEYWORDS[k].id;
    switch (id) {
    case 3: case 4: case 5: case 6: case 7: case 13:
        push(s, K_BLOCK);
        break;
    case FUNCTION_ID:
        if (innermost(s) == K_FUNCTION) {
            if ((s[S_FLAGS] & F_FUNCTION_ENDED) || inClass(s))
                id = NESTED_ID;
            else
                pop(s);  /* functions without end: a function ends where the next begins */
        }
        push(s, K_FUNCTION);
        break;
    case CLASS_ID:
        push(s, K_CLASS);
        break;
    case 28: case 30: case 31:
        if (innermost(s) == K_CLASS)
            push(s, K_SECTION);
        else
            id = IDENTIFIER_ID;
        break;
    case END_ID:
        if (inBrackets)
            id = IDENTIFIER_ID;  /* an index's end */
        else if (pop(s) == K_FUNCTION)
            s[S_FLAGS] |= F_FUNCTION_ENDED;
        break;
    }
    return id;
}

/* Whether the line is "%" followed by c, with only blanks around it. */
static int isBlockMarker(const char *p, int n, char c, int *at)
{
    int i = 0;
    while (i < n && isBlank(p[i]))
        i++;
    if (i + 1 >= n || p[i] != '%' || p[i + 1] != c)
        return 0;
    *at = i;
    for (int j = i + 2; j < n; j++)
        if (!isBlank(p[j]))
            return 0;
    return 1;
}

static int quoted(const char *p, int n, int i, char quote, int *id)
{
    int j = i + 1;
    while (j < n) {
        if (p[j] == quote) {
            if (j + 1 < n && p[j + 1] == quote) {
                j += 2;
                continue;
            }
            *id = STRING_LITERAL_ID;
            return j + 1;
        }
        j++;
    }
    *id = INCOMPLETE_STRING_LITERAL_ID;
    return n;
}

static int number(const char *p, int n, int i, int *id)
{
    int j = i;
    *id = INT_LITERAL_ID;
    while (j < n && isdigit((unsigned char) p[j]))
        j++;
    if (j < n && p[j] == '.' && !(j + 2 < n && p[j + 1] == '.' && p[j + 2] == '.')
        && !(j + 1 < n && strchr("*/\\^'", p[j + 1]) != NULL)) {
        *id = FLOAT_LITERAL_ID;
        j++;
        while (j < n && isdigit((unsigned char) p[j]))
            j++;
    }
    if (j < n && strchr("eEdD", p[j]) != NULL) {
        int k = j + 1;
        if (k < n && (p[k] == '+' || p[k] == '-'))
            k++;
        if (k < n && isdigit((unsigned char) p[k])) {
            *id = FLOAT_LITERAL_ID;
            j = k;
            while (j < n && isdigit((unsigned char) p[j]))
                j++;
        }
    }
    if (j < n && (p[j] == 'i' || p[j] == 'j') && !(j + 1 < n && isWordChar(p[j + 1])))
        j++;
    return j;
}

/*
 * Lexes one line (its text without the newline) from the state, which it brings to the line's
 * end. Returns 1 when the line begins an executable statement.
 */
static int lexLine(unsigned char *s, const char *p, int n, Out *out)
{
    int at;
    if (isBlockMarker(p, n, '{', &at)) {
        emit(out, at, WHITESPACE_ID);
        emit(out, 2, BLKSTART_ID);
        emit(out, n - at - 2, WHITESPACE_ID);
        if (s[S_BLOCK_COMMENT] < 255)
            s[S_BLOCK_COMMENT]++;
        return 0;
    }
    if (s[S_BLOCK_COMMENT] > 0) {
        if (isBlockMarker(p, n, '}', &at)) {
            emit(out, at, WHITESPACE_ID);
            emit(out, 2, BLKEND_ID);
            emit(out, n - at - 2, WHITESPACE_ID);
            s[S_BLOCK_COMMENT]--;
        } else {
            emit(out, n, BLKCOM_ID);
        }
        return 0;
    }

    int continued = (s[S_FLAGS] & F_CONTINUED) || s[S_BRACKETS] > 0;
    s[S_FLAGS] &= ~F_CONTINUED;
    int executable = 0;
    int first = 1;          /* no code on the line yet */
    int valueEnd = -1;      /* where the last token that a quote transposes ends */
    int i = 0;
    while (i < n) {
        char c = p[i];
        int j = i + 1;
        int id;
        int value = 0;
        if (isBlank(c)) {
            while (j < n && isBlank(p[j]))
                j++;
            emit(out, j - i, WHITESPACE_ID);
            i = j;
            continue;
        }
        if (c == '%') {
            if (first && i + 1 < n && p[i + 1] == '%' && (i + 2 == n || isBlank(p[i + 2])))
                id = CPAD_ID;
            else if (i + 1 < n && p[i + 1] == '#')
                id = PRAGMA_ID;
            else
                id = LINE_COMMENT_ID;
            emit(out, n - i, id);
            break;
        }
        if (c == '.' && i + 2 < n && p[i + 1] == '.' && p[i + 2] == '.') {
            emit(out, 3, DOTDOTDOT_ID);
            emit(out, n - i - 3, LINE_COMMENT_ID);
            s[S_FLAGS] |= F_CONTINUED;
            break;
        }
        if (first && !continued) {
            int kind = innermost(s);
            executable = kind != K_CLASS && kind != K_SECTION;
            if (c == '!') {
                emit(out, n - i, BANG_ID);  /* a system command */
                break;
            }
        }
        if (isalpha((unsigned char) c)) {
            while (j < n && isWordChar(p[j]))
                j++;
            int closing = innermost(s);
            id = lexWord(s, p + i, j - i, i > 0 && p[i - 1] == '.',
                         s[S_BRACKETS] > 0 || s[S_PARENS] > 0);
            /* declarations, and the ends of functions, classes and sections, are no statements */
            if (first && (id == FUNCTION_ID || id == NESTED_ID || id == CLASS_ID
                          || (id == END_ID && closing > K_BLOCK)))
                executable = 0;
            value = id == IDENTIFIER_ID;
        } else if (isdigit((unsigned char) c) || (c == '.' && j < n && isdigit((unsigned char) p[j]))) {
            j = number(p, n, i, &id);
            value = 1;
        } else if (c == '\'' && valueEnd == i) {
            id = PLAIN_ID;  /* transpose */
            value = 1;
        } else if (c == '\'' || c == '"') {
            j = quoted(p, n, i, c, &id);
        } else if (c == '(' || c == '[' || c == '{') {
            id = c == '(' ? LPAREN_ID : c == '[' ? LBRACKET_ID : LBRACE_ID;
            unsigned char *depth = &s[c == '(' ? S_PARENS : S_BRACKETS];
            if (*depth < 255)
                (*depth)++;
        } else if (c == ')' || c == ']' || c == '}') {
            id = c == ')' ? RPAREN_ID : c == ']' ? RBRACKET_ID : RBRACE_ID;
            unsigned char *depth = &s[c == ')' ? S_PARENS : S_BRACKETS];
            if (*depth > 0)
                (*depth)--;
            value = 1;
        } else if (c == '@') {
            id = AT_ID;
        } else if (c == '$') {
            id = DOLLAR_ID;
        } else if (c == '`') {
            id = BACKQUOTE_ID;
        } else if (c == '#') {
            id = SHARP_ID;
        } else if (strchr("+-*/\\^<>=&|~!,;:.", c) != NULL) {
            id = PLAIN_ID;
            if (j < n && ((strchr("=<>~!", c) != NULL && p[j] == '=') || (c == '&' && p[j] == '&')
                          || (c == '|' && p[j] == '|') || (c == '.' && strchr("*/\\^'", p[j]) != NULL))) {
                value = p[j] == '\'';
                j++;
            }
        } else {
            id = BADCHAR_ID;
        }
        emit(out, j - i, id);
        valueEnd = value ? j : -1;
        first = 0;
        i = j;
    }
    if (!(s[S_FLAGS] & F_CONTINUED))
        s[S_PARENS] = 0;
    return executable;
}

JNIEXPORT void JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeInitializeMtok(JNIEnv *env, jclass cls)
{
}

static jbyteArray newState(JNIEnv *env)
{
    jbyte zeros[STATE_LEN] = {0};
    jbyteArray state = (*env)->NewByteArray(env, STATE_LEN);
    if (state != NULL)
        (*env)->SetByteArrayRegion(env, state, 0, STATE_LEN, zeros);
    return state;
}

JNIEXPORT jbyteArray JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeGetInitialState(JNIEnv *env, jclass cls)
{
    return newState(env);
}

JNIEXPORT jbyteArray JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeGetCommandLineInitialState(JNIEnv *env, jclass cls)
{
    return newState(env);
}

/*
 * Lexes the text's lines from the state and, when their tokens fit in tArray, brings the state to
 * their end (else it leaves the state as it was). Returns {number of ints written to tArray, or -1
 * when it is too small; 1 when the last line begins an executable statement, else 0}.
 */
JNIEXPORT jintArray JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeLexLine(JNIEnv *env, jclass cls,
    jintArray tArray, jint tArrayLen, jbyteArray state, jbyteArray text, jint lineStart, jint lineLen)
{
    unsigned char s[STATE_LEN];
    (*env)->GetByteArrayRegion(env, state, 0, STATE_LEN, (jbyte *) s);
    char *line = malloc(lineLen + 1);
    Out out = {malloc(sizeof(jint) * (2 * lineLen + 2)), 0};
    if (lineLen > 0)
        (*env)->GetByteArrayRegion(env, text, lineStart, lineLen, (jbyte *) line);
    jint result[2] = {0, 0};
    for (int start = 0; start < lineLen;) {
        int end = start;
        while (end < lineLen && line[end] != '\n')
            end++;
        result[1] = lexLine(s, line + start, end - start, &out);
        if (end < lineLen)
            emit(&out, 1, NEWLINE_ID);
        start = end + 1;
    }
    result[0] = out.count;
    if (out.count > tArrayLen || out.count > (*env)->GetArrayLength(env, tArray))
        result[0] = -1;
    else if (out.count > 0)
        (*env)->SetIntArrayRegion(env, tArray, 0, out.count, out.tokens);
    if (result[0] != -1)
        (*env)->SetByteArrayRegion(env, state, 0, STATE_LEN, (jbyte *) s);
    free(out.tokens);
    free(line);
    jintArray answer = (*env)->NewIntArray(env, 2);
    if (answer != NULL)
        (*env)->SetIntArrayRegion(env, answer, 0, 2, result);
    return answer;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeIsContinLine(JNIEnv *env, jclass cls, jbyteArray state)
{
    jbyte s[STATE_LEN];
    (*env)->GetByteArrayRegion(env, state, 0, STATE_LEN, s);
    return (s[S_FLAGS] & F_CONTINUED) || s[S_BRACKETS] != 0;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeAreStatesEqual(JNIEnv *env, jclass cls,
    jbyteArray state1, jbyteArray state2)
{
    jsize len = (*env)->GetArrayLength(env, state1);
    if (len != (*env)->GetArrayLength(env, state2))
        return 0;
    jbyte *b1 = (*env)->GetByteArrayElements(env, state1, NULL);
    jbyte *b2 = (*env)->GetByteArrayElements(env, state2, NULL);
    int equal = memcmp(b1, b2, len) == 0;
    (*env)->ReleaseByteArrayElements(env, state1, b1, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, state2, b2, JNI_ABORT);
    return equal;
}

/*
 * {1 when an end has closed a function (the file's functions end with end), the block depth, the
 * open functions among those blocks, the open brackets, the block comment depth}.
 */
JNIEXPORT jintArray JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeLexNesting(JNIEnv *env, jclass cls, jbyteArray state)
{
    unsigned char s[STATE_LEN];
    (*env)->GetByteArrayRegion(env, state, 0, STATE_LEN, (jbyte *) s);
    jint nesting[5] = {(s[S_FLAGS] & F_FUNCTION_ENDED) != 0, s[S_DEPTH], 0, s[S_BRACKETS] + s[S_PARENS],
                       s[S_BLOCK_COMMENT]};
    for (int level = 0; level < s[S_DEPTH]; level++)
        if (kindAt(s, level) == K_FUNCTION)
            nesting[2]++;
    jintArray answer = (*env)->NewIntArray(env, 5);
    if (answer != NULL)
        (*env)->SetIntArrayRegion(env, answer, 0, 5, nesting);
    return answer;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeIsLegalExpression(JNIEnv *env, jclass cls, jstring text)
{
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    jboolean legal = JNI_FALSE;
    for (const char *p = s; *p != '\0'; p++)
        if (!isspace((unsigned char) *p))
            legal = JNI_TRUE;
    (*env)->ReleaseStringUTFChars(env, text, s);
    return legal;
}

JNIEXPORT jboolean JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeIsValidMessageIdentifier(JNIEnv *env, jclass cls, jstring text)
{
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    int parts = 0;
    int atStart = 1;
    jboolean valid = JNI_TRUE;
    for (const char *p = s; *p != '\0' && valid; p++) {
        unsigned char c = (unsigned char) *p;
        if (c == ':') {
            valid = !atStart;
            atStart = 1;
        } else if (atStart) {
            valid = isalpha(c) != 0;
            atStart = 0;
            parts++;
        } else {
            valid = isalnum(c) || c == '_';
        }
    }
    (*env)->ReleaseStringUTFChars(env, text, s);
    return valid && !atStart && parts >= 2;
}
