/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrirel.expatguide.android.entities;

public class Hello {
}
