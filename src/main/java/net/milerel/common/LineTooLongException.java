package net.milerel.common;

/** Thrown when an input line is too long. */
public class LineTooLongException extends Exception {

}
