/*
 * Stands in for the host engine's native M lexer library (nativelex), which the project's
 * com.mathworks.widgets.text.mcode.MLexer loads with System.loadLibrary. A plain stand-in: it
 * colours nothing. Each line is one plain token (IDENTIFIER_ID), or a cell tag (CPAD_ID) when it
 * starts with "%%" (the editor's cell mode finds its cells by it), followed by its newline token
 * (NEWLINE_ID), as (length, token id) pairs in the token array; the lexer state (12 bytes, as
 * MState keeps it) stays all zeros, no line continues, no nesting is reported, every non-blank
 * text counts as an expression, and a message identifier is component:mnemonic (identifiers
 * joined by colons).
 */
#include <jni.h>
#include <ctype.h>
#include <string.h>

#define STATE_LEN 12
#define IDENTIFIER_ID 40
#define NEWLINE_ID 100
#define CPAD_ID 109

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

/* Returns {number of ints written to tArray, or -1 when it is too small; status 0}. */
JNIEXPORT jintArray JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeLexLine(JNIEnv *env, jclass cls,
    jintArray tArray, jint tArrayLen, jbyteArray state, jbyteArray text, jint lineStart, jint lineLen)
{
    jint tokens[4];
    jint count = 0;
    jint textLen = lineLen;
    if (lineLen > 0) {
        jbyte last;
        (*env)->GetByteArrayRegion(env, text, lineStart + lineLen - 1, 1, &last);
        if (last == '\n')
            textLen--;
    }
    if (textLen > 0) {
        jbyte head[2] = {0, 0};
        (*env)->GetByteArrayRegion(env, text, lineStart, textLen > 1 ? 2 : 1, head);
        tokens[count++] = textLen;
        tokens[count++] = (head[0] == '%' && head[1] == '%') ? CPAD_ID : IDENTIFIER_ID;
    }
    if (textLen < lineLen) {
        tokens[count++] = 1;
        tokens[count++] = NEWLINE_ID;
    }
    jint result[2] = {count, 0};
    if (count > tArrayLen || count > (*env)->GetArrayLength(env, tArray))
        result[0] = -1;
    else if (count > 0)
        (*env)->SetIntArrayRegion(env, tArray, 0, count, tokens);
    jintArray answer = (*env)->NewIntArray(env, 2);
    if (answer != NULL)
        (*env)->SetIntArrayRegion(env, answer, 0, 2, result);
    return answer;
}

JNIEXPORT jint JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeIsContinLine(JNIEnv *env, jclass cls, jbyteArray state)
{
    return 0;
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

JNIEXPORT jintArray JNICALL
Java_com_mathworks_widgets_text_mcode_MLexer_nativeLexNesting(JNIEnv *env, jclass cls, jbyteArray state)
{
    return (*env)->NewIntArray(env, 5);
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
