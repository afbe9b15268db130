// Stand-in for EasyFloat 1.x (not served by the registry): only the members this app calls.
package com.lzf.easyfloat.enums;

/** Which screen side a float keeps to. */
public enum SidePattern {
    DEFAULT
}
