/*
 * Declares an empty final class with no declared fields, methods or constructors.
 */
package net.milerel.common;

public final class HandSpacingBackport {
}
