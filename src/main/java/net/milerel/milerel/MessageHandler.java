/*
 * Callback that takes a message as a key plus its parameter.
 */
package net.milerel.milerel;

interface MessageHandler {
    void handleMsg(String key, String param);
}
