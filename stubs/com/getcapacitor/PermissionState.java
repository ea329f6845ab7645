// Stands in for Capacitor's bridge: whether all of an alias's permissions are granted.
package com.getcapacitor;

/**
 * Capacitor's enum also has PROMPT and PROMPT_WITH_RATIONALE.
 */
public enum PermissionState { GRANTED, DENIED }
