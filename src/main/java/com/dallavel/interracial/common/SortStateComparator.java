/*
 * Orders State objects by the natural compareTo order of their initial field, for sorting lists of
 * states.
 */
package com.dallavel.interracial.common;

import com.dallavel.interracial.model.State;

import java.util.Comparator;

public class SortStateComparator implements Comparator<State> {
	@Override
	public int compare(State s1, State s2) {
		//定义一个排序规则，根据initial中的字母排序
		return s1.initial.compareTo(s2.initial);
	}
}
