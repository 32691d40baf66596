/*
 * Splits a list into consecutive groups of size items, the last possibly shorter: 5 items with
 * size 2 give [a,b], [c,d], [e], and an empty list gives no groups.
 */
package com.quanonor.bsuw.util;

import java.util.ArrayList;
import java.util.List;

public class ListSplitUtils {
	// 将list按每组size拆分
	public static List<ArrayList<String>> ListSplit(List<String> list, int size) {
		ArrayList<String> ong = null;
		List<ArrayList<String>> res = new ArrayList<ArrayList<String>>();
		int iend = 1;
		for (String item : list) {
			if ((iend - 1) % size == 0) {
				ong = new ArrayList<String>(size);
			}
			ong.add(item);
			if (iend % size == 0 || iend == list.size()) {
				res.add(ong);
			}
			iend++;
		}
		return res;
	}
}
