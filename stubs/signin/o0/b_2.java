// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// API key that l1.b_2 looks up in its client settings.
package o0;

public final class b_2 {

    public static final Object a = new Object();

    private b_2() {
    }
}
