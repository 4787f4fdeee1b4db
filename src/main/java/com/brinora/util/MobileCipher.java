/*
 * Scrambles a string into Base64 text by raising each character's offset from 0x21 to the 61st
 * power modulo 95, adding a random key, and splitting each sum across two printable characters.
 * decrypt reads the key from the first character and rebuilds each sum from the pairs that follow.
 */
package com.brinora.util;

import android.util.Base64;

import java.util.Random;

public class MobileCipher
{
	// Computes (nBase ^ nPower) % nModulo by repeated multiplication.
	private static int modSquare(int nBase, int nPower, int nModulo){
		int i, nTemp;
		nTemp = nBase % nModulo;
		for (i = 1; i < nPower; i++)
			nTemp = (nTemp * nBase) % nModulo;
		return nTemp;
	}
	
	public static String encrypt(String strEnc)
	{
		Random random = new Random();
		// The key starts in 0..92 and is emitted as the first character, key + 0x21.
		int nKeyRandom = random.nextInt(93);
		
		char[] charArrEnc = strEnc.toCharArray();
		// A character below 0x21 (space, tab, newline) gives a negative power; the key lifts it to 0 or more.
		for(char c : charArrEnc)
			nKeyRandom = Math.max(nKeyRandom, -modSquare(c - 0x21, 61, 95));
		
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(String.format("%c", nKeyRandom + 0x21));
		int nCount = charArrEnc.length;
		for(int nIndex = 0; nIndex < nCount; ++nIndex)
		{
			int encResult = nKeyRandom + modSquare(charArrEnc[nIndex] - 0x21, 61, 95);
			// Each value is split into two printable characters at a random point.
			int ch;
			if(encResult >= 93)
			{
				if(encResult == 93)
					ch = 93;
				else
				{
					// Above 93 the second part is drawn from encResult - 93 to 92, so both parts
					// stay within 0..93 and print as 0x21..0x7E.
					ch = random.nextInt(186 - encResult) + (encResult - 93);
				}
			}
			else
			{
				if(encResult == 0)
					ch = 0;
				else
					ch = random.nextInt(encResult);
			}
			strBuilder.append(String.format("%c%c", encResult - ch + 0x21, ch + 0x21));
		}

		String strBase64Enc = Base64.encodeToString(strBuilder.toString().getBytes(), Base64.DEFAULT);
		// trim drops the trailing newline that Base64.DEFAULT adds, and '+' is percent-encoded for
		// use in a URL.
		return strBase64Enc.trim().replace("+", "%2B");
	}

	public static String decrypt(String strDec)
	{
		String strBase64 = new String(Base64.decode(strDec, Base64.DEFAULT));

		char[] charArrDec = strBase64.toCharArray();

		
		int nKeyRandom = charArrDec[0] - 0x21;
		int nCount = charArrDec.length;
		StringBuilder strBuilder = new StringBuilder();
		for(int nIndex = 1; nIndex < nCount; nIndex += 2)
		{

			// The two 0x21 offsets (66 in total) and the key are removed to restore the sum; e.g.
			// key 5 and the pair '%','#' give 37 + 35 - 66 - 5 = 1.
			int decResult = charArrDec[nIndex] + charArrDec[nIndex + 1] - 66 - nKeyRandom;
			strBuilder.append(String.format("%c", (modSquare(decResult, 61, 95)) + 0x21));
		}

		return strBuilder.toString();
	}
}
