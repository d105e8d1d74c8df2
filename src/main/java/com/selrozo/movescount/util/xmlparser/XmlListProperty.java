/*
 * Marks a List field. XmlValueSetter matches wrapperName against a child tag, and wrapped tells
 * XmlParser whether that tag encloses the items.
 */
package com.selrozo.movescount.util.xmlparser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface XmlListProperty {
    String wrapperName() default "";
    boolean wrapped() default true;
}
