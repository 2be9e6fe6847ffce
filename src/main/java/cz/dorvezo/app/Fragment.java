package cz.dorvezo.app;

/**
 * Base fragment of the app.
 */
public class Fragment extends androidx.fragment.app.Fragment {
    /**
     * @return true when the fragment handled the back press
     */
    public boolean onBackPressed() {
        return false;
    }
}
