/*
 * A runtime-retained annotation that names a serializer class through with, which defaults to
 * KSerializer itself.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlinx.serialization.KSerializer;

@Retention(RetentionPolicy.RUNTIME)
public @interface WithSerializer {
    Class with() default KSerializer.class;
}
