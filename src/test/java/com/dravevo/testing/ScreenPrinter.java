/*
 * Keeps the last-resumed activity through the application's lifecycle callbacks and renders it as
 * a text snapshot. follow registers the printer, and each onActivityResumed overwrites current.
 * print hands current to describe, which gathers texts from the activity's decor view and from
 * showing dialogs through visibleTexts and the recursive collect.
 */
package com.dravevo.testing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints the screen the app shows: the activity last resumed, the texts visible in its window
 * and in the dialogs showing over it. Used by the start command (LaunchTest).
 */
public final class ScreenPrinter implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until the first resume after follow. Pausing or destroying an activity leaves it set,
     * which is why describe can report a finishing activity.
     */
    private Activity current;

    /** Follows the activities of the application, to print the one last resumed. */
    public static ScreenPrinter follow(Application application) {
        ScreenPrinter printer = new ScreenPrinter();
        application.registerActivityLifecycleCallbacks(printer);
        return printer;
    }

    /** Prints the screen reached after a step and returns the activity shown. */
    public Activity print(String step) {
        System.out.println(describe(step, current));
        return current;
    }

    public static String describe(String step, Activity activity) {
        // The output is one header line with the step and the class name, then one line per text,
        // indented three spaces and starting with "| ", or with "dialog | " for texts inside
        // dialogs.
        StringBuilder out = new StringBuilder("== ").append(step).append(": ");
        if (activity == null) {
            return out.append("no activity").toString();
        }
        out.append(activity.getClass().getName()).append(activity.isFinishing() ? " (finishing)" : "");
        appendTexts(out, "", activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs shown earlier may have been dismissed since, so only those still showing and
            // still holding a window are printed.
            if (dialog.isShowing() && dialog.getContext() != null && dialog.getWindow() != null) {
                appendTexts(out, "dialog ", dialog.getWindow().getDecorView());
            }
        }
        return out.toString();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void appendTexts(StringBuilder out, String prefix, View root) {
        for (String text : visibleTexts(root)) {
            out.append("\n   ").append(prefix).append("| ").append(text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree, even children whose own visibility is
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            // Text is trimmed and its line breaks are turned into spaces so each entry stays on
            // one output line. A blank TextView that is not an EditText adds nothing.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        // Children come after the view itself, in index order, which gives a depth-first list.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
