// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// connection callbacks (a_2) and failure listener (b_2) that m1.f_2 hands to its base.
package w0;

public interface f_2 {

    interface a_2 {
    }

    interface b_2 {
    }
}
