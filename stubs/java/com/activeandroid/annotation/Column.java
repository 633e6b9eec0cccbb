// Stand-in for ActiveAndroid's @Column (the ORM is not on Maven Central): maps a model field to a table column.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean unique() default false;

    /**
     * Used when the field is a model reference (a foreign key to that model's table).
     */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;

    ForeignKeyAction onUpdate() default ForeignKeyAction.NO_ACTION;

    enum ForeignKeyAction {
        /**
         * ActiveAndroid also has SET_NULL, SET_DEFAULT, RESTRICT.
         */
        CASCADE, NO_ACTION
    }
}
