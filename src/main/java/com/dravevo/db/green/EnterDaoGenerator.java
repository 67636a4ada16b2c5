/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.dravevo.db.green;

public class EnterDaoGenerator {
}
