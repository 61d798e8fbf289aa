/*
 * Shared abstract base of the package's concrete matchers; it adds nothing to CharMatcher.
 */
package app.text;

abstract class FastMatcher extends CharMatcher {
}
