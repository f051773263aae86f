/*
 * Sends one command to the vehicle, once the session is open, through a handler chosen from the
 * selected virtual key's module type. Callable gets the selected key from the provider, builds a
 * CommandHandler for that key's type and sends the command value with the caller's timeout. The
 * time of subscription is recorded and the elapsed time is logged on success. Params carries the
 * command and the timeout.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.VirtualKeyPrivate;
import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.Command;
import com.solraria.kaas.library.external.CommandResult;
import com.solraria.kaas.logging.Plop;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.joda.time.DateTime;

public class SendCommand extends com.solraria.kaas.library.d.Command {

    /**
     * Read only for the SESSION_OPEN flag, before any other work.
     */
    private final com.solraria.kaas.library.c.KaasPreferences sessionGate;
    private final com.solraria.kaas.library.internal.sync virtualKeyProvider;
    private final SecurityController securityController;

    @Inject
    public SendCommand(
            com.solraria.kaas.library.b.getState getState,
            com.solraria.kaas.library.b.reactivex getResultReporter,
            com.solraria.kaas.library.c.KaasPreferences sessionGate,
            com.solraria.kaas.library.internal.sync virtualKeyProvider,
            SecurityController securityController) {
        super(getState, getResultReporter);
        this.sessionGate = sessionGate;
        this.virtualKeyProvider = virtualKeyProvider;
        this.securityController = securityController;
    }

    @Override
    protected final Single<CommandResult> Callable(Object o) {
        final Params params = (Params) o;
        // A closed session fails at once, so no key lookup or handler call happens.
        if (!sessionGate.getBoolean(com.solraria.kaas.library.c.KaasPreferences.Key.SESSION_OPEN)) {
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));
        }

        // A holder is needed because the lambdas can only capture effectively final locals. Each
        // call gets its own holder, so separate sends never share a start time.
        final AtomicReference<DateTime> start = new AtomicReference<>();
        final int timeout = params.timeout;
        // The command's value is wrapped in a one-element array, which is the form the handler's
        // send takes.
        final byte[] commandValue = { params.command.getValue() };

        // Errors from the provider, such as no selected key or a key that no longer exists, pass
        // through unchanged and skip the flatMap.
        return virtualKeyProvider.Callable()
                .flatMap(new Function<VirtualKeyPrivate, SingleSource<CommandResult>>() {

                    @Override
                    public SingleSource<CommandResult> apply(VirtualKeyPrivate virtualKeyPrivate) throws Exception {
                        final com.solraria.kaas.library.internal.c.CommandHandler implementation;
                        // RABBIT and RCK_2 both use the security handler. MOUSE and RCK use
                        // handlers built without the controller. SAE and any unlisted type throw,
                        // and the throw inside apply reaches the subscriber as an error Single.
                        switch (virtualKeyPrivate.getSharedDeviceModuleType()) {
                            case RABBIT:
                                implementation = new com.solraria.kaas.library.internal.c.SecurityCommandHandler(securityController);
                                break;
                            case MOUSE:
                                implementation = new com.solraria.kaas.library.internal.c.AlwaysSuccessCommandHandler();
                                break;
                            case RCK:
                                implementation = new com.solraria.kaas.library.internal.c.SuccessfulCommandHandler();
                                break;
                            case RCK_2:
                                implementation = new com.solraria.kaas.library.internal.c.SecurityCommandHandler(securityController);
                                break;
                            case SAE:
                                throw new UnsupportedOperationException("SAE not supported");
                            default:
                                throw new UnsupportedOperationException("Missing implementation");
                        }

                        // The timeout is passed through exactly as given in Params.
                        return implementation.send(timeout, commandValue);
                    }

                })
                .doOnSubscribe((Disposable ignored) -> markStart(start, ignored))
                .doOnSuccess((CommandResult ignored) -> logElapsed(start, ignored));
    }

    /**
     * Runs at subscription, so the measured time includes the key lookup as well as the send.
     * Subscribing again overwrites the start time.
     */
    private static void markStart(AtomicReference<DateTime> start, Disposable disposable) throws Exception {
        start.set(new DateTime());
    }

    /**
     * Called only on success, so failed sends log no timing.
     */
    private static void logElapsed(AtomicReference<DateTime> start, CommandResult o) throws Exception {
        final DateTime end = new DateTime();
        Plop.d("[SPEED] [SEND COMMAND] [%s]", com.solraria.kaas.library.Utils.formatDuration(start.get(), end));
    }

    @Override
    protected final String Callable() {
        return "SendCommand";
    }

    /**
     * Immutable pair, built only through of, and cast back from Object in Callable.
     */
    public static final class Params {

        private final int timeout;
        private final Command command;

        private Params(Command command, int timeout) {
            this.command = command;
            this.timeout = timeout;
        }

        public static Params of(Command command, int timeout) {
            return new Params(command, timeout);
        }

        @Override
        public String toString() {
            return "Params{" +
                    "timeout=" + timeout +
                    ", command=" + command.toString() +
                    '}';
        }
    }

}
