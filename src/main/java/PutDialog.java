import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Progress panel whose setters may be called off the event thread; every Swing change is posted
 * through invokeLater.
 */
class PutDialog extends JPanel{
  private JLabel label1;
  private JLabel label2;
  private String label1Buffer="";
  private String label2Buffer="";
  protected JProgressBar bar;
  protected JCheckBox ignoreAllUnreadableBox;
  protected JCheckBox shortenAllBox;
  PutDialog(JButton cancelButton){
    super();

    setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(Box.createVerticalGlue());

    label1 = new JLabel(CDcreator.i18n("titlePutFiles"));
    label1.setAlignmentX(Component.CENTER_ALIGNMENT);
    add(label1);
    add(Box.createVerticalStrut(20));

    JPanel panel1 = new JPanel();
    panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
    panel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(CDcreator.i18n("file")), 
							BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    label2=new JLabel(label2Buffer);
    panel1.add(label2);
    panel1.add(Box.createHorizontalGlue());
    add(panel1);
    // Gives the panel a width of at least 500 pixels.
    add(Box.createRigidArea(new Dimension(500, 20)));

    bar = new JProgressBar();
    bar.setStringPainted(true);
    add(bar);
    add(Box.createVerticalStrut(20));


    JPanel panel2 = new JPanel();
    panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
    panel2.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(CDcreator.i18n("PutDialog.options")), 
							BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    ignoreAllUnreadableBox = new JCheckBox(CDcreator.i18n("PutDialog.ignoreAllUnreadable"), false);
    panel2.add(ignoreAllUnreadableBox);
    panel2.add(Box.createHorizontalStrut(20));
    shortenAllBox = new JCheckBox(CDcreator.i18n("PutDialog.shortenAll"), false);
    panel2.add(shortenAllBox);
    panel2.add(Box.createHorizontalGlue());
    add(panel2);

    add(Box.createVerticalGlue());
    JPanel panel3 = new JPanel();
    panel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel3.setLayout(new FlowLayout(FlowLayout.CENTER));
    panel3.add(cancelButton);
    add(panel3);
  }
  public void setFileName(String name){
    int len=name.length();
    // Names over 70 chars are cut to exactly 70. If the last "/" is within the final 35 chars, the
    // head is shortened and "..." inserted: length 100 with the slash at 80 gives 47 chars, "...",
    // then the 20-char tail. Otherwise the last 70 chars are kept.
    if(len>70){
      int index=name.lastIndexOf("/");
      if(index>=0 && (len-index<=35)){
	name=name.substring(0, 67-(len-index))+"..."+name.substring(index);
      }
      else{
	name=name.substring(len-70);
      }
    }
    
    // only schedule a label update if none is pending
    synchronized(label2){
      // An empty buffer means no update is queued. A later call while one is queued only replaces
      // the text that update will show.
      boolean isChanged = label2Buffer.length()==0; 
      label2Buffer=name;
      if(!isChanged)
	return;
    }

    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  synchronized(label2){
	    label2.setText(label2Buffer);
	    // Clearing the buffer lets the next call queue a new update.
	    label2Buffer="";
	  }
	}
      });
  }
  public void setMessage(String name){
    synchronized(label1){
      boolean isChanged = label1Buffer.length()==0; 
      label1Buffer=name;
      if(!isChanged)
	return;
    }

    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  synchronized(label1){
	    label1.setText(label1Buffer);
	    label1Buffer="";
	  }
	}
      });
  }
  public void setRange(final int min, final int max){
    // Posted tasks run in order, so a setRange called before setProgress takes effect first.
    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  bar.setMinimum(min);
	  bar.setMaximum(max);
	}
      });
  }
  public void setProgress(final int foo){
    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  bar.setValue(foo);
	  // getPercentComplete is a fraction from 0.0 to 1.0, so the title gets 0 to 100.
	  CDcreator.setTitle((int)(bar.getPercentComplete()*100));
	}
      });
  }
}
