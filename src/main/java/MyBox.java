/*
 * A Swing Box that lays out its children along the axis passed in.
 */
import javax.swing.Box;

class MyBox extends Box {
  MyBox(int axis) {
    super(axis);
  }
}
