package com.garteno.digital_authentication.provider;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ByteUtils
{
	private static final String HEX = "0123456789ABCDEF";

    public static String toHexString(byte[] buf) {
        if (buf == null)
            return null;
        StringBuffer result = new StringBuffer();
        for (byte b : buf) {

            result.append(HEX.charAt((b >> 4) & 0x0f));
            result.append(HEX.charAt(b & 0x0f));
        }

        return result.toString();
    }

    public static void convertToHex(File in, File out, char[] buf) throws IOException {
        BufferedReader br = null;
        BufferedOutputStream bos = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(in)), 8192);
            bos = new BufferedOutputStream(new FileOutputStream(out));
            while(br.read(buf) != -1)
            {
                // Combine the first two hex digits of the chunk into one byte
                int result = (Character.digit(buf[0], 16) << 4)
                          + Character.digit(buf[1], 16);
                bos.write(result);
            }
            bos.flush();
        } finally {
            if (br != null) {
                br.close();
            }

            if (bos != null) {
                bos.close();
            }
        }

    }

	/**
	 * Creates a byte[] from a string by parsing each successive pairs of hex
	 * value.
	 * 
	 * @param s
	 *            A hex String such as "00A1239D"
	 * @return The byte[] that is represented by this hex String.
	 * @exception IllegalArgumentException
	 *                If the string s is not valid hex.
	 * @exception NumberFormatException
	 *                If the string s is not valid hex.
	 */
	public static byte[] toBytesFromHexString(String s)
			throws IllegalArgumentException, NumberFormatException
	{
		// Sanity check.
		if (s == null)
		{
			return null;
		}

		// Our hex string must be an even length.
		if (s.length() % 2 == 1)
		{
			throw new IllegalArgumentException("For input string: \"" + s + "\"");
		}

		byte[] buf = new byte[s.length() / 2];

		for (int i = 0; i < buf.length; i++)
		{
			String hv = s.substring(2 * i, 2 * i + 2);

			// This will throw a NumberFormatException if it fails to parse.
			short b = Short.parseShort(hv, 16);

			// Stuff the value into a big enough primitive type and cast down.
			buf[i] = (byte) b;
		}

		return buf;
	}



	public static byte[] intToByteArray(int i) {
		byte[] result = new byte[4];

		result[0] = (byte)(i & 0xFF);
		result[1] = (byte)((i >> 8) & 0xFF);
		result[2] = (byte)((i >> 16) & 0xFF);
		result[3] = (byte)(i >>> 24);

		return result;
	}

	public static int byteArrayToInt(byte[] b) {
		return   b[0] & 0xFF |
				(b[1] & 0xFF) << 8 |
				(b[2] & 0xFF) << 16 |
				(b[3] & 0xFF) << 24;
	}
}
