/*
 * Declares an empty class with no fields or methods.
 */
package moviemanager.util;

public class WinRegistry {

}
