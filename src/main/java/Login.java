class Login extends Command {

    private String user;
    private String password;

    public Login(String user, String password) {
	this.user = user;
	this.password = password;
    }

    public void run() {
	execCommand("login " + spaceToEsc(user) + " " + spaceToEsc(password));
	// The credentials are stored in State only when the login command leaves status SUCCESS.
	if (status == SUCCESS) {
	    State.userID = user;
	    State.userPassword = password;
	}
	super.run();
    }
}
