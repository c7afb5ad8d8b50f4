// Stand-in for the Play Games client, under the names GOGC calls. The answer to a sign-in question.
package o2;

public class c_2 {

    private final boolean signedIn;

    c_2(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /** Whether the player is signed in. */
    public boolean a() {
        return signedIn;
    }
}
