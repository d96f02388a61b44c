package com.neusoft.ssp.protocol;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for the outside SSP value codec (no registry serves it), written from its callers:
 * it packs typed values into the text arguments of the "A6A6" head-unit messages and reads them
 * back. A signature names the types in order, 'i' int and 's' string, parentheses group them,
 * e.g. "(is)". Each value is written as its type letter, then 4 bytes big-endian (an int, or a
 * string's UTF-8 length followed by its bytes); the text form is the Base64 of those bytes.
 */
public class SSPProtocol {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static SSPProtocol instance;

    public static synchronized SSPProtocol getInstance() {
        if (instance == null) {
            instance = new SSPProtocol();
        }
        return instance;
    }

    private static String types(String signature) {
        return signature.replace("(", "").replace(")", "");
    }

    /**
     * Packs values by the signature; throws IllegalArgumentException when they do not match it.
     */
    public byte[] sspDataNewBaseType_x64(String signature, Object... values) {
        String types = types(signature);
        if (types.length() != values.length) {
            throw new IllegalArgumentException("signature " + signature + " has " + types.length() + " values");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            char type = types.charAt(i);
            if (type == 'i' && values[i] instanceof Integer) {
                out.write('i');
                out.write(ByteBuffer.allocate(4).putInt((Integer) values[i]).array(), 0, 4);
            } else if (type == 's' && values[i] instanceof String) {
                byte[] s = ((String) values[i]).getBytes(UTF8);
                out.write('s');
                out.write(ByteBuffer.allocate(4).putInt(s.length).array(), 0, 4);
                out.write(s, 0, s.length);
            } else {
                throw new IllegalArgumentException("value " + i + " does not match " + signature);
            }
        }
        return out.toByteArray();
    }

    public String getStr_x64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Reads the values of a text argument by the signature; throws IllegalArgumentException when
     * the text does not hold them.
     */
    public Object[] sspDataGetBaseType_x64(String value, String signature) {
        String types = types(signature);
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(value, Base64.NO_WRAP));
        List<Object> values = new ArrayList<>();
        try {
            for (int i = 0; i < types.length(); i++) {
                byte type = buffer.get();
                if (type != types.charAt(i)) {
                    throw new IllegalArgumentException("value " + i + " does not match " + signature);
                }
                if (type == 'i') {
                    values.add(buffer.getInt());
                } else {
                    byte[] s = new byte[buffer.getInt()];
                    buffer.get(s);
                    values.add(new String(s, UTF8));
                }
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("cannot read " + signature, e);
        }
        return values.toArray();
    }
}
