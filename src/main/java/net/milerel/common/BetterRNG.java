/*
 * A Random subclass whose every nextInt, nextDouble and similar call goes through next, which
 * draws bits from an inner SecureRandom and xors them with an overlay. Seeding with two longs and
 * setting the overlay can happen in any order; next uses whatever overlay is current.
 */
package net.milerel.common;

import java.security.SecureRandom;
import java.util.Random;

// Random whose bits come from a seeded SecureRandom, xor'ed with an overlay value
public class BetterRNG extends Random {
    private long overlay;
    private Wrap srng = new Wrap();

    public BetterRNG() {
        // Default seed pair, so a no-argument instance is seeded the same way as the two-long
        // constructor.
        setSeed(362436069, 1234567);
    }

    public BetterRNG(long seed1, long seed2) {
        setSeed(seed1, seed2);
    }

    public void setOverlay(long o) {
        // Folds the high 32 bits into the low 32, because next keeps at most 32 low bits; e.g.
        // 0x0000000100000002 gives low bits 3.
        overlay = o ^ (o >> 32);
    }

    class Wrap extends SecureRandom {
        public Wrap() {
            Misc.msg("created");
        }

        /**
         * Exposes SecureRandom's protected next to the outer class.
         */
        int myNext(int bits) {
            return next(bits);
        }
    }

    // seeds the SecureRandom with both longs, big-endian
    synchronized public void setSeed(long seed1, long seed2) {
        byte[] seed = new byte[16];
        seed[0] = (byte) (seed1 >>> 56);
        seed[1] = (byte) (seed1 >>> 48);
        seed[2] = (byte) (seed1 >>> 40);
        seed[3] = (byte) (seed1 >>> 32);
        seed[4] = (byte) (seed1 >>> 24);
        seed[5] = (byte) (seed1 >>> 16);
        seed[6] = (byte) (seed1 >>> 8);
        seed[7] = (byte) (seed1 >>> 0);

        seed[8] = (byte) (seed2 >>> 56);
        seed[9] = (byte) (seed2 >>> 48);
        seed[10] = (byte) (seed2 >>> 40);
        seed[11] = (byte) (seed2 >>> 32);
        seed[12] = (byte) (seed2 >>> 24);
        seed[13] = (byte) (seed2 >>> 16);
        seed[14] = (byte) (seed2 >>> 8);
        seed[15] = (byte) (seed2 >>> 0);

        srng.setSeed(seed);
    }

    @Override
    synchronized protected int next(int bits) {
        // The int result is sign-extended before the xor; the mask below discards those upper
        // bits.
        long y = srng.myNext(bits) ^ overlay;

        // Keeps exactly the requested low bits; for bits = 8 the mask is 0xFF.
        return (int) (y & ((1L << bits) - 1L));
    }
}
