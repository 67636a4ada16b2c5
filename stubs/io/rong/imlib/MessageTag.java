// Part of the stand-in for the RongCloud IM SDK: names the object name (e.g. "RC:TxtMsg") under
// which a MessageContent class is stored and registered.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /**
     * Has no flag element, unlike the SDK.
     */
    String value();
}
