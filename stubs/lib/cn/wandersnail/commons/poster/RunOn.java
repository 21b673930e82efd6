// Stand-in for EasyBLE's commons (cn.wandersnail.commons.poster), not served by Maven Central.
// Marker only: the stand-in EasyBLE always delivers events on the main thread.
package cn.wandersnail.commons.poster;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RunOn {
    ThreadMode value();
}
