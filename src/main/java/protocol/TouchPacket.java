/*
 * Decodes a binary touch event into an event id and a list of finger points. parse reads an int
 * id, a one-byte count and then count fixed-size finger records. It refills one list that the
 * object keeps across calls, so a list obtained from getFingers changes with the next parse.
 */
package protocol;

import com.neusoft.interconnection.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class TouchPacket   {

    private byte fingerCount;
    private int eventId;
    private List<TouchPoint> fingers;


    /**
     * Expects 5 + 10 × count bytes: the id at 0-3, the count at 4, then per finger an id, an
     * action, x and y. With two fingers the second starts at 15 and the array must hold 25 bytes.
     */
    public void parse(byte data[])
    {
        int pos = 0;
        setEventId(ByteUtils.readInt(data, pos));
        setFingerCount(data[pos+4]);

        // The existing list is cleared rather than replaced, which also empties any list a caller
        // passed in through setFingers.
        if(this.fingers == null){
            this.fingers = new ArrayList<>();
        }else if(this.fingers != null){
            this.fingers.clear();
        }
        pos += 5;
        // The count is a signed byte, so a value of 128 or more reads as negative and the loop
        // decodes no fingers.
        byte fcount = getFingerCount();

        // 每个触点: id(1) + action(1) + x(4) + y(4)
        for(int i = 0; i<fcount; i++){
            TouchPoint finger= new TouchPoint();
            finger.setFingerId( data[pos++] );
            finger.setFingerAction( data[pos++] );
            finger.setX( ByteUtils.readFloat(data, pos) );
            pos+=4;
            finger.setY( ByteUtils.readFloat(data, pos) );
            pos+=4;

            this.fingers.add(finger);
        }
        setFingers(this.fingers);
    }

    public int getEventId() {
        return eventId;
    }

    public byte getFingerCount(){
        return  fingerCount;
    }

    public List<TouchPoint> getFingers(){
        return  fingers;
    }



    public void setEventId(int eventId) {
        this.eventId = eventId;
    }


    public void setFingerCount(byte fingerCount) {
        this.fingerCount = fingerCount;
    }

    public void setFingers(List<TouchPoint> fingers) {
        this.fingers = fingers;
    }





}
