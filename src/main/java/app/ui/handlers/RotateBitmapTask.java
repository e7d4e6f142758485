/*
 * A Callable that returns a new Bitmap: the source rotated by the given angle, with filtering on.
 * The source bitmap is not changed.
 */
package app.ui.handlers;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.concurrent.Callable;

public final class RotateBitmapTask implements Callable {
  public final int rotationDegrees;
  public final Bitmap src;

  public RotateBitmapTask(final int rotationDegrees, final Bitmap src) {
    this.rotationDegrees = rotationDegrees;
    this.src = src;
  }

  @Override
  public final Object call() {
    final Matrix matrix = new Matrix();
    // The angle is negated, so a positive value turns the image opposite to Matrix's positive
    // direction.
    matrix.postRotate(-rotationDegrees);

    // The output is sized to the rotated bounds; for example, 90 degrees turns a 400x300 source
    // into 300x400.
    return Bitmap
        .createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
  }
}
