/*
 * Declares an empty final class with no fields or methods.
 */
package eu.evmenia.iqlauncher;

public final class UnusedPlaceholder {

}
