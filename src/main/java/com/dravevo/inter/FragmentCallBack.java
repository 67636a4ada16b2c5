/*
 * Empty marker interface that declares no methods, so implementing it adds no behaviour.
 */
package com.dravevo.inter;

public interface FragmentCallBack {
}
