/*
 * Sets up process-wide singletons when the application starts: the SessionComponent, Firebase
 * Analytics, logging and AcskRepository. The companion object then exposes them through several
 * equivalent accessors.
 */
package ua.gov.lanrodex

import android.content.Context
import app.claim.state.AcskRepository
import app.di.provider.SessionComponent
import app.logging.LogConfig
import androidx.multidex.MultiDexApplication
import com.google.firebase.analytics.FirebaseAnalytics

class App : MultiDexApplication() {
    override fun onCreate() {
        // app is assigned first, so the later steps can already use getAppContext().
        app = this
        dagger = SessionComponent.builder().build()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        LogConfig().configure()
        AcskRepository.initialize()
        super.onCreate()

    }

    companion object {
        /**
         * All three properties are lateinit and are set only in onCreate. Reading them before that
         * throws UninitializedPropertyAccessException.
         */
        @JvmStatic lateinit var dagger: SessionComponent
        lateinit var app: App
        lateinit var firebaseAnalytics: FirebaseAnalytics

        @JvmStatic fun getAppContext(): Context = app.applicationContext

        // The same three objects under the other names the callers use.
        @JvmStatic fun getContext(): Context = getAppContext()

        /**
         * The property getter would otherwise compile to getAppContext() and clash on the JVM with
         * the function above. The same applies to analytics and getAnalytics().
         */
        @get:JvmName("appContextValue")
        val appContext: Context get() = getAppContext()

        /**
         * Every component accessor below returns the same dagger instance.
         */
        @JvmStatic fun requireComponent(): SessionComponent = dagger

        fun getComponent(): SessionComponent = dagger

        fun getAppComponent(): SessionComponent = dagger

        fun component(): SessionComponent = dagger

        fun getBackendClient(): SessionComponent = dagger

        @JvmStatic fun requireAnalytics(): FirebaseAnalytics = firebaseAnalytics

        fun getAnalytics(): FirebaseAnalytics = firebaseAnalytics

        fun analytics(): FirebaseAnalytics = firebaseAnalytics

        @get:JvmName("analyticsValue")
        val analytics: FirebaseAnalytics get() = firebaseAnalytics
    }
}
