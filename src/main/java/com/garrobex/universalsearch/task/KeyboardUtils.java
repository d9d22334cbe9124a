/*
 * Turns letters typed on a hardware keyboard into digits, '*' or '#' through a letter table chosen
 * by the detected layout. On first use, convertToNumeric detects the layout from the built-in
 * KeyCharacterMap, fills the matching table if it is empty, and passes the text through mapDigits.
 * The layout and the three tables are static state shared by every call. Detection repeats on each
 * call while the layout stays Unknown, and text is returned unchanged for any layout without a
 * table.
 */
package com.garrobex.universalsearch.task;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.garrobex.common.util.Logger;

import java.util.HashMap;

/**
 * Class keeps track of the different keyboard layouts.
 */
public class KeyboardUtils
{
	private static final String	TAG							= KeyboardUtils.class.toString();
	private static final char	PROBE_CHAR					= '7';
	/**
	 * Each table holds 11 entries once filled. A table is filled lazily, either by its getter or
	 * inside convertToNumeric, and both paths put in the same entries.
	 */
	static HashMap<Character, Character>	azertyMap			= new HashMap<Character, Character>(11);
	static HashMap<Character, Character>	qwertyMap			= new HashMap<Character, Character>(11);
	static HashMap<Character, Character>	qwertzMap			= new HashMap<Character, Character>(11);
	/**
	 * Only detectLayout changes this, so it holds Unknown, QWERTY, QWERTZ or AZERTY.
	 */
	private static KeyboardLayout			currentLayout		= KeyboardLayout.Unknown;

	private static HashMap<Character, Character> getAzertyMap() {
		if(azertyMap.isEmpty()) {
			azertyMap.put('a', '#');
			azertyMap.put('z', '1');
			azertyMap.put('e', '2');
			azertyMap.put('r', '3');
			azertyMap.put('q', '*');
			azertyMap.put('s', '4');
			azertyMap.put('d', '5');
			azertyMap.put('f', '6');
			azertyMap.put('w', '7');
			azertyMap.put('x', '8');
			azertyMap.put('c', '9');
		}
		return azertyMap;
	}
	
	static final HashMap<Character, Character> getQwertyMap() {
		if(qwertyMap.isEmpty()) {
			qwertyMap.put('q', '#');
			qwertyMap.put('w', '1');
			qwertyMap.put('e', '2');
			qwertyMap.put('r', '3');
			qwertyMap.put('a', '*');
			qwertyMap.put('s', '4');
			qwertyMap.put('d', '5');
			qwertyMap.put('f', '6');
			qwertyMap.put('z', '7');
			qwertyMap.put('x', '8');
			qwertyMap.put('c', '9');
		}
		return qwertyMap;
	}
	
	static final HashMap<Character, Character> getQwertzMap() {
		if(qwertzMap.isEmpty()) {
			qwertzMap.put('q', '#');
			qwertzMap.put('w', '1');
			qwertzMap.put('e', '2');
			qwertzMap.put('r', '3');
			qwertzMap.put('a', '*');
			qwertzMap.put('s', '4');
			qwertzMap.put('d', '5');
			qwertzMap.put('f', '6');
			qwertzMap.put('y', '7');
			qwertzMap.put('x', '8');
			qwertzMap.put('c', '9');
		}
		return qwertzMap;
	}

	public static boolean hasPhysicalKeyboard(Context context) {
		// Only HARDKEYBOARDHIDDEN_NO counts; an undefined or hidden state gives false.
		return context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
	}
		
	static String getLayoutName() {
		// Stays empty for Unknown and Unsupported.
		String result = "";
		switch(currentLayout) {
		case QWERTY:
			result = "QWERTY";
			break;
		case QWERTZ:
			result = "QWERTZ";
			break;
		case AZERTY:
			result = "AZERTY";
			break;
		}
		return result;
	}
	
	/**
	 * Method returns the currently known keyboard layout.
	 * 
	 * @param originalText Not used.
	 * @return The layout.
	 */
	static KeyboardLayout getCurrentLayout(String originalText) {
		return currentLayout;
	}
	
