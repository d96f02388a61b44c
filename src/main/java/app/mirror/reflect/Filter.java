/*
 * Predicate that tells whether a given value meets a condition.
 */
package app.mirror.reflect;

public interface Filter<T>{
	boolean matches(T t);
}
