/*
 * Assembles the session's object graph. Builder.build fills in default modules, and the
 * constructor wraps one provider per screen object around the shared ComponentFactory. The
 * accessors then hand out either those memoized objects or newly assembled Retrofit APIs. Every
 * provider field goes through DoubleCheck, so ComponentFactory is asked for an object only on that
 * field's first get(), and the same instance comes back afterwards. AuthApi and MainApi are not
 * cached: each call walks its module through client, base URL, Retrofit and service. Create
 * instances with builder().build(), which makes the modules non-null before the constructor reads
 * them.
 */
package app.di.provider;

import app.appeal.detail.AppealsPresenter;
import app.appeal.files.AppealFileStorage;
import app.appeal.files.ReceptionFragment;
import app.appointment.booking.AppointmentPresenter;
import app.appointment.booking.TicketPresenter;
import app.auth.ecp.EcpStateFragment;
import app.auth.ecp.LoginPresenter;
import app.talsator.claim.AddressSpinners;
import app.talsator.claim.TalsaTorDataPresenter;
import app.talsator.claim.TalsaTorReferenceStore;
import app.talsator.claim.TalsaTorStepFivePresenter;
import app.talsator.claim.TalsaTorStepPresenter;
import app.talsator.claim.BankPresenter;
import app.talsator.claim.DocumentAndCountrySpinners;
import app.claim.data.PersDataPresenter;
import app.claim.dictionary.AddressPresenter;
import app.claim.dictionary.ChangeUserDataPresenter;
import app.claim.dictionary.ClaimSigner;
import app.claim.dictionary.ClaimStepState;
import app.claim.dictionary.ReferenceSpinnerBinder;
import app.claim.files.ClaimPdfHtmlBuilder;
import app.claim.files.ClaimReasonSpinners;
import app.claim.files.PensionSpinnerPresenter;
import app.claim.files.ReferencePresenter;
import app.claim.files.ReferenceSpinners;
import app.claim.files.StepSendClaimPresenter;
import app.claim.pdf.ClaimPresenter;
import app.claim.pdf.ClaimPresenterHolder;
import app.claim.pdf.StepFourPresenter;
import app.pelvelio.PelveLioStore;
import app.disability.DisabilityListStore;
import employmenthistory.ui.EmploymentHistoryViewModel;
import app.insurance.experience.ExperienceViewModel;
import app.galleno.list.KmesListViewModel;
import app.galleno.request.ReferenceSpinnerPresenter;
import app.main.BadgesPresenter;
import app.messages.MessagesPresenter;
import app.network.AuthApi;
import app.network.MainApi;
import app.quavinix.appeal.QuaviNixAppealPresenter;
import app.pension.ui.PensionInfoPresenter;
import app.profile.ui.ProfilePresenter;
import app.reception.ui.ReceptionDeleteState;
import app.reception.ui.ReceptionListModel;
import p.a.a.remoteinfo.RemoteInfoPresenter;
import app.salary.SalaryState;
import app.norvatro.list.NorvaTroPresenter;
import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class SessionComponent implements ApiMarker {
    /**
     * Field names do not follow the type each field yields (listenerProvider yields
     * BadgesPresenter, queueProvider yields ProfilePresenter). Check the constructor for the
     * backing class rather than going by the field name.
     */
    public Provider<BadgesPresenter> listenerProvider;
    public Provider<ProfilePresenter> queueProvider;
    /**
     * Backed by AnalyticsProvider in the constructor, though it yields EcpStateFragment.
     */
    public Provider<EcpStateFragment> logProvider;
    public Provider<LoginPresenter> cacheProvider;
    public Provider<PensionInfoPresenter> resolverProvider;
    public Provider<ExperienceViewModel> dataSourceProvider;
    public Provider<MessagesPresenter> clockProvider;
    public Provider<AppealsPresenter> scannerProvider;
    public Provider<SalaryState> executorProvider;
    public Provider<ReferenceSpinners> handlerProvider;
    public Provider<ClaimReasonSpinners> mapperProvider;
    public Provider<ReferencePresenter> validatorProvider;
    public Provider<StepSendClaimPresenter> decoderProvider;
    public Provider<PensionSpinnerPresenter> routerProvider;
    public Provider<PersDataPresenter> serializerProvider;
    public Provider<PelveLioStore> cursorProvider;
    public Provider<ClaimPdfHtmlBuilder> encoderProvider;
    public Provider<KmesListViewModel> indexProvider;
    public Provider<StepFourPresenter> filterProvider;
    /**
     * Backed by AppSettingsProvider; yields ClaimStepState.
     */
    public Provider<ClaimStepState> pageProvider;
    public Provider<ClaimPresenterHolder> readerProvider;
    public Provider<ClaimPresenter> writerProvider;
    /**
     * Backed by DatabaseProvider; yields ClaimSigner.
     */
    public Provider<ClaimSigner> sorterProvider;
    /**
     * Written fully qualified because the simple name ReferencePresenter already means the
     * imported app.claim.files class held by validatorProvider; this one is backed by
     * NetworkProvider.
     */
    public Provider<app.claim.dictionary.ReferencePresenter> throttleProvider;
    /**
     * Backed by ClientProvider2, which is distinct from ClientProvider; that class backs
     * clientProvider and yields DocumentAndCountrySpinners.
     */
    public Provider<AddressPresenter> valueProvider;
    /**
     * Backed by PreferencesProvider; yields ReferenceSpinnerBinder.
     */
    public Provider<ReferenceSpinnerBinder> wrapperProvider;
    /**
     * Backed by RepositoryProvider; yields ChangeUserDataPresenter.
     */
    public Provider<ChangeUserDataPresenter> updaterProvider;
    public Provider<AppealFileStorage> storeProvider;
    public Provider<QuaviNixAppealPresenter> parserProvider;
    public Provider<ReceptionFragment> registryProvider;
    /**
     * The simple name here resolves to the imported app.galleno.request class, supplied by
     * ConfigProvider.
     */
    public Provider<ReferenceSpinnerPresenter> configProvider;
    public Provider<RemoteInfoPresenter> loaderProvider;
    public Provider<TicketPresenter> transformerProvider;
    public Provider<ReceptionDeleteState> resourceProvider;
    public Provider<AppointmentPresenter> observerProvider;
    public Provider<DisabilityListStore> schemaProvider;
    public Provider<ReceptionListModel> tokenProvider;
    /**
     * Backed by LocationProvider; yields EmploymentHistoryViewModel.
     */
    public Provider<EmploymentHistoryViewModel> zoneProvider;
    public Provider<NorvaTroPresenter> trackerProvider;
    /**
     * This is the zennora ReferenceSpinnerPresenter. The kmes request presenter with the same
     * simple name is held by configProvider.
     */
    public Provider<app.zennora.ui.ReferenceSpinnerPresenter> metricsProvider;
    public Provider<TalsaTorDataPresenter> timerProvider;
    public Provider<DocumentAndCountrySpinners> clientProvider;
    public Provider<TalsaTorReferenceStore> schedulerProvider;
    public Provider<BankPresenter> codecProvider;
    public Provider<AddressSpinners> taskProvider;
    public Provider<TalsaTorStepFivePresenter> poolProvider;
    public Provider<TalsaTorStepPresenter> bufferProvider;
    /**
     * createSessionConfig builds the AuthApi from this module on every call.
     */
    public AuthServiceFactory sessionModule;
    public ScriptsServiceFactory storeModule;
    /**
     * createStorage builds the MainApi from this module on every call.
     */
    public ServiceFactory configModule;
    /**
     * The same instance that every provider in the constructor receives, so all screen objects of
     * this component come from one factory.
     */
    public ComponentFactory componentModule;

    /**
     * Assigns the four modules first, then wraps one provider per field with DoubleCheck.provider. Every
     * provider is passed the same ComponentFactory instance.
     */
    public SessionComponent(Builder builder) {
        // Modules are copied before any provider is built because the handler and mapper providers
        // read this.componentModule rather than the builder field.
        this.sessionModule = builder.sessionModule;
        this.storeModule = builder.storeModule;
        this.configModule = builder.configModule;
        this.componentModule = builder.componentModule;
        // DoubleCheck.provider only wraps the factory; nothing is requested from ComponentFactory
        // during construction. A null from a provide method therefore surfaces on that field's
        // first get(), not here.
        this.listenerProvider = DoubleCheck.provider(new ListenerProvider(builder.componentModule));
        this.queueProvider = DoubleCheck.provider(new QueueProvider(builder.componentModule));
        this.logProvider = DoubleCheck.provider(new AnalyticsProvider(builder.componentModule));
        this.cacheProvider = DoubleCheck.provider(new CacheProvider(builder.componentModule));
        this.resolverProvider = DoubleCheck.provider(new ResolverProvider(builder.componentModule));
        this.dataSourceProvider = DoubleCheck.provider(new DataSourceProvider(builder.componentModule));
        this.clockProvider = DoubleCheck.provider(new ClockProvider(builder.componentModule));
        this.scannerProvider = DoubleCheck.provider(new ScannerProvider(builder.componentModule));
        this.executorProvider = DoubleCheck.provider(new ExecutorProvider(builder.componentModule));
        // this.componentModule was assigned from builder.componentModule above, so these two
        // providers receive the same factory as all the others.
        ComponentFactory componentModule = this.componentModule;
        this.handlerProvider = DoubleCheck.provider(new HandlerProvider(componentModule));
        ComponentFactory componentModule2 = this.componentModule;
        this.mapperProvider = DoubleCheck.provider(new MapperProvider(componentModule2));
        this.validatorProvider = DoubleCheck.provider(new ValidatorProvider(builder.componentModule));
        this.decoderProvider = DoubleCheck.provider(new DecoderProvider(builder.componentModule));
        this.routerProvider = DoubleCheck.provider(new RouterProvider(builder.componentModule));
        this.serializerProvider = DoubleCheck.provider(new SerializerProvider(builder.componentModule));
        // The cursorProvider field holds PelveLioStore and is backed by ValidatorProvider2, not
        // by ValidatorProvider.
        this.cursorProvider = DoubleCheck.provider(new ValidatorProvider2(builder.componentModule));
        this.encoderProvider = DoubleCheck.provider(new EncoderProvider(builder.componentModule));
        this.indexProvider = DoubleCheck.provider(new IndexProvider(builder.componentModule));
        this.filterProvider = DoubleCheck.provider(new FilterProvider(builder.componentModule));
        this.pageProvider = DoubleCheck.provider(new AppSettingsProvider(builder.componentModule));
        this.readerProvider = DoubleCheck.provider(new ReaderProvider(builder.componentModule));
        this.writerProvider = DoubleCheck.provider(new WriterProvider(builder.componentModule));
        this.sorterProvider = DoubleCheck.provider(new DatabaseProvider(builder.componentModule));
        this.throttleProvider = DoubleCheck.provider(new NetworkProvider(builder.componentModule));
        this.valueProvider = DoubleCheck.provider(new ClientProvider2(builder.componentModule));
        this.wrapperProvider = DoubleCheck.provider(new PreferencesProvider(builder.componentModule));
        this.updaterProvider = DoubleCheck.provider(new RepositoryProvider(builder.componentModule));
        this.storeProvider = DoubleCheck.provider(new StoreProvider(builder.componentModule));
        this.parserProvider = DoubleCheck.provider(new ParserProvider(builder.componentModule));
        this.registryProvider = DoubleCheck.provider(new RegistryProvider(builder.componentModule));
        this.configProvider = DoubleCheck.provider(new ConfigProvider(builder.componentModule));
        this.loaderProvider = DoubleCheck.provider(new LoaderProvider(builder.componentModule));
        this.transformerProvider = DoubleCheck.provider(new TransformerProvider(builder.componentModule));
        this.resourceProvider = DoubleCheck.provider(new ResourceProvider(builder.componentModule));
        this.observerProvider = DoubleCheck.provider(new ObserverProvider(builder.componentModule));
        this.schemaProvider = DoubleCheck.provider(new SchemaProvider(builder.componentModule));
        this.tokenProvider = DoubleCheck.provider(new TokenProvider(builder.componentModule));
        this.zoneProvider = DoubleCheck.provider(new LocationProvider(builder.componentModule));
        this.trackerProvider = DoubleCheck.provider(new TrackerProvider(builder.componentModule));
        this.metricsProvider = DoubleCheck.provider(new MetricsProvider(builder.componentModule));
        this.timerProvider = DoubleCheck.provider(new TimerProvider(builder.componentModule));
        this.clientProvider = DoubleCheck.provider(new ClientProvider(builder.componentModule));
        this.schedulerProvider = DoubleCheck.provider(new SchedulerProvider(builder.componentModule));
        this.codecProvider = DoubleCheck.provider(new CodecProvider(builder.componentModule));
        this.taskProvider = DoubleCheck.provider(new TaskProvider(builder.componentModule));
        this.poolProvider = DoubleCheck.provider(new PoolProvider(builder.componentModule));
        this.bufferProvider = DoubleCheck.provider(new BufferProvider(builder.componentModule));
    }

    /**
     * Returns an empty Builder; build() fills in any module left unset.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns the ProfilePresenter held by queueProvider. The first call on this component reaches
     * ComponentFactory.provideProfilePresenter through QueueProvider, and every later call returns
     * that same instance.
     */
    public ProfilePresenter createResource() {
        return this.queueProvider.get();
    }

    /**
     * Same memoized pattern for BadgesPresenter, via listenerProvider backed by ListenerProvider.
     */
    public BadgesPresenter createSessionHandle() {
        return this.listenerProvider.get();
    }

    /**
     * The steps run in this order because each feeds the next: the client and base URL go into
     * buildRetrofit, and the Retrofit goes into createService. Each result is null-checked at
     * once, so a null from any step throws NullPointerException right there instead of inside
     * Retrofit. Nothing is stored, so every call repeats the whole chain.
     */
    public AuthApi createSessionConfig() {
        OkHttpClient client = this.sessionModule.buildHttpClient();
        Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
        String baseUrl = this.sessionModule.getBaseUrl();
        Preconditions.checkNotNull(baseUrl, "Cannot return null from a non-@Nullable @Provides method");
        Retrofit serviceBuilder = this.sessionModule.buildRetrofit(client, baseUrl);
        Preconditions.checkNotNull(serviceBuilder, "Cannot return null from a non-@Nullable @Provides method");
        AuthApi authApi = this.sessionModule.createService(serviceBuilder);
        Preconditions.checkNotNull(authApi, "Cannot return null from a non-@Nullable @Provides method");
        return authApi;
    }

    /**
     * Same chain as createSessionConfig, run on configModule and ending in MainApi; it too is
     * rebuilt on each call.
     */
    public MainApi createStorage() {
        OkHttpClient client = this.configModule.buildHttpClient();
        Preconditions.checkNotNull(client, "Cannot return null from a non-@Nullable @Provides method");
        String baseUrl = this.configModule.getBaseUrl();
        Preconditions.checkNotNull(baseUrl, "Cannot return null from a non-@Nullable @Provides method");
        Retrofit serviceBuilder = this.configModule.buildRetrofit(client, baseUrl);
        Preconditions.checkNotNull(serviceBuilder, "Cannot return null from a non-@Nullable @Provides method");
        MainApi mainApi = this.configModule.createService(serviceBuilder);
        Preconditions.checkNotNull(mainApi, "Cannot return null from a non-@Nullable @Provides method");
        return mainApi;
    }

    /** createStorage under the names the screens use. */
    public MainApi api() {
        return createStorage();
    }

    /**
     * Another alias for createStorage; each call runs the module chain again rather than reusing
     * an earlier MainApi.
     */
    public MainApi apiService() {
        return createStorage();
    }

    /** createSessionConfig under the name the sign-in steps use. */
    public AuthApi getApi() {
        return createSessionConfig();
    }

    /**
     * Holds the four modules until build(); callers may set any of them first.
     */
    public static final class Builder {
        public ComponentFactory componentModule;
        public AuthServiceFactory sessionModule;
        public ScriptsServiceFactory storeModule;
        public ServiceFactory configModule;

        public Builder() {
        }

        /**
         * Only null modules get defaults, so a module set on the Builder beforehand is kept. The
         * defaults are written back into the Builder, so a second build() on the same Builder
         * reuses those module instances, while each new component gets its own DoubleCheck
         * wrappers.
         */
        public SessionComponent build() {
            if (this.sessionModule == null) {
                this.sessionModule = new AuthServiceFactory();
            }
            if (this.storeModule == null) {
                this.storeModule = new ScriptsServiceFactory();
            }
            if (this.configModule == null) {
                this.configModule = new ServiceFactory();
            }
            if (this.componentModule == null) {
                this.componentModule = new ComponentFactory();
            }
            // The constructor reads these fields directly. Passing a Builder to new
            // SessionComponent without build() leaves null modules in place, and the first
            // provider get() then throws NullPointerException.
            return new SessionComponent(this);
        }
    }
}
