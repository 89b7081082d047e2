package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the engine's module base class; the engine calls a module's jsmethod_ methods.
 */
public class UZModule {

    public UZModule(UZWebView webView) {
    }
}
