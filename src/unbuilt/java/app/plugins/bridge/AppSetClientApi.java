/*
 * App Set API entry point. A static Dispatcher named AppSet.API is built from a client factory and
 * a platform bridge. Each instance is a ServiceApi tied to that dispatcher that keeps the caller's
 * context and options.
 */
package app.plugins.bridge;

import app.api.ClientOptions;

import app.apiclient.ApiSettings;
import app.apiclient.OptionDefaults;
import app.apiclient.ServiceApi;

import app.builder.ClientFactory;

import app.core.Dispatcher;

import app.core3.PlatformBridge;

import android.content.Context;

public final class AppSetClientApi extends ServiceApi {

    public static final Dispatcher API;
    public final Context context;
    public final ClientOptions options;

    static {
        PlatformBridge platformBridge = new PlatformBridge();
        ClientFactory clientFactory = new ClientFactory(4);
        API = new Dispatcher("AppSet.API", clientFactory, platformBridge);
    }

    public AppSetClientApi(Context context, ClientOptions clientOptions) {
        // The second argument is null, and the default option and settings objects are used, so
        // every instance shares the static API.
        super(context, null, API, OptionDefaults.NONE, ApiSettings.DEFAULT);
        this.context = context;
        this.options = clientOptions;
    }
}
