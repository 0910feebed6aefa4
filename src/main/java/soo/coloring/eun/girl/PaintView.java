/*
 * Coloring surface: a sketch is turned into a transparent outline overlay and a white base bitmap,
 * and each touch flood-fills the region under the finger on the base. All bitmaps and buffers live
 * in one PaintState that prepareSketch builds off the lock and then swaps in. Drawing, filling and
 * state access synchronize on the view. The view's first size, recorded in onSizeChanged, fixes
 * the bitmap dimensions and triggers the lifecycle listener. prepareSketch can run only after
 * that. saveSketch reports progress through a handler, then writes the filled base with the
 * outline on top, scaled to a given background, as a PNG.
 */
package soo.coloring.eun.girl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import soo.android.modul.particle.ParticleEmitter;
import soo.android.modul.particle.modifier.AlphaModifier;

public class PaintView extends View {
  /**
   * Notified the first time the view gets a size while the state's dimensions are still zero.
   */
  public interface LifecycleListener {
    public void onSurfaceReady();
  }

  /**
   * Coordinates of the last press, truncated to whole pixels.
   */
  int touchX;
  int touchY;

  /**
   * Color read from the base under the last press.
   */
  int paintColor = Color.RED;
  SoosPaintActivity activity;

  private Context context;

  private Paint paint;
  /**
   * Replaced as a whole by prepareSketch and setState; always read and written under this view's
   * lock.
   */
  PaintState state;
  private int soundId;

  private PaintView.LifecycleListener listener;

  public PaintView(Context context) {
    this(context, null);
  }

  public PaintView(Context context, AttributeSet attr) {
    super(context, attr);
    this.context = context;
    this.activity = (SoosPaintActivity) context;
    state = new PaintState();
    paint = new Paint();
  }

  private synchronized void paintAt(int x, int y) {
    // Resets the visited markers from the mask before every fill, so each fill starts with only
    // the mask's cells marked. fillBuffer is not reset, so earlier fills stay in it.
    System.arraycopy(state.mask, 0, state.visited, 0, state.width * state.height);
    FloodFill.fill(x, y, state.width, state.height, state.visited, state.fillBuffer, state.color);
    // The whole buffer is copied into base, so base always mirrors fillBuffer after a fill.
    state.base.setPixels(state.fillBuffer, 0, state.width, 0, 0, state.width, state.height);
    invalidate();
  }

  /**
   * Works on a local state and touches the shared one only briefly at the start and end, so the
   * view keeps drawing meanwhile. Progress messages add up to 100: 10 after scaling and 1 per
   * chunk for 90 chunks, then message 2 signals completion.
   */
  public void prepareSketch(Bitmap bitmap, Handler handler) {
    PaintState localState = new PaintState();
    int width, height;
    synchronized (this) {
      // The size must already be set by onSizeChanged; zero dimensions make the bitmap creation
      // fail.
      width = state.width;
      height = state.height;
      localState.color = state.color;
      localState.width = width;
      localState.height = height;
    }
    int size = width * height;

    Bitmap scaled = Bitmap.createBitmap(width, height, Config.ARGB_8888);
    ImageUtils.drawScaled(bitmap, scaled);
    HandlerMessenger.sendToHandler(handler, 10);

    localState.overlay = Bitmap.createBitmap(width, height, Config.ARGB_8888);
    localState.mask = new byte[size];
    // Mask is 1 where 0xff minus the luminance is below 224. A luminance of 255 gives 0 and mask
    // 1; a luminance of 0 gives 255 and mask 0.
    int outlineThreshold = 224;
    int[] pixels = new int[size];
    scaled.getPixels(pixels, 0, width, 0, 0, width, height);
    // The pixels are split into 90 near-equal chunks so progress can be reported per chunk. The
    // integer bounds i*size/90 cover every pixel exactly once.
    for (int i = 0; i < 90; i++) {
      if (activity.outlineState.outlineId == -1) {
        for (int j = i * size / 90, k = (i + 1) * size / 90; j < k; j++) {
          int brightness = 0xff - ImageUtils.luminance(pixels[j]);
          localState.mask[j] = (brightness < outlineThreshold) ? (byte) 1 : (byte) 0;
          // Keeps only an alpha equal to the darkness, with black color. The overlay is therefore
          // opaque on dark lines and clear on white.
          pixels[j] = (brightness << 24);
        }
      } else {
        for (int j = i * size / 90, k = (i + 1) * size / 90; j < k; j++) {
          int brightness = 0xff - ImageUtils.luminance(pixels[j]);
          localState.mask[j] = (brightness < outlineThreshold) ? (byte) 1 : (byte) 0;
          pixels[j] = (brightness << 24);
        }
      }
      HandlerMessenger.sendToHandler(handler, 1);
    }
    localState.overlay.setPixels(pixels, 0, width, 0, 0, width, height);

    localState.base = Bitmap.createBitmap(width, height, Config.ARGB_8888);
    // Base starts white, and fillBuffer is set to white as well, so the first fill keeps unfilled
    // areas matching.
    localState.base.eraseColor(Color.WHITE);
    localState.visited = new byte[size];
    localState.fillBuffer = new int[size];
    // Opaque white, matching the erased base.
    Arrays.fill(localState.fillBuffer, Color.WHITE);
    // The swap happens only once everything is built, so onDraw and paintAt never see a half-made
    // state.
    synchronized (this) {
      state = localState;
    }
    handler.sendEmptyMessage(2);
  }

