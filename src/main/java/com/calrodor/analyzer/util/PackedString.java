package com.calrodor.analyzer.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * <p>
 * An immutable String kept in binary form as an array of longs: the first long is a random
 * seed, the remaining longs are the UTF-8 bytes of the string XORed with values produced by a
 * Random created from that seed.
 * </p>
 * <p>
 * A default constructor is not provided for this class, so a PackedString cannot be
 * constructed from a simple string value.
 * </p>
 */
public final class PackedString implements Serializable {
  
  private static final long serialVersionUID = -8393728146204578149L;

  /**
   * Name of the UTF-8 encoding.
   */
  private static final String UTF8 = new String(new char[] { 'U', 'T', 'F', '8' });

  /**
   * Unpack the next eight bytes from the byte[] as though they were the low eight bytes of a long.
   * 
   * @param bytes
   *          byte[] containing the next eight bytes to be unpacked
   * @param offset
   *          offset within the byte[] at which the bytes start that are to be unpacked
   * @return a long whose low byte comes from the first byte in the array
   */
  private static final long readLong(final byte[] bytes, final int offset) {
    long value = 0;
    // Walks down from the last available byte to offset, so the byte at offset ends up lowest. A
    // short tail reads as if zero-padded: bytes {0x01, 0x02} at offset 0 give 0x0201.
    for (int i = Math.min(bytes.length, offset + 8); --i >= offset;) {
      value = (value << 8) | (bytes[i] & 0xFF);
    }
    return value;
  }
  
  /**
   * Write the long into up to eight bytes of the byte[], low byte first.
   */
  private static final void writeLong(long value, final byte[] bytes, final int offset) {
    // Stops at the end of the array, so the final long may fill fewer than eight bytes.
    for (int i = offset, n = Math.min(bytes.length, offset + 8); i < n; ++i) {
      bytes[i] = (byte) value;
      // Only the low eight bits reach the array on each step, so the sign bits shifted in never
      // matter.
      value >>= 8;
    }
  }

  /**
   * Generate Java source code that constructs a PackedString holding the given String value.
   */
  public static String toJavaLiteral(final String s) {
    // There's a (very) low risk this code will break if the string contains a zero
    // in the UTF8 data at the ends of any eight bytes. Check for that case and throw
    // an exception.
    if (s.indexOf(0) != -1) {
      // Cannot have a string that contains byte(s) with value(s) of zero
      throw new IllegalArgumentException(new PackedString(new long[] {
          2598583114197433456L, -2532951909540716745L, 1850312903926917213L, -7324743161950196342L, 3319654553699491298L }).toString());
    }
    byte[] bytes;
    try {
      bytes = s.getBytes(UTF8);
    } 
    catch (UnsupportedEncodingException never) {
      // Every Java platform must support UTF-8, so this is not expected to run.
      throw new AssertionError(never);
    }
    
    // Get a random but non-zero random seed.
    final Random random = new Random();
    long seed;
    // The seed written as the first long is never zero.
    do seed = random.nextLong(); while (seed == 0);
    
    // Create another random number generator that I'll use to encrypt the string
    final Random encryptor = new Random(seed);
    
    // Build String containing source code for Java String
    final StringBuffer sb = new StringBuffer(
        new PackedString(new long[] { -6733388613909857970L, -557652741307719956L, 563088487624542180L, 5623833171491374716L, -2309350771052518321L, 2627844803624578169L }).toString());
    // The seed must come first because the constructor reads codes[0] as the seed.
    appendHexLong(sb, seed);
    
    // For each eight bytes of string, mask/encrypt them using the next value produced by the
    // random number generator.
    for (int i = 0, n = bytes.length; i < n; i += 8) {
      // One mask is drawn per eight-byte block, in order, so a Random built from the same seed
      // reproduces them. Ten UTF-8 bytes give two longs after the seed, and the second carries six
      // zero padding bytes.
      final long mask = encryptor.nextLong();
      final long value = readLong(bytes, i) ^ mask;
      sb.append(", ");
      appendHexLong(sb, value);
    }
    
    sb.append(new PackedString(new long[] {
        4756003162039514438L, -7241174029104351587L, 2576762727660584163L, 2432800632635846553L }).toString());
    // The plain value follows the packed longs, with backslashes and double quotes replaced before
    // it is appended.
    sb.append(s
        .replaceAll("\\\\", 
            new PackedString(new long[] { 7866777055383403009L, -5101749501440392498L }).toString())
        .replaceAll("\"", 
            new PackedString(new long[] { -8797265930671803829L, -5738757606858957305L }).toString()));
    sb.append(new PackedString(new long[] { -4228881123273879289L, 1823585417647083411L }).toString());

    return sb.toString();
  }

  /**
   * Output to an open StringBuffer the hex value of the supplied long.
   * 
   * @param sb StringBuffer to which the hex text is to be output; must not be null
   * @param l the long whose hex value is to be output
   */
  private static final void appendHexLong(final StringBuffer sb, final long l) {
    sb.append("0x"); //$NON-NLS-1$
    sb.append(Long.toHexString(l).toUpperCase());
    sb.append('L');
  }
  
  /** Instance string value, unpacked from longs in the codes array. */
  private final String value;
  
  /**
   * Unpack a String value from an array of longs.
   * 
   * @param codes array of longs from which the String value is to be unscrambled; 
   *    must not be null; must contain at least one value.
   */
  public PackedString(final long[] codes) {
    
    // Create a byte[] long enough to contain all the encoded chars, eight per long
    final int lo = codes.length;
    // Each long after the seed yields eight bytes. A one-element array gives an empty string, and
    // an empty array throws NegativeArraySizeException.
    final byte[] bytes = new byte[8 * (lo - 1)];
    
    // Get the seed value from the array and create a random number generator to 
    // generate the same pseudorandom numbers as generated/XORed with the string as
    // it was being packed.
    long seed = codes[0];
    final Random random = new Random(seed);
    
    // Unpack unscramble the remaining words in the codes array into bytes...
    for (int i = 1; i < lo; ++i) {
      final long mask = random.nextLong();
      writeLong(codes[i] ^ mask, bytes, 8 * (i - 1));
    }
    
    // The bytes are UTF8; turn that into a String
    String value;
    try {
      value = new String(bytes, UTF8); 
    }
    catch (UnsupportedEncodingException never) {
      // UTF8 is always supported;
      throw new AssertionError(never);
    }
    
    // Encoding of the padding characters lands us nulls at the end of the string. Get
    // rid of them.
    final int x = value.indexOf(0);
    // Padding decodes as NUL characters, and cutting at the first NUL also drops any real NUL.
    // This is why toJavaLiteral rejects strings that contain one.
    this.value = x == -1 ? value : value.substring(0, x);
  }  
  
  /**
   * Get the unscrambled String value represented by this object.
   * @return unscrambled String value; will not be null
   */
  @Override
  public String toString() {
    return this.value;
  }
}
