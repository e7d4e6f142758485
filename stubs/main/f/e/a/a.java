// Stand-in for the progress-dialog library's settings: the spinner colours and the message.
package f.e.a;

import android.content.Context;

public class a {

    public String b;
    int[] colours;

    public a(Context context) {
    }

    public void a(int[] colours) {
        this.colours = colours;
    }
}