	public static String convertToNumeric(String originalText) {
		String result = originalText;
		if(currentLayout.equals(KeyboardLayout.Unknown)) {
			Logger.d(TAG, "updating l->n because layout is unknown");
			detectLayout();
		}
		
		// Example: on QWERTY, "wer" becomes "123" and "w7" becomes "17", since digits pass
		// through. Unknown and Unsupported leave result as the input.
		switch(currentLayout) {
		case QWERTY:
			if(qwertyMap.isEmpty()) {
				qwertyMap.put('q', '#');
				qwertyMap.put('w', '1');
				qwertyMap.put('e', '2');
				qwertyMap.put('r', '3');
				qwertyMap.put('a', '*');
				qwertyMap.put('s', '4');
				qwertyMap.put('d', '5');
				qwertyMap.put('f', '6');
				qwertyMap.put('z', '7');
				qwertyMap.put('x', '8');
				qwertyMap.put('c', '9');
			}
			result = mapDigits(originalText, qwertyMap);
			break;
		case QWERTZ:
			if(qwertzMap.isEmpty()) {
				qwertzMap.put('q', '#');
				qwertzMap.put('w', '1');
				qwertzMap.put('e', '2');
				qwertzMap.put('r', '3');
				qwertzMap.put('a', '*');
				qwertzMap.put('s', '4');
				qwertzMap.put('d', '5');
				qwertzMap.put('f', '6');
				qwertzMap.put('y', '7');
				qwertzMap.put('x', '8');
				qwertzMap.put('c', '9');
			}
			result = mapDigits(originalText, qwertzMap);
			break;
		case AZERTY:
			if(azertyMap.isEmpty()) {
				azertyMap.put('a', '#');
				azertyMap.put('z', '1');
				azertyMap.put('e', '2');
				azertyMap.put('r', '3');
				azertyMap.put('q', '*');
				azertyMap.put('s', '4');
				azertyMap.put('d', '5');
				azertyMap.put('f', '6');
				azertyMap.put('w', '7');
				azertyMap.put('x', '8');
				azertyMap.put('c', '9');
			}
			result = mapDigits(originalText, azertyMap);
			break;
		case Unsupported:
			Logger.d(TAG, "unsupported l->n");
			break;
		default:
			Logger.d(TAG, "unknown l->n");
			break;
		}
		
		return result;
	}

	/**
	 * Method detects the current keyboard layout by checking which key produces the probe digit.
	 */
	private static void detectLayout() {
		KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
		// The first key that produces '7' decides: Z for QWERTY, Y for QWERTZ, W for AZERTY. Each
		// matches where its table puts '7'.
		if(map.getNumber(KeyEvent.KEYCODE_Z) == PROBE_CHAR) {
			currentLayout = KeyboardLayout.QWERTY;
		} else if(map.getNumber(KeyEvent.KEYCODE_Y) == PROBE_CHAR) {
			currentLayout = KeyboardLayout.QWERTZ;
		} else if(map.getNumber(KeyEvent.KEYCODE_W) == PROBE_CHAR) {
			currentLayout = KeyboardLayout.AZERTY;
		} else {
			currentLayout = KeyboardLayout.Unknown;
		}
	}
	
	/**
	 * Method returns a new string with the appropriate digits mapped to the characters in the original string.
	 * If the original string uses characters that cannot be mapped then the original string is returned.
	 * 
	 * @param originalText The original text.
	 * @param map The map containing character-to-digit mappings. 
	 * @return New mapped string.
	 */
	private static String mapDigits(String originalText, HashMap<Character, Character> map) {
		// Starting from the input means any unmapped character, such as an uppercase letter or
		// '!', returns the text unchanged: on QWERTY, "wq!" comes back as "wq!". Empty text
		// returns an empty string.
		String result = originalText;
		StringBuilder buffer = new StringBuilder(originalText.length());
		for(Character c : originalText.toCharArray()) {
				// Character.isDigit also accepts non-ASCII digits, which are copied as they are.
				if(Character.isDigit(c)) {
					// no conversion necessary
					buffer.append(c);
				} else {
					Character map_value = map.get(c);
					if(map_value != null) {
						buffer.append(map_value);
					} else {
						return result;
					}
				}
		}
		result = buffer.toString();
		return result;
	}
	
	private static enum KeyboardLayout {
		QWERTY,
		AZERTY,
		QWERTZ,
		Unknown,
		Unsupported
	}

}
