/*
 * Orders City objects by the natural compareTo order of their initial field, for sorting lists of
 * cities.
 */
package com.dallavel.interracial.common;

import com.dallavel.interracial.model.City;

import java.util.Comparator;

public class SortCityComparator implements Comparator<City> {
	@Override
	public int compare(City c1, City c2) {
		//定义一个排序规则，根据initial中的字母排序
		return c1.initial.compareTo(c2.initial);
	}
}
