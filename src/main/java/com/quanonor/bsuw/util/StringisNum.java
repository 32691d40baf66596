/*
 * Tests whether strings hold numbers, and both methods throw on null. isNumeric accepts only one
 * or more ASCII digits, so "-1", "1.5" and "" are all false, while isNumber accepts
 * Java-literal-like forms.
 */
package com.quanonor.bsuw.util;

import java.util.regex.Pattern;

public class StringisNum {
	/**
	  * 判断是整数 （Integer）
	  */
	 public static boolean isNumeric(String str){	
	   Pattern pattern = Pattern.compile("[0-9]+"); 
	   if(!pattern.matcher(str).matches()){
		   return false;
	   }
	   return true;
	 }
	
	 public static boolean isNumber(String s) {

			if (s.isEmpty())
				return false;
			char[] ch = s.toCharArray();
			int len = ch.length;
			int i = 0;
			if (ch[0] == '-')
				i = 1;
			// Hex branch: "0x1F" and "-0x1f" pass and "0x" alone fails; only a lowercase x is
			// accepted.
			if (len > i + 1 && ch[i] == '0' && ch[i + 1] == 'x') {
				i += 2;
				if (i == len)
					return false;// 单独的0x不是数字
				for (; i < ch.length; i++) {
					if ((ch[i] >= '0' && ch[i] <= '9')
							|| (ch[i] >= 'a' && ch[i] <= 'f')
							|| (ch[i] >= 'A' && ch[i] <= 'F'))
						continue;
					return false;
				}
				return true;
			}

			len--;
			boolean dotused = false;
			boolean eused = false;
			boolean digitused = false;
			boolean signused = false;
			// The loop stops before the last character, which is judged after it. Traces: "1e+5"
			// and "1." pass, "1e" fails, and "+1" fails because a sign is only accepted right
			// after e.
			for (; i < len || (i < len + 1 && signused && !digitused); i++) {
				if (ch[i] >= '0' && ch[i] <= '9') {
					digitused = true;
					signused = false;
					continue;
				}
				if (ch[i] == '.') {
					if (dotused || eused)
						return false;
					dotused = true;
					continue;
				}
				if (ch[i] == 'e' || ch[i] == 'E') {
					if (eused)
						return false;
					if (!digitused)
						return false;
					eused = true;
					signused = true;
					continue;
				}
				if (ch[i] == '+' || ch[i] == '-') {
					if (!signused)
						return false;
					digitused = false;
					signused = false;
					continue;
				}
				return false;
			}
			if (i < ch.length) {
				if (ch[i] >= '0' && ch[i] <= '9')
					return true;
				if (ch[i] == 'e' || ch[i] == 'E')
					return false;
				if (ch[i] == '.') {
					if (dotused || eused)
						return false;
					return digitused;
				}
				// Suffix letters follow Java literals: d, D, f and F need a digit before them, and
				// l or L also forbids an exponent, so "1L" passes and "1e5L" fails.
				if (!signused) {
					if (ch[i] == 'd' || ch[i] == 'D' || ch[i] == 'f'
							|| ch[i] == 'F')
						return digitused;
					if (ch[i] == 'l' || ch[i] == 'L') {
						return digitused && !eused;
					}
				}
				return false;
			}
			return !signused && digitused;
		}
}
