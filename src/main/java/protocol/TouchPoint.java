/*
 * Holds one finger of a touch event as TouchPacket.parse fills it: id and action bytes from single
 * bytes, then x and y read as floats.
 */
package protocol;

public class TouchPoint {

    private byte fingerId;
    private byte fingerAction;
    private float x;
    private float y;

    public byte getFingerAction() {
        return fingerAction;
    }

    public byte getFingerId() {
        return fingerId;
    }

    public float getX(){
        return  x;
    }

    public float getY(){
        return  y;
    }

    public void setFingerAction(byte fingerAction) {
        this.fingerAction = fingerAction;
    }

    public void setFingerId(byte fingerId) {
        this.fingerId = fingerId;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }



}