  /**
   * Progress messages add up to 100: 25 for the gap pass, 5 after scaling, 45 for the outline
   * conversion, 10 after compositing and 15 after writing. It ends with message 2 on success or
   * message 3 if writing fails.
   */
  public void saveSketch(File file, Bitmap background, Handler handler) {
    Bitmap base;
    synchronized (this) {
      // Works on a copy so touches can keep changing the live base.
      base = state.base.copy(state.base.getConfig(), true);
    }
    int height = base.getHeight();
    int width = base.getWidth();
    int size = height * width;
    int[] pixels = new int[size];
    int[] result = new int[size];
    base.getPixels(result, 0, width, 0, 0, width, height);
    System.arraycopy(result, 0, pixels, 0, size);
    // Each white pixel takes the color of its first non-white neighbour, checked left, above,
    // right, then below. Neighbours are read from the untouched pixels array, so colors spread by
    // at most one pixel. The height is split into 25 bands for progress.
    for (int k = 0; k < 25; k++) {
      // p starts at the band's first row and is advanced once per pixel, so it follows the
      // row-major index across every row of the band.
      for (int i = k * height / 25, j = (k + 1) * height / 25, p = i * width; i < j; i++) {
        for (int u = 0; u < width; u++) {
          if (pixels[p] == Color.WHITE) {
            if ((u > 0) && (pixels[p - 1] != Color.WHITE)) {
              result[p] = pixels[p - 1];
            } else if ((i > 0) && (pixels[p - width] != Color.WHITE)) {
              result[p] = pixels[p - width];
            } else if ((u < width - 1) && (pixels[p + 1] != Color.WHITE)) {
              result[p] = pixels[p + 1];
            } else if ((i < height - 1) && (pixels[p + width] != Color.WHITE)) {
              result[p] = pixels[p + width];
            }
          }
          p++;
        }
      }
      HandlerMessenger.sendToHandler(handler, 1);
    }
    base.setPixels(result, 0, width, 0, 0, width, height);
    // Fits the base into the background while keeping its aspect ratio. For example, a 400 by 600
    // base on a 1000 by 800 background gives h 800 and w 533, which fits, so no width clamp.
    float aspectRatio = (float) base.getWidth() / (float) base.getHeight();
    int h = background.getHeight();
    int w = (int)(h * aspectRatio);
    if (w > background.getWidth()) {
      w = background.getWidth();
      h = (int)(w / aspectRatio);
    }
    int savedSize = w * h;
    Bitmap saved = Bitmap.createBitmap(w, h, Config.ARGB_8888);
    Canvas c = new Canvas(saved);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    c.drawBitmap(base, new Rect(0, 0, base.getWidth(), base.getHeight()),
      new Rect(0, 0, w, h), paint);
    HandlerMessenger.sendToHandler(handler, 5);
    Bitmap scaled = Bitmap.createBitmap(w, h, Config.ARGB_8888);
    int[] outlinePixels = new int[savedSize];
    // Reads the centered region of the background that matches the saved size, so the outline
    // lines up with the scaled painting.
    background.getPixels(outlinePixels, 0, w, (background.getWidth() - w) / 2,
      (background.getHeight() - h) / 2, w, h);
    for (int i = 0; i < 45; i++) {
      for (int j = i * savedSize / 45, k = (i + 1) * savedSize / 45; j < k; j++) {
        int brightness = 0xff - ImageUtils.luminance(outlinePixels[j]);
        // The same darkness-to-alpha conversion as in prepareSketch, so the outline is drawn over
        // the colors.
        outlinePixels[j] = (brightness << 24);
      }
      HandlerMessenger.sendToHandler(handler, 1);
    }
    scaled.setPixels(outlinePixels, 0, w, 0, 0, w, h);
    c.drawBitmap(scaled, 0, 0, paint);
    HandlerMessenger.sendToHandler(handler, 10);
    try {
      // Creates missing parent folders before opening the file.
      file.getParentFile().mkdirs();
      OutputStream writer = new FileOutputStream(file);
      // PNG is lossless, so the quality argument has no effect.
      saved.compress(CompressFormat.PNG, 90, writer);
      writer.close();
      HandlerMessenger.sendToHandler(handler, 15);
    } catch (IOException e) {
      handler.sendEmptyMessage(3);
      return;
    }
    handler.sendEmptyMessage(2);
  }

