/*
 * Keeps a bounded history of user-picked colors on top of the fixed ColorPalette and converts it
 * to and from JSON with Jackson. mergedColors builds the visible list: palette colors first, then
 * custom colors from oldest to newest. Both add and toIntArray work from that list, so only the
 * custom part is stored.
 */
package com.lorrazo.android.shuchusen.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lorrazo.android.shuchusen.ColorPalette;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentColors
{

  // stored JSON uses the key "a"
  @JsonProperty("a")
  public LinkedList<Integer> colors = new LinkedList<Integer>();

  public static RecentColors fromJson(String json) throws JsonProcessingException {
    return new ObjectMapper().readValue(json, RecentColors.class);
  }

  private List<Integer> mergedColors() {
    List<Integer> mergedColors = new ArrayList<Integer>();

    for (int color : ColorPalette.COLORS) {
      mergedColors.add(color);
    }
    for (Integer color : colors) {
      if (!mergedColors.contains(color)) {
        mergedColors.add(color);
      }
    }

    return mergedColors;
  }

  /**
   * Colors already in the visible list are ignored. The size check uses the list from before the
   * append: with 6 custom colors the merged list has 12, so the new color is appended and the
   * oldest one is dropped, keeping 12 in total; with 5 custom colors, the new one is simply kept.
   */
  public void add(int color) {
    List<Integer> mergedColors = mergedColors();

    if (!mergedColors.contains(color)) {
      colors.add(color);
      // drop the oldest custom color once the list is full
      if (12 <= mergedColors.size()) {
        colors.poll();
      }
    }
  }

  public int[] toIntArray() {
    List<Integer> mergedColors = mergedColors();

    int[] colors = new int[mergedColors.size()];

    int index = 0;
    for (int color : mergedColors) {
      colors[index] = color;
      index++;
    }

    return colors;
  }

  public String toJson() throws JsonProcessingException {
    return new ObjectMapper().writeValueAsString(this);
  }

}
