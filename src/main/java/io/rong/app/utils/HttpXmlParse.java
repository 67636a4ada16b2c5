/*
 * Declares an empty class with no fields or methods.
 */
package io.rong.app.utils;

public class HttpXmlParse {
}
