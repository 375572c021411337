/*
 * Converts between primitives and byte arrays in little-endian order, except toInt(String), which
 * uses ByteBuffer's default big-endian order; all methods are static and stateless.
 */
package com.evvatro.driver.utility;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * generic byte conversions
 */
public class Convert
{
	
	public static byte[] getBytes(short s)
	{
	 	ByteBuffer pb = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(s);
	  	return pb.array();
	}
	 
	public static byte[] getBytes(int i)
	{
	 	ByteBuffer pb = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(i);
	  	return pb.array();
	}
	 
	public static byte[] getBytes(long l)
	{
		ByteBuffer pb = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(l);
		return pb.array();
	}
	 
	public static int singleByteToInt(byte[] payload, int byteToConvert)
	{
		int b = payload[byteToConvert];
	 	// Bytes are signed, so adding 256 turns -1 (0xFF) into 255.
	 	if (b < 0)
	 		b = 256 + b;
	 	return b;
	}
	 
	public static byte toByte(int x)
	{
	  // Keeps only the low 8 bits, so 300 becomes 44.
	  return Integer.valueOf(x).byteValue();
	}
	 
  public static byte toByte(boolean x)
  {
    return (byte)(x ? 1 : 0);
  }
	 
	public static int toInt(byte[] payload, int startIndex)
	{
		int i = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt(startIndex);
		// Values with the top bit set come back negative; they are logged but still returned.
		if (i < 0)
			Util.logError("integer overflow");
		return i;
	}
	 
	public static int toInt(String s) throws UnsupportedEncodingException
	{
	 	ByteBuffer encoded = ByteBuffer.wrap(s.getBytes("UTF-8"));
	 	// Reads the first four UTF-8 bytes; a shorter string throws BufferUnderflowException.
	 	return encoded.getInt();
	}
	 
	public static long toLong(byte[] payload, int startIndex)
	{
		return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getLong(startIndex);
	}
	 
	public static short toShort(byte[] payload, int startIndex)
	{
		int b1 = payload[startIndex + 1] & 0xFF;
		int b0 = payload[startIndex] & 0xFF;
	 	// Low byte first: bytes 0x34 then 0x12 give 0x1234.
	 	short result = (short)((b1 << 8) | b0);
	 	if (result < 0)
	 		Util.logError("short overflow");
	 	return result;
	}
	 
	public static String toString(byte[] payload, int startIndex, int len) throws UnsupportedEncodingException
	{
		String s;
	 	try
	 	{
			s = new String(payload, startIndex, len, "UTF-8");
	 	} 
	 	catch (Exception e)
	 	{
	 		// A bad range or encoding is logged and gives an empty string instead of throwing.
	 		Util.logError(e);
	 		s = "";
	 	}
	 	return s;
	}
}
