/*
 * Provides a ready InputFilter array for EditText.setFilters that drops every character that is
 * neither a letter nor a digit.
 */
package com.brinora.util;

import android.text.InputFilter;
import android.text.Spanned;

public class KeyBoardInputFiliter
{
	// 문자와 숫자만 입력 가능 (압축 해제 폴더 이름)
	public static InputFilter[] filterAlphaNum = new InputFilter[] {
		new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend)
			{
				StringBuilder strBuilder = new StringBuilder();
				boolean bChanged = false;
				for (int i = start; i < end; i++)
				{
					char ch = source.charAt(i);
					// Example: pasting "my-dir 2" keeps "mydir2"; Unicode letters such as Hangul
					// also pass.
					if (Character.isLetterOrDigit(ch))
						strBuilder.append(ch);
					else
						bChanged = true;
				}
				// null keeps the input as typed
				return bChanged ? strBuilder.toString() : null;
			}
		}
	};
}
