// Stand-in for the maker's logging library: a small logging facade. Messages are formatted
// (String.format style) and handed to every planted Tree; with no tree planted nothing is printed.
package com.solraria.kaas.logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Plop {

    /** A log sink provided by the app; priorities are android.util.Log's (Log.DEBUG, Log.ERROR...). */
    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    private static final List<Tree> TREES = new CopyOnWriteArrayList<>();
    private static final ThreadLocal<String> NEXT_TAG = new ThreadLocal<>();

    private Plop() {
    }

    public static void addTree(Tree tree) {
        if (tree == null) {
            throw new NullPointerException("tree == null");
        }
        TREES.add(tree);
    }

    /** Removes every planted tree (tests). */
    public static void uprootAll() {
        TREES.clear();
    }

    /** Sets a one-shot tag for the next log call made on this thread. */
    public static void tag(String tag) {
        NEXT_TAG.set(tag);
    }

    public static void v(String fmt, Object... args) {
        log(Log.VERBOSE, null, fmt, args);
    }

    public static void d(String fmt, Object... args) {
        log(Log.DEBUG, null, fmt, args);
    }

    public static void i(String fmt, Object... args) {
        log(Log.INFO, null, fmt, args);
    }

    public static void w(String fmt, Object... args) {
        log(Log.WARN, null, fmt, args);
    }

    public static void w(Throwable t) {
        log(Log.WARN, t, null);
    }

    public static void e(String fmt, Object... args) {
        log(Log.ERROR, null, fmt, args);
    }

    public static void e(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public static void e(Throwable t, String fmt, Object... args) {
        log(Log.ERROR, t, fmt, args);
    }

    private static void log(int priority, Throwable t, String fmt, Object... args) {
        String tag = NEXT_TAG.get();
        NEXT_TAG.remove();
        if (TREES.isEmpty()) {
            return;
        }
        if (t == null && args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        String message;
        if (fmt == null) {
            message = String.valueOf(t);
        } else if (args == null || args.length == 0) {
            message = fmt;
        } else {
            // Extra args without a matching format specifier are ignored by String.format.
            message = String.format(fmt, args);
        }
        for (Tree tree : TREES) {
            tree.log(priority, tag, message, t);
        }
    }
}
