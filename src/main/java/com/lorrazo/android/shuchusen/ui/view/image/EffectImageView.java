/*
 * Draws a picture with a line or clipping effect on top and feeds touches into that effect. The
 * constructor picks the effect from the layout attribute and registers it with this view's own
 * notifier, which onFinishInflate then fires. setImageBitmap turns the picture by the orientation
 * set beforehand and hands it to a clip effect. onSizeChanged and onDraw keep the clip effect's
 * view size and matrix current. saveState and restoreState carry the effect's points across
 * recreation.
 */
package com.lorrazo.android.shuchusen.ui.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrazo.android.shuchusen.R;
import com.lorrazo.android.shuchusen.model.FloatPoint;
import com.lorrazo.android.shuchusen.model.effect.BusClipBitmapEffect;
import com.lorrazo.android.shuchusen.model.effect.BusTriangleEffect;
import com.lorrazo.android.shuchusen.model.effect.ClipBitmapEffect;
import com.lorrazo.android.shuchusen.model.effect.Effect;
import com.lorrazo.android.shuchusen.model.effect.TriangleEffect;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Shows the loaded picture with its effect over it: concentration lines round a tapped centre,
 * or a dragged rectangle (app:effect in the layout). The effect is notified once the view is
 * inflated, so it sets up its paint then.
 */
public class EffectImageView extends ImageView implements HasViews
{

  /**
   * The hosting activity hears when a touch changes the effect, so that an earlier output is
   * dropped.
   */
  public interface Listener
  {
    /**
     * Fired on each touch press. The view's context must implement this, because onTouchEvent
     * casts to it.
     */
    void onImageCleared();
  }

  private static final String TAG = EffectImageView.class.getName();
  /**
   * The keys carry the class name so they don't clash with other entries in the host's bundle.
   */
  private static final String STATE_CENTER = TAG + "_center";
  private static final String STATE_SEED = TAG + "_seed";
  private static final String STATE_START = TAG + "_start";
  private static final String STATE_END = TAG + "_end";

  private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
  private final Effect drawer;
  private Bitmap bitmap;
  private int orientation;

  public EffectImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EffectImageView);
    // Only the value 1 selects the rectangle; 0, the default, or any other value gives the lines.
    boolean rect = array.getInt(R.styleable.EffectImageView_effect, 0) == 1;
    array.recycle();

    // Effects register with the current notifier while they are created, so this view's notifier
    // is swapped in and the previous one put back.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
    drawer = rect ? BusClipBitmapEffect.create(context, this) : BusTriangleEffect.create(context, this);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    viewNotifier.notifyViewChanged(this);
  }

  @Override
  public <T extends View> T internalFindViewById(int resId) {
    return ((T) (findViewById(resId)));
  }

  public Effect getDrawer() {
    return drawer;
  }

  /**
   * Clockwise degrees that the next bitmap is turned by.
   */
  public void setOrientation(int orientation) {
    // Read only in setImageBitmap, so set it before the bitmap; a later change leaves the shown
    // picture unturned.
    this.orientation = orientation;
  }

  @Override
  public void setImageBitmap(Bitmap source) {
    bitmap = source;
    if (orientation != 0) {
      Matrix rotation = new Matrix();
      rotation.postRotate(orientation);
      // For 90, a 400×300 source becomes 300×400, with filtering smoothing the turn. At 0 the
      // source is used as it is.
      bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
    }
    if (drawer instanceof ClipBitmapEffect) {
      ((ClipBitmapEffect) drawer).setBitmap(bitmap);
    }
    super.setImageBitmap(bitmap);
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    if (drawer instanceof ClipBitmapEffect) {
      ((ClipBitmapEffect) drawer).setViewSize(width, height);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Until a picture is set only the plain view is drawn. The image matrix is passed on each
    // frame so the clip follows scaling.
    super.onDraw(canvas);
    if (bitmap == null) {
      return;
    }
    if (drawer instanceof ClipBitmapEffect) {
      ((ClipBitmapEffect) drawer).setMatrix(getImageMatrix());
    }
    drawer.draw(canvas);
  }

  /**
   * A tap or drag sets the lines' centre; for the rectangle, the press is its start and the drag
   * its end.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false lets touches pass through while there is no picture.
    if (bitmap == null) {
      return false;
    }

    FloatPoint point = new FloatPoint(event.getX(), event.getY());
    if (drawer instanceof TriangleEffect) {
      ((TriangleEffect) drawer).setCenter(point);
    } else {
      // A press restarts the rectangle and every event moves its end, so a tap leaves a zero-size
      // rectangle at that point.
      ClipBitmapEffect clip = (ClipBitmapEffect) drawer;
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
        clip.setStart(point);
      }
      clip.setEnd(point);
    }
    invalidate();

    // Only the press reports, so a drag notifies the host once.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      ((Listener) getContext()).onImageCleared();
    }
    return true;
  }

  public void saveState(Bundle outState) {
    if (drawer instanceof TriangleEffect) {
      TriangleEffect triangle = (TriangleEffect) drawer;
      putPoint(outState, STATE_CENTER, triangle.getCenter());
      outState.putInt(STATE_SEED, triangle.getSeed());
    } else {
      ClipBitmapEffect clip = (ClipBitmapEffect) drawer;
      putPoint(outState, STATE_START, clip.getStart());
      putPoint(outState, STATE_END, clip.getEnd());
    }
  }

  public void restoreState(Bundle savedState) {
    if (drawer instanceof TriangleEffect) {
      TriangleEffect triangle = (TriangleEffect) drawer;
      triangle.setCenter(getPoint(savedState, STATE_CENTER));
      // A missing centre restores as null; a missing seed keeps the current one.
      triangle.setSeed(savedState.getInt(STATE_SEED, triangle.getSeed()));
    } else {
      ClipBitmapEffect clip = (ClipBitmapEffect) drawer;
      clip.setStart(getPoint(savedState, STATE_START));
      clip.setEnd(getPoint(savedState, STATE_END));
    }
  }

  private static void putPoint(Bundle bundle, String key, FloatPoint point) {
    if (point != null) {
      // Null points are left out, so getPoint reads them back as null.
      bundle.putFloatArray(key, new float[]{ point.x, point.y });
    }
  }

  private static FloatPoint getPoint(Bundle bundle, String key) {
    float[] values = bundle.getFloatArray(key);
    return (values == null) ? null : new FloatPoint(values[0], values[1]);
  }
}
