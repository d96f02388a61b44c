/*
 * Converts between byte arrays and Java values in big-endian order, and formats bytes, colours and
 * times of day as text. Readers take a buffer and a start position and read a fixed width. Writers
 * store into the caller's buffer at an offset and return the offset just past what they wrote, so
 * each result can be passed to the next call to lay out a record. Every method is static and none
 * keeps state. The time helpers convert between minutes since midnight and a Date's hours and
 * minutes.
 */
package com.neusoft.interconnection.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Date;

public class ByteUtils {
	
	private static final byte[] HEX_DIGITS = { (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5',
	(byte)'6', (byte)'7', (byte)'8', (byte)'9', (byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E', (byte)'F' };

	/**
	 * Builds the value from the most significant byte down, adding 256 to negative bytes to get
	 * 0..255; for example {0x01, 0x02} with bytesn 2 gives 1<<8 + 2 = 258.
	 */
	public static int readUnsignedInt(byte[] bytes, int pos, int bytesn) {
		int value = 0;
		for (int i = 0; i < bytesn; ++i)
			value += (bytes[pos + i] < 0 ? (int)256 + bytes[pos + i] : (int)bytes[pos + i]) << ((bytesn - 1 - i) * 8);
		return value;
	}

	public static int[] toUnsignedIntArray(byte[] bytes) {
		int[] a = new int[bytes.length];
		for (int i = 0; i< a.length; ++i) a[i] = (bytes[i] & 0xff);
		return a;
	}

	/**
	 * Places the drawable at its intrinsic size with its middle on the point; a 20x10 drawable at
	 * (100,50) gets bounds 90,45,110,55.
	 */
	public static void centerDrawable(int xpos, int ypos, Drawable label) {
		int w = label.getIntrinsicWidth();
		int h = label.getIntrinsicHeight();
		int left = xpos - w / 2;
		int top = ypos - h / 2;
		label.setBounds(left,top,left+w,top+h);
	}
	
  	/**
  	 * Emits at most max bytes, each as "0x", two upper-case digits and a space, so 0x3C becomes
  	 * "0x3C "; a null array gives an empty string.
  	 */
  	public static final String hexDump(byte[] bytes, int max) {
    		if (bytes == null) return "";
    			StringBuffer out = new StringBuffer();
    			int byteCount = Math.min(max, bytes.length);
    			for (int i = 0; i < byteCount; ++i) {
      				out.append("0x");
      				out.append((char)HEX_DIGITS[(bytes[i] & 0xf0) >> 4]);
      				out.append((char)HEX_DIGITS[bytes[i] & 0x0f]);
      				out.append(" ");
    			}
    			return out.toString();
  	}

  	public static void setPreferenceEnabled(PreferenceManager pm, String key, Boolean enabled) {
    		if (pm.findPreference(key) != null)
    			pm.findPreference(key).setEnabled(enabled);
  	}

  	/**
  	 * Takes today's date and replaces only its hours and minutes, so 615 becomes 10:15, which is
  	 * then rendered in the device's 12- or 24-hour style.
  	 */
  	public static String formatMinutesOfDay(Context ctx, int minutes_of_day) {
    		Date d = new java.util.Date();
    		d.setHours(minutes_of_day / 60);
    		d.setMinutes(minutes_of_day % 60);
    		return formatTimeOfDay(ctx,d);
  	}

  	public static String formatTimeOfDay(Context ctx, Date d) {
    		java.text.DateFormat fmt = android.text.format.DateFormat.getTimeFormat(ctx);
    		return fmt.format(d);
  	}

  	/**
  	 * Same unsigned-byte accumulation as readUnsignedInt with a fixed width of four bytes.
  	 */
  	public static int readInt(byte[] b, int pos) {
		int value = 0;
		for(int i = 0; i < 4; ++i)
			value += (b[pos+i]<0?(int)256+b[pos+i]:(int)b[pos+i]) << ((3 - i)*8);
		return value;
  	}

  	public static short readShort(byte[] b, int pos) {
    		short value = 0;
    		for(int i=0; i<2; ++i)
			value += (b[pos+i]<0?(short)256+b[pos+i]:(short)b[pos+i]) << ((1-i)*8);
    		return value;
  	}

  	// Big-endian signed 16-bit value at pos
  	public static short bytesToShort(byte[] b, int pos) {
		int high = b[pos + 0] << 8;
		return (short) ((b[pos + 1] & 0xff) | high);
  	}

  	// Big-endian 64-bit value at pos
  	public static long readLong(byte[] b, int pos) {
		long high = ((b[pos + 0] & 0xffL) << 56) | ((b[pos + 1] & 0xffL) << 48) | ((b[pos + 2] & 0xffL) << 40)
				| ((b[pos + 3] & 0xffL) << 32) | ((b[pos + 4] & 0xffL) << 24) | ((b[pos + 5] & 0xffL) << 16)
				| ((b[pos + 6] & 0xffL) << 8);
		return (b[pos + 7] & 0xffL) | high;
  	}

  	/**
  	 * Copies d bytes from pos and decodes them with the platform default charset.
  	 */
  	public static String readStringRange(byte[] b, int pos, int d) {
    		byte[] subBytes = new byte[d];
    		for (int i=0; i<d; ++i) subBytes[i] = b[pos+i];
    		String s = new String(subBytes);

		return s;
	}

  	/**
  	 * Packs up to the first four characters, each shifted in eight bits at a time; "AB" gives
  	 * 0x4142.
  	 */
  	public static int stringToInt(String s) {
    		int res = 0;
    		int max = Math.min(s.length(), 4);
    		for (int i = 0; i < max; ++i) res = (res << 8) | s.charAt(i);
    		return res;
  	}
	
  	/**
  	 * ByteBuffer defaults to big-endian, so the four bytes at pos are read most significant first.
  	 */
  	public static float readFloat(byte[] b, int pos) {
  		return ByteBuffer.wrap(b,pos,4).getFloat();
  	}

	/**
	 * Stops at the first zero byte or after maxChar bytes, whichever comes first, and decodes only
	 * the bytes before that point.
	 */
	public static String readString(byte[] b, int maxChar, int pos) { 
		int i = 0; 
		for (; (i < maxChar) && (b[i+pos] != 0); ++i);
		    return new String(b, pos, i);		
	}
	
	public static int toUnsignedByte(byte b) {
		return b & 0xff;
	}

	public static int writeInt(int i, byte[] b, int offset) {
		b[0+offset] = (byte) ((i >> 24) & 0xFF);
		b[1+offset] = (byte) ((i >> 16) & 0xFF);
		b[2+offset] = (byte) ((i >> 8) & 0xFF);
		b[3+offset] = (byte) (i & 0xFF);
		return offset + 4;
	}

	/**
	 * The shift runs from 56 for n = 0 down to 0 for n = 7, so the highest byte is written first.
	 */
	public static int writeLong(long i, byte[] b, int offset) {
		for(int n = 0; n < 8; ++n) b[n+offset] =(byte) ((i >> (64 - (n + 1)*8)) & 0xFFL);
		return offset + 8;
	}

	/**
	 * Copies at most max ASCII bytes and always advances by max; any bytes past the text keep
	 * their previous contents.
	 */
	public static int writeAsciiPadded(String s, byte[] dst, int offs, int max) throws UnsupportedEncodingException {
      		byte[] txt = s.getBytes("US-ASCII");
		for (int n = 0; n < Math.min(txt.length, max); ++n) { dst[offs+n]=txt[n]; }

		return offs + max;
	}

	/**
	 * Fixed 20-byte field: text is cut to 20 bytes and the returned offset is always offs + 20.
	 */
	public static int writeAscii(String s, byte[] dst, int offs) throws UnsupportedEncodingException {
		byte[] txt = s.getBytes("US-ASCII");
		for (int n = 0; n < Math.min(txt.length, 20); ++n) { dst[offs+n]=txt[n]; }

		return offs + 20;
	}

	public static int writeUnsignedShort(int i, byte[] b, int offset) {
		b[0+offset] = (byte) ((i >> 8) & 0xFF);
		b[1+offset] = (byte) (i & 0xFF);
		return offset + 2;
	}

	public static int writeShort(short s, byte[] b, int offset) {
		b[0+offset] = (byte) ((s >> 8) & 0xFF);
		b[1+offset] = (byte) (s & 0xFF);
		return offset + 2;
	}

	public static int toMinutesOfDay(int h, int m) {
		return h*60+m;
	}

	public static int toMinutesOfDay(Date d) {
		return toMinutesOfDay(d.getHours(), d.getMinutes());
	}

	/**
	 * Joins the four bytes as decimal numbers with no separators, so 0x01020304 gives "'1234'".
	 */
	public static String colorToString(int color) {
		int r = (color & 0xff000000) >> 24;
		int g = (color & 0xff0000) >> 16;
		int b = (color & 0xff00) >> 8;
		int a = (color & 0xff);
		return "'" + r + g + b + a + "'";
	}

	/**
	 * Left-pads with zeros to at least four upper-case digits, so 0xAB gives "00AB"; longer values
	 * are not cut.
	 */
	public static String toHex4(int a) {
		String s = Integer.toHexString(a);
		s = s.toUpperCase();
		while (s.length() < 4) s = "0" + s;
		return s;
	}

	public static String toHex2(int a) {
		String s = Integer.toHexString(a);
		s = s.toUpperCase();
		while (s.length() < 2) s = "0" + s;
		return s;
	}

	public static int indexOfInt(int[] list, int a) {
		for (int i = 0; i < list.length; ++i)
			if (a == list[i]) return i;
		return -1;
	}

	/**
	 * Compares with a.equals, so entries in list may be null but a itself is dereferenced.
	 */
	public static int indexOfString(String[] list, String a) {
		for (int i = 0; i < list.length; ++i)
			if (a.equals(list[i])) return i;
      		return -1;
	}
}
