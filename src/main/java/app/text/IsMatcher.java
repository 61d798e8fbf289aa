package app.text;

final class IsMatcher extends FastMatcher {
  private final char match;

  IsMatcher(char match) {
    this.match = match;
  }

  @Override
  public final boolean matches(char c) {
    return c == match;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder().append("CharMatcher.is('");
    int value = match;
    char[] chars = {'\\', 'u', '\0', '\0', '\0', '\0'};
    // A backslash and u, then the four hex digits of the character, lowest nibble last
    for (int i = 0; i < 4; i++) {
      chars[5 - i] = "0123456789ABCDEF".charAt(value & 0xf);
      value >>= 4;
    }
    return builder.append(String.copyValueOf(chars)).append("')").toString();
  }
}
