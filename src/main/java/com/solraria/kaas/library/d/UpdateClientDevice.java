/*
 * Sends a client device JSON string from the caller to ClientDeviceRepository as an update and
 * returns the repository's Single unchanged. The repository field must be filled, by the members
 * injector or the factory, before the command runs.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.ClientDeviceRepository;
import com.solraria.kaas.core.repository.net.request.UpdateClientDeviceJsonRequest;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Sends the client device JSON to the repository as an update, with no session check.
 */
public class UpdateClientDevice extends Command {
    /**
     * Field injection fills this after the constructor has run, so the constructor cannot use it.
     */
    @Inject ClientDeviceRepository clientDeviceRepository;

    @Override
    protected final Single Callable(Object o) {
        // The cast throws ClassCastException for anything other than UpdateClientDevice.Params.
        UpdateClientDevice.Params params = (UpdateClientDevice.Params) o;
        // The JSON string goes to the request builder as is, with no parsing or validation here.
        // The request is built when Callable is called, not on subscribe.
        return clientDeviceRepository.updateClientDevice(
            new UpdateClientDeviceJsonRequest.Builder(params.clientDeviceJson).build());
    }

    @Inject
    UpdateClientDevice(com.solraria.kaas.library.b.getState executor,
             com.solraria.kaas.library.b.reactivex schedulerProvider) {
        super(executor, schedulerProvider);
    }

    @Override
    protected final String Callable() {
        return "UpdateClientDevice";
    }

    /**
     * The constructor is private, so of() is the only way to build it; the string is stored
     * without checks, so null is kept as given.
     */
    public static final class Params {
        private final String clientDeviceJson;

        public static UpdateClientDevice.Params of(final String clientDeviceJson) {
            return new UpdateClientDevice.Params(clientDeviceJson);
        }

        private Params(String clientDeviceJson) {
            this.clientDeviceJson = clientDeviceJson;
        }
    }
}
