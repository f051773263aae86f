/*
 * Listens for device notifications on numbered "se/get/" resources, reads the matching content
 * from the device and forwards it to the repository in ten-second batches. start builds one
 * reactive chain and keeps it in disposable; a repeated start disposes the previous chain first,
 * and stop disposes it. Each notification becomes a GET request with a 5-second timeout, and
 * failed transfers are logged and dropped so the stream keeps running. Successful payloads become
 * Base64-encoded command objects tagged with the shared device id, buffered, then sent together.
 */
package com.solraria.kaas.library.internal.e;

import android.util.Base64;

import com.solraria.kaas.ble.internal.connection.rabbit.TransferService;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Notification;
import com.solraria.kaas.ble.internal.connection.rabbit.transfer.Request;
import com.solraria.kaas.core.EcuCommandPrivate;
import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.repository.EcuCommandRepository;
import com.solraria.kaas.core.repository.entity.ModuleType;
import com.solraria.kaas.library.Utils;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public final class EcuCommandSender {
    private final EcuCommandRepository ecuCommandRepository;

    @Inject
    public EcuCommandSender(EcuCommandRepository ecuCommandRepository) {
        this.ecuCommandRepository = ecuCommandRepository;
    }

    /**
     * The one live subscription, shared by start and stop so that at most one pipeline runs per
     * sender instance.
     */
    private Disposable disposable;

    public final void start(TransferService transferService, VirtualKeyPrivate virtualKeyPrivate) {
        // Disposing first means a second start replaces the listener instead of adding another one
        // on the same transfer service.
        if (Utils.isNotNull(disposable) && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = transferService.observeResource(new Notification.Builder("se\\/get\\/[1-9]+").build())
                .map(r -> {
                    URI uri;
                    // Only RCK_2 modules are queried at the exact resource named in the
                    // notification, e.g. "se/get/3"; every other module type is queried at the
                    // fixed "se/get".
                    if (virtualKeyPrivate.getSharedDeviceModuleType() == ModuleType.RCK_2) {
                        uri = URI.create(r.getResource());
                    } else {
                        uri = URI.create("se/get");
                    }
                    return new Request.Builder(uri).get().timeout(5, TimeUnit.SECONDS).build();
                })
                .flatMap(r -> transferService.send(r).toFlowable().onErrorResumeNext(e -> {
                    Plop.w(e);
                    return Flowable.empty();
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .filter(r -> r.getErrorCode().isSuccessful())
                .map(r -> {
                    // Responses with a non-success code were already dropped by the filter above
                    // without logging, so only successful contents reach this step.
                    EcuCommandPrivate ecuCommand = new EcuCommandPrivate();
                    ecuCommand.setSharedDeviceId(virtualKeyPrivate.getSharedDeviceId());
                    // NO_WRAP keeps the encoded command free of line breaks.
                    ecuCommand.setEncodedCommand(Base64.encodeToString(r.getContent(), Base64.NO_WRAP));
                    return ecuCommand;
                })
                .buffer(10, TimeUnit.SECONDS)
                .flatMap(ecuCommands -> {
                    // buffer emits a list at the end of every 10-second window even when nothing
                    // arrived; an empty window yields TRUE without calling the repository.
                    if (!ecuCommands.isEmpty()) {
                        Plop.d("Sending %d ecu commands to Keycore...", ecuCommands.size());
                        // A repository failure is logged and produces no value, so the pipeline
                        // moves on to the next window instead of reaching the subscriber's error
                        // handler.
                        return ecuCommandRepository.sendEcuCommands(ecuCommands)
                                .toFlowable()
                                .onErrorResumeNext(e -> {
                                    Plop.w(e);
                                    return Flowable.empty();
                                })
                                .doOnNext(result -> {
                                    if (result) {
                                        Plop.i("Ecu commands was successfully sent to Keycore");
                                    } else {
                                        Plop.w("Ecu commands was not successfully sent to Keycore");
                                    }
                                });
                    } else {
                        return Flowable.just(Boolean.TRUE);
                    }
                })
                .subscribe(b -> {
                    // Result is already logged in doOnNext
                }, Plop::e);
    }

    /**
     * Does nothing when start was never called or the subscription is already disposed.
     */
    public final void stop() {
        if (Utils.isNotNull(disposable) && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
