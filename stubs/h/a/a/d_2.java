// Stand-in for the RGB colour picker library: colour listener.
package h.a.a;

public interface d_2
{
  void a(int color);
}
