package cma.seminal;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user; the context is only used once it is shown. */
public class PopUpClass {
    private final Context context;

    public PopUpClass(Context context) {
        this.context = context;
    }

    public void PleaseTryAgain() {
        Toast.makeText(context, "Something went wrong.. Please try again..!", Toast.LENGTH_LONG).show();
    }
}
