package com.selrozo.movescount.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class is simple singleton dedicated to help parsing input characters.
 * Typical use of this class would be to check if string entered from keypad
 * contain characters that are supported by watch.
 */
public class WatchTextValidator {
	
	private static final String TAG = "WatchTextValidator";
	private static final int MAPPING_BUFFER_SIZE = 65535;
	
	/**
	 * All state is static: initialize() replaces the instance, and the character map is shared by
	 * every instance.
	 */
	private static WatchTextValidator INSTANCE = null;
	private static Context mContext = null;
	private static boolean[] mCharMap = null;

	
	private WatchTextValidator(Context context) {
		mContext = context;
	}
	
	public static void initialize(Context ctx) {
		INSTANCE = new WatchTextValidator(ctx);
	}
	
	
	
	/**
	 * Get current instance of singleton
	 */
	public static WatchTextValidator getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("WatchTextValidator calling getInstance() without calling initialize() first!");
		}
		return INSTANCE;
		
	}
	
	
	/**
	 * Method loads specified resource containing JSON array and 
	 * initialize character look up table
	 * @param assetResourceName Name of resource that contains developed look up table.
	 */
	public void loadCharacterFilteringSet(String assetResourceName) {
		// Before initialize() nothing is loaded, the map stays null, and validation accepts every
		// input.
		if (mContext == null) {
			return;
		}
		
		String.format("loadCharacterFilteringSet(%s)", assetResourceName);
		
		// json initiation
		String json = null;
		json = FileUtils.loadJSONFromAsset(mContext, assetResourceName);
		initCharTable(json);
		
	}
	
	
	/**
	 * Initialize valid character table from given input json string
	 * @param jsonString String in json format
	 */
	private void initCharTable(String jsonString) {
		
		// pre-initialize
		mCharMap = new boolean[MAPPING_BUFFER_SIZE];
		
		boolean parseFailed = false;
		for (int i = 0; i < mCharMap.length; i++) {
			mCharMap[i] = false;
		}
		
		// Parse json data
		if (jsonString != null) {
			try {
				// Wrapped in an object so JSONObject can parse a top-level array. Expected form:
				// [[start,end],...] with inclusive ends, so [[32,126]] marks 95 codes.
				final JSONObject json = new JSONObject("{\"source\":" + jsonString + "}");
				final JSONArray sourceSets = json.getJSONArray("source");
				String.format("initCharTable json items = %d", sourceSets.length());
				for (int i = 0; i < sourceSets.length(); i++) {
					
					// mapping of chardata based on source line
					JSONArray range = sourceSets.getJSONArray(i);
					int start = range.getInt(0);
					int end = range.getInt(1);
					for (int c = start; c < end+1; c++) {
						// Codes outside the table are skipped instead of throwing.
						if (c < 0 || c >= MAPPING_BUFFER_SIZE) {
							continue;
						}
						mCharMap[c] = true;
					}
					
				}
				
			} catch (JSONException e) {
				// Ranges marked before the parse error stay set; the fallback alphabet is added on
				// top of them.
				parseFailed = true;
			}
		}
		
		// additional fallback
		if (parseFailed || jsonString == null) {
			String alphabetFallback = " !\"%&'()+,-./0123456789:;<<=>>?@AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz[\\]_~¡¿ÀÁÂÃÄÅÆÇÈÉÊËÌÍÎÏÑÒÓÔÕÖØÙÚÛÜÝßàáâãäåæçèéêëìíîïñòóôõöøùúûüýÿŒœŸ"; 
			
			for(int i = 0; i < alphabetFallback.length(); i++) {
				mCharMap[alphabetFallback.charAt(i)] = true;
			}
		}
	}
	
	public boolean isValidInput(String input) {
		// With no table loaded, every input counts as valid.
		if (mCharMap == null) {
			return true;
		}
		
		int inputCharCode = 0;
		
		// Steps by code point, so a surrogate pair is checked once, as a single code above the
		// table range.
		for(int i = 0; i < input.length(); i+= Character.charCount(inputCharCode)) {
			char currentChar = input.charAt(i);
			inputCharCode = input.codePointAt(i);
			if (inputCharCode >= MAPPING_BUFFER_SIZE || mCharMap[inputCharCode] == false) {
				String.format("%c character not supported, code = 0x%s", currentChar, Integer.toHexString(inputCharCode));
				return false;
			} 
		}
		return true;
	}
	
	public String removeInvalidCharacters(String input) {
		// With no table loaded, the input is returned unchanged.
		if (mCharMap == null) {
			return input;
		}
		
		String outputString = "";
		
		int inputCharCode = 0;
		
		for(int i = 0; i < input.length(); i+= Character.charCount(inputCharCode)) {
			char currentChar = input.charAt(i);
			inputCharCode = input.codePointAt(i);
			if (inputCharCode < MAPPING_BUFFER_SIZE && mCharMap[inputCharCode]) {
				outputString += currentChar;
			}
		}
		
		return outputString;
	}
}
