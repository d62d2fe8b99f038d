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
import b.v.w;
import l.y;
import o.x;

/**
 * Session-wide graph that holds one wrapped provider for each presenter, store or view model, plus
 * the four modules taken from the Builder. All presenter providers draw on the same
 * ComponentFactory instance.
 */
public final class SessionComponent implements ApiMarker {
    /**
     * Each field's type argument is the object its provider yields. The field names do not match
     * the provider class names, so go by the type argument when wiring.
     */
    public h.a.a_2<BadgesPresenter> listenerProvider;
    public h.a.a_2<ProfilePresenter> queueProvider;
    public h.a.a_2<EcpStateFragment> logProvider;
    public h.a.a_2<LoginPresenter> cacheProvider;
    public h.a.a_2<PensionInfoPresenter> resolverProvider;
    public h.a.a_2<ExperienceViewModel> dataSourceProvider;
    public h.a.a_2<MessagesPresenter> clockProvider;
    public h.a.a_2<AppealsPresenter> scannerProvider;
    public h.a.a_2<SalaryState> executorProvider;
    public h.a.a_2<ReferenceSpinners> handlerProvider;
    public h.a.a_2<ClaimReasonSpinners> mapperProvider;
    public h.a.a_2<ReferencePresenter> validatorProvider;
    public h.a.a_2<StepSendClaimPresenter> decoderProvider;
    public h.a.a_2<PensionSpinnerPresenter> routerProvider;
    public h.a.a_2<PersDataPresenter> serializerProvider;
    public h.a.a_2<PelveLioStore> cursorProvider;
    public h.a.a_2<ClaimPdfHtmlBuilder> encoderProvider;
    public h.a.a_2<KmesListViewModel> indexProvider;
    public h.a.a_2<StepFourPresenter> filterProvider;
    public h.a.a_2<ClaimStepState> pageProvider;
    public h.a.a_2<ClaimPresenterHolder> readerProvider;
    public h.a.a_2<ClaimPresenter> writerProvider;
    public h.a.a_2<ClaimSigner> sorterProvider;
    /**
     * This ReferencePresenter comes from the claim dictionary package, unlike the claim files
     * ReferencePresenter held by validatorProvider. The two must not be swapped.
     */
    public h.a.a_2<app.claim.dictionary.ReferencePresenter> throttleProvider;
    public h.a.a_2<AddressPresenter> valueProvider;
    public h.a.a_2<ReferenceSpinnerBinder> wrapperProvider;
    public h.a.a_2<ChangeUserDataPresenter> updaterProvider;
    public h.a.a_2<AppealFileStorage> storeProvider;
    public h.a.a_2<QuaviNixAppealPresenter> parserProvider;
    public h.a.a_2<ReceptionFragment> registryProvider;
    public h.a.a_2<ReferenceSpinnerPresenter> configProvider;
    public h.a.a_2<RemoteInfoPresenter> loaderProvider;
    public h.a.a_2<TicketPresenter> transformerProvider;
    public h.a.a_2<ReceptionDeleteState> resourceProvider;
    public h.a.a_2<AppointmentPresenter> observerProvider;
    public h.a.a_2<DisabilityListStore> schemaProvider;
    public h.a.a_2<ReceptionListModel> tokenProvider;
    public h.a.a_2<EmploymentHistoryViewModel> zoneProvider;
    public h.a.a_2<NorvaTroPresenter> trackerProvider;
    /**
     * This is the zennora ReferenceSpinnerPresenter. The kmes request presenter with the same
     * simple name is held by configProvider.
     */
    public h.a.a_2<app.zennora.ui.ReferenceSpinnerPresenter> metricsProvider;
    public h.a.a_2<TalsaTorDataPresenter> timerProvider;
    public h.a.a_2<DocumentAndCountrySpinners> clientProvider;
    public h.a.a_2<TalsaTorReferenceStore> schedulerProvider;
    public h.a.a_2<BankPresenter> codecProvider;
    public h.a.a_2<AddressSpinners> taskProvider;
    public h.a.a_2<TalsaTorStepFivePresenter> poolProvider;
    public h.a.a_2<TalsaTorStepPresenter> bufferProvider;
    /**
     * These modules are copied from the Builder before any provider is created. When built through
     * build, none of them is null.
     */
    public AuthServiceFactory sessionModule;
    public ScriptsServiceFactory storeModule;
    public ServiceFactory configModule;
    public ComponentFactory componentModule;

