// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// API options that l1.b_2 turns into its request extras.
package o0;

import android.os.Bundle;

public interface c_2 {

    Bundle b();
}
