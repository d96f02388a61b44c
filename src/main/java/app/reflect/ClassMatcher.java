/*
 * Compares a fixed array of parameter types, given at construction, with another type array
 * position by position, and grades the result as PERFECT, MATCH or DONT_MATCH. getMatchType checks
 * the lengths first. It then tries the exact comparison through isSameType, and only if that
 * fails, the looser assignability comparison through isAssignable. Both comparisons treat a
 * primitive and its wrapper as interchangeable by looking the primitive up in PRIMITIVE_WRAPPERS.
 */
package app.reflect;

import java.util.HashMap;
import java.util.Map;

/**
 * 按类型匹配器 <br>
 * 通过对比两个类 <code>Class</code> 数组来判断是不是匹配。
 * <p>
 * 匹配类型：{@link #isPerfectMatch(Class[])}表示完全一致，{@link #isMatch(Class[])}
 * 表示只要基类数组的类型全部是可以从对比的类数组中分配得到（友情提示：如果是基本类型的话，会对比对应的封装类型的类，
 * 这在做类型匹配的情况下做了相当的扩展。因为基本类型的话，如果对比一些方法的参数，只要方法的原来参数都是基本类型中的某一种。
 * 对于反射方法来说，是不能支持自动转换的，从而对方法反射造成影响），如果是的话，则表示匹配成功。如果这两个都不是，则匹配失败。
 */
public final class ClassMatcher {

	private final Class<?>[] baseClasses;
	/**
	 * Maps each of the eight primitive classes to its wrapper class; it is filled once in the
	 * static block and only read afterwards.
	 */
	private static Map<Class<?>, Class<?>> PRIMITIVE_WRAPPERS = new HashMap<Class<?>, Class<?>>();

	static {
		PRIMITIVE_WRAPPERS.put(boolean.class, Boolean.class);
		PRIMITIVE_WRAPPERS.put(byte.class, Byte.class);
		PRIMITIVE_WRAPPERS.put(char.class, Character.class);
		PRIMITIVE_WRAPPERS.put(short.class, Short.class);
		PRIMITIVE_WRAPPERS.put(int.class, Integer.class);
		PRIMITIVE_WRAPPERS.put(long.class, Long.class);
		PRIMITIVE_WRAPPERS.put(float.class, Float.class);
		PRIMITIVE_WRAPPERS.put(double.class, Double.class);
	}

	/**
	 * 构造类型匹配器
	 * 
	 * @param baseClasses
	 *            基类，用于对比的基类
	 * @throws IllegalArgumentException
	 *             如果<code>baseClasses</code>参数为 <code>null</code> 
	 */
	public ClassMatcher(Class<?>... baseClasses) {

		if (baseClasses == null) {
			throw new IllegalArgumentException(
					"argument baseClasses cannot be null.");
		}

		this.baseClasses = baseClasses;
	}

	private boolean isAssignable(Class<?> baseClass, Class<?> targetClass) {
		// The XOR is true only when exactly one side is primitive; when both or neither are, plain
		// Class.isAssignableFrom applies, so int against long gives false.
		if (!(baseClass.isPrimitive() ^ targetClass.isPrimitive())) {
			return baseClass.isAssignableFrom(targetClass);
		} else {
			if (baseClass.isPrimitive()) {
				return PRIMITIVE_WRAPPERS.get(baseClass).isAssignableFrom(
						targetClass);
			} else {
				return PRIMITIVE_WRAPPERS.get(targetClass).isAssignableFrom(
						baseClass);
			}
		}
	}

	private boolean isSameType(Class<?> baseClass, Class<?> targetClass) {
		if (!(baseClass.isPrimitive() ^ targetClass.isPrimitive())) {
			return baseClass.equals(targetClass);
		} else {
			if (baseClass.isPrimitive()) {
				return PRIMITIVE_WRAPPERS.get(baseClass).equals(targetClass);
			} else {
				return PRIMITIVE_WRAPPERS.get(targetClass).equals(baseClass);
			}
		}
	}

	private boolean isMatch(Class<?>[] classes) {
		boolean result = true;

		for (int ii = 0; ii < baseClasses.length; ii++) {
			// The given class is the receiving side here: with base {String} and classes {Object},
			// Object.isAssignableFrom(String) holds, so the pair counts as a match.
			if (isAssignable(classes[ii], baseClasses[ii])) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	private boolean isPerfectMatch(Class<?>[] classes) {
		boolean result = true;

		for (int ii = 0; ii < baseClasses.length; ii++) {
			if (isSameType(baseClasses[ii], classes[ii])) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * 按类<code>Class</code>数组来匹配类型。
	 * <p>
	 * 
	 * @param classes
	 *            用于对比的实际类型数组
	 * @return {@link MatchType} 表示匹配类型
	 * @throws IllegalArgumentException
	 *             如果 <code>classes</code> 参数为 <code>null</code>。
	 */
	public MatchType getMatchType(Class<?>... classes) {
		MatchType result = MatchType.DONT_MATCH;

		if (classes == null) {
			throw new IllegalArgumentException(
					"argument classes cannot be null.");
		}

		// Equal lengths are required before either loop runs, because both loops index classes by
		// the positions of baseClasses; two empty arrays pass and give PERFECT.
		if (this.baseClasses.length != classes.length) {
			result = MatchType.DONT_MATCH;
		} else {
			// Worked case: base {int} and classes {Integer} grade as PERFECT, because isSameType
			// compares the wrapper of int, Integer, with Integer.
			if (isPerfectMatch(classes)) {
				result = MatchType.PERFECT;
			} else if (isMatch(classes)) {
				result = MatchType.MATCH;
			} else {
				result = MatchType.DONT_MATCH;
			}
		}

		return result;
	}
}
