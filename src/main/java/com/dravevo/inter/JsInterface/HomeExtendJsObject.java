/*
 * Subclass that adds nothing and exposes only the inherited cookie and data-script methods.
 */
package com.dravevo.inter.JsInterface;

public class HomeExtendJsObject extends BaseHomeJsObject {
}
