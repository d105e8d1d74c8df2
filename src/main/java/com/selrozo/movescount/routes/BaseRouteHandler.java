/*
 * Empty common base type for route handlers such as HeatmapRouteHandler.
 */
package com.selrozo.movescount.routes;

public abstract class BaseRouteHandler {
}
