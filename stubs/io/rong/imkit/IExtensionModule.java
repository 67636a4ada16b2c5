// Stand-in for the RongCloud IM kit's extension module type (io.rong.imkit.IExtensionModule). The
// stand-in's input bar is a text box with a send button and has no plugin area, so a module adds
// nothing to it; the registry (RongExtensionManager) only keeps them.
package io.rong.imkit;

public interface IExtensionModule {
}
