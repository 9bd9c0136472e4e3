// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// type that l1.d_2 implements, with no members.
package q0;

public interface a_2 {
}
