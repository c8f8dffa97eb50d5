// Stand-in for the host app's SDK (not this project's code): marks the method the host calls
// when all permissions of the request with this code were granted (see
// BasePluginActivity.requestPermissions).
package mqq.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface QQPermissionGrant {
    int value();
}
