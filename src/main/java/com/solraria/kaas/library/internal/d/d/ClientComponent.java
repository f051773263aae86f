package com.solraria.kaas.library.internal.d.d;

import com.solraria.kaas.ble.KaasBleClient;
import com.solraria.kaas.core.repository.net.RestApi;
import com.solraria.kaas.library.KAAS;
import com.solraria.kaas.library.internal.d.e.KaasModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Компонент Dagger: внедряет зависимости в KAAS и предоставляет REST API и BLE-клиент
 */
@Component(modules = {KaasModule.class})
@Singleton
public interface ClientComponent {

    // Fills the client's fields. Singletons are shared across calls, and other objects are rebuilt
    // on every call.
    void inject(KAAS tssClient);

    RestApi restApi();

    KaasBleClient bleClient();

    boolean isEnabled();
}
