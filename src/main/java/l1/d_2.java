/*
 * Implements q0.a_2 while declaring no fields or methods of its own.
 */
package l1;

public final class d_2 implements q0.a_2 {
}
