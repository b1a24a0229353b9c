/*
 * Static helpers shared across the app: random numbers from a SecureRandom given extra seed at
 * class load, extraction of the first integer found in text, and lowercase hex MD5 digests of
 * strings.
 */
package com.lanlaria.gallery.util;

import android.graphics.Bitmap;

import com.lanlaria.gallery.LooperThread;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
  protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  public static SecureRandom random = new SecureRandom();
  public static volatile LooperThread dispatchQueue = new LooperThread("stageQueue");

  public static Pattern NUMBER_PATTERN = Pattern.compile("[\\-0-9]+");

  static {
    try {
      File file = new File("/dev/urandom");
      FileInputStream fin = new FileInputStream(file);
      byte[] buf = new byte[1024];
      fin.read(buf);
      fin.close();
      // On a SecureRandom, setSeed adds to the existing seed rather than replacing it; if opening
      // or reading /dev/urandom throws, the exception is printed and the generator keeps its own
      // seeding.
      random.setSeed(buf);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void recycleBitmap(final Bitmap bitmap) {
  }

  public static Integer parseFirstInt(String target) {
    Integer result = 0;
    if (target == null) return result;
    try {
      // The first run of digits and hyphens wins: "ab-12cd34" gives -12. A run that
      // Integer.parseInt rejects, such as "5-3" or one beyond int range, is caught and 0 is
      // returned, the same as for null or text with no digits.
      Matcher m = NUMBER_PATTERN.matcher(target);
      if (m.find()) {
        result = Integer.parseInt(m.group(0));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String md5(String content) {
    if (content == null)
      return null;
    try {
      byte[] bytes = MessageDigest.getInstance("MD5").digest(content.getBytes());
      StringBuilder res = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
        // Adding 0x100 forces three hex digits so a leading zero survives: byte 0x0A becomes
        // "10a", and substring(1, 3) keeps "0a". The result is 32 lowercase characters.
        res.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
      }
      return res.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
  }
}
