/*
 * Looks up an enum constant from display text by turning spaces, dots and percent signs into
 * underscores and matching the constant name exactly.
 */
package com.selrozo.movescount.model.sml.util;

public class EnumUtil {

	private static final String ENUM_REPLACEMENT_REGEXP = "[ .%]";
	private static final String ENUM_REPLACEMENT = "_";

	public static <E extends Enum<?>> E getEnumFromString(String enumValue, Class<E> type) {
		String enumMatch = enumValue.replaceAll(ENUM_REPLACEMENT_REGEXP, ENUM_REPLACEMENT);
		for (E e : type.getEnumConstants()) {
			if (e.name().equals(enumMatch)) {
				return e;
			}
		}
		// Returns null when no name matches, including a match that differs only in letter case.
		return null;
	}

}
