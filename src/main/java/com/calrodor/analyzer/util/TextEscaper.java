package com.calrodor.analyzer.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * String escape utilities designed to prevent cross-site scripting and HTTP response splitting.
 */
public class TextEscaper implements Serializable {

  private static final long serialVersionUID = -502744281937148165L;

  public static String escapeHtmlAsText(final String s) {
    return escapeHtmlCore(s, true);
  }

  public static String escapeHtml(final String s) {
    return escapeHtmlCore(s, false);
  }

  /**
   * Null in gives null out. Runs of spaces alternate ' ' and "&nbsp;" so that HTML keeps their
   * width: "a   b" with three spaces becomes "a &nbsp; b".
   */
  public static String escapeHtmlCore(final String s, final boolean escapeNewlineAsText) {
    if (s == null)
      return null;

    boolean lastCharIsSpace = false;

    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0, n = s.length(); i < n; ++i) {
      char c = s.charAt(i);
      if (c == ' ') {
        if (lastCharIsSpace) {
          lastCharIsSpace = false;
          sb.append("&nbsp;");
        } else {
          lastCharIsSpace = true;
          sb.append(' ');
        }
      } else {
        lastCharIsSpace = false;
        
        if (c == '\"')
          sb.append("&quot;");
        else if (c == '\'')
          sb.append("&#039;");
        else if (c == '&')
          sb.append("&amp;");
        else if (c == '<')
          sb.append("&lt;");
        else if (c == '>')
          sb.append("&gt;");
        else if (c == '\n') {
          // Handle newline
          if (escapeNewlineAsText) {
            // In text mode the tag is itself escaped, so it shows literally instead of breaking
            // the line.
            sb.append("&lt;br&gt;");
          } else {
            sb.append("<br />");
          }
        } else {
          int ci = 0xffff & c;
          // Characters from 160 upward become decimal references, so 'é' (233) becomes "&#233;".
          // Everything below 160 that is not handled above, including '\r' and tabs, passes
          // through unchanged.
          if (ci < 160) {
            // nothing special only 7 Bit
            sb.append(c);
          } else {
            // Not 7 Bit use the unicode system
            sb.append("&#");
            sb.append(new Integer(ci).toString());
            sb.append(';');
          }
        }
      }
    }
    return sb.toString();
  }

  public static String encodeAttribute(final String s) {
    StringBuffer buffer = new StringBuffer();
    StringCharacterIterator it = new StringCharacterIterator(s);
    // Unlike escapeHtml, this escapes backslash and leaves spaces, newlines and non-ASCII
    // untouched. An empty string returns "", and null throws.
    for (char c = it.current(); c != CharacterIterator.DONE; c = it.next()) {
      if (c == '<')
        buffer.append("&lt;");
      else if (c == '>')
        buffer.append("&gt;");
      else if (c == '\"')
        buffer.append("&quot;");
      else if (c == '\'')
        buffer.append("&#039;");
      else if (c == '\\')
        buffer.append("&#092;");
      else if (c == '&')
        buffer.append("&amp;");
      else
        buffer.append(c);
    }
    return buffer.toString();
  }

  /**
   * Only escape single and double quotes, output everything else.
   */
  public static String escapeQuotes(final String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0, n = s.length(); i < n; ++i) {
      char c = s.charAt(i);
      if (c == '\'')
        sb.append("&#039;");
      else if (c == '\"')
        sb.append("&quot;");
      else
        sb.append(c);
    }
    return sb.toString();
  }

  public static String removeLineBreaks(final String s) {
    // Removes every CR and LF, so "a\r\nb" becomes "ab".
    return s.replaceAll("\n", "").replaceAll("\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  public static String encodeURL(final String url) {
    String encoded = null;
    try {
      // Uses form encoding, so a space becomes '+'. decodeURL turns it back.
      encoded = URLEncoder.encode(url, "UTF-8"); //$NON-NLS-1$
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 not supported", e); //$NON-NLS-1$
    }
  
    return encoded;
  }

  public static String decodeURL(final String url) {
    String decoded = null;
    try {
      decoded = URLDecoder.decode(url, "UTF-8"); //$NON-NLS-1$
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("UTF-8 not supported", e); //$NON-NLS-1$
    }
  
    return decoded;
  }
  
  /**
   * Replace bad characters in a file name with '_'. 
   * 
   * <ul>
   * <li>\w   A word character: [a-zA-Z_0-9]
   * <li>\s   A whitespace character: [ \t\n\x0B\f\r] 
   * </ul>
   * 
   * @param value an unsanitized file name
   * 
   * @return sanitized name
   */
  public static String sanitizeFileName(final String value) {
    // Java's \w is ASCII-only here, so 'é', '.', '/' and '\' all become '_': "a.b/c" gives
    // "a_b_c".
    return value.replaceAll("[^\\w\\s-]", "_");
  }

}
