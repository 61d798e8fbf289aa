package app.text;

final class NoneMatcher extends NamedMatcher {
  static final NoneMatcher INSTANCE = new NoneMatcher();

  private NoneMatcher() {
    super("CharMatcher.none()");
  }

  @Override
  public final boolean matches(char c) {
    // Never consulted: the splitting iterator does no trimming with this matcher
    throw new NullPointerException();
  }

}
