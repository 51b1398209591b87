/*
 * Tests RNG and BetterRNG. Equal seeds give equal streams, an overlay changes outputs without
 * moving the state, and getSeed lets a new RNG resume a stream. The tests also check that two
 * seeds resembling fixed points still produce changing values and that BetterRNG's outputs stay
 * inside the requested range.
 */
package net.milerel.common;

import static org.junit.Assert.*;

import org.junit.Test;

public class RNGTest {

    @Test
    public void rngSeedsAndOverlay() {
        RNG a = new RNG(5, 7), b = new RNG(5, 7), d = new RNG(), e = new RNG();
        b.setOverlay(0x0000000500000003L);
        for (int i = 0; i < 50; i++) {
            assertEquals(a.nextInt() ^ 6, b.nextInt());  // overlay folds to 3 ^ 5, state unchanged
            assertEquals(d.nextLong(), e.nextLong());     // default seed is fixed
            int n = d.nextInt(10);
            assertTrue(n >= 0 && n < 10 && n == e.nextInt(10));
        }
        RNG f = new RNG(9, 9);
        f.nextInt();
        // The seed is taken after one step, so g, built from it, must give f's second value.
        RNG.Seed s = f.getSeed();
        RNG g = new RNG(s.x, s.carry);
        assertEquals(f.nextInt(), g.nextInt());
    }

    @Test
    public void rngLeavesFixedPoints() {
        // Zero x with zero carry, and the all-ones x with carry MULTIPLIER - 1, are the pairs
        // tried. Each must give a value differing from its first within five more calls.
        long[][] fixed = {{0, 0}, {RNG.MASK32, RNG.MULTIPLIER - 1}};
        for (long[] p : fixed) {
            RNG r = new RNG(p[0], p[1]);
            int first = r.nextInt();
            boolean differs = false;
            for (int i = 0; i < 5; i++)
                differs |= r.nextInt() != first;
            assertTrue(differs);
        }
    }

    @Test
    public void betterRngRange() {
        BetterRNG r = new BetterRNG(1, 2);
        r.setOverlay(-1L);  // overlay bits above the request are masked off
        for (int i = 0; i < 200; i++) {
            int v = r.next(8);
            assertTrue(v >= 0 && v < 256);
            // nextInt(3) must stay in 0..2 even while the overlay has every bit set.
            int n = r.nextInt(3);
            assertTrue(n >= 0 && n < 3);
        }
    }
}
