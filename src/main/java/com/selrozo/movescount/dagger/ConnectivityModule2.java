/*
 * Empty final class with no members, passed to the factories below as their module argument.
 */
package com.selrozo.movescount.dagger;

public final class ConnectivityModule2 {
}
