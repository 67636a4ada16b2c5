/*
 * Receives recognizer initialization, grammar build and lexicon results, each with a return code.
 */
package com.iflytek.yd.speech.aitalk;

public interface AitalkListener {

	abstract public void onAddLexiconFinish(String key, int ret, String lexicon);
	abstract public void onBuildFinish(String key, int ret, String grammarId);
	abstract public void onInitFinish(int ret);
	
}
