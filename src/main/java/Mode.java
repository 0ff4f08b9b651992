/*
 * Holds the program-wide burn settings as static state: the chosen medium and its capacity, the
 * source (copy, current or server), the disc type (audio or data) and the image flags. Selecting
 * an entry in the media combo model derives the medium family and size, clears or sets overburn,
 * and refreshes the main view when it exists. The query methods combine source, type and
 * makeImage, so callers should read these flags through them.
 */
import javax.swing.DefaultComboBoxModel;

class Mode
{
	public static final String CDR   = "CD-R";
	public static final String CDRW  = "CD-RW";
	public static final String CDR74 = "CD-R 74";
	public static final String CDRW74= "CD-RW 74";
	public static final String CDR80 = "CD-R 80";
	public static final String CDRW80= "CD-RW 80";
	public static final String CDR90 = "CD-R 90";

	static String medium   = CDR;
	/**
	 * Matches the default 74-minute entries and is overwritten on every selection through the
	 * media model.
	 */
	static int mediumSize  = 650;
	public static final int audio = 0;
	public static final int data  = 1;
	public static final int copy    = 0;
	public static final int current = 1;
	public static final int server  = 2;
	
// Data CD mode:
	static int source     = current;
	static int type       = data;
	static boolean makeImage = true;
	static boolean store    = false;
	static boolean saveImage  = false;
	static String  saveImageAs= "";
	
	static private final String[] mediaLabels= {
								CDR74, 
								CDRW74,
								CDR80, 
								CDRW80
								};
								
	static DefaultComboBoxModel media =
						new DefaultComboBoxModel(mediaLabels) {
		public void setSelectedItem(Object anObject)
			{
			super.setSelectedItem(anObject);
			// Overburn is cleared on every selection and set again only for CD-R 90, so it never
			// carries over from an earlier choice.
			Options.overburn = false;
			String newMedium = (String) anObject;
			// CD-RW must be tested first because "CD-R" is also a prefix of "CD-RW": "CD-RW 80"
			// gives CDRW, while "CD-R 80" gives CDR. Other names, such as "DVD+RW", are kept
			// whole.
			if(newMedium.startsWith(CDRW))
				medium = CDRW;
			else if(newMedium.startsWith(CDR))
				medium = CDR;
			else
				medium = newMedium;

			if(newMedium.equals(CDR74) || newMedium.equals(CDRW74))
				mediumSize = 650;
			else if(newMedium.equals(CDR80) || newMedium.equals(CDRW80))
				mediumSize = 700;
			else if(newMedium.equals(CDR90))
				{
				mediumSize   = 800;
				Options.overburn = true;
				}
			else if(newMedium.startsWith("DVD"))
				{
				// A name containing " DL", for example "DVD-R DL", selects 8152; any other DVD
				// name selects 4482.
				if(newMedium.indexOf(" DL") < 0)
					mediumSize = 4482;
				else
					mediumSize = 8152;
				}
			
			// The view may still be null during startup, so the menu bar and size display are
			// refreshed only once it exists.
			if(CDcreator.view != null)
				{
				CDcreator.view.createMenuBar();
				CDcreator.view.updateCDRoot();
				if(CDcreator.view.sessionSizeView != null)
					{
					CDcreator.view.sessionSizeView.repaint();
					CDcreator.view.sessionSizeView.setToolTipText(
												CDcreator.i18n("TTsessionSize"));
					}
				}
			}
	};
	
	static void addMedium(String newMedium)
		{
		// Duplicates are ignored. With the four default entries, CD-R 90 goes to index 3, ahead of
		// CD-RW 80.
		if(media.getIndexOf(newMedium) < 0)
			{
			if(newMedium.equals(CDR90))
				media.insertElementAt(newMedium, media.getSize()-1);	
						// placed before the last entry
			else
				media.addElement(newMedium);
			}
		}

	static boolean audioCD()
		{
		return type == audio;
		}
	

	static boolean burnImageFile()
		{
		return type == data && !makeImage;
		}
		
	static boolean copyCD()
		{
		return source == copy;
		}
		
		
	static boolean isMediumDVD()
		{
		return medium.startsWith("DVD");
		}
		
		
	static boolean isMediumDVDRW()
		{
		return medium.equals("DVD-RW") || medium.equals("DVD+RW") ||
			   medium.equals("DVD-RAM");
		}	
		
		
	static boolean isMedium(String med)
		{
		// Tests the full selected label, not the medium family, so isMedium("CD-R") is also true
		// for "CD-RW 74".
		String m = (String)media.getSelectedItem();
		return m.startsWith(med);
		}
	
	static boolean makeISOImage()
		{
		return source != copy && type == data && makeImage;
		}
		
	static void reset()
		{
		source= Mode.current;
		type  = Mode.data;
		makeImage = true;
		store     = false;
		}
		
	static boolean serverSession()
		{
		return source == server;
		}
		
		
	static void setMedium(String med)
		{
		// An unknown name is only printed; the current selection and speed stay unchanged.
		if(media.getIndexOf(med) < 0)
			{
			System.out.println("Invalid medium: <" + med + ">");
			return;
			}
		media.setSelectedItem(med);

  // In audio mode the speed set by setTypeAudio is kept, even for CD-RW.
  if(med.startsWith(CDRW) && type != audio)
  	Options.speed = Options.speedCDRW;
		}
		

		
	static void setTypeAudio()
		{
		type = audio;								
		Options.speed       = Options.speedAudio;

		}
}
