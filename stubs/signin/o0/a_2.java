// A plain stand-in for a part of Google Play services' client base that can't be had here: the
// options of m1.f_2 (a_3) and their builder (a_4), holding the one value m1.f_2 sets.
package o0;

import android.os.Bundle;

public final class a_2 {

    private a_2() {
    }

    public static final class a_3 {

        public static final a_3 g = new a_3((String) null);

        private final String a;

        private a_3(String value) {
            this.a = value;
        }

        public a_3(a_4 builder) {
            this(builder.a);
        }

        public Bundle b() {
            Bundle bundle = new Bundle();
            bundle.putString("a", a);
            return bundle;
        }

        public static final class a_4 {

            private String a;

            public a_4(a_3 options) {
                this.a = options.a;
            }

            public void a(String value) {
                this.a = value;
            }
        }
    }
}
