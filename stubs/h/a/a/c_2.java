// Stand-in for the RGB colour picker library: colour mode.
package h.a.a;

public enum c_2 { RGB }
