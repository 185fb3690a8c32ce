/*
 * Holds option values with defaults, read through getters. Note that d() returns field e, e()
 * returns d, and f() returns private a.
 */
package org.tensorflow.lite.gpu;

public class a_2 {

  private boolean a = true;
  boolean b = true;
  int c = 0;
  String d = null;
  String e = null;
  a_3 f = a_3.UNSET;

  public boolean a() {
    return b;
  }

  public a_3 b() {
    return f;
  }

  public int c() {
    return c;
  }

  public String d() {
    return e;
  }

  public String e() {
    return d;
  }

  public boolean f() {
    return a;
  }

  /**
   * Each constant carries an int code returned by b(): UNSET 0, OPENCL 1, OPENGL 2.
   */
  public enum a_3 {
    UNSET(0),
    OPENCL(1),
    OPENGL(2);

    private final int a;

    a_3(int a) {
      this.a = a;
    }

    public int b() {
      return a;
    }
  }
}