    /**
     * Assigns the four modules first, then wraps one provider per field with d.a.a_2.a. Every
     * provider is passed the same ComponentFactory instance.
     */
    public SessionComponent(Builder builder) {
        this.sessionModule = builder.sessionModule;
        this.storeModule = builder.storeModule;
        this.configModule = builder.configModule;
        this.componentModule = builder.componentModule;
        this.listenerProvider = d.a.a_2.a(new ListenerProvider(builder.componentModule));
        this.queueProvider = d.a.a_2.a(new QueueProvider(builder.componentModule));
        this.logProvider = d.a.a_2.a(new AnalyticsProvider(builder.componentModule));
        this.cacheProvider = d.a.a_2.a(new CacheProvider(builder.componentModule));
        this.resolverProvider = d.a.a_2.a(new ResolverProvider(builder.componentModule));
        this.dataSourceProvider = d.a.a_2.a(new DataSourceProvider(builder.componentModule));
        this.clockProvider = d.a.a_2.a(new ClockProvider(builder.componentModule));
        this.scannerProvider = d.a.a_2.a(new ScannerProvider(builder.componentModule));
        this.executorProvider = d.a.a_2.a(new ExecutorProvider(builder.componentModule));
        // This reads the field rather than the Builder. It gives the same object only because
        // componentModule was assigned above, so keep that assignment earlier.
        ComponentFactory componentModule = this.componentModule;
        this.handlerProvider = d.a.a_2.a(new HandlerProvider(componentModule));
        ComponentFactory componentModule2 = this.componentModule;
        this.mapperProvider = d.a.a_2.a(new MapperProvider(componentModule2));
        this.validatorProvider = d.a.a_2.a(new ValidatorProvider(builder.componentModule));
        this.decoderProvider = d.a.a_2.a(new DecoderProvider(builder.componentModule));
        this.routerProvider = d.a.a_2.a(new RouterProvider(builder.componentModule));
        this.serializerProvider = d.a.a_2.a(new SerializerProvider(builder.componentModule));
        // The cursorProvider field holds PelveLioStore and is backed by ValidatorProvider2, not
        // by ValidatorProvider.
        this.cursorProvider = d.a.a_2.a(new ValidatorProvider2(builder.componentModule));
        this.encoderProvider = d.a.a_2.a(new EncoderProvider(builder.componentModule));
        this.indexProvider = d.a.a_2.a(new IndexProvider(builder.componentModule));
        this.filterProvider = d.a.a_2.a(new FilterProvider(builder.componentModule));
        // Several fields are backed by provider classes whose names differ from the field names,
        // such as the page, sorter, throttle, value, wrapper and updater providers. Check the type
        // argument before changing any of them.
        this.pageProvider = d.a.a_2.a(new AppSettingsProvider(builder.componentModule));
        this.readerProvider = d.a.a_2.a(new ReaderProvider(builder.componentModule));
        this.writerProvider = d.a.a_2.a(new WriterProvider(builder.componentModule));
        this.sorterProvider = d.a.a_2.a(new DatabaseProvider(builder.componentModule));
        this.throttleProvider = d.a.a_2.a(new NetworkProvider(builder.componentModule));
        this.valueProvider = d.a.a_2.a(new ClientProvider2(builder.componentModule));
        this.wrapperProvider = d.a.a_2.a(new PreferencesProvider(builder.componentModule));
        this.updaterProvider = d.a.a_2.a(new RepositoryProvider(builder.componentModule));
        this.storeProvider = d.a.a_2.a(new StoreProvider(builder.componentModule));
        this.parserProvider = d.a.a_2.a(new ParserProvider(builder.componentModule));
        this.registryProvider = d.a.a_2.a(new RegistryProvider(builder.componentModule));
        this.configProvider = d.a.a_2.a(new ConfigProvider(builder.componentModule));
        this.loaderProvider = d.a.a_2.a(new LoaderProvider(builder.componentModule));
        this.transformerProvider = d.a.a_2.a(new TransformerProvider(builder.componentModule));
        this.resourceProvider = d.a.a_2.a(new ResourceProvider(builder.componentModule));
        this.observerProvider = d.a.a_2.a(new ObserverProvider(builder.componentModule));
        this.schemaProvider = d.a.a_2.a(new SchemaProvider(builder.componentModule));
        this.tokenProvider = d.a.a_2.a(new TokenProvider(builder.componentModule));
        this.zoneProvider = d.a.a_2.a(new LocationProvider(builder.componentModule));
        this.trackerProvider = d.a.a_2.a(new TrackerProvider(builder.componentModule));
        this.metricsProvider = d.a.a_2.a(new MetricsProvider(builder.componentModule));
        this.timerProvider = d.a.a_2.a(new TimerProvider(builder.componentModule));
        this.clientProvider = d.a.a_2.a(new ClientProvider(builder.componentModule));
        this.schedulerProvider = d.a.a_2.a(new SchedulerProvider(builder.componentModule));
        this.codecProvider = d.a.a_2.a(new CodecProvider(builder.componentModule));
        this.taskProvider = d.a.a_2.a(new TaskProvider(builder.componentModule));
        this.poolProvider = d.a.a_2.a(new PoolProvider(builder.componentModule));
        this.bufferProvider = d.a.a_2.a(new BufferProvider(builder.componentModule));
    }

