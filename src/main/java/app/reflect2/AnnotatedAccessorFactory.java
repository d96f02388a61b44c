/*
 * Binds one AnnotatedElement to a ReflectionProvider and hands out mirror library handlers for it,
 * building a fresh handler on each call. Only a null element is rejected; the provider is stored
 * as given.
 */
package app.reflect2;

import net.vidageek.mirror.reflect.dsl.AllMemberHandler;
import net.vidageek.mirror.reflect.dsl.MemberHandler;
import net.vidageek.mirror.reflect.DefaultAllMemberHandler;
import net.vidageek.mirror.reflect.DefaultMemberHandler;
import net.vidageek.mirror.provider.ReflectionProvider;
import app.mirror.reflect.ElementMirror;

import java.lang.reflect.AnnotatedElement;

public final class AnnotatedAccessorFactory implements ElementMirror {

    private final ReflectionProvider reflector;

    private final AnnotatedElement element;

    public AnnotatedAccessorFactory(ReflectionProvider reflector, AnnotatedElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Argument member cannot be null");
        }
        this.reflector  = reflector;
        this.element = element;
    }

    @Override
    public MemberHandler getAnnotationInfo() {
        return new DefaultMemberHandler(reflector, element);
    }

    /**
     * Uses the same provider and element as getAnnotationInfo, so handlers from both methods act
     * on the same member.
     */
    @Override
    public AllMemberHandler getElementAccessor() {
        return new DefaultAllMemberHandler(reflector, element);
    }
}
