package me.welvelor.hummingbird.event;

/**
 * Carries a user name to the login screen; islogin() tells whether the user has logged in.
 */
public class IsLogin {

    private final String user_mess;
    private final boolean islogin;

    public IsLogin(String userMess) {
        this.user_mess = userMess;
        this.islogin = false;
    }

    /**
     * The user has logged in: the screens that lead to a login close.
     */
    public IsLogin(boolean islogin) {
        this.user_mess = null;
        this.islogin = islogin;
    }

    public String getUser_mess() {
        return user_mess;
    }

    public boolean islogin() {
        return islogin;
    }
}
