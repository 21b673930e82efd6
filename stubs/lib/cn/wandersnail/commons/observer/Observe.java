// Stand-in for EasyBLE's commons (cn.wandersnail.commons.observer), not served by Maven Central.
// Marker only: the stand-in EasyBLE calls every EventObserver method.
package cn.wandersnail.commons.observer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Observe {
}
