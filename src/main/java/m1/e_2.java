/*
 * Implements p0.a_2 while declaring no fields or methods of its own.
 */
package m1;

public final class e_2 implements p0.a_2 {
}
