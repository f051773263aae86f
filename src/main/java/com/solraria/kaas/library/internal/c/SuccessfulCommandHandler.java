package com.solraria.kaas.library.internal.c;

import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Single;

/**
 * Implementation of a {@link CommandHandler} that does not actually send the command. It always
 * simulates a response containing {@link CommandResult#SUCCESSFUL}.
 *
 */
public final class SuccessfulCommandHandler implements CommandHandler {

    @Override
    public final Single<CommandResult> send(final int timeoutSeconds, final byte[] payload) {
        // Payload and timeout are never read, so even an empty or null payload reports success.
        return Single.just(CommandResult.SUCCESSFUL);
    }

}
