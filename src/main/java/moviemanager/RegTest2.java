/*
 * Declares an empty public class with no fields or methods.
 */
package moviemanager;

public class RegTest2 {
}
