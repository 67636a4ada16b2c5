package io.rong.app.module;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's extension module for the chat input bar, registered in place of the default one.
 * The input bar offers no plugins beyond the default module's, so nothing is changed here.
 */
public class MyExtensionModule extends DefaultExtensionModule {
}
