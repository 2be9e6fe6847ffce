package cz.dorvezo.ali;

/**
 * Logger writing to android.util.Log under the simple name of the class it was made for.
 */
public class Log {
    public final String tag;

    public Log(Class<?> cls) {
        tag = cls.getSimpleName();
    }

    /** A state that should never happen. */
    public void bug(String format, Object... args) {
        android.util.Log.e(tag, "BUG: " + format(format, args));
    }

    public void error(String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    /** An operation that failed. */
    public void fail(String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    public void info(String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public void warning(String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
