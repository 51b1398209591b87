/*
 * STAND-IN for the native XSkat engine that the muppet bots (kermit, zoot, theCount) ask for their
 * moves through net.milerel.client.JNIPlayer. The real engine is not available; this stand-in only
 * picks one of the legal moves it is handed, pseudo-randomly but reproducibly: the same player
 * type, parameters and game state give the same move.
 *
 * Built by the pom: gcc -shared -fPIC -I<jdk>/include -I<jdk>/include/linux -o libxskat.so xskat.c
 */
#include <jni.h>

/* FNV-1a over a Java string's UTF-8 bytes, continuing from h */
static unsigned long hash(JNIEnv *env, jstring s, unsigned long h)
{
    const char *c, *p;

    if (s == NULL)
        return h;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL)
        return h;
    for (p = c; *p; p++)
        h = (h ^ (unsigned char) *p) * 16777619UL;
    (*env)->ReleaseStringUTFChars(env, s, c);
    return h;
}

/* JNIPlayer: private native String chooseMove(String playerType, String params,
                                              String[] legalMoves, String state) */
JNIEXPORT jstring JNICALL Java_net_milerel_client_JNIPlayer_chooseMove(JNIEnv *env, jobject self,
    jstring playerType, jstring params, jobjectArray legalMoves, jstring state)
{
    unsigned long h = 2166136261UL;
    jsize n = legalMoves == NULL ? 0 : (*env)->GetArrayLength(env, legalMoves);

    if (n == 0)
        return NULL;
    h = hash(env, playerType, h);
    h = hash(env, params, h);
    h = hash(env, state, h);
    return (jstring) (*env)->GetObjectArrayElement(env, legalMoves,
                                                   (jsize) (h % (unsigned long) n));
}