    /**
     * Returns a fresh Builder. Any module left unset is given a default instance in build.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Returns whatever queueProvider yields for ProfilePresenter. There is no local caching in
     * this method.
     */
    public ProfilePresenter createResource() {
        return this.queueProvider.get();
    }

    /**
     * Returns whatever listenerProvider yields for BadgesPresenter. There is no local caching in
     * this method.
     */
    public BadgesPresenter createSessionHandle() {
        return this.listenerProvider.get();
    }

    /**
     * Builds a new AuthApi on every call from sessionModule, with no stored instance. The client
     * and base URL must be obtained before the service builder, which in turn is needed to create
     * the API.
     */
    public AuthApi createSessionConfig() {
        y client = this.sessionModule.provideClient();
        w.d(client, "Cannot return null from a non-@Nullable @Provides method");
        String baseUrl = this.sessionModule.provideBaseUrl();
        w.d(baseUrl, "Cannot return null from a non-@Nullable @Provides method");
        // The service builder is made from the client and base URL that were each passed through
        // w.d just above.
        x serviceBuilder = this.sessionModule.provideServiceBuilder(client, baseUrl);
        w.d(serviceBuilder, "Cannot return null from a non-@Nullable @Provides method");
        AuthApi authApi = this.sessionModule.provideAuthApi(serviceBuilder);
        w.d(authApi, "Cannot return null from a non-@Nullable @Provides method");
        return authApi;
    }

    /**
     * Same four-step chain as createSessionConfig, but it uses configModule and ends with MainApi.
     * A new instance is built on every call.
     */
    public MainApi createStorage() {
        y client = this.configModule.provideClient();
        w.d(client, "Cannot return null from a non-@Nullable @Provides method");
        String baseUrl = this.configModule.provideBaseUrl();
        w.d(baseUrl, "Cannot return null from a non-@Nullable @Provides method");
        x serviceBuilder = this.configModule.provideServiceBuilder(client, baseUrl);
        w.d(serviceBuilder, "Cannot return null from a non-@Nullable @Provides method");
        MainApi mainApi = this.configModule.provideMainApi(serviceBuilder);
        w.d(mainApi, "Cannot return null from a non-@Nullable @Provides method");
        return mainApi;
    }

    /**
     * Collects optional modules. Any field left null is replaced in build, so it is fine to set
     * none of them.
     */
    public static final class Builder {
        public ComponentFactory componentModule;
        public AuthServiceFactory sessionModule;
        public ScriptsServiceFactory storeModule;
        public ServiceFactory configModule;

        public Builder() {
        }

        /**
         * Each null module gets a default instance before construction, so SessionComponent never
         * reads a null module from a Builder passed through here.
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
            // The defaults must be filled in before this call, because the constructor copies all
            // four modules and passes componentModule straight into every provider.
            return new SessionComponent(this);
        }
    }
}
