/*
 * Base for matchers whose toString returns a fixed description given at construction.
 */
package app.text;

abstract class NamedMatcher extends FastMatcher {
  private final String description;

  NamedMatcher(String description) {
    this.description = description;
  }

  @Override
  public final String toString() {
    return description;
  }
}
