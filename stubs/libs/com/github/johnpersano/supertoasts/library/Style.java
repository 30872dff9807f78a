/*
 * Stand-in for SuperToasts 2.x's Style (the 2.x library package is not served by any registry).
 */
package com.github.johnpersano.supertoasts.library;

public class Style {
}
