/*
 * Creates object, class, field and annotation mirrors and resolves class names against the
 * registry chosen at construction. The no-argument constructor uses a default registry loaded from
 * mirror.properties on the classpath; the other takes one from the caller. typedByName validates
 * and loads the class first, so a blank name fails before any mirror is built.
 */
package app.mirror.reflect;

import app.config.ReflectionConfigLoader;
import app.reflect2.AnnotatedAccessorFactory;
import app.reflect2.ClassAccessorFactory;
import app.reflect2.FieldAccessorFactory;
import app.reflect2.ObjectAccessorFactory;
import net.vidageek.mirror.provider.ReflectionProvider;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;

/**
 * Builds mirrors over a single ReflectionProvider registry, which every accessor this factory creates
 * shares.
 */
public final class MirrorFactory {
	
	private static final String PROPERTIES_PATH = "/mirror.properties";
	private final ReflectionProvider registry;
	
	/**
	 * Built once when the class is initialized, so every no-argument MirrorFactory uses this same
	 * instance.
	 */
	private static final ReflectionProvider DEFAULT_REGISTRY =
		new ReflectionConfigLoader(
			MirrorFactory.class.getResource(PROPERTIES_PATH)
		).createProvider();
	
	public MirrorFactory(ReflectionProvider registry){
		this.registry = registry;
	}
	/**
	 * Null and whitespace-only names throw IllegalArgumentException, e.g. "  " trims to length 0;
	 * any other name goes to the registry's class provider.
	 */
	public Class<?> loadClass(String className) {
		if(className == null || className.trim().length() == 0) {
			throw new IllegalArgumentException("className cannot be null or empty");
		}
		Class<?> clazz = registry.getClassReflectionProvider(className).reflectClass();
		return clazz;
	}
	public MirrorFactory(){
		this.registry = DEFAULT_REGISTRY;
	}
	public RootMirror wrapObject(Object target) {
		return new ObjectAccessorFactory(registry,target);
	}
	public <T> TypedMirror<T> typed(Class<T> clazz) {
		return new ClassAccessorFactory<T>(registry,clazz);
	}
	public TypedMirror<?> typedByName(String className) {
		return typed(loadClass(className));
	}
	
	public FieldMirror fieldAccess(Field field) {
		return new FieldAccessorFactory(registry,field);
	}
	public ElementMirror annotatedAccess(AnnotatedElement element) {
		return new AnnotatedAccessorFactory(registry,element);
	}
}
