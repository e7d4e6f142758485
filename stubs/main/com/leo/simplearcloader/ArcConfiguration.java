// Stand-in for the progress-dialog library's settings: the spinner colours and the message.
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {

    String text;
    int[] colors;

    public ArcConfiguration(Context context) {
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setText(String text) {
        this.text = text;
    }
}
