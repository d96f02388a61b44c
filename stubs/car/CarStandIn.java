/*
 * Stand-in for the car head unit (a device that does not exist here), for loopback runs and tests.
 * A plain Java program: java stubs/car/CarStandIn.java [--old] [--to HOST] [--name NAME] [--uuid UUID]
 *                                                      [--type CARTYPE] [--width W] [--height H] [--port P] [--usb]
 * It finds the phone over UDP (Connect_Broadcast to port 18463 of HOST, 127.0.0.1 by default), takes
 * the phone's Broadcast_ACK on port 18464, connects TCP to the announced MirrorPort at the address
 * the ACK came from (with --port, it connects to HOST:P at once, without discovery), and speaks
 * the "5A5A" protocol (or "!BIN" with --old; with --usb as over the USB accessory: each 5A5A packet padded to
 * whole 512-byte blocks, both ways) and the "A6A6" text messages. It prints every message the phone sends, decoded, one line each ("car: <- ..."; video
 * with what is cast, app or screen, and the types of its H.264 NAL units).
 * Commands on standard input, one a line:
 *   cmd NAME [{json para}]        5A5A command, e.g. cmd PHONE_KEYS {"PhoneKeys":1}
 *   app APPID FUNCTION [{para}]   5A5A app message (type 13), e.g. app Music Next
 *   touch ACTION X Y              5A5A touch (action 1 down, 2 up, 3 move)
 *   bin CMD VALUE                 !BIN command block
 *   a6 LOGICID [SIG VALUE...]     A6A6 text message in a !BIN app block, e.g. a6 CARBTADDRESS s 00:11:22:33:44:55
 *   mute                          the car stops sending (heartbeats included), the link left open
 *   quit
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarStandIn {
    static final int PHONE_PORT = 18463;
    static final int CAR_PORT = 18464;
    static final String PREFIX = "QDrive_SSPLink_UDP_MSG";

    boolean old;
    boolean usb;
    volatile boolean mute;
    String to = "127.0.0.1";
    String name = "CarStandIn";
    String uuid = "car-standin-1";
    String carType = "28B";
    int width = 800;
    int height = 480;
    int port;
    Socket socket;
    OutputStream out;
    volatile boolean running = true;

    public static void main(String[] args) throws Exception {
        CarStandIn car = new CarStandIn();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--old": car.old = true; break;
                case "--to": car.to = args[++i]; break;
                case "--name": car.name = args[++i]; break;
                case "--uuid": car.uuid = args[++i]; break;
                case "--type": car.carType = args[++i]; break;
                case "--width": car.width = Integer.parseInt(args[++i]); break;
                case "--height": car.height = Integer.parseInt(args[++i]); break;
                case "--port": car.port = Integer.parseInt(args[++i]); break;
                case "--usb": car.usb = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        car.run();
    }

    void run() throws Exception {
        // --port: the phone's mirror port is known, so no UDP discovery (tests on a shared machine).
        InetSocketAddress phone = port > 0 ? new InetSocketAddress(to, port) : discover();
        connect(phone);
        Thread reader = new Thread(this::readLoop, "car-reader");
        reader.setDaemon(true);
        reader.start();
        Thread heartbeat = new Thread(this::heartbeatLoop, "car-heartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
        if (old) {
            sendBin(block(0, 1, 3, 0, version()));
            sendBin(block(0, 1, 16, 0, null));
        } else {
            sendCmd("CAR_INFO", "{\"Version\":\"1.0\",\"CarType\":\"" + carType + "\",\"Platform\":0,"
                    + "\"PlatformVersion\":\"1\",\"CarWidth\":" + width + ",\"CarHeight\":" + height + ","
                    + "\"CarFactory\":\"standin\",\"HUFactory\":\"standin\",\"MirrorTypeReq\":1}");
            sendCmd("VIDEO_SUP_REQ", "{\"VideoFormat\":3}");
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (running && (line = in.readLine()) != null) {
            command(line.trim());
        }
        // Without input (e.g. started in the background) the car stays linked until the phone closes.
        reader.join();
    }

    InetSocketAddress discover() throws IOException {
        try (DatagramSocket udp = new DatagramSocket(null)) {
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress(CAR_PORT));
            udp.setBroadcast(true);
            udp.setSoTimeout(1000);
            String json = "{\"DeviceUUID\":\"" + uuid + "\",\"DeviceName\":\"" + name + "\"}";
            String tag = "Connect_Broadcast";
            String msg = PREFIX + hex4(22 + 4 + 2 + tag.length() + 4 + json.length()) + hex2(tag.length()) + tag
                    + hex4(json.length()) + json;
            byte[] data = msg.getBytes(StandardCharsets.UTF_8);
            byte[] buf = new byte[1024];
            System.out.println("car: broadcasting " + name + " to " + to + ":" + PHONE_PORT);
            while (true) {
                udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(to), PHONE_PORT));
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    udp.receive(p);
                    String ack = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("\"MirrorPort\":(\\d+)").matcher(ack);
                    if (ack.startsWith(PREFIX) && ack.contains("Broadcast_ACK") && m.find()) {
                        System.out.println("car: <- Broadcast_ACK from " + p.getAddress().getHostAddress() + " "
                                + ack.substring(45));
                        return new InetSocketAddress(p.getAddress(), Integer.parseInt(m.group(1)));
                    }
                } catch (SocketTimeoutException e) {
                    // nobody picked this car yet: broadcast again
                }
            }
        }
    }

    void connect(InetSocketAddress phone) throws Exception {
        // The phone binds its server socket after the ACK; it gives up after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                socket = new Socket();
                socket.connect(phone, 1000);
                socket.setTcpNoDelay(true);
                out = socket.getOutputStream();
                System.out.println("car: connected to " + phone);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    void heartbeatLoop() {
        try {
            while (running) {
                Thread.sleep(3000);
                if (old) {
                    sendBin(block(0, 1, 10, 1, null));
                } else {
                    sendCmd("HEARTBEAT", null);
                }
            }
        } catch (Exception e) {
            running = false;
        }
    }

    void command(String line) throws IOException {
        if (line.isEmpty()) {
            return;
        }
        String[] w = line.split("\\s+", 4);
        switch (w[0]) {
            case "cmd":
                sendCmd(w[1], w.length > 2 ? line.substring(line.indexOf('{')) : null);
                break;
            case "app":
                send5A(13, 1, 0, ("{\"AppID\":\"" + w[1] + "\",\"FunctionID\":\"" + w[2] + "\",\"Para\":"
                        + (w.length > 3 ? w[3] : "{}") + "}").getBytes(StandardCharsets.UTF_8));
                break;
            case "touch": {
                ByteBuffer b = ByteBuffer.allocate(15);
                b.putInt(0).put((byte) 1).put((byte) 0).put((byte) Integer.parseInt(w[1]));
                String[] xy = line.split("\\s+");
                b.putFloat(Float.parseFloat(xy[2])).putFloat(Float.parseFloat(xy[3]));
                send5A(2, 0, 0, b.array());
                break;
            }
            case "bin": {
                String[] a = line.split("\\s+");
                sendBin(block(0, 1, Integer.parseInt(a[1]), Integer.parseInt(a[2]), null));
                break;
            }
            case "a6": {
                String[] a = line.split("\\s+");
                List<String> args = new ArrayList<>();
                if (a.length > 3) {
                    String sig = a[2].replace("(", "").replace(")", "");
                    List<Object> values = new ArrayList<>();
                    for (int i = 0; i < sig.length() && 3 + i < a.length; i++) {
                        values.add(sig.charAt(i) == 'i' ? (Object) Integer.valueOf(a[3 + i]) : a[3 + i]);
                    }
                    args.add(sspEncode(values));
                }
                sendAppBlock(a6(a[1], args).getBytes(StandardCharsets.UTF_8));
                break;
            }
            case "mute":
                mute = true;
                break;
            case "quit":
                running = false;
                socket.close();
                break;
            default:
                System.out.println("car: unknown command " + line);
        }
    }

    // ---- 5A5A: 16-byte header, then the payload ----

    void sendCmd(String name, String para) throws IOException {
        String json = "{\"CMD\":\"" + name + "\"" + (para == null ? "" : ",\"PARA\":" + para) + "}";
        send5A(0, 1, 0, json.getBytes(StandardCharsets.UTF_8));
    }

    synchronized void send5A(int msgType, int format, int sessionId, byte[] payload) throws IOException {
        if (mute) {
            return;
        }
        ByteBuffer b = ByteBuffer.allocate(usb ? (16 + payload.length + 511) / 512 * 512 : 16 + payload.length);
        b.put("5A5A".getBytes(StandardCharsets.US_ASCII)).putInt(sessionId).putShort((short) (16 + payload.length))
                .put((byte) 0).put((byte) 0).put((byte) 0).put((byte) msgType).put((byte) format).put((byte) 0)
                .put(payload);
        out.write(b.array());
        out.flush();
    }

    // ---- !BIN: 512-byte blocks ----

    static byte[] block(int dataType, int action, int cmd, int value, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(512);
        b.put("!BIN".getBytes(StandardCharsets.US_ASCII)).putInt(dataType).putInt(512).putInt(512).putInt(64)
                .putInt(128).putInt(128).putInt(action);
        for (int i = 0; i < 32; i++) {
            b.put((byte) (i + 32));
        }
        b.putInt(0).putInt(cmd).putInt(value);
        if (body != null) {
            b.position(72);
            b.put(body);
        }
        return b.array();
    }

    byte[] version() {
        byte[] body = new byte[48];
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] t = carType.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(n, 0, body, 0, Math.min(32, n.length));
        System.arraycopy(t, 0, body, 32, Math.min(16, t.length));
        return body;
    }

    synchronized void sendBin(byte[] block) throws IOException {
        if (mute) {
            return;
        }
        out.write(block);
        out.flush();
    }

    /** App data (dataType 3): header, then the payload zero-padded to whole 512-byte blocks. */
    void sendAppBlock(byte[] payload) throws IOException {
        int padded = (payload.length + 511) / 512 * 512;
        byte[] all = new byte[512 + padded];
        ByteBuffer b = ByteBuffer.wrap(all);
        b.put("!BIN".getBytes(StandardCharsets.US_ASCII)).putInt(3).putInt(512 + padded).putInt(512).putInt(64)
                .putInt(64).putInt(0).putInt(1);
        for (int i = 0; i < 32; i++) {
            b.put((byte) (i + 32));
        }
        b.putInt(payload.length);
        System.arraycopy(payload, 0, all, 512, payload.length);
        sendBin(all);
    }

    // ---- what the phone sends ----

    void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[16];
            while (running) {
                in.readFully(head, 0, 4);
                String magic = new String(head, 0, 4, StandardCharsets.US_ASCII);
                if (magic.equals("5A5A")) {
                    in.readFully(head, 4, 12);
                    ByteBuffer h = ByteBuffer.wrap(head);
                    int length = h.getShort(8) & 0xFFFF;
                    int ext = head[10] & 0xFF;
                    int msgType = head[13] & 0xFF;
                    byte[] payload = new byte[Math.max(0, length - 16)];
                    in.readFully(payload);
                    in.skipNBytes(usb ? (512 - length % 512) % 512 : 0);
                    on5A(msgType, h.getInt(4), ext, payload);
                } else if (magic.equals("!BIN")) {
                    byte[] blk = new byte[512];
                    System.arraycopy(head, 0, blk, 0, 4);
                    in.readFully(blk, 4, 508);
                    ByteBuffer b = ByteBuffer.wrap(blk);
                    int total = b.getInt(8);
                    byte[] rest = new byte[Math.max(0, total - 512)];
                    in.readFully(rest);
                    onBin(b, rest);
                } else {
                    System.out.println("car: <- unknown bytes " + magic);
                }
            }
        } catch (IOException e) {
            System.out.println("car: link closed");
        } finally {
            running = false;
        }
    }

    void on5A(int msgType, int sessionId, int ext, byte[] payload) throws IOException {
        if (msgType == 0 || msgType == 13) {
            String json = new String(payload, StandardCharsets.UTF_8);
            System.out.println("car: <- 5A5A " + (msgType == 0 ? "CMD " : "APP ") + json);
            if (json.contains("\"VIDEO_SUP_RSP\"") && json.contains("\"VideoSupport\":1")) {
                sendCmd("VIDEO_ARGS", "{\"Width\":" + width + ",\"Height\":" + height + ",\"EncodingType\":3,"
                        + "\"FrameRate\":24,\"BitRate\":2000000,\"FrameInterval\":1}");
                sendCmd("VIDEO_CTRL", "{\"PlayStatus\":1}");
            }
        } else if (msgType == 1) {
            ByteBuffer v = ByteBuffer.wrap(payload);
            StringBuilder nal = new StringBuilder();
            for (int i = ext; i + 3 < payload.length; i++) {
                if (payload[i] == 0 && payload[i + 1] == 0 && payload[i + 2] == 1) {
                    nal.append(nal.length() == 0 ? " nal " : ",").append(payload[i + 3] & 0x1F);
                }
            }
            System.out.println("car: <- 5A5A VIDEO " + (payload.length - ext) + " bytes "
                    + (payload.length >= 20 ? v.getInt(8) + "x" + v.getInt(16) + (payload[14] == 2 ? " screen" : " app") : "") + nal);
        } else {
            System.out.println("car: <- 5A5A type " + msgType + " session " + sessionId + " " + payload.length + " bytes");
        }
    }

    void onBin(ByteBuffer b, byte[] rest) throws IOException {
        int dataType = b.getInt(4);
        if (dataType == 0) {
            int cmd = b.getInt(68);
            int value = b.getInt(72);
            System.out.println("car: <- !BIN cmd " + cmd + " value " + value + " ret " + b.getInt(192));
            if (old && cmd == 16 && b.getInt(192) == 1) {
                byte[] req = block(1, 1, 0, 0, null);
                ByteBuffer.wrap(req).putInt(4, 1).putInt(20, 28).putInt(24, 88).putInt(64, width)
                        .putInt(68, height).putInt(80, 3);
                sendBin(req);
                sendBin(block(0, 1, 12, 1, null));
            }
        } else if (dataType == 3) {
            int len = Math.min(b.getInt(64), rest.length);
            String text = new String(rest, 0, len, StandardCharsets.UTF_8);
            System.out.println("car: <- !BIN APP " + (text.contains("A6A6") ? decodeA6(text) : text));
        } else if (dataType == 1) {
            System.out.println("car: <- !BIN SCREEN " + rest.length + " bytes");
        } else {
            System.out.println("car: <- !BIN dataType " + dataType);
        }
    }

    // ---- A6A6 text: A6A6|type|app|logicId|arg..., each arg a base64 typed value ----

    static String a6(String logicId, List<String> args) {
        StringBuilder sb = new StringBuilder("A6A6|0|QDRIVE_ASSISTANT|").append(logicId);
        for (String a : args) {
            sb.append('|').append(a);
        }
        return sb.toString();
    }

    static String decodeA6(String text) {
        String[] f = text.substring(text.indexOf("A6A6")).split("\\|", -1);
        StringBuilder sb = new StringBuilder("A6A6 ").append(f.length > 3 ? f[3] : "?");
        for (int i = 4; i < f.length; i++) {
            sb.append(' ').append(sspDecode(f[i]));
        }
        return sb.toString();
    }

    /** Typed values: int = 'i' + 4 bytes, string = 's' + 4-byte length + UTF-8 bytes. */
    static String sspEncode(List<Object> values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (Object v : values) {
            if (v instanceof Integer) {
                bytes.write('i');
                bytes.writeBytes(ByteBuffer.allocate(4).putInt((Integer) v).array());
            } else {
                byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
                bytes.write('s');
                bytes.writeBytes(ByteBuffer.allocate(4).putInt(s.length).array());
                bytes.writeBytes(s);
            }
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static String sspDecode(String arg) {
        try {
            ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(arg.trim()));
            List<Object> values = new ArrayList<>();
            while (b.hasRemaining()) {
                if (b.get() == 'i') {
                    values.add(b.getInt());
                } else {
                    byte[] s = new byte[b.getInt()];
                    b.get(s);
                    values.add(new String(s, StandardCharsets.UTF_8));
                }
            }
            return values.toString();
        } catch (RuntimeException e) {
            return arg;
        }
    }

    static String hex4(int n) {
        return String.format("%04X", n);
    }

    static String hex2(int n) {
        return String.format("%02X", n);
    }
}
