/*
 * Converts between JSON message strings and parameter beans. Each parse method takes a whole
 * message, reads fixed keys into a new bean, and on a JSONException prints the stack trace and
 * returns the bean as far as it was filled; most read under PARA, two under Para, and key events
 * at the top level. parseCmd and getJsonString read a single string and fall back to "".
 * buildCommand and buildAppMessage go the other way, turning a bean's declared fields into a
 * nested map through invokeGetter. One shared instance comes from getInstance, and no state is
 * kept between calls.
 */
package protocol;

import com.neusoft.interconnection.linkconnection.newmessage.bean.AudioSourceStatePara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.BluetoothAddrPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.CarInfoPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.DarkModeOnPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.KeyEvent;
import com.neusoft.interconnection.linkconnection.newmessage.bean.KeyEventPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.LandModeReqPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.PhoneKeysPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.UpdateNotifyPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.VideoArgsPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.VideoControlPara;
import com.neusoft.interconnection.linkconnection.newmessage.bean.VideoSupportReqPara;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON data parsing aids
 */
public class MessageParser {
    public static final String keyFrameRequest = "KEY_FRAME_REQ";
    public static final String goInLinkApp="GO_IN_LINK_APP";
    //请求车机端蓝牙地址，蓝牙连接状态，以及是否需要自动连接
    public static final String btAddress="BT_ADDR";
    public static final String disconnectRequest = "DISCONNECT_REQ";
    public static final String playControl="PlayControl";
    //需要车机播放音乐
    public static final String playControlPlay = "PlayControlPlay";
    //需要车机停止音乐播放
    public static final String playControlPause="PlayControlPause";
    //音乐上一首
    public static final String prev = "Prev";
    //音乐下一首
    public static final String next = "Next";
    //控制车机静音
    public static final String muteControl="MuteControl";

    public static final String audioSourceState = "AudioSourceState";
    //车机返回的暗黑模式的状态
    public static final String darkModeOn = "DarkModeOn";
    public static final String appId = "AppID";
    public static final String functionId = "FunctionID";
    public static final String music = "Music";
    public static final String audioSource = "AudioSource";

    public static final String mirror = "Mirror";
    public static final String whitelistAppOn = "WhitelistAppOn";
    //播放状态
    public static final String playState = "PlayState";
    public static final String global = "Global";

    /**
     * cmdKey and paraKey are the top-level keys that buildCommand writes and that parseCmd and
     * most parsers read; paraObjectKey differs only in case and is the parameter key for
     * buildAppMessage and the DarkModeOn and AudioSourceState parsers.
     */
    private static final String cmdKey = "CMD";
    private static final String paraKey = "PARA";
    private static final String paraObjectKey = "Para";

    public static final String phoneKeys="PHONE_KEYS";
    public static final String landModeResponse="LAND_MODE_RSP";
    public static final String speechControl="SPEECH_CTRL";
    public static final String videoSupportResponse="VIDEO_SUP_RSP";
    public static final String speechArgs="SPEECH_ARGS";

    public static final String updatePkgRequest="UPDATE_PKG_REQ";
    public static final String updateNotify="UPDATE_NOTIFY";

    public static final String disconnectResponse="DISCONNECT_RSP";
    public static final String btResult="BT_RESULT";
    public static final String carAppForeground="CAR_APP_FOREGROUND";
    public static final String carAppBackground="CAR_APP_BACKGROUND";
    public static final String heartbeat="HEARTBEAT";
    public static final String lockScreenStatus="LOCK_SCREEN_STATUS";
    public static final String landModeRequest="LAND_MODE_REQ";
    public static final String lockScreenRequest="LOCK_SCREEN_REQ";
    public static final String videoControl="VIDEO_CTRL";
    public static final String videoSupportRequest="VIDEO_SUP_REQ";
    public static final String videoArgs="VIDEO_ARGS";
    public static final String muteState="MuteState";
    /**
     * Holds the same string as playState, so either constant matches the same key.
     */
    public static final String playStateKey="PlayState";
    public static final String carInfo="CAR_INFO";
    public static final String phoneInfoChange="PHONE_INFO_CHANGE";
    public static final String phoneInfo="PHONE_INFO";

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static MessageParser instance;

