/*
 * Builds a progress panel with a status message, the current file name, a progress bar, two option
 * checkboxes and a cancel button supplied by the caller. Its setters may be called from any
 * thread, and each hands the actual Swing update to the event dispatch thread through invokeLater.
 * Text updates are coalesced: a buffer holds the newest text, and only a call that finds the
 * buffer empty schedules a refresh.
 */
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

class PutDialog extends JPanel{
  private JLabel messageLabel;
  private JLabel fileNameLabel;
  /**
   * An empty buffer means no label refresh is waiting on the event thread.
   */
  private String messageBuffer="";
  private String fileNameBuffer="";
  protected JProgressBar bar;
  protected JCheckBox ignoreAllUnreadableBox;
  protected JCheckBox shortenAllBox;
  PutDialog(JButton cancelButton){
    super();

    setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    add(Box.createVerticalGlue());

    messageLabel = new JLabel(CDcreator.i18n("titlePutFiles"));
    messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
    add(messageLabel);
    add(Box.createVerticalStrut(20));

    JPanel filePanel = new JPanel();
    filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
    filePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(CDcreator.i18n("file")), 
							BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    fileNameLabel=new JLabel(fileNameBuffer);
    filePanel.add(fileNameLabel);
    filePanel.add(Box.createHorizontalGlue());
    add(filePanel);
    // The rigid area is 500 pixels wide, which gives the panel its minimum width.
    add(Box.createRigidArea(new Dimension(500, 20)));

    bar = new JProgressBar();
    bar.setStringPainted(true);
    add(bar);
    add(Box.createVerticalStrut(20));


    JPanel optionsPanel = new JPanel();
    optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
    optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(CDcreator.i18n("PutDialog.options")), 
							BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    ignoreAllUnreadableBox = new JCheckBox(CDcreator.i18n("PutDialog.ignoreAllUnreadable"), false);
    optionsPanel.add(ignoreAllUnreadableBox);
    optionsPanel.add(Box.createHorizontalStrut(20));
    shortenAllBox = new JCheckBox(CDcreator.i18n("PutDialog.shortenAll"), false);
    optionsPanel.add(shortenAllBox);
    optionsPanel.add(Box.createHorizontalGlue());
    add(optionsPanel);

    add(Box.createVerticalGlue());
    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(cancelButton);
    add(buttonPanel);
  }
  public void setFileName(String name){
    int len=name.length();
    // Names longer than 70 characters are cut to exactly 70.
    if(len>70){
      int index=name.lastIndexOf("/");
      // The last path segment is kept whole when it is at most 35 characters. For len 100 and
      // index 80, that is 47 leading characters, then "...", then the 20-character tail, 70 in
      // total.
      if(index>=0 && (len-index<=35)){
	name=name.substring(0, 67-(len-index))+"..."+name.substring(index);
      }
      else{
	// Otherwise only the last 70 characters are shown.
	name=name.substring(len-70);
      }
    }
    
    // only schedule a label update if none is pending
    synchronized(fileNameLabel){
      // Later calls overwrite the pending buffer without scheduling again, so a burst of names
      // costs one invokeLater and the newest name is the one shown.
      boolean updateNeeded = fileNameBuffer.length()==0; 
      fileNameBuffer=name;
      if(!updateNeeded)
	return;
    }

    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  // The same lock the writer uses makes reading and clearing the buffer one step; clearing
	  // lets the next call schedule again.
	  synchronized(fileNameLabel){
	    fileNameLabel.setText(fileNameBuffer);
	    fileNameBuffer="";
	  }
	}
      });
  }
  public void setMessage(String text){
    synchronized(messageLabel){
      // Same coalescing as setFileName, guarded by messageLabel.
      boolean updateNeeded = messageBuffer.length()==0; 
      messageBuffer=text;
      if(!updateNeeded)
	return;
    }

    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  synchronized(messageLabel){
	    messageLabel.setText(messageBuffer);
	    messageBuffer="";
	  }
	}
      });
  }
  /**
   * The bounds are captured as finals and applied only on the event thread.
   */
  public void setRange(final int min, final int max){
    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  bar.setMinimum(min);
	  bar.setMaximum(max);
	}
      });
  }
  public void setProgress(final int value){
    SwingUtilities.invokeLater(new Runnable() {
	public void run(){
	  bar.setValue(value);
	  // getPercentComplete ranges from 0.0 to 1.0; multiplying by 100 and casting truncates, so
	  // 0.456 gives 45.
	  CDcreator.setTitle((int)(bar.getPercentComplete()*100));
	}
      });
  }
}
