import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Shown in order to wait for the server.
 */

public class QueueDialog extends JPanel
{
   JLabel label;
   String labelBuffer = "";
   
   public QueueDialog(String title, JButton cancelButton)
   {
      setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
      setLayout(new BoxLayout(this,/* how to layout the components */ BoxLayout.Y_AXIS));

      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      label = new JLabel(title);
      label.setAlignmentX(0.5f);
      panel.add(label);
      panel.add(Box.createRigidArea(new Dimension(200, 10)));
      // label now refers to this second label, which setRank updates. The title label above is no
      // longer reachable through the field.
      label = new JLabel(labelBuffer);
      label.setAlignmentX(0.5f);
      panel.add(label);
      add(panel);

      panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      panel.add(cancelButton);
      
      // create button: show HTML document with information about server
      JButton button = new JButton(CDcreator.i18n("showStatus"));
      button.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            CDcreator.showServerDocument("");
         }
      });
      
      panel.add(button);
      add(panel);
   }
   
   public void setRank(int rank)
   {
      // This method could be called from other threads.
      boolean isEmpty;
      synchronized (this)
      {
         // labelBuffer is never empty after a call here, because it always holds at least the
         // space and the rank. So an empty buffer means no label update is pending, and only the
         // first of several quick calls schedules one.
         isEmpty = labelBuffer.length() == 0;
         labelBuffer = CDcreator.i18n("queue") + " " + rank;
      }
      if (!isEmpty)   // a label update is already scheduled
         return;
      // schedule for label update in the AWT thread:
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            // The scheduled task shows whichever rank was stored last, then empties the buffer so
            // that the next setRank schedules a new update. For example, ranks 5, 4 and 3 set
            // before the AWT thread runs produce a single update showing 3.
            synchronized (QueueDialog.this)
            {
               label.setText(labelBuffer);
               labelBuffer = "";
            }
         }
      });
   }
}
