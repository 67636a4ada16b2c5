/*
 * Declares three native methods backed by a library that the static block loads once, at class
 * initialization.
 */
package com.solvivio;

public class SolviVio{
	public native int namexp_init(String dictFilePath);
	public native String namexp_expand_mem(String chineseName, String nameSystem, String includeFuzzy);
	public native int namexp_fini();
	
	static{
		System.loadLibrary("namexp");
	}
}
