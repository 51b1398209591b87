/*
 * Callback interface whose single method receives two strings and a long.
 */
package net.milerel.common;

public interface MsgHandler {

    void handleMsg(String fromSr, String key, long b);
}
