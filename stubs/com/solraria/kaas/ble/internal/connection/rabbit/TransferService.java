// Stand-in for the maker's BLE library: the resource request/notify channel of a connection.
package com.solraria.kaas.ble.internal.connection.rabbit;

import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;

import io.reactivex.Flowable;
import io.reactivex.Single;

public interface TransferService {

    /** The vehicle's answer; java.util.concurrent.TimeoutException when none comes within the request's timeout. */
    Single<Response> send(Request request);

    /** Every resource the vehicle notifies whose path the notification's regex finds. */
    Flowable<Response> observeResource(Notification notification);
}
