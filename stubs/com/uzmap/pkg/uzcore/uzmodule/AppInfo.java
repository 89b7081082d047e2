package com.uzmap.pkg.uzcore.uzmodule;

/**
 * Stand-in for the engine's information about the app; the project reads none of it.
 */
public class AppInfo {
}
