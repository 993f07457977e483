// Stands in for the litesuits ORM annotation PrimaryKey (not served): the key field and how its value is assigned.
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    AssignType value();

    enum AssignType {
        /** the caller sets the key before saving */
        BY_MYSELF,
        /** the database assigns an increasing integer key */
        AUTO_INCREMENT
    }
}
