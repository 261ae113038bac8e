// Stand-in for the RGB colour picker library: colour mode.
package me.priyesh.chroma;

public enum ColorMode { RGB }
