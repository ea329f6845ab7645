// Stands in for Capacitor's bridge: marks a plugin method that the web page may call.
package com.getcapacitor;

/**
 * Capacitor's annotation also carries a returnType element.
 */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface PluginMethod {}
