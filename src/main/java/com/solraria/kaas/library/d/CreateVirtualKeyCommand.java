/*
 * Creates a virtual key on the server. After the SESSION_OPEN check, it copies the fields of the
 * public CreateVirtualKeyRequest into a CreateVirtualKeyJsonRequest and sends it through the
 * repository. The returned value is converted into the public VirtualKey type, and only that
 * converted value reaches the caller.
 */
package com.solraria.kaas.library.d;

import com.solraria.kaas.core.repository.VirtualKeyRepository;
import com.solraria.kaas.core.repository.net.request.CreateVirtualKeyJsonRequest;
import com.solraria.kaas.library.a.VirtualKeyConverter;
import com.solraria.kaas.library.b.getState;
import com.solraria.kaas.library.b.reactivex;
import com.solraria.kaas.library.c.KaasPreferences;
import com.solraria.kaas.library.exception.SessionClosedException;
import com.solraria.kaas.library.external.CreateVirtualKeyRequest;
import com.solraria.kaas.library.external.VirtualKey;

import io.reactivex.Single;

import javax.inject.Inject;

public class CreateVirtualKeyCommand extends Command<VirtualKey, CreateVirtualKeyRequest> {

    private final KaasPreferences preferences;
    private final VirtualKeyConverter converter;
    private final VirtualKeyRepository repository;

    @Inject
    public CreateVirtualKeyCommand(final getState state,
                                   final reactivex callbacks,
                                   final KaasPreferences preferences,
                                   final VirtualKeyConverter converter,
                                   final VirtualKeyRepository repository,
                                   final CloseSession sync) {
        // This command also passes a CloseSession instance to the base constructor, unlike the others
        // here.
        super(state, callbacks, sync);
        this.preferences = preferences;
        this.converter = converter;
        this.repository = repository;
    }

    @Override
    protected final Single<VirtualKey> Callable(final CreateVirtualKeyRequest request) {
        // When the session is closed, the check fails before the request is read, so nothing is
        // sent.
        if (!preferences.getBoolean(KaasPreferences.Key.SESSION_OPEN))
            return Single.error(new SessionClosedException("SDK session is closed, call KAAS#openSession() first"));

        // Arguments are passed by position in the order the Builder constructor declares them.
        // Swapping two arguments of the same type would still compile but would send the values in
        // the wrong fields.
        final CreateVirtualKeyJsonRequest jsonRequest = new CreateVirtualKeyJsonRequest.Builder(
                request.getId(), request.getSharedDeviceId(),
                request.getValidityStartDate(), request.getValidityEndDate(),
                request.getAccessDeviceNumberOfActionsAllowed(), request.getAccessDeviceActionsAllowed(),
                request.getFlagAccessDevicePublicKeyOnline()
        ).build();

        // The converter runs only on success; a repository error skips it and reaches the
        // subscriber as is.
        return repository.createVirtualKey(jsonRequest).map(converter::convert);
    }

    @Override
    protected final String Callable() {
        return "CreateVirtualKey";
    }
}
