/*
 * Builds a new list holding, in input order, the elements of the input list that the given Filter
 * accepts; the input list is only read.
 */
package app.reflect;

import app.mirror.reflect.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据给定的一个过滤器， 将一个列表中过滤掉不需要的元素
 * */
public final class ListFilter {

	public <A> List<A> filter(Filter<A> filter, List<A> inputList) {
		List<A> resultList = new ArrayList<A>();
		for (A a : inputList) {
			if (filter.matches(a)) {
				resultList.add(a);
			}
		}
		return resultList;
	}
}
