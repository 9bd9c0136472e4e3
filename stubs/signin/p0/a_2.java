// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// type that m1.e_2 implements, with no members.
package p0;

public interface a_2 {
}
