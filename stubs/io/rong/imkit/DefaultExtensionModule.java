// Stand-in for the RongCloud IM kit's default extension module (io.rong.imkit.DefaultExtensionModule),
// registered from the start in RongExtensionManager.
package io.rong.imkit;

/**
 * Empty here, while the kit's own default module supplies the emoji board and input plugins.
 */
public class DefaultExtensionModule implements IExtensionModule {
}
