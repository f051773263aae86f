// Stand-in for the maker's BLE library: the session byte channel (plain frames, no encryption).
package com.solraria.kaas.ble.internal.connection.rabbit;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface AuthService {

    /** Writes one frame to the vehicle; emits (an empty acknowledgement) once the vehicle took it. */
    Single<byte[]> send(byte[] payload);

    /** Frames from the vehicle, as they come (hot). */
    Flowable<byte[]> receive();
}