    private MessageParser() {

    }

    /**
     * Creates the instance lazily without locking; later calls return the same object.
     */
    public static MessageParser getInstance() {

        if (instance == null) {
            instance = new MessageParser();
        }
        return instance;
    }

    /**
     * Expects {"PARA":{"PhoneKeys":n}}; if the text, PARA or the int is missing, the bean keeps
     * its default phone keys value.
     */
    public PhoneKeysPara parsePhoneKeys(String json){
        PhoneKeysPara phoneKeysPara=new PhoneKeysPara();
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject jsonObject1=jsonObject.getJSONObject("PARA");
            phoneKeysPara.setPhoneKeys(jsonObject1.getInt("PhoneKeys"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return phoneKeysPara;
    }
    /**
     * Same pattern as parsePhoneKeys, reading PARA.Orientation.
     */
    public LandModeReqPara parseLandModeReq(String json){
        LandModeReqPara landModeReqPara=new LandModeReqPara();
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONObject jsonObject1=jsonObject.getJSONObject("PARA");
            landModeReqPara.setOrientation(jsonObject1.getInt("Orientation"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return landModeReqPara;

    }
    /**
     * Reads ACTION, FINGER_COUNT and the FINGERS array at the top level, with no PARA wrapper.
     * FINGER_COUNT is stored as given and is not checked against the array length.
     */
    public KeyEvent parseKeyEvent(String json){
        KeyEvent keyEvent=new KeyEvent();
        List<KeyEventPara> fingers=new ArrayList<>();
        try {
            JSONObject jsonObject=new JSONObject(json);
            keyEvent.setACTION(jsonObject.getInt("ACTION"));
            keyEvent.setFINGER_COUNT(jsonObject.getInt("FINGER_COUNT"));
            JSONArray jsonArray=jsonObject.getJSONArray("FINGERS");
            for (int i=0;i<jsonArray.length();i++){
                KeyEventPara keyEventPara=new KeyEventPara();
                JSONObject jsonObject1=jsonArray.getJSONObject(i);
                keyEventPara.setFingerAction(jsonObject1.getInt("FingerAction"));
                keyEventPara.setX(jsonObject1.getInt("x"));
                keyEventPara.setY(jsonObject1.getInt("y"));
                fingers.add(keyEventPara);
            }
            // Reached only when every finger parsed, so one bad entry leaves the bean without any
            // finger list even though ACTION and FINGER_COUNT were already set.
            keyEvent.setFINGERS(fingers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyEvent;
    }

    /**
     * Every key from Version to MirrorTypeReq is required; a missing one throws and skips the keys
     * after it. ProjectID, CarUUID and CarFeature are optional.
     */
    public CarInfoPara parseCarInfo(String json){
        CarInfoPara carInfoPara=new CarInfoPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject parra = jsonObject.getJSONObject("PARA");
            carInfoPara.setVersion(parra.getString("Version"));
            carInfoPara.setCarType(parra.getString("CarType"));
            carInfoPara.setPlatform(parra.getInt("Platform"));
            carInfoPara.setPlatformVersion(parra.getString("PlatformVersion"));
            carInfoPara.setCarWidth(parra.getInt("CarWidth"));
            carInfoPara.setCarHeight(parra.getInt("CarHeight"));
            carInfoPara.setCarFactory(parra.getString("CarFactory"));
            carInfoPara.setHUFactory(parra.getString("HUFactory"));
            carInfoPara.setMirrorTypeReq(parra.getInt("MirrorTypeReq"));
            // isNull is true both for an absent key and for an explicit JSON null, so either case
            // yields "".
            if (!parra.isNull("ProjectID")){
                carInfoPara.setProjectID(parra.getString("ProjectID"));
            }else {
               carInfoPara.setProjectID("");
            }

            if (!parra.isNull("CarUUID")){
                carInfoPara.setCarUUID(parra.getString("CarUUID"));
            }else{
               carInfoPara.setCarUUID("");
            }
            // An absent CarFeature leaves null in the bean, so callers must check for it.
            if (!parra.isNull("CarFeature")){
                carInfoPara.setCarFeature(parra.getJSONObject("CarFeature"));
            }else{
                carInfoPara.setCarFeature(null);
            }

        } catch (JSONException e) {
           e.printStackTrace();
            // On any failure ProjectID and CarUUID are reset to "", overwriting values already
            // read: if CarFeature is a string rather than an object, getJSONObject throws and both
            // become "".
            carInfoPara.setProjectID("");
            carInfoPara.setCarUUID("");
        }
        return carInfoPara;
    }

    /**
     * Reads the key under Para, not PARA; a message using the upper-case key fails and leaves the
     * default.
     */
    public DarkModeOnPara parseDarkModeOn(String json){
        DarkModeOnPara darkModeOnPara = new DarkModeOnPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject paraObj = jsonObject.getJSONObject(MessageParser.paraObjectKey);
            darkModeOnPara.setDarkModeOn(paraObj.getInt(MessageParser.darkModeOn));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return darkModeOnPara;
    }

    /**
     * Like parseDarkModeOn, this reads under the mixed-case Para key.
     */
    public AudioSourceStatePara parseAudioSourceState(String json){
        AudioSourceStatePara audioSourceStatePara = new AudioSourceStatePara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject paraObj = jsonObject.getJSONObject(MessageParser.paraObjectKey);
            audioSourceStatePara.setAudioSourceState(paraObj.getInt(MessageParser.audioSourceState));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return audioSourceStatePara;
    }

    /**
     * Reads PARA.PlayStatus; on failure the bean keeps its default play status.
     */
    public VideoControlPara parseVideoControl(String json){
        VideoControlPara videoControlPara=new VideoControlPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject para = jsonObject.getJSONObject(MessageParser.paraKey);
            videoControlPara.setPlayStatus(para.getInt("PlayStatus"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoControlPara;
    }

    /**
     * Reads three PARA keys in order; a failure keeps whatever came before it.
     */
    public BluetoothAddrPara parseBluetoothAddr(String json){
        BluetoothAddrPara bluetoothAddrPara = new BluetoothAddrPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject paraObj = jsonObject.getJSONObject(MessageParser.paraKey);
            bluetoothAddrPara.setBluetoothAddr(paraObj.getString("BluetoothAddr"));
            bluetoothAddrPara.setBluetoothStatus(paraObj.getInt("BluetoothStatus"));
            bluetoothAddrPara.setNeedAutoConnect(paraObj.getInt("NeedAutoConnect"));
        } catch (JSONException e) {
            e.printStackTrace();
            // 解析失败时默认需要自动连接
            bluetoothAddrPara.setNeedAutoConnect(1);
        }
        return bluetoothAddrPara;
    }

    /**
     * Six required ints are read in order; if FrameRate is missing, for example, Width, Height and
     * EncodingType are kept and FrameRate, BitRate and FrameInterval keep their defaults.
     */
    public VideoArgsPara parseVideoArgs(String json){
        VideoArgsPara videoArgsPara = new VideoArgsPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject paraObj = jsonObject.getJSONObject(MessageParser.paraKey);
            videoArgsPara.setWidth(paraObj.getInt("Width"));
            videoArgsPara.setHeight(paraObj.getInt("Height"));
            videoArgsPara.setEncodingType(paraObj.getInt("EncodingType"));
            videoArgsPara.setFrameRate(paraObj.getInt("FrameRate"));
            videoArgsPara.setBitRate(paraObj.getInt("BitRate"));
            videoArgsPara.setFrameInterval(paraObj.getInt("FrameInterval"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoArgsPara;
    }

    /**
     * Single-key reader for PARA.VideoFormat, with the default kept on error.
     */
    public VideoSupportReqPara parseVideoSupportRequest(String json) {
        VideoSupportReqPara videoSupportReqPara = new VideoSupportReqPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject paraObj = jsonObject.getJSONObject("PARA");
            videoSupportReqPara.setVideoFormat(paraObj.getInt("VideoFormat"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return videoSupportReqPara;
    }

    /**
     * Single-key reader for PARA.UpdateStatus, with the default kept on error.
     */
    public UpdateNotifyPara parseUpdateNotify(String json) {
        UpdateNotifyPara updateNotifyPara = new UpdateNotifyPara();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject paraObj = jsonObject.getJSONObject("PARA");
            updateNotifyPara.setUpdateStatus(paraObj.getInt("UpdateStatus"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateNotifyPara;
    }

    /**
     * Reads one top-level value; invalid JSON or a missing key gives "".
     */
    public String getJsonString(String json, String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Returns the top-level CMD string, or "" for invalid JSON or a message without CMD, so
     * callers can compare it with the constants without a null check.
     */
    public String parseCmd(String jsonStr){
        String cmd = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            cmd = jsonObject.getString(MessageParser.cmdKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cmd;
    }

    /**
     * Output shape is {"CMD":cmdVal,"PARA":{field:value,...}}, or only CMD when paraObj is null.
     * For example, a bean with field width holding 1280 and a public getWidth gives a PARA with
     * "width":1280. The result is "" if reflection or JSON building throws.
     */
    public String buildCommand(String cmdVal, Object paraObj) {


        String paraStr = "";
        if (paraObj != null) {
            try {
                // Only fields declared by the bean's own class are listed, statics included, and
                // superclass fields are skipped; a field name without a matching public getter
                // gets a null value.
                Field[] fields = paraObj.getClass().getDeclaredFields();
                String[] fieldNames = new String[fields.length];
                int size = fieldNames.length;
                for (int i = 0; i < fields.length; i++) {
                    fieldNames[i] = fields[i].getName();
                }
                Map<String, Object> paraValues = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Object value = invokeGetter(fieldNames[i], paraObj);
                    paraValues.put(fieldNames[i], value);
                }
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put(cmdKey, cmdVal);
                fieldMap.put(paraKey, paraValues);
                JSONObject jsonObject = new JSONObject(fieldMap);
                paraStr = jsonObject.toString();
            }catch (Exception e){

            }
        } else {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put(cmdKey, cmdVal);
            JSONObject jsonObject = new JSONObject(fieldMap);
            paraStr = jsonObject.toString();
        }

        return paraStr;
    }

    /**
     * Same reflection as buildCommand, but the output is keyed AppID, FunctionID and Para (mixed
     * case), with Para left out when paraObj is null.
     */
    public String buildAppMessage(String appIdVal,String functionIdVal ,Object paraObj) {

        String paraStr = "";
        if (paraObj != null) {
            try {
                Field[] fields = paraObj.getClass().getDeclaredFields();
                String[] fieldNames = new String[fields.length];
                int size = fieldNames.length;
                for (int i = 0; i < fields.length; i++) {
                    fieldNames[i] = fields[i].getName();
                }
                Map<String, Object> paraValues = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    Object value = invokeGetter(fieldNames[i], paraObj);
                    paraValues.put(fieldNames[i], value);
                }
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put(appId, appIdVal);
                fieldMap.put(functionId, functionIdVal);
                fieldMap.put(paraObjectKey, paraValues);
                JSONObject jsonObject = new JSONObject(fieldMap);
                paraStr = jsonObject.toString();
            }catch (Exception e){

            }
        } else {
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put(appId, appIdVal);
            fieldMap.put(functionId, functionIdVal);
            JSONObject jsonObject = new JSONObject(fieldMap);
            paraStr = jsonObject.toString();
        }

        return paraStr;
    }

    /**
     * Builds the getter name from the field name and calls it with no arguments. getMethod finds
     * only public methods, inherited ones included. Any failure, such as a missing getter, an
     * is-prefixed boolean getter or a getter that throws, gives null.
     */
    private Object invokeGetter(String fieldName, Object o) {

        try {
            String methodName = "get";
            // The first letter is upper-cased, so the field bitRate maps to getBitRate.
            methodName += fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
            Method method = o.getClass().getMethod(methodName);
            Object returnObj = method.invoke(o);
            return returnObj;
        } catch (Exception e) {
            // 没有对应的getter时返回null
        }

        return null;
    }


}
