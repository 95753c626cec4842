/*
 * Single-method callback through which a component hands a string to its host.
 */
package com.mirelio.qtrans;

public interface Communicatr {
    void respond(String s);
}
