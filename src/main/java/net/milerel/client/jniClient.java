/*
 * Starts an AI client whose players are JNIPlayer instances built from the inherited library,
 * playerType and params.
 */
package net.milerel.client;

public class jniClient extends AIClient {

    @Override
    public Player newPlayer() {
        return new JNIPlayer(library, playerType, params);
    }

    public static void main(String[] args) {
        new jniClient(args);
    }

    public jniClient(String[] args) {
        init(args);
    }
}