  synchronized public boolean hasSketch() {
    // True once prepareSketch has swapped in a state with a base bitmap.
    return state.base != null;
  }

  public synchronized Object getState() {
    // Hands out the live state object itself, not a copy.
    return state;
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    // Base first, then overlay, so the outlines sit over the filled colors. Before a sketch is
    // prepared, nothing is drawn.
    if (state.base != null) {
      canvas.drawBitmap(state.base, 0, 0, paint);
    }
    if (state.overlay != null) {
      canvas.drawBitmap(state.overlay, 0, 0, paint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    synchronized (this) {
      // Only the first nonzero size is recorded. Later resizes keep the original dimensions, which
      // is why touches beyond the bitmap are checked for.
      if ((state.width == 0) || (state.height == 0)) {
        state.width = w;
        state.height = h;
        if (listener != null) {
          // Called while holding this view's lock.
          listener.onSurfaceReady();
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int actionCode = event.getAction();
    // Only presses act; every event is consumed so later moves and releases stay with this view.
    if (actionCode == MotionEvent.ACTION_DOWN) {
      touchX = (int) event.getX();
        touchY = (int) event.getY();
      // The pixel is read before the fill, so the pipette gets the color as it was. A touch before
      // base exists, or past it in a view that has outgrown it, is let pass.
      if (!hasSketch() || touchX >= state.base.getWidth() || touchY >= state.base.getHeight()) {
        return true;
      }
      paintColor = state.base.getPixel(touchX, touchY);
    // In pipette mode the picked color goes to the palette, the current-color swatch and the
    // activity, and the tool icons are reset.
    if (activity.clickListener.pipetteActive) {
          activity.colorPalette.addColor(paintColor);
          activity.currentColorRect.setColor(paintColor);
          activity.currentColor = paintColor;
          activity.clickListener.lockPipette();
          activity.clickListener.resetToolIcons();
          activity.paletteButton.setImageResource(R.drawable.btn_paint_active);
          activity.eraserButton.setImageResource(R.drawable.btn_eraser_short);
    }else {

      // Outside pipette mode, a star particle burst marks the press.
      new ParticleEmitter(activity, 100, R.drawable.complex_stars, 2000L)
          .setSpeedRange(-0.2f, 0.2f, -0.2f, 0.1f)
          .setAcceleration(0.00001f, 90).setRotationRange(0, 360)
          .setRotationSpeed(200.0f)
          .setFadeOut(2000L)
          .addModifier(new AlphaModifier(0.0f, 1.0f, 0L, 2000L))
          .emit(this,20,touchX,touchY);
        }



      // The fill runs in both modes, using the state's current fill color.
      paintAt(touchX, touchY);
      // The returned stream id is kept in soundId.
      soundId = activity.soundPool.play(activity.touchSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
    }
    return true;
  }

  public synchronized void setLifecycleListener(LifecycleListener listener) {
    this.listener = listener;
  }

  public synchronized void setPaintColor(int color) {
    // Sets the color the next fill uses; the drawing paint gets it too.
    state.color = color;
    paint.setColor(color);
  }

  public synchronized void setState(Object state) {
    // Replaces the live state with the given object, which must be a PaintState or the cast
    // throws.
    this.state = (PaintState) state;
  }

  /**
   * Holds every bitmap and buffer for one sketch. The mask, visited and fillBuffer arrays each
   * have width times height entries in row-major order.
   */
  static class PaintState {
    private int color;
    private int height;
    private int width;
    private int[] fillBuffer;
    private byte[] mask;
    Bitmap base;
    Bitmap overlay;
    private byte[] visited;
  }
}
