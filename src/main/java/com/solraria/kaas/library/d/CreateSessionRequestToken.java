/*
 * A command that turns a Boolean input into a SessionRequest in two steps. It first runs the
 * tokenSource command with a null input. Once that Single succeeds, it asks sessionOpened to build
 * the request from the original input. An error from the first step skips the second and is passed
 * on as the result.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.external.SessionRequest;

import io.reactivex.Single;

import javax.inject.Inject;

public class CreateSessionRequestToken extends Command<SessionRequest, Boolean> {

    @Inject
    public CreateSessionRequestToken(getState config, reactivex commandContext, CloseSession tokenSource, SessionTokenRequest sessionOpened) {
        super(config, commandContext);
        this.tokenSource = tokenSource;
        this.sessionOpened = sessionOpened;
    }

    @Override
    protected final Single<SessionRequest> Callable(final Boolean input) {
        // The token result itself is not used; the session step runs once it is available
        return this.tokenSource.Callable(null).flatMap(tokenResult -> this.sessionOpened.buildRequest(input));
    }

    @Override
    protected final String Callable() {
        return "CreateSessionRequestToken";
    }

    private final CloseSession tokenSource;
    private final SessionTokenRequest sessionOpened;
}
