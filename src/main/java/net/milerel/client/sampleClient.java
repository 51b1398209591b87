/*
 * Starts an AI client whose newPlayer returns a fresh SamplePlayer each time.
 */
package net.milerel.client;

public class sampleClient extends AIClient {

    @Override
    public Player newPlayer() {
        return new SamplePlayer();
    }

    public static void main(String[] args) {
        new sampleClient(args);
    }

    public sampleClient(String[] args) {
        init(args);
    }
}
