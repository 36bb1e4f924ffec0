/*
 * Stand-in for AspectJ's join point (org.aspectj.lang, name as the woven code has it): no weaver
 * runs here, so it only carries the clicked listener and its arguments to the closures.
 */
package org.aspectj.lang

class u7d9(val target: Any?, val args: Array<Any?>)
