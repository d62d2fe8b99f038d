package app.pension.claim.state

/**
 * Form hooks of the auto-pension claim steps (app.talsator.claim.ClaimFormFragment). The base
 * fragment calls initViews and restoreState on resume and saveState on pause; each step overrides
 * only the hooks it needs, under its own names.
 */
interface ClaimStateListener {

    /** Takes the step's presenters from the component. */
    fun inject() {}

    fun injectDependencies() {}

    /** Fills the views and binds their listeners. */
    fun setupViews() {}

    fun setupListeners() {}

    fun onBindListeners() {}

    /** Writes the form into the shared model. */
    fun saveFormData() {}

    fun saveFormToModel() {}

    /** Writes the shared model into the form. */
    fun loadModel() {}

    fun restoreFormFromModel() {}

    fun onViewReady() {}

    fun onRefresh() {}

    fun onBeforeContinue() {}

    /**
     * Presenters first, then views and listeners.
     */
    fun initViews() {
        // Both injection hooks run before any view hook, so setupViews may already use what
        // inject() took.
        inject()
        injectDependencies()
        setupViews()
        setupListeners()
        onBindListeners()
    }

    /**
     * saveFormData runs before saveFormToModel.
     */
    fun saveState() {
        saveFormData()
        saveFormToModel()
    }

    /**
     * Mirrors saveState: loadModel runs before restoreFormFromModel.
     */
    fun restoreState() {
        loadModel()
        restoreFormFromModel()
    }
}
