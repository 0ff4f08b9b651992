class NewAccount
extends Command
{
	private String user;
	private String eMail;
	
	public NewAccount(String user, String eMail)
		{
		this.user = user;
		this.eMail= eMail;
		}
		
	public void run()
		{
		execCommand("newAccount " + spaceToEsc(user) + " " + spaceToEsc(eMail));
		// Only status SUCCESS copies the new user and address into State.
		if(status == SUCCESS)
			{
			State.userID= user;
			State.eMail = eMail;
			}
		super.run();
		}
}
