/*
 * Holds one AppCompatActivity in a final field set once at construction.
 */
package app.holder;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityHolder {

    public final AppCompatActivity activity;

    public ActivityHolder(AppCompatActivity activity) {
        this.activity = activity;
    }
}
