/*
 * Wraps an integer JSpinner and passes value reads and writes straight to it.
 */
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A number spinner whose value is an Integer.
 */
class MySpinner {
  private JSpinner spinner;

  MySpinner(int value, int min, int max, int step) {
    // SpinnerNumberModel throws IllegalArgumentException unless min <= value <= max.
    spinner = new JSpinner(new SpinnerNumberModel(value, min, max, step));
  }

  Object getValue() {
    return spinner.getValue();
  }

  void setValue(Object value) {
    spinner.setValue(value);
  }

  JComponent getComponent() {
    return spinner;
  }
}
