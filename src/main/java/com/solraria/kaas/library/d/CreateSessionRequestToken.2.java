package com.solraria.kaas.library.d;

import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;

import io.reactivex.Single;

import javax.inject.Inject;

/**
 * Gets a token from tokenSource, then emits whatever sessionOpened returns for the same Boolean
 * input.
 */
public class CreateSessionRequestToken extends Command<Boolean, Boolean> {

    @Inject
    public CreateSessionRequestToken(getState config, reactivex commandContext, sync tokenSource, isSessionOpened sessionOpened) {
        super(config, commandContext);
        this.tokenSource = tokenSource;
        this.sessionOpened = sessionOpened;
    }

    /**
     * If the token step fails, the Single ends with that error and sessionOpened is never called.
     */
    @Override
    protected final Single<Boolean> execute(final Boolean input) {
        // The token result itself is not used; the session step runs once it is available
        return this.tokenSource.Callable(null).flatMap(tokenResult -> this.sessionOpened.sync(input));
    }

    @Override
    protected final String getCommandName() {
        return "CreateSessionRequestToken";
    }

    private final sync tokenSource;
    private final isSessionOpened sessionOpened;
}
