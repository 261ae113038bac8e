/*
 * Six fixed colors that RecentColors always lists first, ahead of custom colors.
 */
package com.lorrazo.android.shuchusen;

import android.graphics.Color;

public interface ColorPalette
{

  int[] COLORS = {
    Color.BLACK, 
    Color.WHITE, 
    Color.RED, 
    Color.GREEN, 
    Color.BLUE, 
    Color.YELLOW };

}
