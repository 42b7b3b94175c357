/*
 * A text field for byte sizes that accepts the unit letters B, K, M, G, T and P in either case.
 * parseValue turns the text into a number of bytes, using powers of 1024.
 */
package lib;

public final class ByteSizeInput extends TextField {
  public ByteSizeInput() {
    super((byte) 3, (byte) 0);
  }

  @Override
  public final boolean isLocked(final int keyCode) {
    // ASCII letters are compared in upper case
    switch (keyCode >= 'a' && keyCode <= 'z' ? keyCode - 32 : keyCode) {
      case 'B':
      case 'G':
      case 'K':
      case 'M':
      case 'P':
      case 'T':
        // The letter is appended as typed; parseValue upper-cases it later.
        appendChar((char) keyCode);
        return true;
    }

    return super.isLocked(keyCode);
  }

  @Override
  public final Number parseValue(final Number defaultNumber) {
    final double value;
    
    // Empty text counts as zero bytes.
    if (isEmpty()) {
      value = 0D;
    } else {
      final double factor;
      String text = this.getText();
      char u;
      
      // A trailing digit means no unit, read as bytes; otherwise the last character is the unit
      // and is cut off before the number is parsed.
      if (CharClasses.isAsciiDigit(u = text.charAt(text.length() - 1))) {
        u = 'B';
      } else {
        u = Conversions.toUpperAscii(u);
        text = text.substring(0, text.length() - 1);
      }

      switch (u) {
        case 'K':
          factor = 1024D;
          break;
        case 'M':
          factor = 1024D * 1024D;
          break;
        case 'G':
          factor = 1024D * 1024D * 1024D;
          break;
        case 'T':
          factor = 1024D * 1024D * 1024D * 1024D;
          break;
        case 'P':
          factor = 1024D * 1024D * 1024D * 1024D * 1024D;
          break;
        case 'B':
          factor = 1D;
          break;
        default:
          // Any other trailing character is rejected, with the full text as the message.
          throw new IllegalArgumentException(this.getText());
      };

      // For example, "1.5K" gives 1.5 * 1024 = 1536. Text that Double.parseDouble rejects, such as
      // "K" alone, throws NumberFormatException.
      value = Double.parseDouble(text) * factor;
    }

    return Conversions.coerceToNumber(value, defaultNumber);
  }
}
