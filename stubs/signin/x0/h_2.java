// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// connection failure listener that l1.b_2 hands to its base.
package x0;

public interface h_2 {
}
