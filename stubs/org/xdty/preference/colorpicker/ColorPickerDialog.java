// Stand-in for the colour grid picker library: dialog with a grid of swatches.
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ColorPickerDialog extends DialogFragment
{

  private int[] colors = new int[0];
  private int selected;
  private int titleRes;
  private int columns = 4;
  private int size;
  private ColorPickerSwatch.OnColorSelectedListener listener;

  public ColorPickerDialog() {}

  public void setColors(int[] colors, int selected) {
    this.colors = colors;
    this.selected = selected;
  }

  /**
   * Values stay in fields, not the fragment's argument bundle as in the library, and size is split
   * across the columns as pixels rather than picking a swatch size.
   */
  public void setArguments(int titleRes, int columns, int size) {
    this.titleRes = titleRes;
    this.columns = Math.max(1, columns);
    this.size = size;
  }

  public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LinearLayout grid = new LinearLayout(getActivity());
    grid.setOrientation(LinearLayout.VERTICAL);
    grid.setGravity(Gravity.CENTER_HORIZONTAL);
    int side = size > 0 ? size / columns : (int) (48 * getResources().getDisplayMetrics().density);
    LinearLayout row = null;
    for (int i = 0; i < colors.length; i++) {
      if (i % columns == 0) {
        row = new LinearLayout(getActivity());
        grid.addView(row);
      }
      row.addView(new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selected, color -> {
        if (listener != null) listener.onColorSelected(color);
        dismiss();
      }), side, side);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(grid);
    String title = titleRes == 0 ? "" : getString(titleRes);
    if (!title.isEmpty()) builder.setTitle(title);
    return builder.create();
  }
}
