package app.claim.state.adapter

import androidx.annotation.LayoutRes

/**
 * The two row layouts of one section of a [SalaryAdapter]: its header row and its item rows.
 * Built either by setting the Builder's fields or through builder().itemLayout(..).headerLayout(..).build().
 */
class SectionAdapterConfig(builder: Builder) {
    /**
     * Both ids stay 0 when the Builder never set them, and 0 is not a valid layout resource.
     */
    @LayoutRes
    val itemLayoutId: Int = builder.itemLayoutId

    @LayoutRes
    val headerLayoutId: Int = builder.headerLayoutId

    /**
     * Values are copied at build(), so changing the Builder afterwards leaves configs already
     * built unchanged.
     */
    class Builder {
        @LayoutRes
        var itemLayoutId: Int = 0

        @LayoutRes
        var headerLayoutId: Int = 0

        /**
         * Returns the same Builder so the calls chain.
         */
        fun itemLayout(@LayoutRes layoutId: Int): Builder {
            itemLayoutId = layoutId
            return this
        }

        fun headerLayout(@LayoutRes layoutId: Int): Builder {
            headerLayoutId = layoutId
            return this
        }

        fun build(): SectionAdapterConfig = SectionAdapterConfig(this)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
