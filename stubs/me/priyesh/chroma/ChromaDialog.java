// Stand-in for the RGB colour picker library: dialog with red, green and blue bars.
package me.priyesh.chroma;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ChromaDialog extends DialogFragment
{

  private int color = Color.BLACK;
  private ColorMode mode = ColorMode.RGB;
  private ColorSelectListener listener;
  private final SeekBar[] bars = new SeekBar[3];

  public ChromaDialog() {}

  public static class Builder
  {

    private final ChromaDialog dialog = new ChromaDialog();

    public Builder() {}

    public Builder initialColor(int initialColor) {
      dialog.color = initialColor;
      return this;
    }

    /**
     * The mode is stored but never read: the bars are always red, green and blue, unlike the
     * library, which lays out its channels by mode.
     */
    public Builder colorMode(ColorMode mode) {
      dialog.mode = mode;
      return this;
    }

    public Builder onColorSelected(ColorSelectListener listener) {
      dialog.listener = listener;
      return this;
    }

    public ChromaDialog create() {
      return dialog;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Context ctx = requireContext();
    int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);
    LinearLayout root = new LinearLayout(ctx);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setPadding(pad, pad, pad, 0);
    View preview = new View(ctx);
    preview.setBackgroundColor(color);
    root.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, pad * 4);
    int[] start = {Color.red(color), Color.green(color), Color.blue(color)};
    String[] labels = {"R", "G", "B"};
    for (int i = 0; i < 3; i++) {
      LinearLayout row = new LinearLayout(ctx);
      row.setGravity(Gravity.CENTER_VERTICAL);
      TextView label = new TextView(ctx);
      label.setText(labels[i]);
      row.addView(label);
      bars[i] = new SeekBar(ctx);
      bars[i].setMax(255);
      bars[i].setProgress(start[i]);
      bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar s, int p, boolean user) {
          preview.setBackgroundColor(current());
        }
        public void onStartTrackingTouch(SeekBar s) {}
        public void onStopTrackingTouch(SeekBar s) {}
      });
      row.addView(bars[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      root.addView(row);
    }
    return new AlertDialog.Builder(ctx)
        .setView(root)
        .setPositiveButton(android.R.string.ok, (d, w) -> {
          if (listener != null) listener.onColorSelected(current());
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  private int current() {
    return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
  }
}
