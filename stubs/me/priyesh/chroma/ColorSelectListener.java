// Stand-in for the RGB colour picker library: colour listener.
package me.priyesh.chroma;

public interface ColorSelectListener
{
  void onColorSelected(int color);
}
