/*
 * The device's screen-capture consent, for the host and the tests: the result intent of the user's
 * "allow" on the system's capture prompt, holding the projection the system grants (a binder whose
 * calls all succeed).
 */
package device;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;

public class DeviceProjection {

    public static Intent grant() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? token
                            : type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }
}
