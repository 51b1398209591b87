/*
 * Holds the minor version identifier as a compile-time string constant.
 */
package net.milerel.common;

public class MinorVersion {

	public static final String minor = "4ac3ca5";
}
