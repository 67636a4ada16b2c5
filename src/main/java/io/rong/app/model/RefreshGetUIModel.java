/*
 * Declares an empty class with no fields or methods.
 */
package io.rong.app.model;

public class RefreshGetUIModel {
}
