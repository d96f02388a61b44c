package app.reflect;

/**
 * 匹配类型
 * 
 */
public enum MatchType {
	/**
	 * 完全匹配，完全相同。对比的实际类数组类型与基类数组对应完全一样
	 */
	PERFECT,
	/**
	 * 基本匹配，只要用于对比的类数组的类型是可以分配得到基类数组中的类型
	 */
	MATCH,
	/**
	 * 不匹配，类型不能匹配上
	 */
	DONT_MATCH

}
