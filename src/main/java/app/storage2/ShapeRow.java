/*
 * Pairs a point or track row id with its own visible flag.
 */
package app.storage2;

public final class ShapeRow {
	public long id;
	public boolean visible;
}
