/*
 * Enumerates two asset kinds: ZIP archives and images.
 */
package app.trigger;

public enum AssetType {
  ZIP,
  IMAGE
}
