/*
 * Holds the communication constants, namely two server ports and a shared key table, together with
 * two static byte helpers. UTF8toEUCKR turns a string into EUC-KR bytes, and HashingFrame combines
 * a byte frame with a key table. Both helpers are synchronized on the class, so calls from
 * different threads run one at a time.
 */
package com.galrevel.cimon.classes;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class IMCommData {
	public static final int 		_SERVERPORT   							= 5400;
	public static final int 		_SERVERPORT_FOR_CERTIFIED	= 5300;
		

	// placeholder key table
	public static byte[] _KEYTBL = {0, 0, 0, 0};

	public static synchronized byte[] UTF8toEUCKR(String message)
	{
		try {
			CharsetEncoder 	enc			 	= Charset.forName("euc-kr").newEncoder();
			// The message is trimmed before encoding, so leading and trailing whitespace never
			// reaches the output. A character that EUC-KR cannot encode raises the caught
			// exception, and the method then returns null.
			ByteBuffer 		byteBuf 	= enc.encode(CharBuffer.wrap(message.trim()));
			// remaining() gives the encoded length, so the array holds exactly the encoded bytes
			// rather than the buffer's whole capacity.
			byte[] encoded = new byte[byteBuf.remaining()];
			byteBuf.get(encoded);
			return encoded;
		}
		catch(CharacterCodingException e)
		{
			Log.e("CommnunicationManager::UTF8toEUCKR","Error casting");
			return null;
		}
	} 
	
	// XORs each non-zero byte with the cycling key table; bytes that would become zero are left unchanged
	public static synchronized byte[] HashingFrame(byte[] srcValue, byte[] keyTbl) {
		int idx	= 0;
		byte[] destvalue = null;
		
		destvalue = new byte[srcValue.length];
		int lenKeyTbl = keyTbl.length;
		
		for (int i = 0; i < srcValue.length; i++) 
		{
			if (srcValue[i] != 0) 
			{
				byte ch_val = 0;
				ch_val = (byte) (srcValue[i] ^ keyTbl[idx]);
				// The result is zero only when the byte equals its key entry, and keeping the
				// source byte in that case keeps zero bytes out of the output for non-zero input.
				if (ch_val != 0) 
					destvalue[i] = ch_val;
				else
					destvalue[i] = srcValue[i];	
			} 
			else 
			{
				destvalue[i] = srcValue[i];
			}
			
			// The key index advances for every byte, zero or not, so byte i always pairs with key
			// entry i mod the table length. With a 4-entry table, byte 5 uses entry 1. An empty
			// table makes this modulo throw ArithmeticException.
			idx++;
			idx = idx % lenKeyTbl;
		}
		return destvalue;
	}
}
