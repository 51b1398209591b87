/*
 * Multiply-with-carry generator that replaces Random's algorithm through next: each step computes
 * x*MULTIPLIER+carry, keeps the low 32 bits as x and the high bits as carry, and outputs
 * x^carry^overlay. All methods that touch this state are synchronized.
 */
package net.milerel.common;

import java.util.Random;

/**
 * A random number generator class based on 
 * MWC (multiply with carry).
 */
public class RNG extends Random {

	static final long MASK32 = (1L << 32) - 1;
	static final long MULTIPLIER = 2083801278;

	private long x;
	private long carry;

	private long overlay;

	public RNG() {
		super();
		setSeed(362436069, 1234567);
	}

	public RNG(long x, long c) {
		super();
		setSeed(x, c);
	}

	public void setOverlay(long l) {
		overlay = l ^ (l >> 32);
	}

	@Override
	public synchronized void setSeed(long seed) {
		setSeed(seed, seed);
	}

	public synchronized void setSeed(long x, long carry) {
		this.x = x & MASK32;
		this.carry = carry & MASK32;
		// Both states map to themselves: 0,0 stays 0, and MASK32,MULTIPLIER-1 gives
		// MULTIPLIER*2^32-1, which is the same x and carry again.
		if (((this.x == 0) && (this.carry == 0))
				||
				((this.x == MASK32) && (this.carry == MULTIPLIER - 1))) {
			this.carry++;
		}
	}

	public class Seed {
		long x, carry;

		Seed(long x, long carry) {
			this.x = x;
			this.carry = carry;
		}
	}

	public synchronized Seed getSeed() {
		return new Seed(x, carry);
	}

	@Override
	public synchronized int next(int bits) {
		long value = x*MULTIPLIER + carry;
		carry = (value >> 32) & MASK32;
		x = value & MASK32;
		value = x ^ carry ^ overlay;
		value &= (1L << bits) - 1L;
		return (int) value;
	}

}
