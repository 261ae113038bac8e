// Stand-in for the RGB colour picker library: dialog with red, green and blue bars.
package h.a.a;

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

public class a_2 extends DialogFragment
{

  private int color = Color.BLACK;
  private c_2 mode = c_2.RGB;
  private d_2 listener;
  private final SeekBar[] bars = new SeekBar[3];

  public a_2() {}

  public static class a_3
  {

    private final a_2 dialog = new a_2();

    public a_3() {}

    public a_3 c(int initialColor) {
      dialog.color = initialColor;
      return this;
    }

    public a_3 a(c_2 mode) {
      dialog.mode = mode;
      return this;
    }

    public a_3 d(d_2 listener) {
      dialog.listener = listener;
      return this;
    }

    public a_2 b() {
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
          if (listener != null) listener.a(current());
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  private int current() {
    return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
  }
}
