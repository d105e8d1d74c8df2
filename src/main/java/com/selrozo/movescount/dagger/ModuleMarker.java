/*
 * Declares an empty final class with no members or behavior.
 */
package com.selrozo.movescount.dagger;

public final class ModuleMarker {

}
