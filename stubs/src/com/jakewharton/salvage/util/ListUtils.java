// Stand-in for salvage's ListUtils (com.jakewharton.salvage, not served by any registry here): getSize, the one
// member BannerPagerAdapter calls.
package com.jakewharton.salvage.util;

import java.util.List;

public class ListUtils {

	private ListUtils() {
	}

	/** The list's size, 0 for null. */
	public static int getSize(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
