/*
 * Sends the stored ECU messages of a shared device to that device in ascending serial order,
 * skipping those the device reports it already has, and also exposes the stored messages as a
 * stream. sendEcuMessages takes the first list from the repository and, only when it is non-empty,
 * asks the device for its last message id. It keeps messages with a higher serial and posts them
 * one by one to "se/set". lastSentId is instance state written by the id query and read by the
 * filter in the same call. The result is a FlagHolder that is true only when every transfer
 * response has NO_ERROR.
 */
package com.solraria.kaas.library.internal.e;

import android.util.Base64;

import com.solraria.kaas.ble.Utils;
import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Response;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.sprot.SegProtocolError;
import com.solraria.kaas.core.EcuMessagePrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuMessageRepository;
import com.solraria.kaas.library.a.FlagHolder;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Responsible for ecu message transfer
 */
public final class EcuMessageSyncer {
    private static final URI SEND_URI = URI.create("se/set");
    private static final URI MSG_ID_URI = URI.create("se/msg_id");

    private final EcuMessageRepository ecuMessageRepository;

    /**
     * A single new-thread scheduler made per instance, used only to subscribe observeEcuMessages.
     */
    private final Scheduler scheduler;

    @Inject
    public EcuMessageSyncer(EcuMessageRepository ecuMessageRepository) {
        this.ecuMessageRepository = ecuMessageRepository;
        scheduler = Schedulers.newThread();
    }

    public final Single<FlagHolder> sendEcuMessages(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {
        // Only the first list the repository emits is used; if the source completes without one,
        // firstOrError fails the Single.
        return ecuMessageRepository.getEcuMessages(virtualKeyPrivate.getSharedDeviceId())
                .doOnNext(data -> Plop.d("KaaS SDK retrieved %d ecu messages from internal database.", data.size()))
                .firstOrError()
                .flatMap(ms -> {
                    if (!ms.isEmpty()) {
                        // With no stored messages the device is not queried, and lastSentId keeps
                        // its earlier value.
                        return transferService.send(new Request.Builder(MSG_ID_URI).get().build())
                                .map(response -> {
                                    if (response.getErrorCode().isSuccessful()) {
                                        // The reported id is kept in a long and used by the filter
                                        // below in this same call.
                                        lastSentId = Utils.uint32(response.getContent());
                                    } else {
                                        // After a failed query, no id from an earlier call (or
                                        // another device) filters the messages: all are sent.
                                        lastSentId = 0;
                                    }
                                    Plop.d("Message id is %d", lastSentId);
                                    return ms;
                                });
                    } else {
                        return Single.just(ms);
                    }
                })
                .map(ms -> {
                    List<EcuMessagePrivate> newMessages = new ArrayList<>();
                    for (EcuMessagePrivate m : ms) {
                        // Strictly greater, so the message whose serial equals the reported id is
                        // not resent; with id 41 and stored serials 45, 40, 42, only 45 and 42
                        // remain.
                        if (m.getSerialNumber() > lastSentId) {
                            newMessages.add(m);
                        }
                    }
                    Plop.v("KaaS SDK will send %d to the device", newMessages.size());
                    return newMessages;
                })
                .map(ms -> {
                    // The device must receive messages in ascending serial order, so 45, 42 is
                    // reordered to 42, 45 before sending.
                    Collections.sort(ms, (a, b) -> Long.compare(a.getSerialNumber(), b.getSerialNumber()));
                    return ms;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flattenAsObservable(ms -> ms)
                .map(m -> {
                    Plop.v("Sending ecu message: (%d)", m.getSerialNumber());
                    // concatMap below sends each request only after the previous response arrives,
                    // which keeps the sorted order; the 8-second timeout applies to each message
                    // separately.
                    return new Request.Builder(SEND_URI)
                            .post(Base64.decode(m.getEncodedMessage(), Base64.DEFAULT))
                            .timeout(8000, TimeUnit.MILLISECONDS)
                            .build();
                })
                .concatMap(r -> transferService.send(r).toObservable())
                .toList()
                .map(transferResults -> {
                    // toList gathers every response; when nothing was sent the list is empty and
                    // the flag is true.
                    boolean allSentSuccessfully = allSuccessful(transferResults);
                    return new FlagHolder(allSentSuccessfully);
                });
    }

    private static boolean allSuccessful(List<Response> results) {
        // An empty result counts as success, so a call with nothing new to send reports true.
        if (results.isEmpty()) {
            return true;
        }
        boolean allEcuMessagesSentSuccessfully = true;
        for (Response transferResult : results) {
            // Any response whose code is not NO_ERROR makes the result false; the loop checks all
            // responses without stopping early.
            if (transferResult.getErrorCode() != SegProtocolError.NO_ERROR) {
                allEcuMessagesSentSuccessfully = false;
            }
        }
        return allEcuMessagesSentSuccessfully;
    }

    /**
     * Last message id reported by the device, or 0 after a failed query; it is shared across calls
     * on this instance.
     */
    private long lastSentId = 0;

    public final Flowable<List<EcuMessagePrivate>> observeEcuMessages(VirtualKeyPrivate virtualKeyPrivate) {
        // onBackpressureDrop discards lists emitted while the consumer has no demand, and
        // subscription work runs on this instance's single thread.
        Plop.d("Observing ecu messages from Keycore started...");
        return ecuMessageRepository.getEcuMessages(virtualKeyPrivate.getSharedDeviceId())
                .onBackpressureDrop()
                .subscribeOn(scheduler);
    }
}
