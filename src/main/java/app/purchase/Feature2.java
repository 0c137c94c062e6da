/*
 * Declares six named constants with no fields or methods.
 */
package app.purchase;

public enum Feature2 {
	Pro,
	LivePoints,
	GarveTor,
	Pro2,
	Pro3,
	ProPlus
}
