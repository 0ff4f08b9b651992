import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Draws the queue: a grey place for each one in front of the user, then the user's own.
 */
class QueueView extends JComponent {
  private int rank;

  QueueView(int rank) {
    this.rank = Math.min(rank, 20);
    setPreferredSize(new Dimension(20 * this.rank + 30, 30));
  }

  protected void paintComponent(Graphics g) {
    for (int i = 0; i <= rank; i++) {
      g.setColor(i < rank ? Color.gray : new Color(0, 150, 0));
      g.fillRect(5 + 20 * i, 8, 14, 14);
    }
  }
}
