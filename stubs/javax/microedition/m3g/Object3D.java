// Stand-in for the phone's own JSR 184 renderer: the common base; keeps user ID and user object only.
package javax.microedition.m3g;

public abstract class Object3D {
    private int userID;
    private Object userObject;

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public Object getUserObject() {
        return userObject;
    }
}
