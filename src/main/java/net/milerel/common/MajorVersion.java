/*
 * Holds the program's major version number as a compile-time constant.
 */
package net.milerel.common;

public class MajorVersion {

	public static final int major = 2;
}
