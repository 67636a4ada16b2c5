/*
 * Declares an empty class: no fields and no methods beyond the implicit no-argument constructor.
 */
package com.dravevo.model;

public class NotifiDeleteModel {


}
