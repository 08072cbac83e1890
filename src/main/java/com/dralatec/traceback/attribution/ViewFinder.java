package com.dralatec.traceback.attribution;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for views of a class in a view tree.
 */
final class ViewFinder {
    private ViewFinder() {
    }

    /** The WebView of the activity with the given id (any, if 0) and tag (any, if null). */
    static WebView createWebView(Activity activity, int viewId, String viewTag) {
        return findFirstView(activity, WebView.class, viewId, viewTag);
    }

    static <E extends View> E findFirstView(Activity activity, Class<E> type, int viewId, String viewTag) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, true, found);
        for (View view : found) {
            if ((viewId == 0 || view.getId() == viewId) && (viewTag == null || viewTag.equals(view.getTag()))) {
                return type.cast(view);
            }
        }
        return null;
    }

    static <E extends View> E findViewOfType(View root, Class<E> type, boolean deepSearch) {
        return findFirstChildView(root, type, deepSearch);
    }

    /** The first view of the type under root (root itself included); children only, unless recursive. */
    static <E extends View> E findFirstChildView(View root, Class<E> type, boolean recursive) {
        List<View> found = new ArrayList<>();
        collect(root, type, recursive, found);
        return found.isEmpty() ? null : type.cast(found.get(0));
    }

    /**
     * Views of the type under root, WebViews only if their URL starts with urlPrefix (any, if
     * null); with firstOnly the search ends at the first. Adds to into, if given.
     */
    static List<View> collectViews(View root, Class<? extends View> type, String urlPrefix, boolean recursive,
                                   boolean firstOnly, List<View> into) {
        List<View> found = new ArrayList<>();
        collect(root, type, recursive, found);
        List<View> result = into != null ? into : new ArrayList<View>();
        for (View view : found) {
            if (urlPrefix != null && view instanceof WebView) {
                String url = ((WebView) view).getUrl();
                if (url == null || !url.startsWith(urlPrefix)) {
                    continue;
                }
            }
            result.add(view);
            if (firstOnly) {
                break;
            }
        }
        return result;
    }

    private static void collect(View view, Class<? extends View> type, boolean recursive, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (recursive) {
                    collect(child, type, true, found);
                } else if (type.isInstance(child)) {
                    found.add(child);
                }
            }
        }
    }
}
