package com.solraria.kaas.library.internal.c;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

/**
 * Implementation of a {@link CommandHandler} that does not actually send the command, but always
 * returns "successful" as a response.
 *
 */
public final class AlwaysSuccessCommandHandler implements CommandHandler {

    @Override
    public final Single<CommandResult> send(final int timeoutSeconds, final byte[] payload) {
        // Nothing is sent or checked; the payload may be empty or null and still succeeds.
        return Single.just(CommandResult.SUCCESSFUL);
    }

}
