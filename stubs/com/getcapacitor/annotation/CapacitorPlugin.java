// Stands in for Capacitor's bridge: a plugin's name on the web page and its permission aliases.
package com.getcapacitor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface CapacitorPlugin { String name(); Permission[] permissions() default {}; }
