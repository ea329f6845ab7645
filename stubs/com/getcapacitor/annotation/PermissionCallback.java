// Stands in for Capacitor's bridge: marks the method that runs once the user has answered a permission request.
package com.getcapacitor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface PermissionCallback {}
