class Format {
  /**
   * The value right-aligned: left-padded with pad up to width characters.
   */
  static String right(int value, int width, char pad) {
    StringBuffer s = new StringBuffer(String.valueOf(value));
    while (s.length() < width)
      s.insert(0, pad);
    return s.toString();
  }
}
