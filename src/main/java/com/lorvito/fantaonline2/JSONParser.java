/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorvito.fantaonline2;

public class JSONParser {
}
