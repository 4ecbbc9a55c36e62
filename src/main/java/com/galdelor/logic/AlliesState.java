/*
 * A class with no members whose private constructor prevents it from being created.
 */
package com.galdelor.logic;

public final class AlliesState {
    private AlliesState() {}
}
