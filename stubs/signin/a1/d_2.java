// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// client settings that l1.b_2 reads.
package a1;

import java.util.Set;

public interface d_2 {

    String b();

    Set<?> e(Object api);
}
