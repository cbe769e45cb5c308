/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.zoho.graphics.common.performance;

public class PerformanceAction {
}
