package app.claim.core.state

/**
 * Form hooks of the change-of-personal-data steps (app.claim.dictionary.BaseFormFragment). The
 * base fragment runs the inject and bind hooks and then the restore hooks when a step starts, and
 * updateModel when it pauses; each step overrides only the hooks it needs, under its own names.
 */
interface StateHolder {

    /** Takes the step's presenters from the component. */
    fun onAttach() {}

    /**
     * Every hook has an empty default, so a step implements only what it uses.
     */
    fun initDependencies() {}

    /** Fills the views and binds their listeners. */
    fun initViews() {}

    fun setupListeners() {}

    fun initListeners() {}

    fun refreshDocTypes() {}

    fun clearValidation() {}

    /** Writes the form into the shared model. */
    fun saveFormToModel() {}

    /**
     * The hook the base fragment runs on pause.
     */
    fun updateModel() {}

    /** Writes the shared model into the form. */
    fun loadModelIntoForm() {}

    fun loadFormFromModel() {}

    /** Drops the shared model and the generated claim file. */
    fun clearModel() {}

    /**
     * Shares its description with clearModel.
     */
    fun clearFiles() {}
}
