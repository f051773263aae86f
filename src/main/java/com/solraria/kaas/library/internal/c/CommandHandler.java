package com.solraria.kaas.library.internal.c;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

/**
 * Interface for handling commands that are to be sent to the vehicle.
 *
 */
public interface CommandHandler {

    /**
     * Sends the given array of bytes to the vehicle and waits for a response.
     *
     * @param timeoutSeconds The time in seconds to wait for the response.
     * @param payload An array of bytes containing the data that is to be sent to the vehicle.
     * @return The data received from the vehicle as a response.
     */
    Single<CommandResult> send(int timeoutSeconds, final byte[] payload);

}
